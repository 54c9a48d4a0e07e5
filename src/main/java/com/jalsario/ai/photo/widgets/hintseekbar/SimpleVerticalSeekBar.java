/*
 * Draws a vertical slider whose value is signed around the middle of its track, and lets the user
 * drag a thumb along it. prepareLayout computes the geometry lazily, on the first draw or pre-draw
 * pass that sees a non-zero height, and again after onSizeChanged marks it stale; until then
 * nothing is drawn. setPosition turns a y coordinate into the thumb position, the fill segment and
 * progressValue, then optionally notifies the listener. Touch events call it directly, while
 * setProgressValue first converts a value with progressToY. Stroke widths left at zero in the
 * attributes are derived from the view width.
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
 * Vertical seek bar centred on zero, ranging from -total at the bottom to +total at the top.
 */
public class SimpleVerticalSeekBar extends View {
    private int trackColor = Color.BLACK;
    private int accentColor = Color.RED;
    /**
     * Width of the background track; stays 0 until prepareLayout replaces it with the content
     * width.
     */
    private int mainStrokeWidth;
    /**
     * Width of the filled segment; when unset it copies mainStrokeWidth.
     */
    private int shadowStrokeWidth;
    private int indicatorWidth;
    private int indicatorLength;
    /**
     * Thumb radius, also kept as a margin at each end of the track so the thumb's centre never
     * reaches the padding edge.
     */
    private int thumbRadius;

    private SeekBarLayoutListener seekListener;
    private boolean dragging;
    private boolean canDrag;
    /**
     * Set by onSizeChanged so the next prepareLayout call rebuilds the geometry.
     */
    private boolean layoutPending;

    /**
     * Usable travel in pixels: height minus vertical padding minus one thumb diameter.
     */
    private int trackLength;
    private int contentWidth;
    /**
     * Clamped y of the thumb centre, returned by getCurrentHeight.
     */
    private int currentPos;
    private int totalValue = 100;
    private int progressValue;
    /**
     * Progress to apply once a pre-draw pass finds the view laid out.
     */
    private int pendingProgress;
    /**
     * Result of the last prepareLayout call; while false, the points and paints may not exist yet.
     */
    private boolean ready;

    private Paint trackPaint;
    private Paint indicatorPaint;
    private Paint fillPaint;
    private Paint thumbPaint;

    /**
     * Fill ends and thumb centre, created in initPoints and null until the first successful
     * prepareLayout.
     */
    private Point startPoint;
    private Point fillEnd;
    private Point thumbPoint;

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * Builds the points, paints and track length once the view has a height, and returns false
     * before that so nothing is drawn. After one success it returns at once until the size
     * changes, for as long as trackLength stays positive.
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
        // A thumb radius under the fill width is raised to the fill width. With a fill of 8, a
        // radius of 4 becomes 8, while a radius of 10 is kept.
        if (thumbRadius < shadowStrokeWidth) {
            thumbRadius = shadowStrokeWidth;
        }

        initPoints();

        trackLength = getHeight() - getPaddingTop() - getPaddingBottom() - thumbRadius * 2;
        contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The thumb is placed at the current progress, which is zero (the middle) until a value
        // is set. Nothing is notified or invalidated because this runs from a draw or pre-draw
        // pass.
        setPosition(progressToY(progressValue), false, false);

        layoutPending = false;
        return true;
    }

    /**
     * Lowest y the thumb centre can reach, which maps to -totalValue.
     */
    private int getSeekBarEndY() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    /**
     * The zero position. With top padding 0, radius 20 and trackLength 200 it is 0 + 20 + 100 =
     * 120.
     */
    private int getSeekBarMidY() {
        return getPaddingTop() + thumbRadius + (trackLength / 2);
    }

    /**
     * Highest y the thumb centre can reach, which maps to +totalValue.
     */
    private int getSeekBarStartY() {
        return getPaddingTop() + thumbRadius;
    }

    /**
     * Clamps y to the track, moves the thumb and fill to it, and derives progressValue. It then
     * optionally calls the listener and schedules a redraw. prepareLayout must have run first,
     * because the points and paints used here are created there.
     */
    private void setPosition(int y, boolean notify, boolean redraw) {
        int startY = getSeekBarStartY();
        int endY = getSeekBarEndY();
        if (y < startY) {
            y = startY;
        } else if (y > endY) {
            y = endY;
        }

        currentPos = y;

        int strokeWidth = thumbRadius;
        int lineX;
        // Centres the line in the content area: with contentWidth 30 and fill width 10, lineX is
        // paddingLeft + 10 + 5. A fill wider than the content is narrowed to the content width.
        if (shadowStrokeWidth > 0 && shadowStrokeWidth <= contentWidth) {
            lineX = getPaddingLeft()
                    + (contentWidth - shadowStrokeWidth) / 2
                    + shadowStrokeWidth / 2;
        } else {
            shadowStrokeWidth = contentWidth;
            lineX = getPaddingLeft() + contentWidth / 2;
        }

        int midY = getSeekBarMidY();
        // The fill always runs between the middle of the track and the thumb.
        if (y > midY) {
            startPoint.set(lineX, midY);
            fillEnd.set(lineX, y);
        } else {
            startPoint.set(lineX, y);
            fillEnd.set(lineX, midY);
        }
        thumbPoint.set(lineX, y);
        thumbPaint.setStrokeWidth(strokeWidth);

        // The two ends are assigned exactly, so truncation in the formula below cannot stop short
        // of the limits.
        if (y == startY) {
            progressValue = totalValue;
        } else if (y == endY) {
            progressValue = -totalValue;
        } else {
            // Scales the distance above the middle to half the track. With midY 120, trackLength
            // 200 and total 100, y 70 gives 50*100/100 = 50 and y 170 gives -50. The int cast
            // truncates toward zero.
            int mappedValue = (int) (((midY - y) * totalValue) / (trackLength / 2.0));
            progressValue = mappedValue;
            if (progressValue > totalValue) {
                progressValue = totalValue;
            } else if (progressValue < -totalValue) {
                progressValue = -totalValue;
            }
        }

        // The x and y passed are the line's x and the clamped thumb y, both in this view's
        // coordinates.
        if (notify && seekListener != null) {
            seekListener.onProgressChanged(getId(), progressValue, lineX, y);
        }

        if (redraw) {
            invalidate();
        }
    }

    /**
     * Inverts the mapping in setPosition: with trackLength 200 and total 100, -30 gives 30 pixels
     * below the middle. The result is not clamped here; setPosition clamps it.
     */
    private int progressToY(int progress) {
        int yMoved = (int) (Math.abs(progress) * (trackLength / 2.0) / totalValue);
        return progress < 0 ? getSeekBarMidY() + yMoved : getSeekBarMidY() - yMoved;
    }

    private void drawTrack(Canvas canvas) {
        // The whole track is drawn end to end whatever the progress; both x values are the same
        // lineX.
        canvas.drawLine(startPoint.x, getSeekBarStartY(), fillEnd.x, getSeekBarEndY(), trackPaint);
    }

    private void drawIndicator(Canvas canvas) {
        if (indicatorLength <= 0 || indicatorWidth <= 0) return;

        // Mark the middle (zero) of the track.
        int indicatorX = startPoint.x;
        int y = getSeekBarMidY();
        canvas.drawLine(
                indicatorX,
                y,
                indicatorX + indicatorLength,
                y,
                indicatorPaint);
    }

    private void drawThumb(Canvas canvas) {
        // The thumb paint's stroke width holds the radius. With FILL style, the stroke does not
        // widen the circle.
        canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbPaint.getStrokeWidth(), thumbPaint);
    }

    private void drawFill(Canvas canvas) {
        if (getCurrentHeight() > 0) {
            canvas.drawLine(startPoint.x, startPoint.y, fillEnd.x, fillEnd.y, fillPaint);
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

    /**
     * Dimensions are truncated to int and default to 0, a value that prepareLayout later replaces.
     * Colours keep the field defaults when absent. With null attrs, every default stays.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }

        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.verticalSeekBar, defStyle, 0);
        trackColor = array.getColor(0, trackColor);
        accentColor = array.getColor(5, accentColor);
        mainStrokeWidth = (int) array.getDimension(9, 0);
        shadowStrokeWidth = (int) array.getDimension(6, 0);
        indicatorLength = (int) array.getDimension(2, 0);
        indicatorWidth = (int) array.getDimension(1, 0);
        thumbRadius = (int) array.getDimension(4, 0);
        canDrag = array.getBoolean(3, false);
        array.recycle();
    }

    /**
     * Points and paints are created anew on each rebuild so that changed stroke widths take
     * effect.
     */
    private void initPoints() {
        startPoint = new Point();
        fillEnd = new Point();
        thumbPoint = new Point();
        initPaints();
    }

    private void initPaints() {
        // A software layer makes the shadow layers set below apply to lines and circles, which
        // hardware rendering may skip for anything other than text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        trackPaint = createPaint(mainStrokeWidth, trackColor, Paint.Style.STROKE);
        trackPaint.setShadowLayer(10f, 1f, 1f, 0x30000000);

        indicatorPaint = createPaint(indicatorWidth, trackColor, Paint.Style.STROKE);
        // Square caps keep the zero mark flat, unlike the round caps that createPaint sets.
        indicatorPaint.setStrokeCap(Paint.Cap.SQUARE);

        fillPaint = createPaint(shadowStrokeWidth, accentColor, Paint.Style.STROKE);
        fillPaint.setShadowLayer(10f, 1f, 1f, 0x30000000);
        fillPaint.setStrokeCap(Paint.Cap.SQUARE);

        thumbPaint = createPaint(thumbRadius, accentColor, Paint.Style.FILL);
        thumbPaint.setShadowLayer(10f, 1f, 1f, 0x30000000);
    }

    public int getCurrentHeight() {
        return currentPos;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPending = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setProgressValue also reads ready, to decide whether it can place the thumb at once.
        ready = prepareLayout();
        if (ready) {
            drawIndicator(canvas);
            drawTrack(canvas);
            drawFill(canvas);
            drawThumb(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without dragging enabled, the event gets View's default handling.
        if (!canDrag) {
            return super.onTouchEvent(event);
        }

        // Down and move report their state before the position update; up and cancel report after
        // it. Cancel is reported as ACTION_UP.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (seekListener != null) {
                    seekListener.onStateChanged(getId(), MotionEvent.ACTION_DOWN);
                }
                // Returning true keeps the rest of the gesture coming to this view.
                setPosition((int) event.getY(), true, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                if (seekListener != null) {
                    seekListener.onStateChanged(getId(), MotionEvent.ACTION_MOVE);
                }
                setPosition((int) event.getY(), true, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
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
        // Values outside the range are dropped without changing any state.
        if (progress > totalValue || progress < -totalValue) {
            return;
        }

        progressValue = progress;
        pendingProgress = progress;

        // Before the first layout, or after a resize, the geometry is stale, so the thumb is
        // placed on the next pre-draw pass. If there are several calls before then, several
        // listeners are added, but each reads the latest pendingProgress.
        if (layoutPending || !ready) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ready = prepareLayout();
                    if (ready) {
                        setPosition(progressToY(pendingProgress), false, true);
                    }
                    // The listener removes itself after a single run. Returning false cancels this
                    // frame, and the invalidate from setPosition requests another.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        } else {
            // Values set in code redraw the bar but never reach the listener.
            setPosition(progressToY(progress), false, true);
        }
    }

    public void setSeekListener(SeekBarLayoutListener listener) {
        this.seekListener = listener;
    }

    /**
     * Only the mapping changes. The thumb does not move, and progressValue is not re-clamped,
     * until the next setPosition.
     */
    public void setTotalValue(int totalValue) {
        this.totalValue = totalValue;
    }
}
