package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.jalsario.ai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.config.MakeupEngine;
import app.engine.ImageHistory;
import testing.HostGl;

/** The editor (jobs 22, 23, 44) as the gallery opens it, on the app's own start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public class EditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A photo with one face: a skin-coloured oval on blue. */
    static File photo(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(130, 60, 270, 250, paint);
        File file = new File(dir, "face.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The editor with the photo loaded and the face found, as the gallery starts it. */
    static EditActivity open(File file) throws Exception {
        testing.AppHost.mainLooperTakenOver();   // before the main looper first idles under AIApplication
        HostGl.install(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("extra_file_name", file.getPath());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        try { until(() -> activity.findViewById(R.id.clyt_loading).getVisibility() == View.GONE); } catch (AssertionError e) {
            System.out.println("DBG session=" + MakeupEngine.faceSession + " ms=" + MakeupEngine.makeupSession + " valid=" + MakeupEngine.sessionValid + " faces=" + MakeupEngine.getFaceCount() + " finishing=" + activity.isFinishing());
            throw e; }
        return activity;
    }

    @Test
    public void aPhotoFromTheGalleryOpensWithItsFaceFound() throws Exception {
        EditActivity activity = open(photo(folder.getRoot()));
        assertEquals(1, MakeupEngine.getFaceCount());
        assertEquals(400, MakeupEngine.faceSession.getInputImage().imageWidth());
        assertTrue(activity.findViewById(R.id.llyt_effects).isShown());
        assertTrue(activity.findViewById(R.id.rlyt_makeup).isShown());
        assertTrue(!ImageHistory.getInstance().canUndo());
    }
}
