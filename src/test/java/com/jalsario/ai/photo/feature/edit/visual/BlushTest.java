/*
 * Opens the editor on the generated face photo, opens the blush screen from the makeup tab, taps
 * the item at adapter position 1 of the template list, and confirms. Editor.confirm already checks
 * that the screen finished with RESULT_OK and that the history can undo.
 */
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

/** A blush look picked on the blush screen goes into the edit history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BlushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** the look's template files come from the content server */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aPickedBlushIsConfirmed() throws Exception {
        EditActivity editor = Editor.open(Editor.photo(folder.getRoot()));
        android.app.Activity blush = Editor.tool(editor, R.id.tb_blush);
        Editor.pick(blush, R.id.feature_items_rv_template, 1);
        Editor.confirm(blush);
        // The current history entry's blush priority is expected to equal 1, the same as the
        // position tapped.
        assertEquals(1, ImageHistory.getInstance().current().getBlushParam().getPriority());
    }
}
