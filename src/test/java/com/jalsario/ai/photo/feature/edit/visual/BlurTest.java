/*
 * Opens the blur screen from the editor through ToolHost, taps the second row of its template
 * list, waits for the render, then confirms. The test checks that the screen hands back RESULT_OK
 * and that the edit history now allows an undo, which a freshly opened photo does not allow.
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

import androidx.recyclerview.widget.RecyclerView;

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

/** Blur background: a blur template over the matted background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BlurTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTemplateBlursTheBackground() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        Activity blur = host.open(R.id.tb_blur);
        RecyclerView templates = blur.findViewById(R.id.feature_items_rv);
        // getChildAt(1) is the second row the RecyclerView has laid out, not an adapter position,
        // so the tap needs at least two rows already attached.
        templates.getChildAt(1).performClick();
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(blur, R.id.aciv_confirm));
        // A true canUndo shows that the confirmed blur became a history entry.
        assertTrue(ImageHistory.getInstance().canUndo());
    }
}
