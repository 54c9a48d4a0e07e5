/*
 * Base for drawable stickers: one Matrix holds position, scale and rotation, and the rotation
 * angle, mapped corners and hit tests are derived from it. Subclasses supply the content size and
 * the drawing. The float arrays and RectF are scratch buffers overwritten on each call, so results
 * must be copied before the next call.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.bitmap.effect.BitmapEffects;

import java.io.Serializable;

public abstract class Sticker implements Serializable {
    private final float[] matrixValues = new float[9];
    protected final float[] mappedPoints = new float[8];
    protected final float[] mappedPoint = new float[2];
    private final float[] cornerPoints = new float[8];
    protected final float[] dstPoints = new float[8];
    protected final RectF mappedBounds = new RectF();
    private final Matrix matrix = new Matrix();
    protected int alpha = 255;

    private boolean horizontalFlip;
    private boolean verticalFlip;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Maps the four corners through the sticker matrix, then rotates corners and touch point back
     * by the sticker's angle, so a plain axis-aligned bounds check works for a rotated sticker.
     */
    public boolean containsPoint(float[] pointf) {
        Matrix matrix = new Matrix();
        matrix.setRotate(-getRotation());
        computeCorners(this.cornerPoints);
        mapPoints(this.dstPoints, this.cornerPoints);
        matrix.mapPoints(this.mappedPoints, this.dstPoints);
        matrix.mapPoints(this.mappedPoint, pointf);
        BitmapEffects.computeBounds(this.mappedBounds, this.mappedPoints);
        return this.mappedBounds.contains(this.mappedPoint[0], this.mappedPoint[1]);
    }

    public void release() {
    }

    /**
     * Fills x,y pairs for top-left, top-right, bottom-left and bottom-right, swapping coordinates
     * per flip. With width 100, height 50 and only a horizontal flip, dst is {100,0, 0,0, 100,50,
     * 0,50}.
     */
    public void computeCorners(float[] dst) {
        if (!horizontalFlip) {
            if (!verticalFlip) {
                dst[0] = 0.0F;
                dst[1] = 0.0F;
                dst[2] = getWidth();
                dst[3] = 0.0F;
                dst[4] = 0.0F;
                dst[5] = getHeight();
                dst[6] = getWidth();
                dst[7] = getHeight();
            }
            else {
                dst[0] = 0.0F;
                dst[1] = getHeight();
                dst[2] = getWidth();
                dst[3] = getHeight();
                dst[4] = 0.0F;
                dst[5] = 0.0F;
                dst[6] = getWidth();
                dst[7] = 0.0F;
            }
        }
        else if (!verticalFlip) {
            dst[0] = getWidth();
            dst[1] = 0.0F;
            dst[2] = 0.0F;
            dst[3] = 0.0F;
            dst[4] = getWidth();
            dst[5] = getHeight();
            dst[6] = 0.0F;
            dst[7] = getHeight();
        }
        else {
            dst[0] = getWidth();
            dst[1] = getHeight();
            dst[2] = 0.0F;
            dst[3] = getHeight();
            dst[4] = getWidth();
            dst[5] = 0.0F;
            dst[6] = 0.0F;
            dst[7] = 0.0F;
        }
    }

    public void getCenter(PointF pointF) {
        pointF.set(getWidth() * 1.0F / 2.0F, getHeight() * 1.0F / 2.0F);
    }

    public float getRotation() {
        return computeRotation(matrix);
    }

    /**
     * pointF, dst and centerPoint are all overwritten; pointF ends as the content centre mapped to
     * canvas coordinates, for example (50,25) for a 100x50 sticker under an identity matrix.
     */
    public void mapCenterPoint(PointF pointF, float[] dst, float[] centerPoint) {
        getCenter(pointF);

        centerPoint[0] = pointF.x;
        centerPoint[1] = pointF.y;

        this.mapPoints(dst, centerPoint);

        pointF.set(dst[0], dst[1]);
    }

    public void mapPoints(float[] dst, float[] src) {
        this.matrix.mapPoints(dst, src);
    }

    /**
     * Returns the live matrix, so changes made by the caller move the sticker directly.
     */
    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Index 0 is the x scale and index 1 the x skew of the Android matrix. A 30 degree rotation
     * gives 0.866 and -0.5, atan2 yields -30 degrees, and the negation returns 30.
     */
    public float computeRotation(Matrix matrix) {
        return (float)Math.toDegrees(-Math.atan2(this.getMatrixValue(matrix, 1), this.getMatrixValue(matrix, 0)));
    }

    public float getMatrixValue(Matrix matrix, int n) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[n];
    }

    public Sticker setMatrix(Matrix matrix) {
        // Copies the values, so later changes to the argument do not affect the sticker.
        this.matrix.set(matrix);
        return this;
    }
}
