package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import ai.apicalls.CrashHandler;

/**
 * The app's start on this host. CrashHandler.init posts a nested Looper.loop() that takes over the
 * main thread on a device; here the main thread is the test's own, so that loop would never return.
 * Called before the main looper first idles under AIApplication (before getApplication with
 * @LazyApplication ON, or in @Before), it marks the main looper as taken over already, as it is on a
 * device once the post has run; an uncaught exception then goes to CrashHandler as on a device.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void mainLooperTakenOver() throws ReflectiveOperationException {
        Field looping = CrashHandler.class.getDeclaredField("looping");
        looping.setAccessible(true);
        looping.setBoolean(CrashHandler.getInstance(), true);
    }

    /** The next screen the activity opens, waiting as a device would on timers and the server. */
    public static Intent nextStarted(Activity a) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("no screen opened from " + a.getClass().getSimpleName());
    }

    /** Runs the main looper for a while, as the device would while a screen waits on the server. */
    public static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Whether the view is shown whole within the screen (a phone's, robolectric.properties), where a user can tap it. */
    public static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        return v.isShown() && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= screen.widthPixels && at[1] + v.getHeight() <= screen.heightPixels;
    }
}
