/*
 * Stand-in for Firebase's FirebaseMessagingService (Firebase messaging library): a plain service
 * whose onMessageReceived the app overrides. Without the push service no message arrives.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called for each incoming push message; by default nothing is done with it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
