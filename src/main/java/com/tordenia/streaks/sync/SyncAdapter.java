/*
 * Runs a background sync for the account. It obtains an auth token through the AccountManager,
 * builds the REST service and lets SyncManager pull and push tasks and responses. When SyncManager
 * reports local changes, a broadcast tells listeners to reload. I/O and authenticator failures are
 * counted in the SyncResult so the sync framework can see them.
 */
package com.tordenia.streaks.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.tordenia.streaks.networking.ApiClient;
import com.tordenia.streaks.networking.StreaksService;

import java.io.IOException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private AccountManager accountManager;
    private Context context;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        accountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {

            // Blocks this worker thread until a "full_access" token is returned; with true, a
            // failed authentication posts a notification rather than waiting for the user.
            String authToken = accountManager.blockingGetAuthToken(account, "full_access", true);
            StreaksService service = ApiClient.createService(StreaksService.class);
            boolean dataChanged = new SyncManager(context, authToken, service).performSync();
            if (dataChanged) {
                Intent intent = new Intent("com.tordenia.streaks.sync.changes");
                context.sendBroadcast(intent);
            }

        } catch (OperationCanceledException e) {
            // A cancelled token request ends the sync without touching the stats.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            syncResult.stats.numAuthExceptions++;
        }
    }
}
