package com.tordenia.streaks.useraccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    /**
     * onCreate always runs first, so the authenticator exists when the system binds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        //Need to return the specific Binder object on request

        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        //Create a new authenticator
        //Authenticator does all the actual work
        authenticator = new AccountAuthenticator(this);
    }
}
