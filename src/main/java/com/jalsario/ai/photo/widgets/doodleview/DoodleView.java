/*
 * A brush overlay on a GLImageView that edits a matting mask with finger strokes. Touch points are
 * buffered until they pass the touch slop. They are then drawn as a smoothed path in view
 * coordinates, while the same stroke is collected in image coordinates. When the finger lifts,
 * applyTrack turns those points into an APLTrack and rebuilds the mask: adding for pen, removing
 * for erase, or replacing from the source bitmap for crop. refresh then repaints maskBitmap, shown
 * through the mask ImageView, as the highlight color kept only where the mask image is set. setup
 * must run first: it supplies the GLImageView, mask view, canvas and mask that most methods
 * dereference.
 */
package com.jalsario.ai.photo.widgets.doodleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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

/**
 * DoodleView is a View for brush stroke.
 */
public class DoodleView extends View {

    // Drawing types
    private static final int TYPE_PEN = 1;
    private static final int TYPE_ERASE = 2;
    private static final int TYPE_CROP = 3;

    // Source data.
    // GLImageView for draw original image
    private WeakReference<GLImageView> glImageRef;
    // Mask image
    private ImageView maskView;
    /**
     * Stroke width in view pixels, shared by the pen and eraser paints. applyTrack divides it by
     * the image scale.
     */
    private float strokeSize;
    // Listeners
    private DisableListener disableListener;
    private TrackListener actionListener;

    /**
     * Replaced by a new object on each commit or reset, after the old one's mask data is
     * destroyed.
     */
    private APLMattingMask mattingMask;
    /**
     * Used by crop strokes, and by resetMask and setSourceBitmap to rebuild the mask.
     */
    private Bitmap sourceBitmap;

    // Drawing modes
    // Current drawing type
    private int type = 1;
    // Current drawing stroke
    private Paint currentPaint;
    // Line draw mode
    private Paint penPaint;
    // Eraser draw mode
    private Paint eraserPaint;
    // Draw dash path
    private Paint dashPaint;
    // Mask fill
    private Paint maskPaint;

    /**
     * True once the slop was passed in the current gesture. Later moves then extend the path
     * directly.
     */
    private boolean strokeStarted = false;
    /**
     * View-coordinate points buffered since ACTION_DOWN, until the finger passes the touch slop.
     */
    private final ArrayList<Point> pendingPoints = new ArrayList<>();
    /**
     * Sized to the raw image in pixels and shown by maskView. redrawMask draws into it through
     * maskCanvas.
     */
    private Bitmap maskBitmap = null;
    private Canvas maskCanvas = null;
    /**
     * Scratch matrix reused by the view-to-image mappings.
     */
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Stroke points in image coordinates that applyTrack turns into an APLTrack. It is cleared on
     * each new down.
     */
    private final ArrayList<Point> trackPoints = new ArrayList<>();
    private boolean canDraw = true;
    /**
     * Previous touch point, used as the control point for the next quadratic segment.
     */
    private float lastX, lastY;
    private final float touchSlop;

    private final Path path = new Path();
    private final RectF clipRect = new RectF();
    /**
     * Shared scratch rect. It holds the raw image size or its on-screen bounds depending on the
     * caller, so its contents don't persist between methods.
     */
    private final RectF imageBounds = new RectF();

    /**
     * Field initializers run before the constructor body, so createPaint in initPaints already
     * sees this color.
     */
    private int color = Color.parseColor("#9FE7C072");

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Platform touch slop in pixels. It decides when buffered points become a drawn stroke.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        initPaints();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // This call must follow initPaints, since it picks one of those paints.
        setType(TYPE_PEN);
    }

    private void applyTrack() {

        // Only the width of the current paint matters here. Crop shares the pen paint, so it uses
        // the same width.
        float strokeWidth = currentPaint.getStrokeWidth();

        float currentScale = getCurrentScale();
        // Converts view pixels to image pixels. Example: width 40 at scale 2.0 gives a 20 px
        // track. The cast truncates.
        int trackStrokeSize = (int) (strokeWidth / currentScale);

        APLTrack track = APLTrack.createWith(trackPoints, trackStrokeSize);

        Bitmap tempBitmap;
        if (type == TYPE_PEN) {
            // Pen adds the track to the current mask image, and erase (false) removes it. Each
            // result becomes a fresh APLMattingMask after the old data is destroyed.
            tempBitmap = BitmapUtil.applyTrackMask(track, mattingMask.getMaskImage(), true);
            mattingMask.destroyMaskData();
            mattingMask = APLMattingMask.createMattingMaskWith(tempBitmap);
        } else if (type == TYPE_ERASE) {
            tempBitmap = BitmapUtil.applyTrackMask(track, mattingMask.getMaskImage(), false);
            mattingMask.destroyMaskData();
            mattingMask = APLMattingMask.createMattingMaskWith(tempBitmap);
        } else {
            mattingMask.destroyMaskData();
            // Crop discards the previous mask and builds a new one from the stroke applied to the
            // source bitmap.
            mattingMask = APLMattingMask.createMattingMaskWith(BitmapUtil.applyTrackStroke(track, sourceBitmap));
        }

        if (actionListener != null) {

            // Gives the listener a copy, because trackPoints is cleared on the next ACTION_DOWN or
            // pointer down.
            APLTrack matchTrack = APLTrack.createWith(new ArrayList<>(trackPoints), trackStrokeSize);

            actionListener.onTrackCommitted(type, matchTrack);
        }
    }

    private void computeImageBounds(RectF drawingBounds) {
        // The rect starts empty, so with no image or a failed transform the onDraw clip hides the
        // stroke.
        drawingBounds.setEmpty();

        if (hasImage()) {
            if (glImageRef.get().RawImageObj() != null) {
                imageBounds.set(0, 0, glImageRef.get().RawImageObj().imageWidth(),
                        glImageRef.get().RawImageObj().imageHeight());
                // Maps the full image rect through image-to-view to get its on-screen bounds.
                if (GLImageView.NewBoundsAfterTransform(glImageRef.get().makeImg2ViewMatrix(null), imageBounds)) {
                    drawingBounds.set(imageBounds.left, imageBounds.top, imageBounds.right, imageBounds.bottom);
                }
            }
        }
    }

    private void moveTo(int x, int y) {
        lastX = x;
        lastY = y;
        path.moveTo(lastX, lastY);
    }

    private void lineTo(int x, int y) {
        // Smooths the stroke: the previous point is the control and the midpoint is the end.
        // Example: last (0,0) and new (10,20) end the curve at (5,10).
        path.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
        lastX = x;
        lastY = y;
        // Every segment also redraws the mask overlay and invalidates both views.
        refresh();
    }

    /**
     * Replays buffered touch points into the stroke path.
     *
     * @param points points in view coordinates
     */
    private void replayPoints(ArrayList<Point> points) {

        // The first point starts the path and the rest are added as smoothed segments.
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);

            if (i == 0) {
                moveTo(point.x, point.y);
            } else {
                lineTo(point.x, point.y);
            }
        }
    }

    private float getCurrentScale() {
        float scale = 1.0f;
        if (hasImage()) {
            float[] scaleOffset = new float[4];
            if (glImageRef.get().calcCurrentScaleOffset(scaleOffset)) {
                // The first element of scaleOffset is taken as the scale. Without an image or on
                // failure the scale stays 1.0, so widths pass through unchanged.
                scale = scaleOffset[0];
            }
        }
        return scale;
    }

    /**
     * Map points from view to image coordinates
     *
     * @param x float value
     * @param y float value
     * @return PointF data.
     */
    private PointF mapViewToImage(float x, float y) {
        PointF point = new PointF();

        float[] mapPoint = new float[2];
        mapPoint[0] = x;
        mapPoint[1] = y;

        // Needs a live GLImageView, so hasImage must hold before this is called.
        Matrix imgMatrix = glImageRef.get().makeImg2ViewMatrix(null);
        inverseMatrix.reset();
        // If the matrix can't be inverted, the reset identity stays and points come back
        // unchanged.
        imgMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(mapPoint);
        point.x = mapPoint[0];
        point.y = mapPoint[1];

        return point;
    }

    private Point toImagePoint(float x, float y) {
        PointF p = mapViewToImage(x, y);
        // The cast truncates toward zero, so track points are whole image pixels.
        return new Point((int) p.x, (int) p.y);
    }


    private void initPaints() {
        penPaint = createPaint();
        // Default width before any setSize call.
        strokeSize = 19.6f;
        penPaint.setStrokeWidth(strokeSize);

        eraserPaint = createPaint();
        eraserPaint.setStrokeWidth(strokeSize);
        // CLEAR makes any pixel this paint touches transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        maskPaint = createPaint();
        maskPaint.setStyle(Paint.Style.FILL);
        // Mask highlight as a fill, applied over the whole mask rect in redrawMask.
        maskPaint.setColor(Color.parseColor("#CCE7C072"));

        dashPaint = createPaint();
        // Dash of 20 px drawn then 20 px skipped, used for the crop path in onDraw.
        float[] intervals = {20.0f, 20.0f};
        dashPaint.setPathEffect(new DashPathEffect(intervals, 0.0f));
        dashPaint.setStrokeWidth(10.0f);
    }

    private Paint createPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        // Round caps and joins keep the quadratic segments looking continuous.
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        return p;
    }

    /**
     * Return true if Images have been set to GLImageView.
     *
     * @return boolean value
     */
    private boolean hasImage() {

        // The reference is weak, so this also becomes false once the GLImageView has been
        // collected.
        return glImageRef != null && glImageRef.get() != null;
    }

    /**
     * Maps a rect from view coordinates to image coordinates.
     *
     * @param rect The rect to be converted.
     */
    private void mapRectToImage(RectF rect) {
        Matrix imgMatrix = glImageRef.get().makeImg2ViewMatrix(null);
        inverseMatrix.reset();
        imgMatrix.invert(inverseMatrix);
        // mapRect returns the axis-aligned bounds of the mapped corners.
        inverseMatrix.mapRect(rect);
    }

    private void refresh() {
        redrawMask();
        if (maskView != null) {
            maskView.invalidate();
        }
        invalidate();
    }

    private void redrawMask() {
        // Fill the mask canvas with the highlight color, kept only where the mask image is set.
        if(mattingMask!=null && mattingMask.getMaskImage()!=null && !mattingMask.getMaskImage().isRecycled()){
            // Needs glImageRef to still hold a view with a raw image whenever a mask exists.
            imageBounds.set(0, 0, glImageRef.get().RawImageObj().imageWidth(), glImageRef.get()
                    .RawImageObj().imageHeight());
            GLImageView.NewBoundsAfterTransform(glImageRef.get().makeImg2ViewMatrix(null), imageBounds);

            RectF drawingRect = new RectF(0, 0, imageBounds.width(), imageBounds.height());
            // Maps the on-screen image size back to image coordinates, then moves it to the
            // origin, giving the mask rect in image pixels.
            mapRectToImage(drawingRect);
            drawingRect.set(0, 0, drawingRect.width(), drawingRect.height());
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Clears the DST_IN mode left from the previous call, so the fill is drawn normally.
            maskPaint.setXfermode(null);
            maskCanvas.drawRect(drawingRect, maskPaint);
            // DST_IN keeps the fill only where the mask image has alpha.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


            maskCanvas.drawBitmap(mattingMask.getMaskImage(), null, drawingRect, maskPaint);
            maskCanvas.save();
            maskCanvas.restore();
        }

    }


    /**
     * Prepare for using DoodleView
     *
     * @param glImageView GLImageView for editing image.
     * @param maskView    ImageView for displaying mask.
     * @param bitmap      the source image of the mask.
     */
    public void setup(GLImageView glImageView, ImageView maskView, Bitmap bitmap) {
        // Stored before the early return, so hasImage may be true even when no raw image exists
        // yet.
        this.maskView = maskView;
        glImageRef = new WeakReference<>(glImageView);

        if (glImageView == null || glImageView.RawImageObj() == null) {
            return;
        }

        int imageWidth = glImageView.RawImageObj().imageWidth();
        int imageHeight = glImageView.RawImageObj().imageHeight();

        imageBounds.set(0, 0, imageWidth, imageHeight);
        sourceBitmap = bitmap;

        // The mask starts as the given bitmap fitted to the raw image size.
        mattingMask = APLMattingMask.createMattingMaskWith(BitmapUtil.scaleToFitOrCopy(bitmap,
                imageWidth, imageHeight));

        maskBitmap = Bitmap.createBitmap((int) imageBounds.width(),
                (int) imageBounds.height(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        this.maskView.setImageBitmap(maskBitmap);

        // Posted so the first overlay paint runs from the message queue rather than inside setup.
        this.maskView.post(this::refresh);

    }

    public APLMattingMask getAplMattingMask() {
        return mattingMask;
    }

    public int getType() {
        return type;
    }

    /**
     * Clean the mattingMask from all.
     */
    public void clear() {
        // Drops only unreplayed points. Path and track points stay as they are.
        pendingPoints.clear();

        // Release the mask
        if (mattingMask != null && mattingMask.getMaskImage() != null) {
            mattingMask.destroyMaskData();
        }

        // Recycles the bitmap shown by maskView, while the field keeps the reference.
        ImageUtils.recycleBitmap(maskBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Committed strokes live in the mask overlay, so an empty path leaves nothing to paint
        // here.
        if (path == null) {
            return;
        }

        if (path.isEmpty()) {
            return;
        }

        canvas.save();

        computeImageBounds(clipRect);

        // Clip to the image bounds on screen.
        canvas.clipRect(clipRect);

        // Display the current stroke that hasn't yet been added to the mask.
        if (type != TYPE_CROP) {
            // Pen and erase both preview with penPaint, while crop uses the dashed paint.
            canvas.drawPath(path, penPaint);
        } else {
            canvas.drawPath(path, dashPaint);
        }

        canvas.restore();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // While drawing is disabled the listener is told and every event goes to the image view,
        // which allows pan and zoom.
        if (!canDraw) {
            if (disableListener != null) {
                disableListener.onDisabledTouch();
            }

            // Drawing is disabled: the gesture goes to GLImageView
            if (hasImage()) {

                glImageRef.get().onTouchEvent(ev);
            }

            return true;
        }

        // Coordinates are truncated to whole view pixels.
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        boolean handle = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops any leftover buffered points and the previous track.
                pendingPoints.clear();
                trackPoints.clear();

                Point point = new Point(x, y);
                pendingPoints.add(point);

                // The down point is the first track point, in image coordinates.
                trackPoints.add(toImagePoint(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                // Single-finger moves are kept here, while multi-touch moves fall through to the
                // image view.
                handle = ev.getPointerCount() == 1;

                if (pendingPoints.size() > 0) {
                    point = pendingPoints.get(0);
                    // Distance is measured from the down point. Example: slop 24 and down at
                    // (100,100): a move to (110,120) is 22.4 and stays buffered, while (115,125)
                    // is 29.2 and starts the stroke.
                    double distance = PointMath.distance(point.x, point.y, x, y);

                    Point lastPoint = new Point(x, y);

                    pendingPoints.add(lastPoint);

                    // Start the stroke only once the finger moved beyond the touch slop
                    if (distance > touchSlop) {

                        replayPoints(pendingPoints);

                        // Only the point that crossed the slop is added to the track, not the
                        // buffered ones in between.
                        trackPoints.add(toImagePoint(x, y));

                        pendingPoints.clear();
                        strokeStarted = true;
                    }
                } else if (strokeStarted) {
                    lineTo(x, y);

                    //add touch point
                    trackPoints.add(toImagePoint(x, y));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer makes this false, so the gesture goes to the image view and the
                // stroke is dropped below.
                handle = ev.getPointerCount() == 1;
                if (pendingPoints.size() > 0) {
                    // 移除没有画到屏幕上的轨迹点
                    pendingPoints.clear();
                    // 清除屏幕上的轨迹点
                    path.reset();
                } else if (strokeStarted) {
                    // 移除屏幕上正在绘制的轨迹点
                    path.reset();
                }
                // Emptying the track means the later ACTION_UP won't commit it.
                trackPoints.clear();
                strokeStarted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap leaves only the down point, so nothing is committed.
                if (trackPoints.size() > 1) {
                    applyTrack();

                    path.reset();
                    refresh();
                }
                strokeStarted = false;
                break;
        }

        // Down, up and multi-finger events also reach the image view, so it sees whole gestures.
        if (!handle && hasImage()) {
            glImageRef.get().onTouchEvent(ev);
        }

        return true;
    }

    public void resetMask(Bitmap bitmap) {
        // Does nothing until setup has created the mask canvas.
        if (maskCanvas == null) return;

        // Clear the mask canvas first
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Release the mask
        if (mattingMask != null) {
            mattingMask.destroyMaskData();
        }

        // Create mask data
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect dstMaskRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            // The supplied bitmap is stretched to the mask size, but the new mask uses it at its
            // own size.
            maskCanvas.drawBitmap(bitmap, null, dstMaskRect, null);

            mattingMask = APLMattingMask.createMattingMaskWith(bitmap);
        } else {
            // Without a bitmap the mask is rebuilt from the source bitmap, which needs a live
            // GLImageView.
            int imageWidth = glImageRef.get().RawImageObj().imageWidth();
            int imageHeight = glImageRef.get().RawImageObj().imageHeight();

            mattingMask = APLMattingMask.createMattingMaskWith(BitmapUtil.scaleToFitOrCopy(sourceBitmap,
                    imageWidth, imageHeight));
        }

        redrawMask();
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap){
        // The same-instance check keeps the incoming bitmap from being recycled just below.
        if(bitmap ==sourceBitmap) return;
        ImageUtils.recycleBitmap(sourceBitmap);

        // Release the mask
        if (mattingMask != null && mattingMask.getMaskImage()!=null ) {
            mattingMask.destroyMaskData();
        }

        int imageWidth = glImageRef.get().RawImageObj().imageWidth();
        int imageHeight = glImageRef.get().RawImageObj().imageHeight();
        sourceBitmap = bitmap;
        // Only rebuilds the mask data. The overlay is not redrawn here.
        mattingMask = APLMattingMask.createMattingMaskWith(BitmapUtil.scaleToFitOrCopy(sourceBitmap,
                imageWidth, imageHeight));
    }

    /**
     * Set listener for drawing.
     *
     * @param listener interface instance.
     */
    public void setActionListener(TrackListener listener) {
        actionListener = listener;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setColor(int newColor) {
        // Save the new color
        color = newColor;

        // Update the following:
        // - the line drawing paint color
        // - the mask highlight color
        penPaint.setColor(color);
        // Strokes get about half opacity (0x7F), and the mask fill and crop dashes about three
        // quarters (0xBF).
        penPaint.setAlpha(0x7F);
        eraserPaint.setColor(color);
        eraserPaint.setAlpha(0x7F);
        maskPaint.setColor(color);
        maskPaint.setAlpha(0xBF);
        dashPaint.setColor(color);
        dashPaint.setAlpha(0xBF);
    }

    /**
     * Set the DisableListener to this DoodleView
     *
     * @param listener the DisableListener instance
     */
    public void setDisableListener(DisableListener listener) {
        disableListener = listener;
    }

    public void setSize(int sizeProgress) {
        // Maps progress 0..100 to a width of 4..160 px. Example: 50 gives 82. The dashed crop
        // paint keeps its 10 px width.
        strokeSize = ((float) sizeProgress) * 156f / 100f + 4;
        penPaint.setStrokeWidth(strokeSize);
        eraserPaint.setStrokeWidth(strokeSize);
    }

    public void setSizeByType(int type) {
        // The value is passed straight through as a size progress.
        setSize(type);
    }

    public void setType(int type) {
        this.type = type;
        // An unknown type is stored but keeps the previous paint.
        switch (type) {
            case TYPE_CROP:
                currentPaint = penPaint;
                break;
            case TYPE_ERASE:
                currentPaint = eraserPaint;
                break;
            case TYPE_PEN:
                currentPaint = penPaint;
                break;
        }
    }


    public  interface TrackListener {
        /**
         * A callback which is invoked when the user has finished drawing a single stroke,
         * with the current drawing type and the stroke's track in image coordinates.
         */
        void onTrackCommitted(int type, APLTrack localTrack);
    }

    public interface DisableListener {
        /**
         * Called on every touch event while drawing is disabled, before the event goes to the
         * image view.
         */
        void onDisabledTouch();
    }

}
