/*
 * Handles Firebase instance ID token refreshes by reading the current token and writing it to the
 * debug log, without storing or sending it.
 */
package com.tordenia.streaks.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFbasInstanceIDService", "Refreshed token: " + refreshToken);
    }
}
