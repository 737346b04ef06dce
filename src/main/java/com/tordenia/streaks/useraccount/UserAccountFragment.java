/*
 * Sign-in form built on BaseAccountFragment. submit validates the email, then on an IO thread logs
 * in, stores the token and account and runs a data sync. The outcome is posted to the main thread,
 * where a failed match shows a snackbar that offers a password reset. The reset flow asks for
 * confirmation in a dialog and sends the request the same way, showing success or failure in an
 * indefinite snackbar. The progress dialog is shown before each network step.
 */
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

import android.support.v7.app.AlertDialog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import retrofit2.Response;

public class UserAccountFragment extends BaseAccountFragment  {

    @Override
    protected void submit() {
        final String email = emailField.getEditableText().toString();
        final String password = passwordField.getText().toString();

        // An invalid email stops here, before any progress dialog or network request.
        if (!isValidEmail(email)) {
            Snackbar.make(emailField, R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();
            return;
        }
        showProgressDialog(R.string.securely_submitting);
        Observable
                .create(
                    new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> emitter) {
                            // The emitted value is false for a rejected login and true after a
                            // stored login. Completion follows only success, so the completion
                            // callback's progress hide runs only then; on false, onLoginResult
                            // hides the dialog itself.
                            boolean loggedIn = false;
                            try {
                                loggedIn = login(email, password);
                                emitter.onNext(loggedIn);
                                if (loggedIn) {
                                   // Runs after onNext, still on the IO thread, so the result
                                   // callback can reach the main thread while the sync is under
                                   // way. Completion waits for the sync to return.
                                   syncData();
                                }
                            } catch (IOException ex){
                                // An IOException goes to the error callback and no completion is
                                // signalled.
                                emitter.onError(ex);
                            }
                            if (loggedIn) {
                                emitter.onCompleted();
                            }
                        }
                    })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onLoginResult((Boolean)o);
                            }
                        },
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onForgotPasswordError((Throwable)o);
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                // Reached only after a successful login and a finished syncData.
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

    private void onSwitcherClick(View view) {
        // Asks for confirmation before any reset request; the No button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.forgot_password);
        builder.setMessage(R.string.forgot_password_question);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitForgotPassword(dialog, which);
                    }
                });
        builder.show();
    }

    private void submitForgotPassword(DialogInterface dialog, int which) {
        final String email = emailField.getEditableText().toString();

        showProgressDialog(R.string.securely_submitting);
        Observable
                .create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        requestPasswordReset(email, (Subscriber) o);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onForgotPasswordResult(o);
                            }
                        },
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onLoginError((Throwable)o);
                            }
                        }
                );
    }

    /**
     * Only failure is handled here. On success, storeAccount has already run and the last callback
     * hides the progress dialog.
     */
    private void onLoginResult(Boolean success) {
        if (!success) {
            hideProgressOnUiThread();
            // -2 is Snackbar.LENGTH_INDEFINITE, so the message stays until dismissed or until its
            // action, which opens the reset dialog, is tapped.
            Snackbar.make(formView, R.string.email_and_password_dont_match, -2)
                    .setAction(
                            R.string.forgot_password,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSwitcherClick(v);
                                }
                            }
                    ).show();
        }
    }


    private void onForgotPasswordResult(Object result) {
        // The value is the HTTP success flag emitted by requestPasswordReset.
        if ((Boolean)result) {
            Snackbar.make(formView, R.string.forgot_password_successful, Snackbar.LENGTH_INDEFINITE).show();
        } else {
            Snackbar.make(formView, R.string.forgot_password_unsuccessful, Snackbar.LENGTH_INDEFINITE).show();
        }
        hideProgressOnUiThread();
    }

    private void onLoginError(Throwable throwable) {
        reportError(throwable);
    }

    /**
     * Returns false for a non-2xx reply or a reply without an access token. IOException propagates
     * to the caller. storeResponse must run before storeAccount.
     */
    private boolean login(String email, String password) throws IOException {
        Log.d("UserAccountFragment", "Attempting to login");
        // The FCM token can be null if Firebase has not issued one yet; it is sent with the
        // Android ID as device identity.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StreaksService service = ApiClient.createService(StreaksService.class);
        CreateUserBody credentials = new CreateUserBody(email, password, fcmToken, deviceId);
        Response<TokenResponse> response = service.login(credentials).execute();
        if (response.isSuccessful()) {
            TokenResponse tokenResponse = response.body();
            // A 2xx reply without an access token counts as a rejected login rather than an error.
            if (tokenResponse.accessToken != null) {
                storeResponse(tokenResponse, credentials);
                storeAccount();
                return true;
            }
        }
        return false;
    }

    /**
     * Passes true only for a 2xx reply. An IOException is printed and handed to the error callback.
     */
    private static void requestPasswordReset(String email, Subscriber emitter)  {
        StreaksService service = ApiClient.createService(StreaksService.class);
        try {
            // Only the HTTP success of the reset call is emitted; the reply body is not read.
            emitter.onNext(service.forgotPassword(email).execute().isSuccessful());
        } catch (IOException ex) {
            ex.printStackTrace();
            emitter.onError(ex);
        }
    }

    private void onForgotPasswordError(Throwable throwable) {
        reportError(throwable);
    }


}
