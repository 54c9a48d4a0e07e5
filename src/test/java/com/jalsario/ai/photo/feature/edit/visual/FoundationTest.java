package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertNotNull;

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

/** Job 28: the foundation screen renders its default shade, which confirm puts into the edit history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FoundationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theDefaultFoundationIsConfirmed() throws Exception {
        EditActivity editor = Editor.open(Editor.photo(folder.getRoot()));
        android.app.Activity foundation = Editor.tool(editor, R.id.tb_foundation);
        Editor.confirm(foundation);
        assertNotNull(ImageHistory.getInstance().current().getFoundationParam().getValue());
    }
}
