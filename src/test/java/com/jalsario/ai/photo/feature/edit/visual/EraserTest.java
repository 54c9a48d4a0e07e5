/*
 * Opens the erase screen with blur calls shadowed by HostBlur as well as GL, draws a horizontal
 * stroke across its view, applies the erase and confirms. After the editor reloads, the centre
 * pixel of the shown photo must be dark.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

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
import testing.HostBlur;
import testing.HostGl;

/** Erase: a brush stroke over the photo, erased and confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class, HostBlur.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EraserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aStrokeIsErasedAndConfirmed() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        Activity eraser = host.open(R.id.tb_eraser);
        View erase = eraser.findViewById(R.id.tv_eraser_action);
        // The erase action starts disabled, and only the stroke enables it; the polling below
        // waits for that.
        assertFalse(erase.isEnabled());
        // The stroke runs from 20% to 80% of the width at half height, so it passes through the
        // middle, where Editor.photo's face oval sits.
        ToolHost.drag(eraser.findViewById(R.id.ev_eraser_view), 0.2f, 0.5f, 0.8f, 0.5f);
        ToolHost.until(erase::isEnabled);
        erase.performClick();
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(eraser, R.id.aciv_confirm));
        // the editor reloads the erased photo: the stroke across the face is now dark
        ToolHost.until(() -> host.edit.findViewById(R.id.clyt_loading).getVisibility() == View.GONE);
        Bitmap shown = shown();
        // Before erasing, the centre lies in the skin oval with red 230, so a red below 60 shows
        // that the erased stroke replaced it.
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 60);
    }
}
