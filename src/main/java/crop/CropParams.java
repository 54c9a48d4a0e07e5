package crop;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The rotate-and-crop state of a photo: the crop rectangle, the rectangle of the turned image
 * (bounds), scale, angle, flips and the matrix that turns the source image. The default state
 * crops nothing.
 */
public class CropParams {
    private final RectF cropRect = new RectF();
    private final RectF boundsRect = new RectF();
    private float scale = 1f;
    private float angle;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private final Matrix matrix = new Matrix();

    public CropParams() {
    }

    public CropParams(RectF cropRect, RectF boundsRect, float scale, float angle,
                      boolean flipHorizontal, boolean flipVertical, Matrix matrix) {
        if (cropRect != null) this.cropRect.set(cropRect);
        if (boundsRect != null) this.boundsRect.set(boundsRect);
        this.scale = scale;
        this.angle = angle;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        if (matrix != null) this.matrix.set(matrix);
    }

    /** Copies every value of src; the rectangles and matrix stay this object's own. */
    public void set(CropParams src) {
        cropRect.set(src.cropRect);
        boundsRect.set(src.boundsRect);
        scale = src.scale;
        angle = src.angle;
        flipHorizontal = src.flipHorizontal;
        flipVertical = src.flipVertical;
        matrix.set(src.matrix);
    }

    public void copyFrom(CropParams src) { set(src); }

    public RectF getCropRect() { return cropRect; }

    public RectF getBoundsRect() { return boundsRect; }

    public RectF getImageCorners() { return boundsRect; }

    public float getScale() { return scale; }

    public float getAngle() { return angle; }

    public float getRotation() { return angle; }

    public boolean isFlippedHorizontal() { return flipHorizontal; }

    public boolean isFlipHorizontal() { return flipHorizontal; }

    public boolean isFlippedVertical() { return flipVertical; }

    public boolean isFlipVertical() { return flipVertical; }

    public Matrix getMatrix() { return matrix; }
}
