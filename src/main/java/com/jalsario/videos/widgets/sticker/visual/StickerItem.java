package com.jalsario.videos.widgets.sticker.visual;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.frames.FrameSequence;
import geometry.GeometryUtils;

/**
 * Base for drawable items positioned by one Matrix; subclasses supply size and drawing. The
 * scratch arrays below are shared by every call on an item, so one item must not be used from
 * several threads at once.
 */
public abstract class StickerItem implements Serializable {
    /**
     * parent of item
     */
    protected FrameSequence parent;
    /**
     * matrix value buffer
     */
    private final float[] matrixValues = new float[9];
    /**
     * mapped corners
     */
    private final float[] mappedCorners = new float[8];
    /**
     * Scratch arrays for containsPoint; each call overwrites them, so their contents hold only
     * until the next call.
     */
    private final float[] mappedPoint = new float[2];
    private final float[] corners = new float[8];
    private final float[] transformedCorners = new float[8];
    private transient RectF bounds = new RectF();
    private transient Matrix matrix = new Matrix();
    /**
     * the index of drawing
     */
    protected int index = -1;
    /**
     * the alpha of drawing(0~255)
     */
    protected int alpha = 255;

    /**
     * These flags change only the order in which fillCorners lists the four corners, not which
     * points they are.
     */
    private boolean flipHorizontal;
    private boolean flipVertical;


    /**
     * Draw item to canvas
     *
     * @param canvas The canvas
     */
    public abstract void draw(Canvas canvas);


    /**
     * To determine whether the coordinates are in the StickerItem
     */
    public boolean containsPoint(float[] point) {
        // undo the rotation so the bounds can be tested as an axis-aligned rectangle
        Matrix noScale = new Matrix();
        // The rotation is about the origin; the touch point gets the same rotation below, so
        // corners and point are compared in one frame.
        noScale.setRotate(-this.getRotation());

        // Local corners span 0..width and 0..height; the item matrix moves them into canvas space
        // before the rotation is undone.
        this.fillCorners(corners);
        this.mapPoints(transformedCorners, corners);
        noScale.mapPoints(mappedCorners, transformedCorners);
        noScale.mapPoints(mappedPoint, point);
        GeometryUtils.computeBounds(bounds, mappedCorners);
        return bounds.contains(mappedPoint[0], mappedPoint[1]);
    }

    /**
     * Release resources of item
     */
    public void release() {

    }

    /**
     * Animation with time
     *
     * @param time Current time
     * @return Resource state
     */
    public boolean animate(long time) {
        return false;
    }

    /**
     * Gets the alpha
     *
     * @return alpha
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * Writes four x,y pairs into an array of at least 8 floats. Unflipped order is (0,0), (w,0),
     * (0,h), (w,h); a horizontal flip swaps left and right, a vertical flip swaps top and bottom.
     * With w=100, h=50 and a horizontal flip: (100,0), (0,0), (100,50), (0,50). Only the argument
     * is written, not the field with the same name.
     */
    public void fillCorners(float[] mappedCorners) {
        if (flipHorizontal) {
            if (flipVertical) {
                mappedCorners[0] = getWidth();
                mappedCorners[1] = getHeight();
                mappedCorners[2] = 0;
                mappedCorners[3] = getHeight();
                mappedCorners[4] = getWidth();
                mappedCorners[5] = 0;
                mappedCorners[6] = 0;
                mappedCorners[7] = 0;
            } else {
                mappedCorners[0] = getWidth();
                mappedCorners[1] = 0;
                mappedCorners[2] = 0;
                mappedCorners[3] = 0;
                mappedCorners[4] = getWidth();
                mappedCorners[5] = getHeight();
                mappedCorners[6] = 0;
                mappedCorners[7] = getHeight();
            }
        } else {
            if (flipVertical) {
                mappedCorners[0] = 0;
                mappedCorners[1] = getHeight();
                mappedCorners[2] = getWidth();
                mappedCorners[3] = getHeight();
                mappedCorners[4] = 0;
                mappedCorners[5] = 0;
                mappedCorners[6] = getWidth();
                mappedCorners[7] = 0;
            } else {
                mappedCorners[0] = 0;
                mappedCorners[1] = 0;
                mappedCorners[2] = getWidth();
                mappedCorners[3] = 0;
                mappedCorners[4] = 0;
                mappedCorners[5] = getHeight();
                mappedCorners[6] = getWidth();
                mappedCorners[7] = getHeight();
            }

        }
    }

    /**
     * Gets the center of the item in its own coordinates
     */
    public void getCenter(PointF dst) {
        // Float math keeps the half pixel: a width of 101 gives 50.5, not 50.
        dst.set(1.0f * getWidth() / 2, 1.0f * getHeight() / 2);

    }

    /**
     * Gets the rotation of sticker
     *
     * @return rotation
     */
    public float getRotation() {
        return rotationOf(matrix);
    }

    /**
     * Leaves the mapped center in dst; src and mappedCenter are caller scratch arrays of at least
     * 2 floats, overwritten with the local and the mapped center.
     */
    public void getMappedCenter(PointF dst, float[] mappedCenter, float[] src) {

        getCenter(dst);
        src[0] = dst.x;
        src[1] = dst.y;
        mapPoints(mappedCenter, src);
        dst.set(mappedCenter[0], mappedCenter[1]);

    }


    /**
     * Map points with drawing matrix
     *
     * @param dst Mapped point
     * @param src Source point
     */
    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }


    /**
     * Width of StickerItem
     */
    public abstract int getWidth();

    /**
     * Height of StickerItem
     */
    public abstract int getHeight();

    /**
     * Get the current matrix
     */
    public Matrix getMatrix() {

        // Returns the live matrix, so editing it moves the item and its hit area directly.
        return matrix;
    }

    /**
     * Get rotation from matrix
     *
     * @param matrix The matrix
     * @return The rotation
     */
    public float rotationOf(Matrix matrix) {
        // After setRotate(θ), MSCALE_X is cos θ and MSKEW_X is -sin θ, so negating atan2 gives θ
        // back: 30° stores 0.866 and -0.5, atan2 gives -30°, result 30°. A uniform scale cancels
        // out; the result lies in (-180, 180].
        float x = matrixValue(matrix, Matrix.MSCALE_X);
        float y = matrixValue(matrix, Matrix.MSKEW_X);
        return (float) Math.toDegrees(-(Math.atan2(y, x)));
    }

    /**
     * Copies all nine values on every call; valueIndex must be a Matrix index constant (0..8).
     */
    public float matrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Get the parent of item
     *
     * @return The parent
     */
    public FrameSequence getParent() {

        return parent;
    }

    /**
     * Set the alpha of drawing
     *
     * @param alpha alpha 0~255
     * @return self
     */
    public StickerItem setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public StickerItem setMatrix(Matrix matrix) {
        // Copies the values, so later changes to the argument do not affect the item.
        this.matrix.set(matrix);
        return this;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        float[] values = new float[9];
        matrix.getValues(values);
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        bounds = new RectF();
        matrix = new Matrix();
        matrix.setValues((float[]) in.readObject());
    }

}
