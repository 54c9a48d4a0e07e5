/*
 * Mutable holder for a mask Bitmap, a float array of points and an int level; level can be set but
 * has no getter here.
 */
package app.config;

import android.graphics.Bitmap;

public class MaskData {
    public Bitmap getBitmap() {
        return bitmap;
    }

    public float[] getPoints() {
        return points;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    private int level;
    private Bitmap bitmap;
    private float [] points;
}
