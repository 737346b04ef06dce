package com.tordenia.streaks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SyncAwareActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Registered in onResume and unregistered in onPause, so onSyncChanged runs only while this
     * activity is resumed.
     */
    protected BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncChanged();
        }
    };
    public rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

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
        // Unregistering without the matching registerReceiver in onResume throws, so keep the two
        // paired.
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(syncReceiver, new IntentFilter("com.tordenia.streaks.sync.changes"));
    }
}
