/*
 * Keeps the crop rect in view coordinates, inside the photo outline that the listener's
 * getImageBounds supplies. A missing listener, or null or empty bounds, makes ratio setting,
 * flips, turns and touch do nothing. Each settled change (new ratio, flip or turn, end of a drag)
 * goes through changed(). changed() records the current bounds in lastBounds and reports a copy of
 * the crop with no angle or scale. While a finger moves, the view only redraws, so the listener
 * hears a drag once, on release.
 */
package com.jalsario.ai.photo.feature.edit.visual.rotatecrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalsario.ai.R;

/**
 * The crop frame over the photo: dims what lies outside, draws the frame and a grid, and lets the
 * frame be dragged by a corner or moved (when the crop mode is not 0), within the photo and at the
 * target ratio when the ratio is kept. Every change is passed to the listener.
 */
public class OverlayView extends View {

    public interface OverlayChangeListener {
        RectF getImageBounds();

        void onOverlayChanged(RectF crop, float angle, float scaleX, float scaleY);
    }

    private final RectF crop = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dimmedColor = 0x99000000;
    private boolean showFrame = true;
    private boolean showGrid = true;
    private int gridRows;
    private int gridColumns;
    /**
     * 0 turns touch off entirely; any other value allows both corner dragging and moving the whole
     * crop.
     */
    private int freestyleMode;
    private boolean maintainRatio = true;
    /**
     * Remembered so onSizeChanged can rebuild the crop at the same ratio after a resize.
     */
    private float targetRatio;
    private float originalRatio;
    private OverlayChangeListener listener;
    /**
     * -1 means no corner is held, so a move shifts the whole crop.
     */
    private int dragCorner = -1;
    /**
     * The photo outline at the last reported change. A turn maps the crop from it, because by then
     * getImageBounds already gives the new outline.
     */
    private final RectF lastBounds = new RectF();
    private float lastX;
    private float lastY;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public void applyAttributes(TypedArray a) {
        float density = getResources().getDisplayMetrics().density;
        framePaint.setColor(a.getColor(R.styleable.RotateandCropView_cropFrameColor, Color.WHITE));
        framePaint.setStrokeWidth(a.getDimension(R.styleable.RotateandCropView_cropFrameStrokeSize, 2 * density));
        gridPaint.setColor(a.getColor(R.styleable.RotateandCropView_cropGridColor, 0x80ffffff));
        gridPaint.setStrokeWidth(a.getDimension(R.styleable.RotateandCropView_cropGridStrokeSize, density));
        gridRows = a.getInt(R.styleable.RotateandCropView_cropGridRowCount, 2);
        gridColumns = a.getInt(R.styleable.RotateandCropView_cropGridColumnCount, 2);
        showFrame = a.getBoolean(R.styleable.RotateandCropView_cropShowFrame, true);
        showGrid = a.getBoolean(R.styleable.RotateandCropView_cropShowGrid, true);
        dimmedColor = a.getColor(R.styleable.RotateandCropView_cropDimmedColor, dimmedColor);
    }

    public void setOverlayViewChangeListener(OverlayChangeListener listener) {
        this.listener = listener;
    }

    public void setFreestyleCropMode(int mode) {
        freestyleMode = mode;
    }

    public void setMaintainRatio(boolean maintain) {
        // Only switching from a free crop back to a kept ratio, with the photo ratio known, resets
        // the crop to the largest crop at that ratio.
        if (maintain && !maintainRatio && originalRatio > 0) {
            setTargetAspectRatio(originalRatio);
        }
        maintainRatio = maintain;
    }

    /** The photo's own ratio, which a free crop goes back to when the ratio is kept again. */
    public void setOriginalRatio(float ratio) {
        originalRatio = ratio;
    }

    public void setCropGridRowCount(int rows) {
        gridRows = rows;
        invalidate();
    }

    public void setCropGridColumnCount(int columns) {
        gridColumns = columns;
        invalidate();
    }

    /** The largest crop of this width / height ratio, centred in the photo. */
    public void setTargetAspectRatio(float ratio) {
        // Stored even without bounds, so onSizeChanged can apply it later.
        targetRatio = ratio;
        RectF bounds = imageBounds();
        if (bounds == null || ratio <= 0) {
            return;
        }
        float w = bounds.width();
        float h = w / ratio;
        // With bounds 1000x600 and ratio 1, w is 1000 and h is 1000, which is too tall. h becomes
        // 600 and w 600, giving a centred 600x600 crop.
        if (h > bounds.height()) {
            h = bounds.height();
            w = h * ratio;
        }
        crop.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        changed();
    }

    public void flipHorizontalOverlay() {
        transformCrop(-1, 1, 0);
    }

    public void flipVerticalOverlay() {
        transformCrop(1, -1, 0);
    }

    public void rotateOverlay(int degrees) {
        transformCrop(1, 1, degrees);
    }

    /** Mirrors or turns the crop with the photo, refitted to its bounds and kept within the photo. */
    private void transformCrop(float sx, float sy, float degrees) {
        RectF bounds = imageBounds();
        if (bounds == null || crop.isEmpty()) {
            return;
        }
        // A quarter turn maps from the outline before the turn (lastBounds). A flip keeps the
        // outline, so it maps from the current bounds, as does the first change when nothing is
        // recorded yet.
        RectF from = lastBounds.isEmpty() || degrees == 0 ? new RectF(bounds) : new RectF(lastBounds);
        Matrix m = new Matrix();
        m.setScale(sx, sy, from.centerX(), from.centerY());
        m.postRotate(degrees, from.centerX(), from.centerY());
        RectF turned = new RectF(from);
        m.mapRect(turned);
        Matrix fit = new Matrix();
        // After a 90-degree turn of a 1000x600 outline, turned is 600x1000. It is scaled uniformly
        // and centred onto the new bounds, so the crop keeps its place on the photo.
        fit.setRectToRect(turned, bounds, Matrix.ScaleToFit.CENTER);
        m.postConcat(fit);
        m.mapRect(crop);
        // intersect clips the crop to the photo; when they do not overlap at all, the crop falls
        // back to the whole photo.
        if (!crop.intersect(bounds)) {
            crop.set(bounds);
        }
        changed();
    }

    private RectF imageBounds() {
        if (listener == null) {
            return null;
        }
        RectF bounds = listener.getImageBounds();
        // Empty bounds count as none, so callers test only for null.
        return bounds == null || bounds.isEmpty() ? null : bounds;
    }

    private void changed() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            lastBounds.set(bounds);
        }
        if (listener != null) {
            // A copy is passed so the listener cannot change the stored crop. Angle 0 and scales 1
            // mean the overlay asks for no turn or zoom of the photo.
            listener.onOverlayChanged(new RectF(crop), 0, 1, 1);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the crop for the new size, since the old crop is in the old view's coordinates.
        if (targetRatio > 0) {
            setTargetAspectRatio(targetRatio);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF bounds = imageBounds();
        if (freestyleMode == 0 || bounds == null) {
            // Returning false lets touches fall through to views underneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = nearestCorner(x, y);
                lastX = x;
                lastY = y;
                // The gesture is claimed only near a corner or inside the crop; otherwise no move
                // or up events follow.
                return dragCorner >= 0 || crop.contains(x, y);
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    dragCornerTo(dragCorner, x, y, bounds);
                } else {
                    // Each step is clamped so the crop stops at the photo's edge. With crop.left
                    // 100, bounds.left 0 and a move of -150, dx is -100.
                    float dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, x - lastX));
                    float dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                // Only redraws here; the listener is told once, on up.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                // dragCorner is reset first so the next gesture starts fresh; changed() then
                // reports the final crop.
                changed();
                return true;
            default:
                return false;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 when none is within reach. */
    private int nearestCorner(float x, float y) {
        // Corners are tried in order, so on a very small crop the first one within 24dp wins.
        float reach = 24 * getResources().getDisplayMetrics().density;
        float[] xs = {crop.left, crop.right, crop.right, crop.left};
        float[] ys = {crop.top, crop.top, crop.bottom, crop.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - xs[i], y - ys[i]) < reach) {
                return i;
            }
        }
        return -1;
    }

    private void dragCornerTo(int corner, float x, float y, RectF bounds) {
        float minSize = 48 * getResources().getDisplayMetrics().density;
        // The finger is clamped into the photo before sizing, so a dragged corner cannot leave it.
        x = Math.max(bounds.left, Math.min(bounds.right, x));
        y = Math.max(bounds.top, Math.min(bounds.bottom, y));
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        // The corner opposite the dragged one stays fixed, and the new rect is built out from it.
        float fixedX = left ? crop.right : crop.left;
        float fixedY = top ? crop.bottom : crop.top;
        // Each side is at least 48dp, whatever the finger does.
        float w = Math.max(minSize, Math.abs(x - fixedX));
        float h = Math.max(minSize, Math.abs(y - fixedY));
        // The kept ratio is the crop's current shape, not targetRatio.
        float ratio = crop.width() / crop.height();
        if (maintainRatio && ratio > 0) {
            // The side that moved less follows the other, then both shrink to stay in the photo.
            if (w / h > ratio) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            float roomX = left ? fixedX - bounds.left : bounds.right - fixedX;
            float roomY = top ? fixedY - bounds.top : bounds.bottom - fixedY;
            // Fixed corner at (100, 100), dragging bottom-right in bounds with right 500 and
            // bottom 400: w 600 and h 300 give room 400 and 300. fit is min(1, 0.67, 1) = 0.67,
            // giving 400x200.
            float fit = Math.min(1f, Math.min(roomX / w, roomY / h));
            w *= fit;
            h *= fit;
        }
        crop.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crop.isEmpty()) {
            return;
        }
        Path outside = new Path();
        // EVEN_ODD fill leaves the crop as a hole, so only the area outside it is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(crop, Path.Direction.CW);
        Paint dim = new Paint();
        dim.setColor(dimmedColor);
        canvas.drawPath(outside, dim);
        if (showGrid) {
            for (int i = 1; i <= gridRows; i++) {
                // n rows split the crop into n+1 bands; 2 rows draw lines at one third and two
                // thirds of its height.
                float y = crop.top + crop.height() * i / (gridRows + 1);
                canvas.drawLine(crop.left, y, crop.right, y, gridPaint);
            }
            for (int i = 1; i <= gridColumns; i++) {
                float x = crop.left + crop.width() * i / (gridColumns + 1);
                canvas.drawLine(x, crop.top, x, crop.bottom, gridPaint);
            }
        }
        if (showFrame) {
            canvas.drawRect(crop, framePaint);
        }
    }
}
