package testing;

import androidx.core.content.FileProvider;

import com.jalsario.ai.app.AIApplication;

import app.ui3.MmkvStore;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The manifest's AIApplication as every test starts it (robolectric.properties). Robolectric makes
 * a new application for each test in one class loader, so the process-wide state a new process
 * starts without is cleared first: no default EventBus installed, the key-value store not opened,
 * no FileProvider roots of an earlier test's storage, no activities of an earlier test tracked; and the main
 * looper is marked as taken over (see AppHost).
 */
public class HostApplication extends AIApplication {
    @Override
    public void onCreate() {
        try {
            AppHost.mainLooperTakenOver();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field store = MmkvStore.class.getDeclaredField("initialized");
            store.setAccessible(true);
            store.set(null, false);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            app.ui3.ActivityTracker.Companion.getActivities().clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
