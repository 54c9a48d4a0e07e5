/*
 * Opens the details screen through ToolHost, drags its intensity slider, waits for the render and
 * confirms. It then checks both the history entry and the photo the editor shows against a
 * snapshot taken before the tool opened.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.drag;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.rendered;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.shown;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.slider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.details.DetailsActivity;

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

/** Details: sharpening from the editor's toolbar comes back as a changed photo in the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DetailsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharpeningIsConfirmedIntoTheHistory() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        Bitmap before = shown();

        Activity details = host.open(R.id.tb_details);
        assertTrue(details instanceof DetailsActivity);
        // The eraser test uses the same helper with fractions across its view, so here the drag
        // runs from the slider's middle to near its top end.
        drag(slider(details, R.id.sbly_intensity), 0.5f, 0.5f, 0.5f, 0.02f);
        rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(details, R.id.aciv_confirm));
        // The confirmed entry must hold a value above 0 at (1, 19), the slot this test reads.
        assertTrue(ImageHistory.getInstance().current().getValue(1, 19) > 0);
        // sameAs compares pixels with the snapshot, so an unchanged display fails here.
        assertFalse(shown().sameAs(before));
    }
}
