/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase instance id library), which no served
 * package provides in the form the app uses. There is no push service here, so no token is ever
 * issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The push token of this app instance; null, as there is no push service to issue one.
     */
    public String getToken() {
        return null;
    }
}
