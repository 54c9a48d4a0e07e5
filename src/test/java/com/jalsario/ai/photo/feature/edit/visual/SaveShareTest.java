/*
 * Covers the free user's save path. With media permissions granted, tapping share in the editor
 * shows a saving popup. The standard-size choice starts the share screen with a file path and a
 * high-resolution flag of false, and the saved JPEG must sit under the app's output directory at
 * the editor's 400-pixel width. The share screen is then built from that intent, and its share
 * button must start a chooser that wraps an ACTION_SEND intent carrying a stream.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.share.ShareActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.state.AppPaths;
import testing.HostGl;

/** Save and share; an unpaid user is offered the popup and saves at standard size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUnpaidUserSavesAtStandardResolutionAndSharesTheJpeg() throws Exception {
        // Permissions are granted on the shadow application before the editor opens, so the share
        // tap below leads straight to the popup check.
        shadowOf(Editor.app()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        EditActivity activity = Editor.open(Editor.photo(folder.getRoot()));
        activity.findViewById(R.id.aiv_share).performClick();
        assertTrue(activity.findViewById(R.id.llyt_saving_popup).isShown());

        activity.findViewById(R.id.llyt_save_standard).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and false.
        assertFalse(share.getBooleanExtra("extra_high_resolution", true));
        File saved = new File(share.getStringExtra("extra_file_name"));
        assertTrue(saved.getPath().startsWith(AppPaths.outputDir));
        // 400 is the width of the photo as the editor loaded it, so a standard save keeps the
        // working size.
        assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // the host's external storage holds its public Pictures folder, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Building from the share intent gives the share screen the same file name and resolution
        // extras checked above.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shareActivity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        // The chooser carries the real send intent in its EXTRA_INTENT extra, which is what gets
        // checked here.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
