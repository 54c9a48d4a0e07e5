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
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.engine.ImageHistory;
import testing.HostGl;

/**
 * The editor as the gallery opens it, on the app's own start (one test class each: the app's
 * start runs once a process). Tests set their photo and wait here.
 */
public final class Editor {
    private Editor() {
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A photo with one face: a skin-coloured oval on blue. */
    public static File photo(File dir) throws Exception {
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

    /** The app, started as on a device (testing.HostApplication). */
    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The editor with the photo loaded and the face found, as the gallery starts it. */
    public static EditActivity open(File file, String... tid) throws Exception {
        HostGl.install(app());
        Intent intent = new Intent(app(), EditActivity.class)
                .putExtra("extra_file_name", file.getPath());
        if (tid.length > 0) intent.putExtra("tid", tid[0]);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        until(() -> activity.findViewById(R.id.clyt_loading).getVisibility() == View.GONE);
        return activity;
    }

    static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, y, 0));
    }

    /** The tool screen the makeup tab opens for this button, drawn once. */
    static android.app.Activity tool(EditActivity editor, int button) throws Exception {
        editor.findViewById(R.id.tv_makeup).performClick();
        editor.findViewById(button).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
        android.app.Activity tool = Robolectric.buildActivity(cls, open).setup().get();
        rendered();
        return tool;
    }

    /** Waits for the loading dialog that a render shows. */
    static void rendered() throws InterruptedException {
        android.app.Dialog rendering = ShadowDialog.getLatestDialog();
        until(() -> rendering == null || !rendering.isShowing());
    }

    /** Taps the item at this position of a tool's list, then waits for the render. */
    static void pick(android.app.Activity tool, int list, int position) throws InterruptedException {
        RecyclerView rv = tool.findViewById(list);
        until(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        rendered();
    }

    /** Taps the colour at this position of a makeup tool's colour row (ColorAdapter), swiped into view, then waits for the render. */
    static void pickColour(android.app.Activity tool, int list, int position) throws InterruptedException {
        RecyclerView rv = tool.findViewById(list);
        rv.scrollToPosition(position);
        until(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.color_item).performClick();
        rendered();
    }

    /** Confirms the tool: it hands RESULT_OK back and its edit is the new history entry. */
    static void confirm(android.app.Activity tool) {
        tool.findViewById(R.id.aciv_confirm).performClick();
        assertTrue(tool.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(tool).getResultCode());
        assertTrue(ImageHistory.getInstance().canUndo());
    }
}
