/*
 * Sets up each test with a host camera activity registered for ACTION_IMAGE_CAPTURE, the public
 * folders placed in shared storage, and a gallery opened as from Home with its pending permission
 * start cleared. One test answers the camera's capture with a JPEG written through the output Uri
 * and follows the gallery into the editor. One registers two photos in the media store and grants
 * read access. One walks a denied and then granted camera permission.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.gallery.visual.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import app.config.MakeupEngine;
import testing.AppHost;
import testing.AppRule;
import testing.HostGl;
import testing.HostMediaStore;

/** Every photo of the store shows in the gallery's grid; the camera, where the host offers one: its photo opens in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GalleryCameraTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public AppRule host = new AppRule();

    // openGallery sets both fields again before each test.
    private Application app;
    private GalleryActivity gallery;

    @Before
    public void openGallery() throws Exception {
        app = Editor.app();
        // the public folders (DCIM, ...) lie in the shared storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // the host's camera app
        ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        // The filter lets ACTION_IMAGE_CAPTURE resolve to the registered component in
        // Robolectric's package manager.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // as Home's openGallery sends it
        gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("extra_from_where", 6)).setup().get();
        // the host's storage permission dialog, left unanswered
        shadowOf(gallery).clearNextStartedActivities();
    }

    @Test
    public void aCameraPhotoOpensInTheEditor() throws Exception {
        // Granting first lets the tap start the camera at once instead of asking, which the last
        // test covers.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(gallery.findViewById(R.id.iv_camera).isShown());
        gallery.findViewById(R.id.iv_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT is where the gallery expects the captured image, and the result intent
        // below carries no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its JPEG through the Uri and answers OK
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // Editor.photo's JPEG is written as the captured image, so the editor can find its one
            // face.
            out.write(Files.readAllBytes(Editor.photo(folder.getRoot()).toPath()));
        }
        // The result intent is empty because the picture is only in the Uri.
        shadowOf(gallery).receiveResult(capture.intent, android.app.Activity.RESULT_OK, new Intent());

        Intent edit = AppHost.nextStarted(gallery);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // HostGl is installed before the editor is built, as Editor.open does.
        HostGl.install(app);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        Editor.until(() -> editor.findViewById(R.id.clyt_loading).getVisibility() == View.GONE);
        // The width and face count are the same as when the photo is opened directly, so the
        // camera path delivers the full photo.
        assertEquals(400, MakeupEngine.faceSession.getInputImage().imageWidth());
        assertEquals(1, MakeupEngine.getFaceCount());
    }

    @Test
    public void onceStorageIsGrantedEveryPhotoOfTheGridShows() throws Exception {
        // The media store host is installed before the pictures are registered with it.
        HostMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File face = Editor.photo(camera);
        HostMediaStore.picture(app, face);
        // A copy under another name gives the store a second entry, so the grid must show two
        // cells.
        HostMediaStore.picture(app, Files.copy(face.toPath(), camera.toPath().resolve("face2.jpg")).toFile());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Request code 100 is delivered as granted, as the permission dialog would answer.
        gallery.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        GridView grid = gallery.findViewById(R.id.gv_image_select);
        // Both cells must hold a drawable, so the images have loaded and not only the cells laid
        // out.
        Editor.until(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0)).getDrawable() != null && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndStartsTheCameraOnceGranted() {
        gallery.findViewById(R.id.iv_camera).performClick();
        // Nothing starts while the camera permission is missing; the gallery requests it with code
        // 102 instead.
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());
        assertEquals(102, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // A denial leaves the camera unstarted.
        gallery.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted in the shadow and then reported with code 102, after which a
        // capture with an output Uri is started.
        gallery.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(gallery).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
