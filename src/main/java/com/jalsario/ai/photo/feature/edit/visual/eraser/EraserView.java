/*
 * Turns finger strokes over a GLImageView into a brush mask in image pixel coordinates. bindImage
 * sizes an alpha-8 matting mask and an ARGB preview bitmap to the image. One-finger moves past the
 * touch slop build a screen-space path, drawn live in onDraw, and an image-space path, drawn into
 * the preview. When the stroke ends, the collected track is brushed into the matting mask and
 * reported to the MaskListener. Multi-finger gestures reach the GL view for its pan and zoom.
 * redrawMask rebuilds the preview from the matting mask, and setMaskBitmap replaces the mask when
 * the activity moves through history.
 */
package com.jalsario.ai.photo.feature.edit.visual.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.image.PointMath;

public class EraserView extends View {

    /**
     * Receives the matting mask image when a touch sequence ends, after a stroke and also after a
     * tap.
     */
    public interface MaskListener {
        void onMaskReady(Bitmap mask);
    }

    /**
     * Scaled touch slop in pixels; movement must go past it before a stroke starts and before a
     * path segment is added.
     */
    private final float touchSlop;
    /**
     * Held weakly. toImageCoords, mapRectToImage, redrawMask and setMaskBitmap dereference it
     * without a null check, so they need bindImage first.
     */
    private WeakReference<GLImageView> viewRef;
    private ImageView previewView;
    private APLMattingMask mattingMask;

    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * True once the touch has moved past the slop and points go straight into the paths.
     */
    private boolean inStroke = false;

    private float lastX;
    private float lastY;
    /**
     * linePath holds the stroke in view coordinates for onDraw, and maskPath holds the same stroke
     * in image coordinates for the preview bitmap.
     */
    private final Path linePath = new Path();
    private final RectF clipRect = new RectF();
    private final RectF boundsRect = new RectF();
    private final Path maskPath = new Path();
    /**
     * Touch points held after ACTION_DOWN until the finger moves beyond the slop; a tap leaves
     * them here.
     */
    private final ArrayList<Point> pendingPoints = new ArrayList<>();

    /**
     * Preview bitmap in image pixels, shown by previewView and drawn through maskCanvas.
     */
    private Bitmap maskBitmap = null;
    private Canvas maskCanvas = null;
    private final Matrix invertMatrix = new Matrix();
    /**
     * Stroke points in image coordinates, handed to APLTrack when the stroke ends.
     */
    private final ArrayList<Point> trackPoints = new ArrayList<>();
    /**
     * Set once the matting mask has been brushed or loaded. It decides whether redrawMask paints
     * the fill colour and whether the activity enables erase.
     */
    private boolean hasMask = false;

    private static final int DRAW_BASE_ALPHA = 0xaf;
    private static final int DRAW_BASE_COLOR_R = 0xff;
    private static final int DRAW_BASE_COLOR_G = 0x00;
    private static final int DRAW_BASE_COLOR_B = 0x00;
    /**
     * Packs the components as ARGB, giving pure red with alpha 0xaf, so the colour is translucent.
     */
    private static final int DRAW_BASE_COLOR = (DRAW_BASE_ALPHA << 24) | (DRAW_BASE_COLOR_R << 16) | (DRAW_BASE_COLOR_G << 8) | (DRAW_BASE_COLOR_B);
    private static final int DRAW_COLOR = DRAW_BASE_COLOR;
    private static final int DRAW_STROKE_SIZE = 16 << 1;
    /**
     * 32 × 1.1 gives 35.2 screen pixels.
     */
    private static final float DRAW_STROK_WIDTH = DRAW_STROKE_SIZE * 1.1f;

    private MaskListener listener;

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initPaints();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private boolean hasImage() {
        return viewRef != null && viewRef.get() != null;
    }

    private void initPaints() {
        strokePaint = createPaint();
        strokePaint.setStrokeWidth(DRAW_STROK_WIDTH);
        fillPaint = createPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(DRAW_COLOR);
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(DRAW_COLOR);
        return paint;
    }

    /**
     * Fills outRect with the image's on-screen rectangle, or leaves it empty when there is no
     * image or the transform fails. onDraw clips to it, so with an empty rectangle nothing is
     * drawn.
     */
    private void computeImageBounds(RectF outRect) {
        outRect.setEmpty();
        if (!hasImage()) {
            return;
        }
        if (viewRef.get().RawImageObj() == null) {
            return;
        }
        boundsRect.set(0, 0, viewRef.get().RawImageObj().imageWidth(), viewRef.get().RawImageObj().imageHeight());
        if (GLImageView.NewBoundsAfterTransform(viewRef.get().makeImg2ViewMatrix(null), boundsRect)) {
            outRect.set(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom);
        }
    }

    private void startPath(int x, int y) {
        lastX = x;
        lastY = y;
        linePath.moveTo(lastX, lastY);
        PointF canvasPoint = toImageCoords(x, y);
        maskPath.moveTo(canvasPoint.x, canvasPoint.y);
    }

    /**
     * Skips moves under the slop on both axes, and the quad uses the previous point as its
     * control. The whole maskPath is redrawn into the preview each time, with the width divided by
     * the zoom so the stroke keeps its screen thickness, then the width is restored for onDraw.
     */
    private void extendPath(int x, int y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= touchSlop || dy >= touchSlop) {
            linePath.quadTo(lastX, lastY, x, y);
            PointF p1 = toImageCoords(lastX, lastY);
            PointF p2 = toImageCoords(x, y);
            maskPath.quadTo(p1.x, p1.y, p2.x, p2.y);
            if (maskCanvas != null) {
                float width = strokePaint.getStrokeWidth();
                strokePaint.setStrokeWidth(width / getCurrentScale());
                maskCanvas.drawPath(maskPath, strokePaint);
                strokePaint.setStrokeWidth(width);
            }
            lastX = x;
            lastY = y;
            refresh();
        }
    }

    private void commitPath() {
        if (maskCanvas == null) {
            return;
        }
        float width = strokePaint.getStrokeWidth();
        strokePaint.setStrokeWidth(width / getCurrentScale());
        maskCanvas.drawPath(maskPath, strokePaint);
        strokePaint.setStrokeWidth(width);
    }

    /**
     * Returns the first value from calcCurrentScaleOffset, or 1 when there is no image or the call
     * fails.
     */
    private float getCurrentScale() {
        float result = 1.0f;
        if (hasImage()) {
            float[] scaleOffset = new float[4];
            if (viewRef.get().calcCurrentScaleOffset(scaleOffset)) {
                result = scaleOffset[0];
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linePath == null || linePath.isEmpty()) {
            return;
        }
        canvas.save();
        computeImageBounds(clipRect);
        canvas.clipRect(clipRect);
        canvas.drawPath(linePath, strokePaint);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Single-pointer moves are handled here; all other events also go to the image view
        boolean singleTouch = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            // A new touch starts by only collecting points; nothing is drawn yet.
            case MotionEvent.ACTION_DOWN: {
                pendingPoints.clear();
                trackPoints.clear();
                pendingPoints.add(new Point(x, y));
                trackPoints.add(toImagePoint(x, y));
                break;
            }
            // A second finger abandons the stroke in progress. Later moves in this sequence add
            // nothing until the next ACTION_DOWN, because pendingPoints is empty and inStroke is
            // false.
            case MotionEvent.ACTION_POINTER_DOWN: {
                singleTouch = event.getPointerCount() == 1;
                if (pendingPoints.size() > 0) {
                    pendingPoints.clear();
                    linePath.reset();
                    maskPath.reset();
                } else if (inStroke) {
                    linePath.reset();
                    maskPath.reset();
                }
                inStroke = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                singleTouch = event.getPointerCount() == 1;
                if (pendingPoints.size() > 0) {
                    Point point = pendingPoints.get(0);
                    double distance = PointMath.distance(point.x, point.y, x, y);
                    pendingPoints.add(new Point(x, y));
                    // Once the distance from the first held point exceeds the slop, every held
                    // point is replayed into the paths and drawing switches to direct mode.
                    if (distance > touchSlop) {
                        replayPoints(pendingPoints);
                        trackPoints.add(toImagePoint(x, y));
                        pendingPoints.clear();
                        inStroke = true;
                    }
                } else if (inStroke) {
                    extendPath(x, y);
                    trackPoints.add(toImagePoint(x, y));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap or a movement within the slop. refresh() wipes the replayed path, because
                // it redraws the preview from the matting mask alone, and the listener still
                // receives the unchanged mask.
                if (pendingPoints.size() > 0) {
                    if (!inStroke) {
                        replayPoints(pendingPoints);
                    }
                    pendingPoints.clear();
                    linePath.reset();
                    maskPath.reset();
                    refresh();
                    if (!inStroke && listener != null && mattingMask != null) {
                        listener.onMaskReady(mattingMask.getMaskImage());
                    }
                } else if (inStroke) {
                    // A finished stroke puts the path into the preview and the track into the
                    // matting mask, and then the updated mask is reported.
                    commitPath();
                    applyBrushTrack();
                    linePath.reset();
                    maskPath.reset();
                    if (listener != null && mattingMask != null) {
                        listener.onMaskReady(mattingMask.getMaskImage());
                        hasMask = true;
                    }
                    refresh();
                }
                inStroke = false;
                break;
            default:
                break;
        }
        if (!singleTouch && hasImage()) {
            viewRef.get().onTouchEvent(event);
        }
        return true;
    }

    /**
     * The first point starts both paths, and the rest go through extendPath, so its slop filter
     * applies to them too.
     */
    private void replayPoints(ArrayList<Point> list) {
        Point point;
        for (int i = 0, size = list.size(); i < size; i++) {
            point = list.get(i);
            if (i == 0) {
                startPath(point.x, point.y);
            } else {
                extendPath(point.x, point.y);
            }
        }
    }

    /**
     * Maps a view point into image pixels through the inverse of the image-to-view matrix. For
     * example, at scale 2 with offset (100, 50), view point (300, 250) maps to image point (100,
     * 100).
     */
    private PointF toImageCoords(float x, float y) {
        float[] point = new float[]{x, y};
        Matrix matrix = viewRef.get().makeImg2ViewMatrix(null);
        invertMatrix.reset();
        matrix.invert(invertMatrix);
        invertMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Truncates both coordinates toward zero.
     */
    private Point toImagePoint(float x, float y) {
        PointF point = toImageCoords(x, y);
        return new Point((int) point.x, (int) point.y);
    }

    /**
     * Converts the brush width to image pixels. For example, 35.2 at zoom 2 gives 17.6, which is
     * cast to 17.
     */
    private void applyBrushTrack() {
        if (mattingMask == null) {
            return;
        }
        float size = strokePaint.getStrokeWidth();
        float scale = getCurrentScale();
        APLTrack dragTrack = APLTrack.createWith(trackPoints, (int) (size / scale));
        mattingMask.brushMask(dragTrack);
        hasMask = true;
    }

    /**
     * Clears the held points and recycles the preview bitmap; the activity calls it from
     * release().
     */
    public void clearAll() {
        pendingPoints.clear();
        trackPoints.clear();
        ImageUtils.recycleBitmap(maskBitmap);
    }

    /**
     * With no view or no raw image it returns before creating the masks, so later strokes change
     * no mask. The first refresh is posted to previewView's queue instead of running at once.
     */
    public void bindImage(GLImageView imageView, ImageView previewImage) {
        previewView = previewImage;
        viewRef = new WeakReference<>(imageView);
        if (imageView == null) {
            return;
        }
        if (imageView.RawImageObj() == null) {
            return;
        }
        int width = imageView.RawImageObj().imageWidth();
        int height = imageView.RawImageObj().imageHeight();
        boundsRect.set(0, 0, width, height);
        Bitmap maskImage = BitmapUtil.createAlpha8Bitmap(width, height);
        mattingMask = APLMattingMask.createMattingMaskWith(maskImage);
        maskBitmap = Bitmap.createBitmap((int) boundsRect.width(), (int) boundsRect.height(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        previewView.setImageBitmap(maskBitmap);
        previewView.post(this::refresh);
    }

    private void mapRectToImage(RectF rect) {
        Matrix matrix = viewRef.get().makeImg2ViewMatrix(null);
        invertMatrix.reset();
        matrix.invert(invertMatrix);
        invertMatrix.mapRect(rect);
    }

    private void refresh() {
        redrawMask();
        if (previewView != null) {
            previewView.invalidate();
        }
        invalidate();
    }

    private void redrawMask() {
        if (mattingMask == null) {
            return;
        }
        Bitmap bitmap = mattingMask.getMaskImage();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        boundsRect.set(0, 0, viewRef.get().RawImageObj().imageWidth(), viewRef.get().RawImageObj().imageHeight());
        GLImageView.NewBoundsAfterTransform(viewRef.get().makeImg2ViewMatrix(null), boundsRect);
        // Mapping the on-screen bounds back to the image gives a rectangle of the image's own
        // size, which is then moved to the origin so it matches the preview bitmap.
        RectF dstRect = new RectF(0, 0, boundsRect.width(), boundsRect.height());
        mapRectToImage(dstRect);
        dstRect.set(0, 0, dstRect.width(), dstRect.height());
        // Clears the preview first, so it stays transparent when there is no mask.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (hasMask) {
            fillPaint.setXfermode(null);
            maskCanvas.drawRect(dstRect, fillPaint);
            // DST_IN keeps the fill only where the mask is opaque: alpha 255 keeps the full
            // colour, and 0 clears it.
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskCanvas.drawBitmap(mattingMask.getMaskImage(), null, dstRect, fillPaint);
        }
        maskCanvas.save();
        maskCanvas.restore();
    }

    public boolean isMaskApplied() {
        return hasMask;
    }

    /**
     * A null or recycled bitmap starts an empty mask the size of the image and clears hasMask.
     * Otherwise the bitmap is scaled into the preview and becomes the matting mask. The previous
     * mask's data is destroyed in both cases, and nothing happens before bindImage has created
     * maskCanvas.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (maskCanvas == null) {
            return;
        }
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mattingMask != null) {
            mattingMask.destroyMaskData();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap target = BitmapUtil.createAlpha8Bitmap(viewRef.get().RawImageObj().imageWidth(), viewRef.get().RawImageObj().imageHeight());
            mattingMask = APLMattingMask.createMattingMaskWith(target);
            hasMask = false;
        } else {
            maskCanvas.drawBitmap(bitmap, null, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), null);
            mattingMask = APLMattingMask.createMattingMaskWith(bitmap);
            hasMask = true;
        }
        redrawMask();
        invalidate();
    }

    public void setListener(MaskListener listener) {
        this.listener = listener;
    }

}
