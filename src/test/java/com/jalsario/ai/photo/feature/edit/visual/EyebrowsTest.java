package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import testing.AppRule;
import testing.HostGl;

/** An eyebrow shape picked on the eyebrows screen goes into the edit history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EyebrowsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** the look's template files come from the content server */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aPickedEyebrowIsConfirmed() throws Exception {
        EditActivity editor = Editor.open(Editor.photo(folder.getRoot()));
        android.app.Activity brows = Editor.tool(editor, R.id.tb_eyebrows);
        Editor.pick(brows, R.id.feature_items_rv_template, 1);
        // the shaping slider, at 0, has its bottom end (and thumb) inside its box
        View box = brows.findViewById(R.id.vhsb_intensity_2), bar = ToolHost.slider(brows, R.id.vhsb_intensity_2);
        Editor.until(() -> bar.getHeight() > 0);
        assertTrue(((View) bar.getParent()).getTop() + bar.getBottom() <= box.getHeight());
        Editor.confirm(brows);
        assertEquals(1, ImageHistory.getInstance().current().getEyebrowParam().getIndex());
    }
}
