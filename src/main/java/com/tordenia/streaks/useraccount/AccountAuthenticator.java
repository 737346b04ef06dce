/*
 * Serves AccountManager requests for the app's account type. addAccount allows at most one
 * account: it returns an error bundle when one exists and otherwise an intent for
 * AccountsActivity. getAuthToken returns a cached token; failing that, it logs in with the stored
 * password, and failing that, it returns an intent asking the user to sign in. The other
 * operations log and then return null, defer to the base class or throw
 * UnsupportedOperationException.
 */
package com.tordenia.streaks.useraccount;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.streaks.R;
import com.tordenia.streaks.activities.AccountsActivity;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.CreateUserBody;
import com.tordenia.streaks.networking.StreaksService;
import com.tordenia.streaks.networking.TokenResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used by each callback to reach AccountManager, resources and AccountsActivity.
     */
    Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        Log.d("Authenticator", "Authenticator constructor");
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        AccountManager am = AccountManager.get(context);
        // The permission check only logs; the method continues whether or not GET_ACCOUNTS is
        // granted.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Authenticator", "GET_ACCOUNTS not present.");
        }
        final Account existingAccount = AccountUtil.getAccount(context);
        Bundle result;
        // One account per device: a second addAccount gets error code 400 with a localized message
        // instead of a sign-in screen.
        if (existingAccount != null) {
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, 400);
            String errorMessage = context.getResources().getString(R.string.one_account_allowed);
            result.putString(AccountManager.KEY_ERROR_MESSAGE,  errorMessage);
        } else {
            // The extras keyed "Streaks" and "full_access" carry the account and token types. The
            // AccountManager response is passed along so the request can be completed from the
            // activity.
            Intent intent = new Intent(context, AccountsActivity.class);
            intent.putExtra("Streaks", accountType);
            intent.putExtra("full_access", authTokenType);
            intent.putExtra("is_adding_new_account", true);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result = new Bundle();
            // Returning KEY_INTENT makes AccountManager start the activity instead of taking a
            // result from this method.
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            Log.d("Authenticator", "Authenticator addAccount");
        }
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        Log.d("Authenticator", "Authenticator confirmcrendetials");
        // Returns no bundle; no credential check is made.
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.d("Authenticator", "Authenticator editProperites");
        // Unsupported operations throw instead of returning an error bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        //return the cached authtoken for the account if there is one,
        //else log in again with the stored password,
        //and if that fails return an Intent for the activity which asks for username/password
        Log.d("SyncAdapAuthenticator", "Authenticator getuthtoken");
        AccountManager am = AccountManager.get(context);
        // Check if we already have a valid auth token
        String authToken = am.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            // Login again using existing credentials
            Log.d("Authenticator", "SHOULD NOT BE SEEN");
            // The FCM token and device id come from the caller's options bundle and go into the
            // login body with the account name and stored password.
            String fcmToken = options.getString("fcm_token");
            String deviceId = options.getString("device_id");
            StreaksService service = ApiClient.createService(StreaksService.class);
            Call<TokenResponse> call = service.login(
                    new CreateUserBody(
                    account.name, am.getPassword(account),
                            fcmToken, deviceId));
            try {
                // Synchronous login on the calling thread. A non-2xx reply logs the error body and
                // leaves authToken empty, which leads to the sign-in intent below.
                Response<TokenResponse> response2 = call.execute();
                if (response2.isSuccessful()) {
                    TokenResponse tokenResponse = response2.body();
                    Log.d("SyncAdapter", "TOKEN received");
                    authToken = tokenResponse.accessToken;
                } else {
                    Log.d("SyncAdapter", "ERROR: " + response2.errorBody().string());
                }
            } catch (IOException ex) {
                // A network failure also leaves authToken empty and falls through to the sign-in
                // intent.
                ex.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // fallback to activity to allow user to enter correct password
        final Intent intent = new Intent(context, AccountsActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("Streaks", account.type);
        intent.putExtra("full_access", authTokenType);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.d("Authenticator", "Authenticator getauthtokenlabel");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        Log.d("Authenticator", "Authenticator hasFeatures");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Log.d("Authenticator", "Authenticator updatecredentials");
        throw new UnsupportedOperationException();
    }
}
