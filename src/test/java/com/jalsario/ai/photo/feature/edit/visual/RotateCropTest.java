/*
 * Opens the rotate-and-crop tool from the editor toolbar through ToolHost, rotates once to the
 * right and confirms. The image the editor now shows is read back from the face session's output
 * and must have its sides swapped, with an undo step recorded.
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

/** Rotate and crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RotateCropTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aQuarterTurnGivesThePhotoUpright() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        Activity crop = host.open(R.id.tb_rotate_crop);
        crop.findViewById(R.id.rc_rotate_right).performClick();
        // confirm waits for the tool to finish and then delivers its result to the editor; the
        // editor's image is read only after that hand-off.
        assertEquals(Activity.RESULT_OK, host.confirm(crop, R.id.aciv_confirm));
        // The loaded photo is 400 wide, so a quarter turn gives 300 by 400: width and height trade
        // places.
        assertEquals(300, shown().getWidth());
        assertEquals(400, shown().getHeight());
        // A true canUndo shows that the confirmed rotation was stored as a history entry.
        assertTrue(ImageHistory.getInstance().canUndo());
    }
}
