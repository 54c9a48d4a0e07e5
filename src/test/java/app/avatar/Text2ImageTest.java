package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.SelneTix.tools.AppInitializer;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.FragmentContainerActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.res.StringRes;
import app.res.ViewIds;
import standin.server.StandInServer;
import toast.ToastUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Text2ImageTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the stand-in server's data with a text-to-image free trial that runs for another day
        Path data = Files.createTempDirectory("standin");
        copyTree(Paths.get("stubs/server/data"), data);
        Files.write(data.resolve("ai/freeTrail.json"),
                ("{\"txt2img\": " + (System.currentTimeMillis() + 86_400_000L) + "}").getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(data, StandInServer.loadProperties(Paths.get("stubs/standin.properties")));
        server.start(StandInServer.settingsPort(Paths.get("src/main/assets/server.properties")));
        app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ToastUtils.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aPromptWithASensitiveWordIsRefused() throws Exception {
        Intent intent = AvatarEntranceKt.createFragmentIntent(app, Text2ImageInputFragment.class, null);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        settle(2000);
        EditText prompt = activity.findViewById(ViewIds.PROMPT_TEXT);
        assertNotNull(prompt);
        prompt.setText("a nude cat");
        activity.findViewById(ViewIds.COMMIT_BUTTON).performClick();
        settle(3000);
        assertEquals(app.getString(StringRes.COMMIT_FAILED), ShadowToast.getTextOfLatestToast());
    }
}
