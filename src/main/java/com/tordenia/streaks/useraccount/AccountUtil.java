/*
 * Static helpers that keep the signed-in user's state on the device. That state is a last-synced
 * timestamp in the default shared preferences, a single AccountManager account of type "Streaks"
 * with its "full_access" token, and a copy of that token in preferences. logout ties these
 * together: it reads the token back from AccountManager and calls the server's logout endpoint.
 * Only on a successful response does it wipe local Response and Task data, both preference files
 * and the account.
 */
package com.tordenia.streaks.useraccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.tordenia.streaks.models.Task;
import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.StreaksService;

import java.io.IOException;

import retrofit2.Response;

public class AccountUtil {

    /**
     * Returns null until a sync time has been saved, and again after logout clears the default
     * preferences.
     */
    public static String getLastSyncedAt(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString("last_synced_at", null);
    }

    /**
     * apply() writes to disk asynchronously, but a read from the same preferences right afterwards
     * already sees the new value.
     */
    public static void saveLastSyncedAt(Context context, String lastSyncedAt) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("last_synced_at", lastSyncedAt);
        editor.apply();
    }

    public static Account getAccount(Context context) {
        // The permission result is only logged and does not stop the account lookup below.
        int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.d("UserAccountUtil", "GET_ACCOUNTS not present.");
        }

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("Streaks");

        // When several "Streaks" accounts exist the first one returned is used; null means no user
        // is signed in.
        if (accounts.length > 0) {
            return accounts[0];
        } else {
            return null;
        }
    }

    public static void saveAccount(Context context, Account account, String password, String accessToken) {
        AccountManager manager = AccountManager.get(context);
        // The token is kept in two places: under auth token type "full_access", which logout reads
        // back, and in default preferences as "authentication_token".
        manager.addAccountExplicitly(account, password, null);
        manager.setAuthToken(account, "full_access", accessToken);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("authentication_token", accessToken);
        editor.apply();
    }

    /**
     * Returns false with nothing cleared when the server answers with a non-success status;
     * AccountManager or network failures propagate as the declared exceptions. Both
     * blockingGetAuthToken and execute() block, so callers must run this off the main thread.
     */
    public static boolean logout(Context context, Account account) throws AuthenticatorException, OperationCanceledException, IOException {
        boolean success = false;
        AccountManager accountManager = AccountManager.get(context);

        StreaksService logoutService = ApiClient.createService(StreaksService.class);
        String authToken = accountManager.blockingGetAuthToken(account, "full_access", true);

        Response response = logoutService
                .logout(authToken)
                .execute();

        Log.d("UserAccountUtil", "Response: " + response.code());

        if (response.isSuccessful()) {
            success = true;
            com.tordenia.streaks.models.Response.removeAll();
            Task.removeAll();

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // commit() writes synchronously, so the preferences are already empty on disk before
            // the account is removed and the method returns.
            editor.clear();
            editor.commit();

            // A second preference file, named after the package, is cleared as well as the default
            // one.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor appRelatedEditor = prefs.edit();
            appRelatedEditor.clear();
            appRelatedEditor.commit();

            // No callback or handler is passed, so the removal result is not awaited before
            // returning true.
            accountManager.removeAccount(account, null, null);
        }

        return success;
    }
}
