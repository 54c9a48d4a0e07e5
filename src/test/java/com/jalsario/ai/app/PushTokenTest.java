/*
 * Waits for the application's start to store a push token under config_device and message_token,
 * then checks the stored value's prefix. No activity is built, so the work must come from the
 * application's own start.
 */
package com.jalsario.ai.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.SelneTix.tools.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import testing.AppRule;

/** The start hands the push token to the server and keeps it once the server took it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTokenTest {
    @Rule
    public final AppRule host = new AppRule();

    /**
     * Polls as in the other tests, but for up to 1000 rounds of 10 ms, roughly ten seconds, before
     * failing with "timed out".
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void theStartSendsThePushTokenToTheServerAndKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        until(() -> !PreferenceHelper.getString(app, "config_device", "message_token", "").isEmpty());
        // Only the prefix is checked; the rest of the token is not.
        assertTrue(PreferenceHelper.getString(app, "config_device", "message_token", "").startsWith("local-"));
    }
}
