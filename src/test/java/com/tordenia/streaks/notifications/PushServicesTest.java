/*
 * Checks that the manifest routes each Firebase push action to the app's own service by resolving
 * the action through the package manager. It then creates each service under Robolectric and calls
 * its handler once, so an exception in token refresh or message handling fails the test.
 */
package com.tordenia.streaks.notifications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push events reach the two services, which take a token refresh and a message. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    @Test
    public void servicesAreDeclaredAndHandleTokenRefreshAndMessages() throws Exception {
        // The instance-id event and the messaging event must each resolve to its own service
        // class, so a changed intent filter shows up here.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), serviceFor("com.google.firebase.INSTANCE_ID_EVENT"));
        assertEquals(MyFirebaseMessagingService.class.getName(), serviceFor("com.google.firebase.MESSAGING_EVENT"));

        // Only checks that the handlers run without throwing, including on an empty message;
        // nothing about their effects is asserted.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage());
    }

    private static String serviceFor(String action) {
        // The intent is limited to this package, so services of other apps cannot match; an action
        // no service declares makes get(0) throw rather than return null.
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, 0).get(0).serviceInfo.name;
    }
}
