/*
 * A ViewGroup with three ThumbView children. Left and right thumbs sit at tick indexes, and a seek
 * thumb is dragged between them over a track drawn from the left thumb's right edge to the right
 * thumb. Tick indexes become pixels through getIntervalLength: measured width minus
 * leftThumbWidth, divided by tickRange. For this reason positions are recomputed when the size
 * changes. A touch that starts on the seek thumb and moves beyond the touch slop drags it, clamped
 * between the other thumbs. Each move reports a tick index to the ProgressChangeListener.
 */
package com.jalsario.videos.widgets.slidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.videos.thumbnail.ThumbView;

import com.SelneTix.tools.DensityUtils;

import resources.Log2;

public class ThumbnailSliderBar extends ViewGroup {
    public ThumbnailSliderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailSliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Attributes come from the Log2.ThumbnailSliderBar styleable. Thumb widths default to
        // MIN_TICK_WIDTH px and the inset to 1 px; a missing drawable falls back to a black
        // ColorDrawable.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Log2.ThumbnailSliderBar, 0, 0);

        leftThumbWidth = typedArray.getDimensionPixelOffset(Log2.ThumbnailSliderBar_leftThumbWidth, MIN_TICK_WIDTH);
        rightThumbWidth = typedArray.getDimensionPixelOffset(Log2.ThumbnailSliderBar_rightThumbWidth, MIN_TICK_WIDTH);
        trackInset = typedArray.getDimensionPixelOffset(Log2.ThumbnailSliderBar_trackInset, 1);
        trackPaint = new Paint();
        trackPaint.setColor(typedArray.getColor(Log2.ThumbnailSliderBar_trackColor, 0xa0000000));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Drawable leftThumbDrawable = typedArray.getDrawable(Log2.ThumbnailSliderBar_leftThumbDrawable);
        Drawable rightThumbDrawable = typedArray.getDrawable(Log2.ThumbnailSliderBar_rightThumbDrawable);
        Drawable seekThumbDrawable = typedArray.getDrawable(Log2.ThumbnailSliderBar_seekThumbDrawable);

        leftThumb = new ThumbView(context, leftThumbWidth, leftThumbDrawable != null ? leftThumbDrawable : new ColorDrawable(Color.BLACK));
        rightThumb = new ThumbView(context, leftThumbWidth, rightThumbDrawable != null ? rightThumbDrawable : new ColorDrawable(Color.BLACK));
        seekThumb = new ThumbView(context, rightThumbWidth, seekThumbDrawable != null ? seekThumbDrawable : new ColorDrawable(Color.BLACK));

        // Every attribute has been read by this point, and the array must not be used after
        // recycling.
        typedArray.recycle();

        addView(leftThumb);
        addView(rightThumb);
        addView(seekThumb);

        // ViewGroup skips onDraw by default, and onDraw is what paints the track.
        setWillNotDraw(false);
    }

    private static final int MIN_TICK_WIDTH = 7;
    private final Context context;

    // lower bound is inclusive
    private final int minTickIndex = 0;
    private final int minTickCount = 1;
    private long tickCount = 5;
    /**
     * Computed at field initialisation from the default tickCount: (5 - 0) / 1 = 5. setTickCount
     * updates both fields together.
     */
    private long tickRange = (tickCount - minTickIndex) / minTickCount;


    /**
     * downX and lastX hold the raw touch x values for the current gesture, and dragging is set
     * once the finger has moved past touchSlop.
     */
    private int downX;
    private int lastX;
    private boolean dragging;
    private final int touchSlop;

    //左游标宽
    private final int leftThumbWidth;
    //右游标宽
    private final int rightThumbWidth;
    //中间滑块条上下内边距
    private final float trackInset;
    //画笔
    private final Paint trackPaint;

    //左游标图
    private final ThumbView leftThumb;
    //右游标图
    private final ThumbView rightThumb;
    //中间滑块
    private final ThumbView seekThumb;
    private ProgressChangeListener progressChangeListener;

    /**
     * Valid indexes run from 0 to tickRange, both inclusive.
     */
    private boolean isIndexOutOfBounds(long leftThumbTickIndex, long rightThumbTickIndex) {
        if (leftThumbTickIndex < minTickIndex || leftThumbTickIndex > tickRange) {
            return true;
        }
        if (rightThumbTickIndex < minTickIndex || rightThumbTickIndex > tickRange) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the seek thumb's x between the left thumb's right edge and rightThumb.x minus
     * rightThumbWidth. For example, with the left thumb at x 0 and 7 px wide, the minimum is 7.
     */
    private void moveSeekThumb(int deltaOffset) {
        float newX = seekThumb.getX() + deltaOffset;
        float minX = leftThumb.getX() + leftThumbWidth;
        float maxX = rightThumb.getX() - rightThumbWidth;

        if (newX < minX) {
            newX = minX;
        }
        if (newX > maxX) {
            newX = maxX;
        }
        seekThumb.setX(newX);
    }

    private void setThumbTickIndex(ThumbView thumb, long index) {
        // With a measured width of 207 and leftThumbWidth 7, the range is 200. With tickRange 5
        // the interval is 40, so index 3 gives x 120.
        thumb.setX(index * getIntervalLength());
        if (thumb.getTickIndex() != index) {
            thumb.setTickIndex(index);
        }
    }

    private void notifyProgressChanged() {
        if (progressChangeListener == null) {
            return;
        }
        // Converts the seek thumb's offset from the left thumb's right edge into whole ticks,
        // truncated, and adds the left index. For example, left index 1 at x 40, width 7, seek x
        // 127 and interval 40 give 1 + (80 / 40) = 3.
        final long leftIndex = leftThumb.getTickIndex() + (long) ((seekThumb.getX() - leftThumb.getX() - leftThumbWidth) / getIntervalLength());
        progressChangeListener.onProgressChanged2(this, leftIndex);
    }

    private void releaseSeekThumb() {
        seekThumb.setPressed(false);
    }

    /**
     * 游标偏移
     */
    private float getIntervalLength() {
        // setTickCount keeps tickRange at 2 or more, but before measurement the range length is 0,
        // so every position maps to x 0.
        return getRangeLength() / (tickRange * minTickCount);
    }

    /**
     * 获取偏移
     */
    private float getRangeLength() {
        int mw = getMeasuredWidth();
        // A width smaller than the left thumb gives 0 rather than a negative length.
        return mw < leftThumbWidth ? 0 : mw - leftThumbWidth;
    }

    /**
     * Updates the tick indexes first, because the x values below are derived from them; the seek
     * thumb is put at the left thumb's right edge.
     */
    public void setSelectedRange(long leftThumbTickIndex, long rightThumbTickIndex) {
        if (isIndexOutOfBounds(leftThumbTickIndex, rightThumbTickIndex)) {
            throw new IllegalArgumentException("Thumb index left " + leftThumbTickIndex + ", or right " + rightThumbTickIndex + " is out of bounds." +
                    " Check that it is greater than the minimum (" + minTickIndex + ") and less than the maximum value" +
                    " (" + tickCount + ")");
        }
        if (leftThumb.getTickIndex() != leftThumbTickIndex) {
            leftThumb.setTickIndex(leftThumbTickIndex);
        }
        if (rightThumb.getTickIndex() != rightThumbTickIndex) {
            rightThumb.setTickIndex(rightThumbTickIndex);
        }
        // These x values depend on the measured width; onSizeChanged later repositions the left
        // and right thumbs but not the seek thumb.
        leftThumb.setX(getLeftIndex() * getIntervalLength());
        seekThumb.setX(getLeftIndex() * getIntervalLength() + leftThumbWidth);
        rightThumb.setX(getRightIndex() * getIntervalLength());
        invalidate();
    }

    public long getLeftIndex() {
        return leftThumb.getTickIndex();
    }

    public long getRightIndex() {
        return rightThumb.getTickIndex();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getMeasuredHeight();

        final float lineLeft = leftThumb.getX();
        final float lineRight = rightThumb.getX();
        // The track is inset by trackInset at top and bottom.
        canvas.drawRect(lineLeft + leftThumbWidth, trackInset, lineRight, height - trackInset, trackPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int height = leftThumb.getMeasuredHeight();
        leftThumb.layout(0, 0, 0, 0);
        rightThumb.layout(0, 0, 0, 0);
        // Each child is laid out with its left edge at 0, so the x later set by setX is measured
        // from this view's left edge. The seek thumb is rightThumbWidth wide and one dp shorter
        // than the left thumb's measured height.
        seekThumb.layout(0, 0, rightThumbWidth, height - DensityUtils.dpToPx(context, 1.0F));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to EXACTLY, and the children are measured with the same specs as
        // this view.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftThumb.measure(widthMeasureSpec, heightMeasureSpec);
        rightThumb.measure(widthMeasureSpec, heightMeasureSpec);
        seekThumb.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-applies the stored indexes because the interval length depends on the new width.
        setThumbTickIndex(leftThumb, leftThumb.getTickIndex());
        setThumbTickIndex(rightThumb, rightThumb.getTickIndex());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int xPos = (int) event.getX();
                final int yPos = (int) event.getY();
                downX = xPos;
                lastX = xPos;
                dragging = false;

                // Returning false on a down that misses the seek thumb means this view gets no
                // further events from that gesture, so only drags that start on the seek thumb
                // move anything.
                if (!seekThumb.isPressed() && seekThumb.isInThumbRange(xPos, yPos)) {
                    seekThumb.setPressed(true);
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                boolean canDrag = false;

                if (!dragging) {
                    // lastX is updated on every move, even before dragging starts, so the distance
                    // covered inside the slop is not applied to the thumb.
                    if (Math.abs(x - downX) > touchSlop) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    int deltaX = x - lastX;
                    if (seekThumb.isPressed()) {
                        // Stops the parent from taking the gesture mid-drag; this is undone on up
                        // or cancel.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        moveSeekThumb(deltaX);
                        notifyProgressChanged();
                        invalidate();
                        canDrag = true;
                    }
                }
                lastX = x;
                return canDrag;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resets the drag state so the next down starts fresh.
                dragging = false;
                lastX = 0;
                downX = 0;
                this.getParent().requestDisallowInterceptTouchEvent(false);

                if (seekThumb.isPressed()) {
                    releaseSeekThumb();
                }
                invalidate();
                return true;
        }
        return false;
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    public void setSeekThumbPos(int position) {
        // position is a tick offset from the left thumb's right edge, clamped like a drag. For
        // example, interval 40 and width 7 put position 2 at x 87. Neither a listener call nor
        // invalidate happens here.
        float newX = position * getIntervalLength() + leftThumbWidth;
        float minX = leftThumb.getX() + leftThumbWidth;
        float maxX = rightThumb.getX() - rightThumbWidth;

        if (newX < minX) {
            newX = minX;
        }
        if (newX > maxX) {
            newX = maxX;
        }
        seekThumb.setX(newX);
    }

    private boolean isValidTickCount(long tickCount) {
        return tickCount > 1;
    }

    public void setTickCount(long tickCount) {
        // With offset 0 and minTickCount 1, range equals tickCount, so values of 1 or less are
        // rejected.
        long range = (tickCount - 0) / minTickCount;
        if (!isValidTickCount(range)) {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }
        this.tickCount = tickCount;
        this.tickRange = range;
        // Only the right thumb's index changes here; its x follows on the next setSelectedRange or
        // size change.
        this.rightThumb.setTickIndex(range);
    }

    /**
     * Receives the tick index that notifyProgressChanged computes on each drag move.
     */
    public interface ProgressChangeListener {
        void onProgressChanged2(ThumbnailSliderBar slider, long leftIndex);
    }
}
