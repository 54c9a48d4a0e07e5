/*
 * Maps touch points to fully saturated HSV colours: hue follows x across the board and value falls
 * with y. colorAt is the single mapping, and onDraw inverts it to place a ring on the current
 * colour. The board is a hue gradient with a transparent-to-black gradient painted over it. Both
 * shaders are built in onSizeChanged, so drawing relies on a size having been set.
 */
package com.jalsario.ai.photo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour board: hue runs from left to right, brightness from the top (full) down to black.
 * Touching it picks the colour under the finger; the listener hears it on release, or while the
 * finger moves too when moving callbacks are on.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /**
     * When false, the listener hears only the colour at the moment the finger lifts.
     */
    private boolean movingCallback;
    private int color = Color.RED;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setMovingCallback(boolean movingCallback) {
        this.movingCallback = movingCallback;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** The colour at (x, y) of a board w x h. */
    static int colorAt(float x, float y, int w, int h) {
        // Both coordinates are clamped to the board, and Math.max(1, w) avoids dividing by zero. x
        // = 150 on a 600-wide board gives hue 90.
        float hue = Math.max(0f, Math.min(1f, x / Math.max(1, w))) * 360f;
        float value = 1f - Math.max(0f, Math.min(1f, y / Math.max(1, h)));
        // The right edge gives hue 360, which wraps to 0, the same red as the left edge.
        return Color.HSVToColor(new float[]{hue % 360f, 1f, value});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven evenly spaced stops at 0, 60 ... 360; 360 wraps to 0, so both ends are red,
            // matching colorAt.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only hue and value place the ring, so a colour set with lower saturation still lands
        // where its hue and brightness are.
        canvas.drawCircle(hsv[0] / 360f * getWidth(), (1f - hsv[2]) * getHeight(),
                8 * getResources().getDisplayMetrics().density, markPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Cancel and other actions go to the default handling and change nothing.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        setColor(colorAt(event.getX(), event.getY(), getWidth(), getHeight()));
        // Release always notifies; down and move notify only when moving callbacks are on.
        if (listener != null && (action == MotionEvent.ACTION_UP || movingCallback)) {
            listener.onColorChanged(color);
        }
        return true;
    }
}
