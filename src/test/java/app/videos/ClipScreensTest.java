package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalsario.videos.feature.edit.visual.fullscreen.FullScreenActivity;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;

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

/** The per-clip screens (crop, filter, colours, lights, details, volume, full screen) that the timeline's tools open on the current clip; back leaves each. */
@RunWith(RobolectricTestRunner.class)
public class ClipScreensTest {
    @Test
    public void eachToolOpensItsScreenOnTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoEditorTest.clip(new File(app.getCacheDir(), "in"), "walk.mp4", 1);
        VideosEditActivity editor = VideoEditorTest.editorOn(video, null);
        int[] tools = {ViewIds.viewIdL0, ViewIds.viewIdP0, ViewIds.viewIdV0, ViewIds.viewIdSmallC1, ViewIds.viewIdQ0, ViewIds.volumeButton, ViewIds.viewIdK};
        for (int tool : tools) {
            VideoEditorTest.assertOnScreen(editor.findViewById(tool));
            editor.findViewById(tool).performClick();
            Intent screen = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(0, screen.getIntExtra("extra_clip_index", -1));
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(screen.getComponent().getClassName()), screen).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            c.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(screen.getComponent().getShortClassName(), c.get().isFinishing());
        }
    }

    @Test
    public void fullScreenWithNoClipsCloses() {
        EditSessionHolder.getInstance().clear();
        assertTrue(Robolectric.buildActivity(FullScreenActivity.class).create().get().isFinishing());
    }
}
