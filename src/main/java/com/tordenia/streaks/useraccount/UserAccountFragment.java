package com.tordenia.streaks.useraccount;

import android.content.DialogInterface;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tordenia.streaks.R;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.networking.TokenResponse;

import java.io.IOException;

import retrofit2.Response;

/**
 * Sign-in form. A successful login stores the token, finishes login and then syncs data.
 */
public class UserAccountFragment extends BaseAccountFragment  {

    @Override
    protected void submit() {
        final String email = emailField.getEditableText().toString();
        final String password = passwordField.getText().toString();

        // An invalid email stops here, before the progress dialog or any network call.
        if (!isValidEmail(email)) {
            Snackbar.make(emailField, R.string.error_invalid_email, Snackbar.LENGTH_LONG).a();
            return;
        }
        showProgressDialog(R.string.securely_submitting);
        e.a_2
                .a(
                    new e.a_2.a_3<Boolean>() {
                        @Override
                        public void a(e.e_2<? super Boolean> emitter) {
                            // login and syncData make blocking Retrofit execute() calls, so this
                            // body must not run on the main thread.
                            boolean loggedIn = false;
                            try {
                                loggedIn = login(email, password);
                                // loggedIn is handed to the emitter before syncData runs, so
                                // onLoginResult may see it while the sync is still going.
                                emitter.a(loggedIn);
                                if (loggedIn) {
                                   syncData();
                                }
                            } catch (IOException ex){
                                // An IOException from login or syncData goes to the second
                                // callback, onForgotPasswordError, which reports it.
                                emitter.a(ex);
                            }
                            // The no-argument call is made only after a successful login and sync.
                            // On failure onLoginResult hides the progress dialog instead.
                            if (loggedIn) {
                                emitter.a();
                            }
                        }
                    })
                .b(e.g.d_2.b())
                .a(e.a.b.a_2.a())
                    .a(
                        new e.c.b_2() {
                            @Override
                            public void a(Object o) {
                                onLoginResult((Boolean)o);
                            }
                        },
                        new e.c.b_2() {
                            @Override
                            public void a(Object o) {
                                onForgotPasswordError((Throwable)o);
                            }
                        },
                        new e.c.a_2() {
                            @Override
                            public void a() {
                                hideProgressOnUiThread();
                            }
                        }
                    );



        Log.d("UserAccountFragment", "Subscribed");
    }

    @Override
    protected Integer getSubmitLabel() {
        return R.string.action_sign_in;
    }

    @Override
    protected Integer getSwitchLabel() {
        return R.string.action_account_switch_to_sign_up;
    }

    /**
     * "No" only dismisses the dialog. "Yes" requests a reset for the email currently in the field.
     */
    private void onSwitcherClick(View view) {
        android.support.v7.app.e_2.a_2 builder = new android.support.v7.app.e_2.a_2(activity);
        builder.a(R.string.forgot_password);
        builder.b(R.string.forgot_password_question);
        builder.b(R.string.no, null);
        builder.a(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitForgotPassword(dialog, which);
                    }
                });
        builder.c();
    }

    private void submitForgotPassword(DialogInterface dialog, int which) {
        // Unlike submit, the email is not validated before the request.
        final String email = emailField.getEditableText().toString();

        showProgressDialog(R.string.securely_submitting);
        e.a_2
                .a(new e.a_2.a_3() {
                    @Override
                    public void a(Object o) {
                        requestPasswordReset(email, (e.e_2) o);
                    }
                })
                .b(e.g.d_2.b())
                .a(e.a.b.a_2.a())
                .a(
                        new e.c.b_2() {
                            @Override
                            public void a(Object o) {
                                onForgotPasswordResult(o);
                            }
                        },
                        new e.c.b_2() {
                            @Override
                            public void a(Object o) {
                                onLoginError((Throwable)o);
                            }
                        }
                );
    }

    /**
     * Only failure is handled here. On success, finishLogin has already run and the last callback
     * hides the progress dialog.
     */
    private void onLoginResult(Boolean success) {
        if (!success) {
            hideProgressOnUiThread();
            // -2 is Snackbar's indefinite duration, so the message stays until dismissed or
            // replaced.
            Snackbar.make(formView, R.string.email_and_password_dont_match, -2)
                    .setAction(
                            R.string.forgot_password,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSwitcherClick(v);
                                }
                            }
                    ).a();
        }
    }


    private void onForgotPasswordResult(Object result) {
        // The value is the Boolean passed by requestPasswordReset.
        if ((Boolean)result) {
            Snackbar.make(formView, R.string.forgot_password_successful, -2).a();
        } else {
            Snackbar.make(formView, R.string.forgot_password_unsuccessful, -2).a();
        }
        hideProgressOnUiThread();
    }

    private void onLoginError(Throwable throwable) {
        IOException ex = (IOException)throwable;
        reportError(ex);
    }

    /**
     * Returns false for a non-2xx reply or a reply without an access token. IOException propagates
     * to the caller. storeResponse must run before finishLogin.
     */
    private boolean login(String email, String password) throws IOException {
        Log.d("UserAccountFragment", "Attempting to login");
        String fcmToken = FirebaseInstanceId.getInstance().d();
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StreaksService service = ApiClient.createService(StreaksService.class);
        CreateUserBody credentials = new CreateUserBody(email, password, fcmToken, deviceId);
        Response<TokenResponse> response = service.login(credentials).execute();
        if (response.isSuccessful()) {
            TokenResponse tokenResponse = response.body();
            if (tokenResponse.accessToken != null) {
                storeResponse(tokenResponse, credentials);
                finishLogin();
                return true;
            }
        }
        return false;
    }

    /**
     * Passes true only for a 2xx reply. An IOException is only printed.
     */
    private static void requestPasswordReset(String email, e.e_2 emitter)  {
        StreaksService service = ApiClient.createService(StreaksService.class);
        try {
            emitter.a(service.forgotPassword(email).execute().isSuccessful());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void onForgotPasswordError(Throwable throwable) {
        IOException ex = (IOException)throwable;
        reportError(ex);
    }


}
