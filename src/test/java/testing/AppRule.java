package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * The app on the stand-in server of stubs/, as a @Rule: before each test the server starts in this
 * process (on the port of the app's settings), then the app (robolectric.properties: HostApplication)
 * on a host without the Play Store, whose integrity services can't be bound; after the test the
 * server stops. {@link #notificationsAllowed} grants notifications as a later start finds them;
 * {@link #startedByTest} leaves the start to the test, which may replace server data first.
 */
public final class AppRule extends ExternalResource {
    private boolean notifications;
    private boolean byTest;
    private StandInServer server;

    public AppRule notificationsAllowed() {
        notifications = true;
        return this;
    }

    public AppRule startedByTest() {
        byTest = true;
        return this;
    }

    @Override
    protected void before() throws Throwable {
        if (!byTest) start(Collections.emptyMap());
    }

    /** Starts the server on its data with these files (path below data/ -> content) replaced, then the app. */
    public Application start(Map<String, String> dataFiles) throws Exception {
        if (dataFiles.isEmpty()) {
            server = StandInServer.start();
        } else {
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
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.integrityservice.BIND_INTEGRITY_SERVICE");
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE");
        if (notifications) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
    }
}
