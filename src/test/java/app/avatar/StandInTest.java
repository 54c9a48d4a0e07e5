package app.avatar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.SelneTix.tools.AppInitializer;
import com.tencent.mmkv.MMKV;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.FragmentContainerActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

import app.ui.BaseFragment;
import app.ui3.MmkvStore;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import route.RouteManager;
import standin.server.StandInServer;
import toast.ToastUtils;

/**
 * The AI studio's screens on the stand-in server of stubs/, in this process: the server runs on a
 * copy of its data (a test may replace data files first), the app is set up as AIApplication sets
 * up what these screens use (AppInitializer, ToastUtils, RouteManager), and a screen is opened as the app opens
 * it, in FragmentContainerActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class StandInTest {
    protected StandInServer server;
    protected Application app;

    /** Starts the server on its data with these files (path below data/ -> content) replaced. */
    protected void start(Map<String, String> dataFiles) throws Exception {
        Path data = Files.createTempDirectory("standin");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (Map.Entry<String, String> f : dataFiles.entrySet()) {
            Files.write(data.resolve(f.getKey()), f.getValue().getBytes(StandardCharsets.UTF_8));
        }
        server = new StandInServer(data, StandInServer.loadProperties(Paths.get("stubs/standin.properties")));
        server.start(StandInServer.settingsPort(Paths.get("src/main/assets/server.properties")));
        app = RuntimeEnvironment.getApplication();
        // no Play Store on this host: its integrity services can't be bound, as on a device without it
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.integrityservice.BIND_INTEGRITY_SERVICE");
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE");
        AppInitializer.init(app);
        // the key-value store on this test's application (the store keeps its first context)
        MmkvStore.init(app);
        MMKV.initialize(app);
        ToastUtils.init(app);
        RouteManager.getInstance().init(app, false);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper for a while, as the device would while the screen waits on the server. */
    protected static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected FragmentContainerActivity open(Class<? extends BaseFragment> screen, Bundle args) throws InterruptedException {
        Intent intent = AvatarEntranceKt.createFragmentIntent(app, screen, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        settle(1500);
        return activity;
    }

    /** A suspend function of the app, called as a coroutine would call it. */
    protected static <T> T await(Function2<CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }
}
