/*
 * Mutable holder that pairs an int color with a Bitmap; the empty constructor leaves them at 0 and
 * null, and the two-argument one sets both together.
 */
package app.config;

import android.graphics.Bitmap;

public class ColorSample {


    private int color;
    private Bitmap bitmap;

    public ColorSample() {
    }

    public int getColor() {
        return color;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ColorSample(int color, Bitmap bitmap) {
        this.color = color;
        this.bitmap = bitmap;
    }

}
