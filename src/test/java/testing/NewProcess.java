package testing;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * Several tests of a class under AIApplication: Robolectric makes a new application for each test
 * but keeps the statics, so the next start would find the default EventBus that this one installed.
 */
public final class NewProcess {
    private NewProcess() {
    }

    /** The next test's application installs its own default EventBus, as a new process would. */
    public static void after() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
