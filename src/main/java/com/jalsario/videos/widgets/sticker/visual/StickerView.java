/*
 * Keeps an ordered list of stickers drawn over the child views at a time taken from the
 * StickerControlListener when one is set, else from setCurrentTime. A touch first checks the
 * selected sticker's delete dot, then picks the topmost sticker under the finger; that sticker
 * becomes handlingSticker, which the border, drag, pinch and delete all act on. mode and the last*
 * fields carry the gesture state from one touch event to the next, so moves only take effect after
 * a DOWN on a sticker. Listener calls report each add, selection, transform step and deletion.
 */
package com.jalsario.videos.widgets.sticker.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.SelneTix.tools.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of stickers over the video. Each sticker draws at its matrix and the current time
 * (animated ones pick their frame from it). Unless locked, a finger drags the touched sticker,
 * two fingers scale and turn it, and the dot on a selected sticker's corner deletes it.
 */
public class StickerView extends FrameLayout {
    /** The most stickers one layer holds. */
    private static final int MAX_STICKERS = 10;

    /**
     * Only the shown touch and add paths call these; nothing here calls them on the main thread's
     * behalf from elsewhere.
     */
    public interface OnStickerOperationListener {
        void onStickerUpdated();

        /**
         * Called by addSticker when MAX_STICKERS are already held; the sticker is then not added.
         */
        void onStickerLimitReached();

        /**
         * On a DOWN over a sticker, onStickerTouched is called first and this second, with the
         * same sticker.
         */
        void onStickerSelected(StickerItem sticker);

        void onStickerTouched(StickerItem sticker);

        /**
         * isLast is false on each move step and true once on lift or cancel, and only after a DOWN
         * on a sticker.
         */
        void onStickerTransformed(StickerItem sticker, boolean isLast);

        /**
         * Called after the sticker is out of the list and released.
         */
        void onStickerDeleted(StickerItem sticker);
    }

    /** Where the stickers get the time to show. */
    public interface StickerControlListener {
        /**
         * Read on every draw and takes priority over the time given to setCurrentTime.
         */
        long getCurrentTime();
    }

    private final List<StickerItem> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius = DensityUtils.dpToPx(10f);
    /**
     * Scratch arrays reused by draw and hit tests so those paths allocate nothing; corners holds
     * four x,y pairs.
     */
    private final float[] corners = new float[8];
    private final float[] point = new float[2];
    private StickerItem handlingSticker;
    private OnStickerOperationListener operationListener;
    private StickerControlListener controlListener;
    private boolean locked;
    private boolean constrained;
    private long currentTime;

    /**
     * One of the MODE_ constants; set on DOWN and pointer-down, back to MODE_NONE on lift or
     * cancel.
     */
    private int mode;
    private float lastX, lastY, lastDistance, lastAngle;
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        // Style stays the default FILL: lines use this stroke width, and the delete dot comes out
        // as a solid white disc.
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(1f));
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.operationListener = listener;
    }

    public void setStickerControlListener(StickerControlListener listener) {
        this.controlListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public boolean hasNoStickers() {
        return stickers.isEmpty();
    }

    /**
     * Returns the list itself, so a caller's changes alter what is drawn and hit-tested.
     */
    public List<StickerItem> getStickers() {
        return stickers;
    }

    public StickerItem getLatestSticker() {
        return stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
    }

    /**
     * -1 when no listed sticker is selected.
     */
    public int getHandlingStickerIndex() {
        return stickers.indexOf(handlingSticker);
    }

    public void setHandlingSticker(StickerItem sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    /** Adds a sticker in the middle of the view and selects it; refused past the limit. */
    public void addSticker(StickerItem sticker) {
        if (stickers.size() >= MAX_STICKERS) {
            if (operationListener != null) operationListener.onStickerLimitReached();
            return;
        }
        // Fits the sticker into half the view on both axes, keeping its aspect; e.g. a 500x500
        // sticker in a 1080x1920 view gets min(540/500, 960/500) = 1.08. Math.max(1, …) keeps a
        // zero-size sticker from dividing by zero.
        float scale = Math.min(getWidth() / 2f / Math.max(1, sticker.getWidth()),
                getHeight() / 2f / Math.max(1, sticker.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Centres the scaled sticker: with the numbers above it is 540 px wide, so it moves to
        // (270, 690).
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (operationListener != null) operationListener.onStickerUpdated();
        invalidate();
    }

    /** Adds a sticker as it is (its matrix kept), without selecting it. */
    public void appendSticker(StickerItem sticker) {
        stickers.add(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        // Each sticker is released before the list drops it.
        for (StickerItem sticker : stickers) sticker.release();
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    /** Moves and scales every sticker from a layer of oldW x oldH to one of newW x newH. */
    public void resizeStickers(int oldW, int oldH, int newW, int newH) {
        if (oldW <= 0 || oldH <= 0) return;
        // The smaller ratio keeps stickers in proportion, scaled about the layer centre: old
        // 1000x1000 to new 500x800 gives 0.5, and a point at the old centre (500,500) goes to
        // (0,0), stays (0,0), then lands at (250,400), the new centre.
        float scale = Math.min(newW * 1f / oldW, newH * 1f / oldH);
        for (StickerItem sticker : stickers) {
            Matrix matrix = new Matrix(sticker.getMatrix());
            matrix.postTranslate(-oldW / 2f, -oldH / 2f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(newW / 2f, newH / 2f);
            sticker.setMatrix(matrix);
        }
        invalidate();
    }

    /** The time (ms) the stickers show. */
    public void setCurrentTime(long time) {
        currentTime = time;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so stickers always sit above them.
        super.dispatchDraw(canvas);
        long time = controlListener != null ? controlListener.getCurrentTime() : currentTime;
        for (StickerItem sticker : stickers) {
            // List order is drawing order, so a later sticker covers an earlier one.
            sticker.animate(time);
            sticker.draw(canvas);
        }
        // The border and delete dot show only for a selected sticker while unlocked.
        if (handlingSticker != null && !locked) {
            handlingSticker.fillCorners(corners);
            handlingSticker.mapPoints(corners, corners);
            // corners: (left,top) (right,top) (left,bottom) (right,bottom)
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], borderPaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], borderPaint);
            canvas.drawLine(corners[6], corners[7], corners[4], corners[5], borderPaint);
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], borderPaint);
            // The delete dot sits on the (left,top) corner, the same point onDeleteDot tests.
            canvas.drawCircle(corners[0], corners[1], deleteRadius, borderPaint);
        }
    }

    private StickerItem stickerAt(float x, float y) {
        point[0] = x;
        point[1] = y;
        // Walks from the end, so where stickers overlap the one drawn on top is picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).containsPoint(point)) return stickers.get(i);
        }
        return null;
    }

    private boolean onDeleteDot(float x, float y) {
        if (handlingSticker == null) return false;
        handlingSticker.fillCorners(corners);
        handlingSticker.mapPoints(corners, corners);
        // The touch area is 1.5 times the drawn radius: with a 10 dp dot, a touch within 15 dp of
        // the corner deletes.
        return Math.hypot(x - corners[0], y - corners[1]) <= deleteRadius * 1.5f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture from the children whenever a touch lands on a sticker or the dot
        // means child views never see it.
        return !locked && (onDeleteDot(ev.getX(), ev.getY()) || stickerAt(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches get the plain FrameLayout handling and no sticker is picked or
        // changed.
        if (locked) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The dot is tested before the sticker hit, so it wins even where it overlaps
                // another sticker; onDeleteDot is true only with a selection, so deleted is never
                // null here.
                if (onDeleteDot(event.getX(), event.getY())) {
                    StickerItem deleted = handlingSticker;
                    stickers.remove(deleted);
                    handlingSticker = null;
                    deleted.release();
                    if (operationListener != null) operationListener.onStickerDeleted(deleted);
                    invalidate();
                    return true;
                }
                handlingSticker = stickerAt(event.getX(), event.getY());
                if (handlingSticker == null) {
                    invalidate();
                    // A touch on empty space clears the selection and declines the gesture.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onStickerTouched(handlingSticker);
                    operationListener.onStickerSelected(handlingSticker);
                }
                mode = MODE_DRAG;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch starts only when exactly a second finger lands on a selected sticker; a
                // third finger leaves the mode as it is.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    mode = MODE_ZOOM;
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingSticker == null) return true;
                // Works on a copy so a step rejected by the constraint below leaves the sticker
                // untouched.
                Matrix matrix = new Matrix(handlingSticker.getMatrix());
                // With one finger left after a pinch, mode stays MODE_ZOOM and neither branch
                // runs, so the sticker holds still until lift.
                if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    PointF centre = new PointF();
                    handlingSticker.getMappedCenter(centre, new float[2], new float[2]);
                    float d = distance(event);
                    float a = angle(event);
                    // Scale and turn are about the sticker's centre on screen: fingers going from
                    // 200 to 300 px apart scale by 1.5. The lastDistance guard skips scaling when
                    // the two fingers began at one spot.
                    if (lastDistance > 0) matrix.postScale(d / lastDistance, d / lastDistance, centre.x, centre.y);
                    matrix.postRotate(a - lastAngle, centre.x, centre.y);
                    lastDistance = d;
                    lastAngle = a;
                } else if (mode == MODE_DRAG) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // A step that would put the centre outside the view is dropped; lastX/lastY have
                // already moved on, so the drag picks up from the finger's new spot.
                if (constrained && !centreInside(matrix)) return true;
                handlingSticker.setMatrix(matrix);
                if (operationListener != null) operationListener.onStickerTransformed(handlingSticker, false);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handlingSticker != null && mode != MODE_NONE && operationListener != null) {
                    operationListener.onStickerTransformed(handlingSticker, true);
                }
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean centreInside(Matrix matrix) {
        // The sticker's own centre, mapped by the candidate matrix to view coordinates.
        float[] centre = {handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f};
        matrix.mapPoints(centre);
        return centre[0] >= 0 && centre[0] <= getWidth() && centre[1] >= 0 && centre[1] <= getHeight();
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // Angle in degrees of the line from the first to the second finger; its change between
        // moves is the rotation.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
