package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.app.AIApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import ai.apicalls.CrashHandler;
import app.config.MakeupEngine;
import standin.server.StandInServer;

/**
 * An AI photo tool under the app's own AIApplication (set up once a JVM: one test a class), on the
 * stand-in server of stubs/: the photo is loaded into the engine as the editor loads it, the tool
 * is opened as the editor's route opens it (no extras), and the user's taps run the order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AiPhotoToolTest {
    protected StandInServer server;
    protected Application app;

    @Before
    public void loadPhoto() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The crash handler runs the main loop inside a posted message so that a crash does not end
        // the app; under the test's paused looper that loop would never return: mark it running.
        Field looping = CrashHandler.class.getDeclaredField("looping");
        looping.setAccessible(true);
        looping.set(CrashHandler.getInstance(), true);
        // no Play Store on this host, as on a device without it
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.integrityservice.BIND_INTEGRITY_SERVICE");
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(130, 60, 270, 250, skin);
        File file = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AIApplication.shared = new MakeupEngine();
        AIApplication.shared.loadImage(new Handler(Looper.getMainLooper()), file.getPath());
        settle(1000);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected <T extends Activity> T open(Class<T> tool) throws InterruptedException {
        T activity = Robolectric.buildActivity(tool, new Intent(app, tool)).setup().get();
        settle(3000);
        return activity;
    }

    /** The tool's answer to the editor: OK with a picture that the server made (its plain result is grey). */
    protected static void assertGreyResultReturned(Activity tool) {
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(tool).getResultIntent().getStringExtra("extra_file_name"));
        assertNotNull(result);
        int face = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertEquals(Color.red(face), Color.blue(face), 2);
    }

    protected static void clickItem(Activity activity, int viewId, int position) {
        RecyclerView list = activity.findViewById(viewId);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    protected static void clickInDialog(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(viewId).performClick();
    }
}
