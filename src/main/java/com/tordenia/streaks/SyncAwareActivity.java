/*
 * Calls onSyncChanged whenever a broadcast with the sync changes action arrives while the activity
 * is in the foreground. It also owns a CompositeSubscription that subclasses add to, which is
 * cleared when the activity is destroyed.
 */
package com.tordenia.streaks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;

import rx.subscriptions.CompositeSubscription;

public class SyncAwareActivity extends AppCompatActivity {
    protected BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncChanged();
        }
    };
    public CompositeSubscription subscriptions = new CompositeSubscription();

    // Subclasses override this to react to synced changes.
    public void onSyncChanged() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must pair with the registration in onResume, and the lifecycle calls onPause only
        // after onResume, so the receiver is registered when this runs.
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(syncReceiver, new IntentFilter("com.tordenia.streaks.sync.changes"));
    }
}
