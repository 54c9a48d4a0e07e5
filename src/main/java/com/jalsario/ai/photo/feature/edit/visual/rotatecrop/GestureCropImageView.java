package com.jalsario.ai.photo.feature.edit.visual.rotatecrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalsario.ai.R;

/**
 * The photo of the rotate-and-crop screen. Its transform (flips, then rotation, then scale, about
 * the photo's centre) is kept in photo pixels; the view fits the transformed photo inside itself
 * to show it. The crop rect arrives in view coordinates and is reported in photo pixels, relative
 * to the same transform, as ImageCrop cuts the photo.
 */
public class GestureCropImageView extends ImageView {

    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float ratio);
    }

    private CropBoundsChangeListener boundsListener;
    private int bitmapWidth;
    private int bitmapHeight;
    private float angle;
    private float scale = 1f;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private final RectF viewCropRect = new RectF();
    private final Matrix display = new Matrix();

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** The first crop ratio of the screen, from cropAspectRatioX / cropAspectRatioY, when both are set. */
    public void applyAttributes(TypedArray a) {
        float x = a.getFloat(R.styleable.RotateandCropView_cropAspectRatioX, 0f);
        float y = a.getFloat(R.styleable.RotateandCropView_cropAspectRatioY, 0f);
        if (x > 0 && y > 0 && boundsListener != null) {
            boundsListener.onCropAspectRatioChanged(x / y);
        }
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.boundsListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapWidth = bm == null ? 0 : bm.getWidth();
        bitmapHeight = bm == null ? 0 : bm.getHeight();
        update(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update(true);
    }

    /** The photo transform in photo pixels. */
    public Matrix getCurrentMatrix() {
        Matrix m = new Matrix();
        m.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, bitmapWidth / 2f, bitmapHeight / 2f);
        m.postRotate(angle, bitmapWidth / 2f, bitmapHeight / 2f);
        m.postScale(scale, scale, bitmapWidth / 2f, bitmapHeight / 2f);
        return m;
    }

    /** The photo's corners under its transform (x0, y0, ... x3, y3). */
    public float[] getImageCorners() {
        float[] corners = {0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight};
        getCurrentMatrix().mapPoints(corners);
        return corners;
    }

    /** The transformed photo as shown, in view coordinates. */
    public RectF getImageRect() {
        RectF r = CropUtils.toCropCorners(getImageCorners());
        display.mapRect(r);
        return r;
    }

    /** The crop in photo pixels; the whole photo until a crop rect is set. */
    public RectF getCropRect() {
        if (viewCropRect.isEmpty()) {
            return CropUtils.toCropCorners(getImageCorners());
        }
        Matrix inverse = new Matrix();
        display.invert(inverse);
        RectF r = new RectF(viewCropRect);
        inverse.mapRect(r);
        return r;
    }

    public void setCropRect(RectF crop) {
        viewCropRect.set(crop);
    }

    public float getCurrentScale() {
        return scale;
    }

    public float getCurrentAngle() {
        return angle;
    }

    public boolean getFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean getFlipVertical() {
        return flipVertical;
    }

    public void setFlipState(boolean horizontal, boolean vertical) {
        flipHorizontal = horizontal;
        flipVertical = vertical;
        update(false);
    }

    public void flipHorizontalImage() {
        setFlipState(!flipHorizontal, flipVertical);
    }

    public void flipVerticalImage() {
        setFlipState(flipHorizontal, !flipVertical);
    }

    /** Quarter turns change the photo's outline; the overlay turns the crop with it. */
    public void rotateImage(int degrees) {
        angle += degrees;
        update(true);
    }

    /** Straightening: a small turn that keeps the crop where it is. */
    public void rotateByAngle(float degrees) {
        angle += degrees;
        update(false);
    }

    /** Pins the crop (the whole photo when none is set) so that straightening turns the photo under it. */
    public void enableStraighten() {
        if (viewCropRect.isEmpty()) {
            setCropRect(getImageRect());
        }
    }

    /** Turns and scales the photo; the crop overlay passes its own changes this way. */
    public void postRotate(float degrees, float px, float py) {
        if (degrees != 0) {
            rotateByAngle(degrees);
        }
    }

    public void postScale(float scaleX, float scaleY) {
        if (scaleX != 1 || scaleY != 1) {
            scale *= Math.max(scaleX, scaleY);
            update(false);
        }
    }

    /**
     * Fits the transformed photo inside the view (keeping the display as it is while straightening,
     * so the photo turns under a still crop) and tells the listener its new outline ratio.
     */
    private void update(boolean newOutline) {
        if (bitmapWidth == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF bounds = CropUtils.toCropCorners(getImageCorners());
        if (newOutline || display.isIdentity()) {
            float fit = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
            display.setTranslate(-bounds.centerX(), -bounds.centerY());
            display.postScale(fit, fit);
            display.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        Matrix m = getCurrentMatrix();
        m.postConcat(display);
        setImageMatrix(m);
        if (newOutline) {
            // the overlay turns its own crop with the photo (rotateOverlay); refitting it here too
            // would turn it twice
            viewCropRect.setEmpty();
        }
    }
}
