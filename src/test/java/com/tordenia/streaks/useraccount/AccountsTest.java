/*
 * Drives AccountsActivity under Robolectric against a local StreaksServer. start grants the
 * accounts permission and builds the activity, and the helpers find a page's fragment view, fill
 * in email and password, and click its action button. Server calls finish off the main thread and
 * post their results back to the main looper, so waitFor idles that looper until a condition
 * holds, and snackbars reads messages straight from the view tree. Tests cover the permission
 * flow, sign-up and sign-in with their errors, error bodies that cannot be read, and the password
 * reset offer.
 */
package com.tordenia.streaks.useraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.R;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tordenia.streaks.activities.AccountsActivity;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.server.StreaksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The accounts screen and its sign-up and sign-in pages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The permission the screen asks for before showing its pages; start grants it, and the
     * permission test leaves it denied.
     */
    private static final String[] ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};
    private StreaksServer server;
    private Application app;
    private AccountsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StreaksServer.start();
        System.setProperty("streaks.api.url", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper without pause until the background part of the Rx chains has
     * delivered, so the main thread takes each result as soon as it is posted, as a device's would.
     */
    public static void waitFor(BooleanSupplier done) {
        // Polls for up to ten seconds, and each pass runs whatever has been posted so far; the
        // assertion after the loop turns a timeout into a failure.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static List<String> snackbars(Activity activity) {
        // Walks the whole decor view, so a test can check a message without knowing which view
        // holds the snackbar.
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Matches the design library's snackbar text id and does not search inside a match.
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void register(String email) throws Exception {
        ApiClient.createService(StreaksService.class).signUp(new CreateUserBody(email, "secret1", null, null)).execute();
    }

    private void start() {
        // Granting before setup lets the activity go straight to its pages; idling afterwards runs
        // the work posted during creation before pages are looked up.
        shadowOf(app).grantPermissions(ACCOUNTS);
        activity = Robolectric.setupActivity(AccountsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type; the error names the
        // missing page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static void type(View page, String email, String password) {
        ((TextView) page.findViewById(com.tordenia.streaks.R.id.email)).setText(email);
        ((TextView) page.findViewById(com.tordenia.streaks.R.id.password)).setText(password);
    }

    private static void submit(View page, String email, String password) {
        type(page, email, password);
        // Idles after typing so anything the text changes posted runs before the click.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(com.tordenia.streaks.R.id.action_button).performClick();
    }

    @Test
    public void grantedPermissionShowsTwoPages() {
        start();
        View signUp = page(SignUpFragment.class);
        ViewPager pager = activity.findViewById(com.tordenia.streaks.R.id.user_accounts_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(page(UserAccountFragment.class));

        // The switcher text on the sign-up page moves the pager to the sign-in page at index 1.
        signUp.findViewById(com.tordenia.streaks.R.id.account_action_switcher_text).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void refusedPermissionClosesOrExplainsThenCancelCloses() {
        // Built without the permission, so the activity asks for it with request code 100.
        activity = Robolectric.setupActivity(AccountsActivity.class);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Refused for good, with no reason to show: the screen closes rather than ask again.
        activity.onRequestPermissionsResult(100, ACCOUNTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(AccountsActivity.class);
        // With a rationale to show, a denial brings up an explanation dialog instead, and its
        // negative button also closes the screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCOUNTS[0], true);
        activity.onRequestPermissionsResult(100, ACCOUNTS, new int[]{PackageManager.PERMISSION_DENIED});

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the posted finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpStoresAccountAndSyncs() throws Exception {
        start();
        // The stand-in server answers while holding its own lock: held here, it keeps the sign-up
        // waiting until the progress dialog is up, as a device's slower network would.
        synchronized (server) {
            submit(page(SignUpFragment.class), "ann@example.com", "secret1");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        }
        // Once the screen finishes, the account must be stored and a first sync recorded.
        waitFor(activity::isFinishing);
        assertEquals("ann@example.com", AccountUtil.getAccount(app).name);
        assertNotNull(AccountUtil.getLastSyncedAt(app));
    }

    @Test
    public void signUpRefusesInvalidOrTakenEmail() throws Exception {
        register("ann@example.com");
        start();
        View signUp = page(SignUpFragment.class);
        // An address without a top-level domain is refused on the device: the snackbar shows after
        // one idle, and no progress dialog opens.
        submit(signUp, "ann@example", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbars(activity).contains("This email address is invalid."));
        assertNull(ShadowDialog.getLatestDialog());

        // The second submit reaches the server, which already holds this email; nothing is stored
        // and the screen stays open.
        submit(signUp, "ann@example.com", "secret1");
        waitFor(() -> snackbars(activity).contains("Email has already been taken"));
        assertNull(AccountUtil.getAccount(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableSignUpErrorShowsTheGenericError() throws Exception {
        // A server whose errors come with an empty body, then with a page that is not JSON.
        String[] reply = {""};
        // Bound to loopback on a free port, it answers every path with 500 and the current reply
        // body.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] bytes = reply[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, which the empty reply needs.
            exchange.sendResponseHeaders(500, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broken.start();
        // Replaces the URL set in setUp, so the client talks to this server.
        System.setProperty("streaks.api.url", "http://" + broken.getAddress().getAddress().getHostAddress() + ":" + broken.getAddress().getPort() + "/");
        try {
            // Each body gets a fresh activity, and both must end in the same generic message with
            // no account stored.
            for (String body : new String[]{"", "<html>Bad gateway</html>"}) {
                reply[0] = body;
                start();
                submit(page(SignUpFragment.class), "ann@example.com", "secret1");
                waitFor(() -> snackbars(activity).contains("Something went wrong. Please try again."));
                assertNull(AccountUtil.getAccount(app));
            }
        } finally {
            // Stopped even when an assertion fails, so the port is freed.
            broken.stop(0);
        }
    }

    @Test
    public void signInEnabledAtSixCharactersStoresAccount() throws Exception {
        register("ann@example.com");
        start();
        View signIn = page(UserAccountFragment.class);
        View button = signIn.findViewById(com.tordenia.streaks.R.id.action_button);
        // Five characters keep the button disabled, and a longer password enables it, checked
        // right after typing with no idle.
        type(signIn, "ann@example.com", "secre");
        assertFalse(button.isEnabled());
        type(signIn, "ann@example.com", "secret1");
        assertTrue(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();

        waitFor(activity::isFinishing);
        assertEquals("ann@example.com", AccountUtil.getAccount(app).name);
    }

    /** Signs in with a wrong password and takes the offer to reset it, up to the question. */
    private AlertDialog askToResetPassword() throws Exception {
        register("ann@example.com");
        start();
        submit(page(UserAccountFragment.class), "ann@example.com", "wrong-password");
        waitFor(() -> snackbars(activity).contains("Email and password don't match."));
        assertNull(AccountUtil.getAccount(app));

        // The snackbar's action button, found by the design library's id, opens the reset
        // question.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wrongPasswordOffersForgotPassword() throws Exception {
        // Confirming sends the reset request, and once the server accepts it the screen tells the
        // user to check their email.
        askToResetPassword().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> snackbars(activity).contains("Check your email to reset your password."));
    }

    @Test
    public void passwordResetWithTheServerDownShowsTheError() throws Exception {
        AlertDialog question = askToResetPassword();
        // Stopping the server only after the dialog is up makes just the reset request fail.
        server.stop();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> snackbars(activity).contains("Something went wrong. Please try again."));
        // The last dialog shown is no longer showing once the failure has been handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
