/*
 * Feeds a data bundle to the messaging service and checks the notification it posts. The title
 * must come from the subject field, and the content intent must target the splash activity, with
 * the message's link as its data and its event name as an extra. A local polling helper waits for
 * the notification, so the test does not depend on it being posted before onMessageReceived
 * returns.
 */
package com.melmemex.cloudmessage.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.jalsario.ai.activity.splash.visual.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import testing.AppRule;

/** A push message becomes a notification that opens the splash with its link. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    /**
     * Runs up to 1000 rounds of looper idle plus a 10 ms sleep, stopping early once done holds;
     * the final assertion fails with "timed out" if it still does not.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aPushMessageIsShownAndItsTapOpensTheSplashWithItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The RemoteMessage is built straight from this bundle, so each key below becomes a data
        // field of the message.
        Bundle message = new Bundle();
        message.putString("from", "YOUR_FCM_SENDER_ID");
        message.putString("link", "com.jalsario.ai://edit?tid=6002");
        message.putString("eventName", "spring_sale");
        message.putString("messageChannel", "default_channel");
        message.putString("subject", "New looks");
        message.putString("alert", "Two new looks are ready");

        // create() runs the service's onCreate, and then onMessageReceived is called directly,
        // with no real delivery involved.
        Robolectric.buildService(FirebaseCloudMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New looks", shown.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent stored in the PendingIntent's shadow, so the tap target
        // is checked without sending the intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The link must reach the intent unchanged as its data string.
        assertEquals("com.jalsario.ai://edit?tid=6002", tap.getDataString());
        assertEquals("spring_sale", tap.getStringExtra("extra_push_message"));
    }
}
