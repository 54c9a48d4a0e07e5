package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.LipstickActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.config.EditDatabaseHolder;
import app.permission.SubscriptionManager;
import testing.HostGl;

/** Job 29: a subscriber saves a custom lipstick colour from the palette; it is kept in the edit database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomColourTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSubscriberSavesAPaletteColour() throws Exception {
        // the palette is for subscribers: this test alone sets the paid state
        SubscriptionManager.INSTANCE.saveSubscriptionInfo(Editor.app(), true, Long.MAX_VALUE, "test");
        EditActivity editor = Editor.open(Editor.photo(folder.getRoot()));
        LipstickActivity lipstick = (LipstickActivity) Editor.tool(editor, R.id.tb_lipstick);
        lipstick.showColorPalette();
        Editor.until(() -> lipstick.findViewById(R.id.edit_btn_color_palette_save) != null);
        lipstick.findViewById(R.id.edit_btn_color_palette_save).performClick();
        Editor.until(() -> !EditDatabaseHolder.getInstance().database.colorPaletteDao().queryByKey("Lipstick").isEmpty());
        assertEquals(1, EditDatabaseHolder.getInstance().database.colorPaletteDao().queryByKey("Lipstick").size());
    }
}
