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

/** Replace background (job 35): a plain colour behind the matted subject. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aColourReplacesTheBackground() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        int face = ToolHost.shown().getPixel(200, 150);
        Activity background = host.open(R.id.tb_background);
        RecyclerView items = background.findViewById(R.id.feature_items_rv);
        items.getChildAt(4).performClick();   // none, original, white, black, red, green
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(background, R.id.aciv_bottom_confirm));
        assertTrue(ImageHistory.getInstance().canUndo());
        assertEquals(0xE04040, ToolHost.shown().getPixel(20, 20) & 0xFFFFFF);   // the colour picked
        assertEquals(Color.red(face), Color.red(ToolHost.shown().getPixel(200, 150)), 8);   // the subject stays
    }
}
