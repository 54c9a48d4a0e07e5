/*
 * Turns horizontal drags into a dial position, kept as progress in -1..1, and reports start,
 * scroll and end to a ScrollingListener. The ticks are redrawn shifted by that position around a
 * fixed centre line. Each move goes through setProgress, so the value is clamped before the
 * listener sees it. onScroll then receives the absolute position (progress times total distance),
 * not the change made by that one move.
 */
package com.jalsario.ai.photo.feature.edit.visual.rotatecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal dial of ticks for the straighten angle. Dragging moves its position between
 * -width/2 and +width/2 (the total distance); progress is position / total distance, -1..1.
 */
public class HorizontalProgressWheelView extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float delta, float totalDistance);

        void onScrollEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScrollingListener listener;
    private float progress;
    private float lastX;

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Clamping keeps the dial at its ends. For example, progress 0.9 moved by 0.3 gives 1.2,
        // which is stored as 1.
        this.progress = Math.max(-1f, Math.min(1f, progress));
        invalidate();
    }

    private float totalDistance() {
        // This is half the width, and at least 1 so the division in onTouchEvent cannot be by zero
        // before layout. A 600-wide view gives 300.
        return Math.max(1, getWidth() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) {
                    listener.onScrollStart();
                }
                // Returning true on down is what makes the view receive the move and up events of
                // the same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right turns the dial the other way, as a wheel under the finger does.
                setProgress(progress - (event.getX() - lastX) / totalDistance());
                lastX = event.getX();
                if (listener != null) {
                    // With width 600 and progress 0.5, this calls onScroll(150, 300). lastX has
                    // already moved to this event, so the next step measures from here.
                    listener.onScroll(progress * totalDistance(), totalDistance());
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel ends the scroll the same way as up, so the listener's onScrollEnd follows
            // every onScrollStart.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 10 * getResources().getDisplayMetrics().density;
        // The ticks slide by the position modulo the tick spacing. At density 2 the step is 20;
        // position 150 gives offset 10, so the first tick is drawn at x = -10.
        float offset = (progress * totalDistance()) % step;
        float h = getHeight();
        for (float x = -offset; x < getWidth(); x += step) {
            canvas.drawLine(x, h / 4, x, h * 3 / 4, paint);
        }
        // The centre line stays still while the ticks move past it.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, paint);
    }
}
