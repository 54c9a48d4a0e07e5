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
import testing.AppRule;
import testing.HostGl;

/** Lashes picked on the eyelashes screen go into the edit history at the look's strength. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EyelashesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** the look's template files come from the content server */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void pickedLashesAreConfirmed() throws Exception {
        EditActivity editor = Editor.open(Editor.photo(folder.getRoot()));
        android.app.Activity lashes = Editor.tool(editor, R.id.tb_eyelashes);
        Editor.pick(lashes, R.id.feature_items_rv, 1);
        Editor.confirm(lashes);
        assertEquals(1, ImageHistory.getInstance().current().getEyelashParam().getLevel());
        // picking a look sets the strength to its stronger lash (natural: up 80, down 40)
        assertEquals(80, ImageHistory.getInstance().current().getEyelashParam().getOrder());
    }
}
