package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.FragmentContainerActivity;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import app.res.ViewIds;
import app.ui.BaseFragment;
import app.ui3.MmkvStore;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import testing.AppRule;

/**
 * The AI studio's screens on the stand-in server of stubs/, in this process: the server runs on its
 * data (a test may replace data files first), then the app starts (AppRule), and a screen is opened
 * as the app opens it, in FragmentContainerActivity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class StandInTest {
    @Rule
    public final AppRule host = new AppRule().startedByTest();
    protected Application app;

    /** Starts the server on its data with these files (path below data/ -> content) replaced, then the app. */
    protected void start(Map<String, String> dataFiles) throws Exception {
        app = host.start(dataFiles);
    }

    /** Runs the main looper for a while, as the device would while the screen waits on the server. */
    protected static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until [done] holds or [ms] have passed. */
    protected static void settleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) settle(50);
    }

    /** The text of the last toast, as the app's toast layout shows it. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        View view = toast.getView();
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Follows the app to the screen it started last from [from], as the device would. */
    protected FragmentContainerActivity follow(Activity from) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        settle(1500);
        return activity;
    }

    /** A picture of a pack's page opened in the result viewer, whose title bar saves it (the standard size). */
    protected FragmentContainerActivity saveInViewer(FragmentContainerActivity page, View picture) throws InterruptedException {
        picture.performClick();
        FragmentContainerActivity viewer = follow(page);
        viewer.findViewById(ViewIds.saveButton).performClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogCancel).performClick();
        settle(3000);
        return viewer;
    }

    /** Home's entry of a feature that has orders: its list, the feature's intro put away earlier ("Don't show again"). */
    protected FragmentContainerActivity listFromHome(FragmentContainerActivity home, AiFeature feature, Class<? extends BaseFragment> list) throws InterruptedException {
        AvatarEntranceKt.goByCategory(home, feature);
        settle(1500);
        FragmentContainerActivity screen = follow(home);
        assertEquals(list.getName(), screen.getIntent().getStringExtra("ai.dest.fragment"));
        MmkvStore.putBoolean("aiOrderInfo", "showCreateAIGCIntro" + feature.getCode(), false, null);
        return screen;
    }

    protected FragmentContainerActivity open(Class<? extends BaseFragment> screen, Bundle args) throws InterruptedException {
        Intent intent = AvatarEntranceKt.createFragmentIntent(app, screen, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        settle(1500);
        return activity;
    }

    /** A suspend function of the app, called as a coroutine would call it. */
    protected static <T> T await(Function2<CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }
}
