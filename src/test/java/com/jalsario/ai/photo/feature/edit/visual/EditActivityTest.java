package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** A photo picked in the gallery opens in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPhotoFromTheGalleryOpensWithItsFaceFound() throws Exception {
        EditActivity activity = Editor.open(Editor.photo(folder.getRoot()));
        assertEquals(1, MakeupEngine.getFaceCount());
        assertEquals(400, MakeupEngine.faceSession.getInputImage().imageWidth());
        assertTrue(activity.findViewById(R.id.llyt_effects).isShown());
        assertTrue(activity.findViewById(R.id.rlyt_makeup).isShown());
        assertTrue(!ImageHistory.getInstance().canUndo());
    }
}
