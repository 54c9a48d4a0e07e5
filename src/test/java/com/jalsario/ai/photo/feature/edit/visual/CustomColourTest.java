/*
 * Drives the lipstick screen's colour palette twice for a subscribed user: once to save the
 * palette's current colour, and once to save a colour taken from a photo through the album and the
 * image colour picker. Each save is checked by polling the colour palette table under the
 * "Lipstick" key, whose row count must grow from one to two. The second row's colour must lie near
 * the skin colour that Editor.photo draws.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.LipstickActivity;
import com.jalsario.ai.photo.feature.main.colorboard.ImageColorPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.config.EditDatabaseHolder;
import app.permission.SubscriptionManager;
import testing.HostGl;

/** A subscriber saves a custom lipstick colour from the palette, and one picked from a photo (Album); each is kept in the edit database. */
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
        // The palette's views do not appear at once, so the test polls for the save button before
        // it taps it.
        Editor.until(() -> lipstick.findViewById(R.id.edit_btn_color_palette_save) != null);
        lipstick.findViewById(R.id.edit_btn_color_palette_save).performClick();
        // The insert is not visible at once, so the test polls the table until a row appears.
        Editor.until(() -> !EditDatabaseHolder.getInstance().database.colorPaletteDao().queryByKey("Lipstick").isEmpty());
        assertEquals(1, EditDatabaseHolder.getInstance().database.colorPaletteDao().queryByKey("Lipstick").size());

        // Album: the gallery answers with a photo, and its colour is picked in the photo's picker
        lipstick.findViewById(R.id.edit_img_image_color_picker).performClick();
        Intent album = shadowOf(lipstick).getNextStartedActivity();
        // Answers the album request as the gallery would, naming a freshly written face photo in
        // extra_file_name.
        shadowOf(lipstick).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("extra_file_name", Editor.photo(folder.getRoot()).getPath()));
        Activity picker = Robolectric.buildActivity(ImageColorPickerActivity.class,
                shadowOf(lipstick).getNextStartedActivity()).setup().get();
        // Editor.touch presses at the view's horizontal centre, and half the height puts the press
        // at the view's middle, where the face oval of the photo is expected to lie.
        Editor.touch(picker.findViewById(R.id.colorPickerView), MotionEvent.ACTION_DOWN, picker.findViewById(R.id.colorPickerView).getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.title_right_tv).performClick();
        // Hands the picker's result back to the lipstick screen, paired with the intent that
        // started the picker.
        shadowOf(lipstick).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        lipstick.findViewById(R.id.edit_btn_color_palette_save).performClick();
        Editor.until(() -> EditDatabaseHolder.getInstance().database.colorPaletteDao().queryByKey("Lipstick").size() == 2);
        // Index 1 is read as the row saved second. A colour passes when its channels differ from
        // 230, 180 and 150 by less than 15 in total, so 228, 182, 147 (2 + 2 + 3 = 7) would pass.
        int kept = EditDatabaseHolder.getInstance().database.colorPaletteDao().queryByKey("Lipstick").get(1).color;
        // the face's skin, as the JPEG keeps it
        assertTrue(Math.abs(Color.red(kept) - 230) + Math.abs(Color.green(kept) - 180) + Math.abs(Color.blue(kept) - 150) < 15);
    }
}
