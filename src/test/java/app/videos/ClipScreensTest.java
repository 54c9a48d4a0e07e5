/*
 * Drives the per-clip screens that the video editor's timeline tools open. Each test builds the
 * editor on a generated clip through VideoEditorTest's helpers, clicks a tool, takes the intent
 * the editor started for a result, and builds that activity from it, so the screen gets exactly
 * the extras the editor sent. All the tests share the session in EditSessionHolder's singleton,
 * and two of them clear it first so that the clip they open is the edit's first.
 */
package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalsario.videos.feature.edit.visual.crop.CropActivity;
import com.jalsario.videos.feature.edit.visual.fullscreen.FullScreenActivity;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.TemplateButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import resources.ViewIds;
import session.EditSessionHolder;
import testing.HostMediaStore;

/** The per-clip screens (crop, filter, colours, lights, details, volume, full screen) that the timeline's tools open on the current clip; back leaves each. */
@RunWith(RobolectricTestRunner.class)
public class ClipScreensTest {
    @Test
    public void eachToolOpensItsScreenOnTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoEditorTest.clip(new File(app.getCacheDir(), "in"), "walk.mp4", 1);
        VideosEditActivity editor = VideoEditorTest.editorOn(video, null);
        // Seven tools over a one-clip edit, so each launch must name clip index 0.
        int[] tools = {ViewIds.viewIdL0, ViewIds.viewIdP0, ViewIds.viewIdV0, ViewIds.viewIdSmallC1, ViewIds.viewIdQ0, ViewIds.volumeButton, ViewIds.viewIdK};
        for (int tool : tools) {
            VideoEditorTest.assertOnScreen(editor.findViewById(tool));
            editor.findViewById(tool).performClick();
            // Each call takes the next launch off the shadow's queue, so every pass reads the
            // launch from its own click.
            Intent screen = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(0, screen.getIntExtra("extra_clip_index", -1));
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(screen.getComponent().getClassName()), screen).setup();
            // 300 ms lets delayed main-thread work settle, both before back here and after it
            // below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            c.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The message is the screen's short class name, so a failure names the screen that
            // stayed open.
            assertTrue(screen.getComponent().getShortClassName(), c.get().isFinishing());
        }
    }

    /** A 3:2 clip matches no ratio button, so crop checks the nearest, 4:3, and shows the preview at 4:3. */
    @Test
    public void cropShowsThePreviewAtTheNearestRatioItChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "in");
        dir.mkdirs();
        File video = new File(dir, "wide.mp4");
        // ffmpeg writes a 1 s, 360x240 test pattern, a width-to-height ratio of 1.5, where clip()
        // makes 320x240.
        HostMediaStore.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=360x240:rate=30:duration=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", video.getAbsolutePath());
        EditSessionHolder.getInstance().clear();   // a new edit, so its first clip is this one
        VideosEditActivity editor = VideoEditorTest.editorOn(video, null);
        editor.findViewById(ViewIds.viewIdL0).performClick();   // the timeline's crop tool
        Intent screen = shadowOf(editor).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((TemplateButton) crop.findViewById(ViewIds.ratio4to3)).isChecked());
        View preview = crop.findViewById(ViewIds.playerView);
        assertTrue(preview.getHeight() > 0);
        // Must be within 0.01 of 1.333, so a preview left at the clip's own 1.5 fails.
        assertEquals(4 / 3f, preview.getWidth() / (float) preview.getHeight(), 0.01f);
    }

    @Test
    public void fullScreenWithNoClipsCloses() {
        EditSessionHolder.getInstance().clear();
        // The activity is only created, not set up: with the session cleared, isFinishing shows
        // that onCreate already called finish.
        assertTrue(Robolectric.buildActivity(FullScreenActivity.class).create().get().isFinishing());
    }
}
