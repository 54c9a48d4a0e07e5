/*
 * Darkens the picture except for rounded holes around each face, outlines unselected faces with
 * dashes and the selected one with a solid line, and reports which face a tap lands in. setFaces
 * stores copies of the boxes along with the selected key. onDraw first builds the hole path in
 * drawMask, then drawFaces reuses that same Path object for the outlines. A tap never changes the
 * selection here; it only calls the listener.
 */
package com.jalsario.ai.photo.feature.edit.visual.selectface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.SelneTix.tools.DensityUtils;

public class FaceView extends View {

    public interface OnFaceOperatedListener {
        void onFaceOperated(int id);
    }

    private SparseArray<RectF> faceRects;

    private RectF imageRect;
    private Path maskPath;
    private Paint unselectedPaint, selectedPaint;
    /**
     * Set on ACTION_DOWN so that only a press followed by a release counts as a tap.
     */
    private boolean touchDown;

    /**
     * Key of the face drawn with the solid outline, or -1 for none.
     */
    private int selectedId;

    private OnFaceOperatedListener listener;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        selectedId = -1;
        touchDown = false;

        // Dashes are 4 dp with 2 dp gaps; at a density of 3, px2 is 6, which gives 12 px dashes
        // and 6 px gaps.
        int px2 = DensityUtils.dpToPx(getContext(), 2);
        DashPathEffect pe = new DashPathEffect(new float[]{px2 * 2, px2}, 1);

        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setStyle(Paint.Style.STROKE);
        unselectedPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        unselectedPaint.setColor(Color.WHITE);
        unselectedPaint.setPathEffect(pe);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        selectedPaint.setColor(Color.WHITE);
    }

    /**
     * Redraws only when the key actually changes.
     */
    public void setSelectedFace(int id) {
        if (selectedId != id) {
            selectedId = id;
            invalidate();
        }
    }

    /**
     * Each rect is copied, so later edits to the caller's rects do not move the drawn boxes; null
     * entries are dropped. The old set is cleared first and keys are kept as given.
     */
    public void setFaces(RectF imageRect, SparseArray<RectF> faceRects, int id) {
        if (this.faceRects == null) {
            this.faceRects = new SparseArray<>();
        }
        this.faceRects.clear();
        this.imageRect = imageRect;

        int count = faceRects.size();

        for (int i = 0; i < count; ++i) {
            RectF faceRect = faceRects.valueAt(i);
            int key = faceRects.keyAt(i);
            if (faceRect != null) {
                RectF rect = new RectF(faceRect);
                this.faceRects.put(key, rect);
            } else {
                this.faceRects.delete(key);
            }
        }
        setSelectedFace(id);
        // This redraw runs every time, because setSelectedFace skips invalidating when the key is
        // unchanged.
        invalidate();
    }

    private void drawMask(Canvas canvas) {
        canvas.save();

        if (maskPath != null) {
            maskPath.reset();
        }

        // With no faces the path becomes null, which also makes drawFaces skip the outlines.
        if (faceRects == null || faceRects.size() <= 0) {
            maskPath = null;
        } else {
            int count = this.faceRects.size();
            for (int i = 0; i < count; ++i) {
                RectF faceRect = this.faceRects.valueAt(i);
                if (maskPath == null) {
                    maskPath = new Path();
                }
                maskPath.addRoundRect(faceRect, 10f, 10f, Path.Direction.CW);
            }

            // Clipping out the face shapes leaves them clear while #bb000000 darkens the rest;
            // save and restore confine the clip to this step.
            canvas.clipOutPath(maskPath);
            canvas.drawColor(Color.parseColor("#bb000000"));
        }


        canvas.restore();
    }

    private void drawFaces(Canvas canvas) {
        if (null == maskPath) {
            return;
        }

        // The selected face is skipped here and stroked last, so its solid line lies above any
        // overlapping dashed outline.
        int count = faceRects.size();
        for (int i = 0; i < count; ++i) {
            RectF faceRect = faceRects.valueAt(i);
            if (faceRects.keyAt(i) == selectedId) {
                continue;
            }
            maskPath.reset();
            maskPath.addRoundRect(faceRect, 10f, 10f, Path.Direction.CW);
            canvas.drawPath(maskPath, unselectedPaint);
        }

        RectF selectedRect = faceRects.get(selectedId);

        if (selectedRect != null) {
            maskPath.reset();
            maskPath.addRoundRect(selectedRect, 10f, 10f, Path.Direction.CW);
            canvas.drawPath(maskPath, selectedPaint);
        }

    }

    /**
     * Walks the faces from the last entry backwards, so with overlapping boxes the later entry
     * wins. The bounds test is strict, so a touch exactly on an edge misses. Returns the face key,
     * or -1.
     */
    private int findFaceAt(int tx, int ty) {
        if (null == faceRects || faceRects.size() <= 0) {
            return -1;
        }

        for (int i = faceRects.size() - 1; i >= 0; --i) {
            RectF rect = faceRects.valueAt(i);
            if (rect == null) {
                continue;
            }
            if (rect.left < tx && rect.right > tx && rect.top < ty && rect.bottom > ty) {
                return faceRects.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMask(canvas);
        drawFaces(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Every event returns true so the view keeps getting the gesture through ACTION_UP. A
        // cancel only clears touchDown, and the hit test uses the release position.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchDown && action == MotionEvent.ACTION_UP) {
                    int index = findFaceAt(x, y);
                    if (index != -1) {
                        if (listener != null) {
                            listener.onFaceOperated(index);
                        }
                    }
                }
                touchDown = false;
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnFaceOperatedListener(OnFaceOperatedListener listener) {
        this.listener = listener;
    }
}
