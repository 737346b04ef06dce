/*
 * Runs SettingsActivity against a local StreaksServer that starts before each test and stops after
 * it. Signed out, the screen shows only the signed-out group and hands off to AccountsActivity.
 * Signed in with a server-issued token, it shows the last sync time, and a confirmed sign-out
 * clears the account, tasks and sync time and revokes the token. A refused or failed sign-out
 * keeps the account and shows an error snackbar.
 */
package com.tordenia.streaks.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.server.StreaksServer;
import com.tordenia.streaks.useraccount.AccountUtil;
import com.tordenia.streaks.useraccount.AccountsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private StreaksServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StreaksServer.start();
        // The server's URL is put in the streaks.api.url property before any screen is built, and
        // the accounts permission is granted so saved accounts can be read.
        System.setProperty("streaks.api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String token) {
        // Stores an account with a fixed password and the given token, as a completed sign-in
        // would.
        AccountUtil.saveAccount(app, new Account("ann@example.com", "Streaks"), "secret1", token);
    }

    private static void click(SettingsActivity activity, Preference preference) {
        // Preferences are rows of the screen's ListView. After idling so the list is filled, the
        // row whose item is this exact Preference object is clicked; if no row matches, nothing is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private static void signOut(SettingsActivity activity) {
        // The account action asks for confirmation, and pressing the dialog's positive button
        // starts the sign-out.
        click(activity, activity.findPreference("account_action"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signedOutShowsSignInWhichOpensAccounts() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertNull(activity.findPreference("signed_in_preferences"));
        assertNotNull(activity.findPreference("signed_out_preferences"));

        click(activity, activity.findPreference("account_action"));
        assertEquals(AccountsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Handing off to AccountsActivity also finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInShowsLastSyncAndSignsOut() throws Exception {
        StreaksService service = ApiClient.createService(StreaksService.class);
        // The token comes from a real sign-up on the server, so the later logout can be checked
        // against it.
        String token = service.signUp(new CreateUserBody("ann@example.com", "secret1", null, null)).execute().body().accessToken;
        signIn(token);
        AccountUtil.saveLastSyncedAt(app, "2024-03-05T12:00:00Z");
        new Task("Read", null).save();

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertNull(activity.findPreference("signed_out_preferences"));
        // The saved sync time appears in the summary as month, day and year text.
        assertTrue(activity.findPreference("last_synced_at").getSummary().toString().startsWith("Mar 5 2024"));

        signOut(activity);
        // Sign-out completes later, so the test polls with AccountsTest.waitFor until the
        // signed-out group appears.
        AccountsTest.waitFor(() -> activity.findPreference("signed_out_preferences") != null);
        assertNull(activity.findPreference("signed_in_preferences"));
        assertNull(AccountUtil.getAccount(app));
        assertTrue(Task.getAllTasks().isEmpty());
        assertNull(AccountUtil.getLastSyncedAt(app));
        // A 401 for the old token shows the server revoked it on logout.
        assertEquals(401, service.getTasks(token, null).execute().code());
    }

    @Test
    public void refusedOrFailedLogoutKeepsAccountAndShowsError() throws Exception {
        signIn("unknown-token");
        // Refused by the server, then failing with the server down.
        for (int attempt = 0; attempt < 2; attempt++) {
            if (attempt == 1) server.stop();
            SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
            signOut(activity);

            AccountsTest.waitFor(() -> AccountsTest.snackbars(activity).contains("Something went wrong. Please try again."));
            assertNotNull(AccountUtil.getAccount(app));
            // Both failures leave the account saved, close the confirm dialog and show the same
            // error snackbar.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
