/*
 * Stand-in for Firebase's FirebaseInstanceIdService (Firebase instance id library): a plain
 * service whose onTokenRefresh the app overrides. Without the push service nothing calls it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the instance's push token changes.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
