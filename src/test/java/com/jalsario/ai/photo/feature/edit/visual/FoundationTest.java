package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;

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

/** A preset shade of the foundation screen's colour row, which confirm puts into the edit history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FoundationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPresetShadeIsConfirmed() throws Exception {
        EditActivity editor = Editor.open(Editor.photo(folder.getRoot()));
        android.app.Activity foundation = Editor.tool(editor, R.id.tb_foundation);
        // after "none" and the palette: the second shade of RecommendColor/Foundation.ini
        Editor.pickColour(foundation, R.id.feature_items_rv, 3);
        Editor.confirm(foundation);
        assertEquals("#f3d9c4", ImageHistory.getInstance().current().getFoundationParam().getValue());
    }
}
