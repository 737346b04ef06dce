/*
 * Receives Firebase Cloud Messaging messages and passes each one straight to the base class,
 * adding no handling of its own.
 */
package com.tordenia.streaks.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
