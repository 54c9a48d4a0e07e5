/*
 * Checks that a subscriber's save is rendered at the source size and not at the editor's working
 * size. A 2400 by 1800 JPEG is written from the generated test photo and opened, and the editor
 * must show a narrower copy. The subscription is then saved through ToolHost. Tapping share goes
 * straight to the share screen with the high-resolution flag set, and the saved file must decode
 * at 2400 pixels wide.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsario.ai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import testing.HostGl;

/** A subscriber's save skips the popup and re-renders a large photo at its full size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscriberSaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSubscriberSavesALargePhotoAtFullResolution() throws Exception {
        shadowOf(Editor.app()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        Bitmap face = BitmapFactory.decodeFile(Editor.photo(folder.getRoot()).getPath());
        File large = new File(folder.getRoot(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(large)) {
            // 2400 by 1800 keeps a 4:3 shape, and it is wide enough that the editor has to work on
            // a reduced copy; JPEG quality is 90.
            Bitmap.createScaledBitmap(face, 2400, 1800, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EditActivity activity = Editor.open(large);
        assertTrue(ToolHost.shown().getWidth() < 2400);   // the editor works on a smaller copy
        ToolHost.subscribe();

        activity.findViewById(R.id.aiv_share).performClick();
        // await idles the looper in 20 ms steps until a started intent appears, so the full-size
        // render can take several turns; no popup tap is needed in between.
        Intent share = ToolHost.await(() -> shadowOf(activity).getNextStartedActivity());
        // The default of false means this passes only when the extra is present and true.
        assertTrue(share.getBooleanExtra("extra_high_resolution", false));
        assertEquals(2400, BitmapFactory.decodeFile(share.getStringExtra("extra_file_name")).getWidth());
    }
}
