package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.gallery.visual.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.jalsario.ai.activity.home.visual.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.state.AppPaths;
import media.MediaFileInfo;
import video2.VideoUtils;
import resources.ViewIds;
import testing.HostMediaStore;

/** The video editor as Home's "+" menu opens it: picker, editor, export. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static File clip(File dir, String name, double seconds) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        HostMediaStore.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", f.getAbsolutePath());
        return f;
    }

    /** The view is shown and lies whole on the phone's screen (robolectric.properties). */
    static void assertOnScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = v.getResources().getDisplayMetrics();
        assertTrue(v.getResources().getResourceEntryName(v.getId()), v.isShown() && v.getHeight() > 0
                && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= screen.widthPixels && at[1] + v.getHeight() <= screen.heightPixels);
    }

    /** Home's onCreate, which hands Home to FFmpegManager. */
    static HomeActivity home() throws Exception {
        return Robolectric.buildActivity(HomeActivity.class).create().get();
    }

    @Test
    public void pickAVideoEditAndExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = home();
        home.openPicker();   // the "+" menu's video editor item
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        HostMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        HostMediaStore.scan(app, clip(camera, "walk.mp4", 2));

        ActivityController<PickerActivity> picker = Robolectric.buildActivity(PickerActivity.class, pick).setup();
        GridView grid = picker.get().findViewById(ViewIds.mediaGrid);
        await(() -> grid.getAdapter().getCount() == 1, 20);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.get().findViewById(ViewIds.doneButton).performClick();
        Intent edit = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(VideosEditActivity.class.getName(), edit.getComponent().getClassName());

        VideosEditActivity editor = Robolectric.buildActivity(VideosEditActivity.class, edit).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        File[] before = new File(AppPaths.saveDir).listFiles();
        assertOnScreen(editor.findViewById(ViewIds.viewIdSmallE));
        editor.findViewById(ViewIds.viewIdSmallE).performClick();
        View overlay = editor.findViewById(ViewIds.viewIdSmallK);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        await(() -> overlay.getVisibility() == View.GONE, 60);
        File[] after = new File(AppPaths.saveDir).listFiles((d, n) -> n.endsWith(".mp4"));
        assertNotNull(after);
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        String probe = HostMediaStore.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", after[0].getPath());
        assertEquals(2.0, Double.parseDouble(probe), 0.15);
    }

    static VideosEditActivity editor(Application app, File video, String cid) {
        ArrayList<MediaFileInfo> list = new ArrayList<>(List.of(VideoUtils.createVideoInfo(video.getPath())));
        Intent intent = new Intent(app, VideosEditActivity.class).putExtra("extra_file_name", list).putExtra("cid", cid);
        VideosEditActivity editor = Robolectric.buildActivity(VideosEditActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor;
    }
}
