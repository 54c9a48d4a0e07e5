/*
 * Draws a vertical slider that fills from the bottom of its track up to a draggable thumb, with
 * progress from 0 to totalValue. prepareLayout builds the geometry lazily, on the first draw or
 * pre-draw pass with a height, and places the thumb at the bottom. setPosition turns a y
 * coordinate into the thumb position, the fill and the progress. Each setPosition call records the
 * resulting progress and y in a ProgressState anchor. progressToY returns that exact y when asked
 * for the same progress, so a value read back and set again does not drift through integer
 * rounding.
 */
package com.jalsario.ai.photo.widgets.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.attrs.StyleableIds;
import listener.SeekBarLayoutListener;

/**
 * Vertical seek bar whose progress runs from 0 at the bottom of the track
 * to the total value at the top.
 */
public class VerticalSeekBarEx extends View {
    // Last progress and the y it was set at, so that value maps back to the same position.
    private static final class ProgressState {
        private int anchorProgress;
        private float anchorY;

        public ProgressState(int progress, float y) {
            this.anchorProgress = progress;
            this.anchorY = y;
        }

        public void set(int progress, float y) {
            this.anchorProgress = progress;
            this.anchorY = y;
        }
    }

    private int trackColor = Color.BLACK;
    private int accentColor = Color.RED;
    /**
     * Track width; a value of 0 is replaced with the content width in prepareLayout.
     */
    private int mainStrokeWidth;
    private int shadowStrokeWidth;
    /**
     * Thumb radius, kept as a margin at each end of the track.
     */
    private int thumbRadius;

    private SeekBarLayoutListener seekListener;
    private boolean canDrag;
    private boolean layoutPending;

    /**
     * Travel in pixels: height minus vertical padding minus one thumb diameter.
     */
    private int trackLength;
    private int contentWidth;
    private int currentPos;
    private int totalValue = 100;
    private int progressValue;
    private int pendingProgress;
    private boolean ready;

    private Paint trackPaint;
    private Paint fillPaint;
    private Paint thumbPaint;

    private Point startPoint;
    private Point endPoint;
    private Point thumbPoint;

    /**
     * Replaced by the setPosition call inside prepareLayout, which runs before any call to
     * progressToY.
     */
    private ProgressState anchor = new ProgressState(0, 0);

    public VerticalSeekBarEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * Returns false while the view has no height. Once trackLength is positive and layoutPending
     * is clear, it returns true at once without rebuilding.
     */
    private boolean prepareLayout() {
        if (!layoutPending && trackLength > 0) {
            return true;
        }

        if (getHeight() <= 0) {
            return false;
        }

        if (mainStrokeWidth <= 0) {
            mainStrokeWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        }
        if (shadowStrokeWidth <= 0) {
            shadowStrokeWidth = mainStrokeWidth;
        }
        if (thumbRadius < shadowStrokeWidth) {
            thumbRadius = shadowStrokeWidth;
        }

        initPoints();

        trackLength = getHeight() - getPaddingTop() - getPaddingBottom() - thumbRadius * 2;
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Each rebuild puts the thumb at the bottom and progress at 0, and records that position
        // in the anchor.
        setPosition(getSeekBarStartY(), false, false);

        layoutPending = false;
        return true;
    }

    /**
     * Top of the travel, where progress reaches totalValue. Here start is the bottom and end is
     * the top.
     */
    private int getSeekBarEndY() {
        return getPaddingTop() + thumbRadius;
    }

    /**
     * Bottom of the travel, where progress is 0.
     */
    private int getSeekBarStartY() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    private void setPosition(int y, boolean notify, boolean redraw) {
        int startY = getSeekBarStartY();
        int endY = getSeekBarEndY();
        // startY is the larger y, so the clamp tests are the reverse of the usual order.
        if (y > startY) {
            y = startY;
        } else if (y < endY) {
            y = endY;
        }

        currentPos = y;
        int strokeWidth = thumbRadius;

        int lineX;
        if (shadowStrokeWidth > 0 && shadowStrokeWidth <= contentWidth) {
            lineX = getPaddingLeft()
                    + (contentWidth - shadowStrokeWidth) / 2
                    + shadowStrokeWidth / 2;
        } else {
            shadowStrokeWidth = contentWidth;
            lineX = getPaddingLeft() + contentWidth / 2;
        }

        // The fill always runs from the bottom of the track up to the thumb.
        startPoint.set(lineX, startY);
        endPoint.set(lineX, y);
        thumbPoint.set(lineX, y);
        thumbPaint.setStrokeWidth(strokeWidth);

        if (y == startY) {
            progressValue = 0;
        } else if (y == endY) {
            progressValue = totalValue;
        } else {
            int yLength = startY - y;
            // Integer maths truncates. With startY 220, trackLength 200 and total 100, y 170 gives
            // 50*100/200 = 25, and y 171 gives 4900/200 = 24.
            int mappedValue = yLength * totalValue / trackLength;
            progressValue = mappedValue;
            if (progressValue > totalValue) {
                progressValue = totalValue;
            } else if (progressValue < 0) {
                progressValue = 0;
            }
        }

        // Stores the exact y for this progress so that progressToY can return it unchanged.
        anchor.set(progressValue, y);

        if (notify && seekListener != null) {
            seekListener.onProgressChanged(getId(), progressValue, lineX, y);
        }

        if (redraw) {
            invalidate();
        }
    }

    private int progressToY(int progress) {
        // An exact match returns the stored y. After y 171 yields 24, the formula would give 220 -
        // 48 = 172, but the anchor returns 171.
        if (progress == anchor.anchorProgress) {
            return (int) anchor.anchorY;
        }

        // Computed in int, multiplying before dividing: with trackLength 200 and total 100,
        // progress 25 moves 50 pixels up from the bottom.
        int yMoved = progress * trackLength / totalValue;
        return getSeekBarStartY() - yMoved;
    }

    private void drawTrack(Canvas canvas) {
        canvas.drawLine(startPoint.x, getSeekBarStartY(), endPoint.x, getSeekBarEndY(), trackPaint);
    }

    private void drawThumb(Canvas canvas) {
        canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbPaint.getStrokeWidth(), thumbPaint);
    }

    private void drawFill(Canvas canvas) {
        if (getCurrentHeight() > 0) {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, fillPaint);
        }
    }

    private Paint createPaint(int strokeWidth, int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }

        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.verticalSeekBar, defStyle, 0);
        trackColor = array.getColor(0, trackColor);
        accentColor = array.getColor(5, accentColor);
        mainStrokeWidth = (int) array.getDimension(9, 0);
        shadowStrokeWidth = (int) array.getDimension(6, 0);
        thumbRadius = (int) array.getDimension(4, 0);
        canDrag = array.getBoolean(3, false);
        anchor = new ProgressState(0, 0);
        array.recycle();
    }

    private void initPoints() {
        startPoint = new Point();
        endPoint = new Point();
        thumbPoint = new Point();
        initPaints();
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        trackPaint = createPaint(mainStrokeWidth, trackColor, Paint.Style.STROKE);
        trackPaint.setShadowLayer(10f, 1f, 1f, 0x30000000);

        // Unlike the track and thumb, the fill keeps round caps and has no shadow.
        fillPaint = createPaint(shadowStrokeWidth, accentColor, Paint.Style.STROKE);

        thumbPaint = createPaint(thumbRadius, accentColor, Paint.Style.FILL);
        thumbPaint.setShadowLayer(10f, 1f, 1f, 0x30000000);
    }

    public int getCurrentHeight() {
        return currentPos;
    }

    /**
     * Returns the value from the last setPosition or setProgressValue call, even before layout.
     */
    public int getProgress() {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ready = prepareLayout();
        if (ready) {
            drawTrack(canvas);
            drawFill(canvas);
            drawThumb(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrag) {
            return super.onTouchEvent(event);
        }

        // Down and move report their state before the position update; up and cancel report after
        // it. Cancel is reported as ACTION_UP.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (seekListener != null) {
                    seekListener.onStateChanged(getId(), MotionEvent.ACTION_DOWN);
                }
                setPosition((int) event.getY(), true, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (seekListener != null) {
                    seekListener.onStateChanged(getId(), MotionEvent.ACTION_MOVE);
                }
                setPosition((int) event.getY(), true, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPosition((int) event.getY(), true, true);
                if (seekListener != null) {
                    seekListener.onStateChanged(getId(), MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setProgressValue(int progress) {
        // Accepts 0 through totalValue inclusive and ignores anything else.
        if (progress > totalValue || progress < 0) {
            return;
        }

        progressValue = progress;
        pendingProgress = progress;

        // Until the first successful layout, the value is applied on the next pre-draw pass.
        // prepareLayout there resets the thumb to 0, so pendingProgress is placed after it.
        if (layoutPending || !ready) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ready = prepareLayout();
                    if (ready) {
                        setPosition(progressToY(pendingProgress), false, true);
                    }
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // The listener runs once. Returning false cancels this frame, and the
                    // invalidate from setPosition requests another.
                    return false;
                }
            });
        } else {
            // Values set in code redraw the bar but do not notify the listener.
            setPosition(progressToY(progress), false, true);
        }
    }

    public void setSeekListener(SeekBarLayoutListener listener) {
        this.seekListener = listener;
    }

    public void setTotalValue(int totalValue) {
        // The thumb stays where it is, and progressValue is not rescaled until the next
        // setPosition.
        this.totalValue = totalValue;
        // The anchored y belongs to the old total, so no progress may reuse it.
        anchor.set(-1, 0);
    }
}
