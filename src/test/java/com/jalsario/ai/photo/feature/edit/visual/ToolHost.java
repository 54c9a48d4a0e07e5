package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalsario.ai.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.config.MakeupEngine;
import app.permission.SubscriptionManager;

/** The editor with a photo loaded, and its tools opened from its toolbar as a user opens them. */
final class ToolHost {
    final EditActivity edit;
    private Intent toolIntent;

    ToolHost(File dir, String... tid) throws Exception {
        edit = Editor.open(Editor.photo(dir), tid);
    }

    static <T> T await(Supplier<T> read) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = read.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        await(() -> done.getAsBoolean());
    }

    /** the tool behind the toolbar button, started as the editor starts it */
    <T extends Activity> T open(int button) throws Exception {
        edit.findViewById(button).performClick();
        return opened();
    }

    /** the tool that the editor started last (for its toolbar button, or for the tid it was opened with) */
    @SuppressWarnings("unchecked")
    <T extends Activity> T opened() throws Exception {
        toolIntent = await(() -> shadowOf(edit).getNextStartedActivity());
        Class<T> cls = (Class<T>) Class.forName(toolIntent.getComponent().getClassName());
        T tool = Robolectric.buildActivity(cls, toolIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return tool;
    }

    /** waits until the tool's render has ended (its loading dialog is gone) */
    static void rendered() throws InterruptedException {
        Thread.sleep(200);
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    /** taps the tool's confirm button, hands its result back to the editor, returns the code */
    int confirm(Activity tool, int confirmId) throws InterruptedException {
        tool.findViewById(confirmId).performClick();
        until(tool::isFinishing);
        int code = shadowOf(tool).getResultCode();
        shadowOf(edit).receiveResult(toolIntent, code, shadowOf(tool).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return code;
    }

    /** the image the editor shows: its last edit, or the photo as loaded */
    static Bitmap shown() {
        arcsoft.aisg.dataprovider.RawImage out = MakeupEngine.faceSession.getOutputImage();
        return (out != null ? out : MakeupEngine.faceSession.getInputImage()).resample2JavaBmp(Bitmap.Config.ARGB_8888);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * fromX, h * fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * (fromX + toX) / 2, h * (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * toX, h * toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * toX, h * toY, 0));
    }

    /** the slider inside a seek bar layout */
    static View slider(Activity tool, int layoutId) {
        return ((ViewGroup) tool.findViewById(layoutId)).findViewById(R.id.sseekbar_simple);
    }

    static float saturation(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[1];
    }

    /** paid, set by the test alone (the billing stand-in answers unpaid) */
    static void subscribe() {
        SubscriptionManager.INSTANCE.saveSubscriptionInfo(RuntimeEnvironment.getApplication(), true, Long.MAX_VALUE, "ai_subscription");
    }

    static void assertStarted(Activity from, String activityName) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().endsWith(activityName));
    }
}
