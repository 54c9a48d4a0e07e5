package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ai.apicalls.CrashHandler;
import app.config.MakeupEngine;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.router.Navigator;
import arcsoft.aisg.dataprovider.RawImage;
import params.BlurParams;
import standin.server.StandInServer;
import testing.HostGl;

/**
 * Effects (job 30): the effects screen opened from the editor as the editor opens it, on a photo
 * loaded by the engine, with the stand-in server holding the effect packages. One test a class:
 * the application sets the event bus up once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public abstract class EffectsScreen {
    private StandInServer server;
    protected Application app;

    @Before
    public void loadPhoto() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's crash guard posts a Looper.loop() of its own, which would hold the test's main
        // thread for ever; here the test's idling is the main loop
        Field looping = CrashHandler.class.getDeclaredField("looping");
        looping.setAccessible(true);
        looping.set(CrashHandler.getInstance(), true);
        HostGl.install(app);
        // on a device ARouter finds its own interceptor service among the APK's classes when it
        // starts; this host has no APK to scan, so its table is handed in and its start finished
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
        server = new StandInServer(Paths.get("stubs/server/data"), StandInServer.loadProperties(Paths.get("stubs/standin.properties")));
        server.start(StandInServer.settingsPort(Paths.get("src/main/assets/server.properties")));
        // what the editor does with the photo it is opened on (EditActivity.initEditor, initData)
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 60, 20));
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<Integer> loaded = new AtomicReference<>();
        AIApplication.shared = new MakeupEngine();
        AIApplication.shared.loadImage(new Handler(Looper.getMainLooper(), msg -> {
            loaded.set(msg.what);
            return true;
        }), file.getPath());
        await(() -> loaded.get() != null);
        assertEquals(2, (int) loaded.get());
        ImageHistory.getInstance().clear();
        ImageHistory.getInstance().pushEmpty();
        EffectProcessor.init(app);
        EffectProcessor.preload();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The effects screen, opened the way the editor's toolbar opens it (EditActivity.openRoute). */
    protected EffectsActivity openEffects() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        new Navigator.NavigationBuilder("/feature/photo/effects").withRequestCode(1).build().navigateFrom(editor);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void tapEffect(EffectsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.feature_items_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position + " on the list", holder);
        holder.itemView.performClick();
    }

    private static int centre(RawImage image) {
        Bitmap bitmap = image.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected static int render(BlurParams params) {
        AtomicReference<EffectPipeline.Result> out = new AtomicReference<>();
        new Thread(() -> EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, params, out::set)).start();
        await(() -> out.get() != null);
        return centre(out.get().image);
    }

    /** The chosen effect's nodes are on the strip and its drawing is back (the loading dialog is gone). */
    protected static boolean applied(EffectsActivity screen) {
        ViewGroup nodes = screen.findViewById(R.id.rg_nodes);
        Dialog loading = ShadowDialog.getLatestDialog();
        return nodes.getChildCount() > 0 && (loading == null || !loading.isShowing());
    }
}
