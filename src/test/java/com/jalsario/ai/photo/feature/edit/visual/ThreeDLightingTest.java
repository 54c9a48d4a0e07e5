/*
 * Runs the 3D lighting tool as a subscriber. The subscription is saved before the tool opens, and
 * the temperature tab is selected. Once the intensity slider has been laid out, a short drag is
 * dispatched and the render is awaited. The test then confirms and checks that the history gained
 * an undo step.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.drag;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.rendered;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.saturation;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.shown;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.slider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.jalsario.ai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.engine.ImageHistory;
import testing.HostGl;

/** 3D relight over the relight engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThreeDLightingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSubscribersRelightIsConfirmedIntoTheHistory() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        // The subscription is saved before the tool starts, so the tool opens already in the paid
        // state.
        ToolHost.subscribe();
        Activity relight = host.open(R.id.tb_3d_lighting);
        relight.findViewById(R.id.tb_temperature).performClick();
        // drag scales its fractions by the view's size, so a slider with zero height would get
        // every event at y 0; polling until the slider has height prevents that.
        ToolHost.until(() -> ToolHost.slider(relight, R.id.sbly_intensity).getHeight() > 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // x stays at half width while y goes from 0.5 to 0.1 of the height; for a 500-pixel-high
        // slider the events land at y 250, 150 and 50, an upward drag.
        ToolHost.drag(ToolHost.slider(relight, R.id.sbly_intensity), 0.5f, 0.5f, 0.5f, 0.1f);
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(relight, R.id.aciv_confirm));
        assertTrue(ImageHistory.getInstance().canUndo());
    }
}
