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
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.EditActivity;
import com.jalsario.ai.photo.feature.edit.visual.Editor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;


import app.garretec.GarreTecFetcherProvider;
import app.ui.HttpRequestsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import testing.AppHost;
import testing.AppRule;
import testing.HostGl;

/**
 * An AI photo tool under the app's own AIApplication (set up once a JVM: one test a class), on the
 * stand-in server of stubs/: the editor is opened on a photo as the gallery opens it, the tool from
 * the editor's toolbar, and the user's taps run the order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public abstract class AiPhotoToolTest {
    @Rule
    public final AppRule appRule = new AppRule();
    protected Application app;
    protected EditActivity editor;
    /** what the editor sent to open the tool, to hand its result back to the editor */
    protected Intent toolIntent;

    @Before
    public void openEditor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        editor = Editor.open(Editor.photo(app.getCacheDir()));
    }

    protected static void settle(long ms) throws InterruptedException {
        AppHost.settle(ms);
    }

    /** The tool that the editor's toolbar button opens. */
    protected <T extends Activity> T open(int toolbarButton, Class<T> tool) throws InterruptedException {
        editor.findViewById(toolbarButton).performClick();
        toolIntent = AppHost.nextStarted(editor);
        assertEquals(tool.getName(), toolIntent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(tool, toolIntent).setup().get();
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

    /** The user's AI points, as the server counts them. */
    protected static int balance() throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c));
    }

    /** The item at [position] of the screen's styles, ordered with the 30 welcome points: it costs the "1 point per generation" of its reminder. */
    protected static void payWithWelcomePoints(FragmentActivity screen, int position) throws InterruptedException {
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), points -> { });
        settle(2000);
        clickItem(screen, R.id.feature_items_rv, position);
        clickInDialog(R.id.v0);
        settle(6000);
        assertEquals(30 - 1, balance());
    }

    /** The point shop paid by its unlock video (on this host no ad loads, so the video plays), watched to the end. */
    protected static void payByUnlockVideo(FragmentActivity screen) throws InterruptedException {
        DialogFragment shop = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("garreTec");
        shop.getDialog().findViewById(R.id.videoUnlockButton).performClick();
        watchUnlockVideo(screen);
    }

    /** The unlock video that a tap asked for, watched to the end. */
    protected static void watchUnlockVideo(FragmentActivity screen) throws InterruptedException {
        settle(10000);   // no ad on this host: the unlock video plays instead
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.jalsario.ai.activity.share.VideoUnlockActivity", video.getComponent().getClassName());
        shadowOf(screen).receiveResult(video, Activity.RESULT_OK, null);   // watched to the end
        settle(8000);
    }

    /** A finger drawn across the view at half its height, from one fraction of its width to another. */
    protected static void stroke(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, w * (fromX + (toX - fromX) * i / 4), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, w * toX, y, 0));
    }

    /** The control lies whole on the phone's screen (robolectric.properties), where a user can reach it. */
    protected static void assertOnScreen(View control) {
        assertTrue(AppHost.onScreen(control));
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
