/*
 * Opens the editor on a test photo with code 8001 and drags the intensity bar by touch. It then
 * waits for the face session to produce an image. Finally it checks the soften-skin value held by
 * ImageHistory, that undo resets it to 0, and that redo restores it.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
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

import app.config.MakeupEngine;
import app.engine.ImageHistory;
import testing.HostGl;

/** Inline beautify from the makeup tab, with undo and redo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeautifyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void softenSkinFromALinkIsDraggedOnAndUndone() throws Exception {
        EditActivity activity = Editor.open(Editor.photo(folder.getRoot()), "8001");
        View slider = activity.findViewById(R.id.vhsb_intensity);
        // The bar is touched only once it is shown and laid out, since its height sets the touch
        // positions.
        Editor.until(() -> slider.isShown() && slider.getHeight() > 0);
        View bar = slider.findViewById(R.id.sseekbar_simple);
        // The press starts at 90% of the height and lifts at 10%, an upward drag that must leave
        // softening above 50.
        Editor.touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 0.9f);
        Editor.touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 0.1f);
        // Waits for the face session's output, after which the history entry holds the new value.
        Editor.until(() -> MakeupEngine.faceSession.getOutputImage() != null);
        int soften = ImageHistory.getInstance().current().getSoftenSkin();
        assertTrue(soften > 50);
        assertTrue(activity.findViewById(R.id.iv_undo).isEnabled());

        activity.findViewById(R.id.iv_undo).performClick();
        // Undo returns to the entry before the edit, whose softening is 0. Redo must give back
        // exactly the value read before undo.
        assertEquals(0, ImageHistory.getInstance().current().getSoftenSkin());
        assertTrue(activity.findViewById(R.id.iv_redo).isEnabled());
        activity.findViewById(R.id.iv_redo).performClick();
        assertEquals(soften, ImageHistory.getInstance().current().getSoftenSkin());
    }
}
