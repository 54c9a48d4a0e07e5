package effect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.EditActivity;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.MakeupEngine;
import arcsoft.aisg.dataprovider.RawImage;
import standin.server.StandInServer;
import testing.AppHost;
import testing.HostGl;

/**
 * Effects (job 30): the editor opened on a photo as the gallery opens it, with the stand-in server
 * holding the effect packages; the effects screen is opened from the editor's toolbar. One test a
 * class: the application sets the event bus up once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public abstract class EffectsScreen {
    private StandInServer server;
    protected EditActivity editor;

    @Before
    public void openEditor() throws Exception {
        AppHost.mainLooperTakenOver();
        Application app = RuntimeEnvironment.getApplication();
        HostGl.install(app);
        server = new StandInServer(Paths.get("stubs/server/data"), StandInServer.loadProperties(Paths.get("stubs/standin.properties")));
        server.start(StandInServer.settingsPort(Paths.get("src/main/assets/server.properties")));
        // a face (a skin-coloured oval) on blue
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(130, 60, 270, 250, paint);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditActivity.class).putExtra("extra_file_name", file.getPath());
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        await(() -> editor.findViewById(R.id.clyt_loading).getVisibility() == View.GONE);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The effects screen, opened from the editor's toolbar; its result goes back to the editor. */
    protected EffectsActivity openEffects() {
        editor.findViewById(R.id.tb_effects).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertNotNull(intent);
        EffectsActivity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    protected void close(EffectsActivity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected static void tapEffect(EffectsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.feature_items_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position + " on the list", holder);
        holder.itemView.performClick();
    }

    /** The chosen effect's nodes are on the strip and its drawing is back (the loading dialog is gone). */
    protected static boolean applied(EffectsActivity screen) {
        ViewGroup nodes = screen.findViewById(R.id.rg_nodes);
        Dialog loading = ShadowDialog.getLatestDialog();
        return nodes.getChildCount() > 0 && (loading == null || !loading.isShowing());
    }

    /** A pixel of the blue background of the photo as the editor shows it now. */
    protected static int shownBackground() {
        RawImage image = MakeupEngine.faceSession.getOutputImage() != null ? MakeupEngine.faceSession.getOutputImage() : MakeupEngine.faceSession.getInputImage();
        return image.resample2JavaBmp(Bitmap.Config.ARGB_8888).getPixel(10, 10);
    }
}
