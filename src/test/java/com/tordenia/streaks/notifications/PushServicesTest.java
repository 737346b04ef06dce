package com.tordenia.streaks.notifications;

import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: both push services are declared, start, and take a token refresh and a message. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    @Test
    public void servicesAreDeclaredAndHandleTokenRefreshAndMessages() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertNotNull(pm.getServiceInfo(new ComponentName(pkg, MyFirebaseInstanceIDService.class.getName()), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(pkg, MyFirebaseMessagingService.class.getName()), 0));

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage());
    }
}
