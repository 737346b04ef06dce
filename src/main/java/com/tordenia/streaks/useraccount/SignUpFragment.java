/*
 * Sign-up screen that validates the email and then runs the whole sign-up on an io thread through
 * an RxJava Observable observed on the main thread. The background work first emits one item so
 * the progress dialog appears. It then posts the credentials with the FCM token and ANDROID_ID,
 * and on success stores the token and account and syncs data. Completion hides the dialog, which
 * finishes the activity once an account was stored. Server errors appear as Snackbars, and
 * IOExceptions go to reportError.
 */
package com.tordenia.streaks.useraccount;

import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.tordenia.streaks.R;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.GenericError;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.networking.TokenResponse;

import java.io.IOException;
import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import retrofit2.Response;

public class SignUpFragment extends BaseAccountFragment {
    @Override
    protected Integer getSubmitLabel() {
        return R.string.action_sign_up;
    }

    @Override
    protected void submit() {
        String email = emailField.getEditableText().toString();
        String password = passwordField.getText().toString();

        // An invalid email stops here before any network call; password length is only gated by
        // the button state in the base class.
        if (!isValidEmail(email)) {
            Snackbar.make(emailField, R.string.error_invalid_email, Snackbar.LENGTH_LONG).show();
            return;
        }

        // onNext shows the progress dialog, onError reports the failure, and onCompleted hides the
        // dialog.
        Observable.create(s -> performSignUp(email, password, s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showSubmitting, this::handleSignUpError, this::hideProgressOnUiThread);
        Log.d("UserAccountFragment", "Subscribed");
    }

    @Override
    protected Integer getSwitchLabel() {
        return R.string.action_account_switch_to_sign_in;
    }

    private void showSubmitting(Object o) {
        showProgressDialog(R.string.securely_submitting);
    }

    private void handleSignUpError(Throwable t) {
        reportError(t);
    }

    private void performSignUp(String email, String password, Subscriber<? super Object> s) {
        try {
            // Emitting a null item first lets the main thread show the dialog before the blocking
            // network calls start.
            s.onNext(null);
            if (signUp(email, password)) {
                // Sync runs only after a token and account were stored; its IOException lands in
                // the same catch as the sign-up's.
                syncData();
            }

        } catch (IOException e) {
            s.onError(e);
        }
        s.onCompleted();
    }

    private boolean signUp(String email, String password) throws IOException {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        String deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        StreaksService loginService = ApiClient.createService(StreaksService.class);
        CreateUserBody body = new CreateUserBody(email, password, fcmToken, deviceIdentifier);
        // execute() is synchronous, which works here because this runs on the io scheduler.
        Response<TokenResponse> createUserResponse = loginService.signUp(body).execute();

        if (createUserResponse.isSuccessful()) {
            TokenResponse tokenResponse = createUserResponse.body();
            // A successful status without an access token counts as a failure and the method
            // returns false.
            if (tokenResponse.accessToken != null) {
                storeResponse(tokenResponse, body);
                storeAccount();
                return true;
            } else {
                hideProgressOnUiThread();
                Snackbar.make(formView, R.string.generic_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            // The error body is read into a string once so it can be both logged and parsed.
            String errorBodyString = createUserResponse.errorBody().string();
            Log.d("UserAccountFragment", "Error body: " + errorBodyString);
            Gson gson = new Gson();
            GenericError error = gson.fromJson(errorBodyString, GenericError.class);

            String[] errorCodes = {"taken", "invalid", "too_short"};
            // Only these three error types show the server's own message, e.g. type "taken"
            // displays error.message; any other type, or a body that parses to null, falls through
            // to the generic error below.
            if (error != null && error.type != null && Arrays.asList(errorCodes).contains(error.type)) {
                hideProgressOnUiThread();
                Snackbar.make(formView, error.message, Snackbar.LENGTH_INDEFINITE).show();
                return false;
            }
        }

        // Reached for a non-success response with an unlisted or missing error type, and also
        // after a success without a token.
        hideProgressOnUiThread();
        Snackbar.make(formView, R.string.generic_error, Snackbar.LENGTH_INDEFINITE).show();

        return false;
    }
}
