package effect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.EditActivity;
import com.jalsario.ai.photo.feature.edit.visual.Editor;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.MakeupEngine;
import arcsoft.aisg.dataprovider.RawImage;
import standin.server.StandInServer;
import testing.HostGl;

/**
 * Effects: the editor opened on a photo as the gallery opens it, with the stand-in server
 * holding the effect packages; the effects screen is opened from the editor's toolbar. One test a
 * class: the application sets the event bus up once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public abstract class EffectsScreen {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    protected EditActivity editor;

    @Before
    public void openEditor() throws Exception {
        server = StandInServer.start();
        editor = Editor.open(Editor.photo(folder.getRoot()));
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
