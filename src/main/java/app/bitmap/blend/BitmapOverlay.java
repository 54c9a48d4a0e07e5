/*
 * Passes the background and mask unchanged to BitmapUtil.subtractMask and returns its bitmap.
 */
package app.bitmap.blend;

import android.graphics.Bitmap;

import app.image.BitmapUtil;

public class BitmapOverlay {
    public static Bitmap overlay(Bitmap bg, Bitmap mask) {
        return BitmapUtil.subtractMask(bg, mask);
    }
}
