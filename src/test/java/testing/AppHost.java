package testing;

import java.lang.reflect.Field;

import ai.apicalls.CrashHandler;

/**
 * The app's start on this host. CrashHandler.init posts a nested Looper.loop() that takes over the
 * main thread on a device; here the main thread is the test's own, so that loop would never return.
 * Called before AIApplication.onCreate (with @LazyApplication ON), it marks the main looper as taken
 * over already, as it is on a device once the post has run.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void mainLooperTakenOver() throws ReflectiveOperationException {
        Field looping = CrashHandler.class.getDeclaredField("looping");
        looping.setAccessible(true);
        looping.setBoolean(CrashHandler.getInstance(), true);
    }
}
