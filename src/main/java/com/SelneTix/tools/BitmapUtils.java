/*
 * Decodes image files from a path and turns drawables into bitmaps. isValidImageFile relies on
 * decodeBoundsOptions, which reads only the image header, so a file can be checked without loading
 * its pixels. decodeFile, loadBitmap and decode all do the same full decode.
 */
package com.SelneTix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;

public final class BitmapUtils {

    /**
     * Maps a quarter-turn index from 0 to 3 to its angle in degrees, for example 2 to 180.
     */
    static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        ROTATION_DEGREES.put(0, 0);
        ROTATION_DEGREES.put(1, 90);
        ROTATION_DEGREES.put(2, 180);
        ROTATION_DEGREES.put(3, 270);
    }

    public static boolean isValidImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // BitmapFactory sets outWidth to -1 when the header can't be decoded, so a missing or
        // non-image file fails here.
        BitmapFactory.Options options = decodeBoundsOptions(path);
        if ((-1 == options.outWidth) || (-1 == options.outHeight) || (options.outWidth == 0)
                || (options.outHeight == 0)) {
            return false;
        }

        return true;
    }

    public static BitmapFactory.Options decodeBoundsOptions(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /**
     * A BitmapDrawable hands back its own bitmap and ignores width and height. A nine-patch is
     * drawn into a new bitmap of exactly width by height. Any other drawable gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height)
    {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // 获取NinePathDrawable的绘制位图
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            // The bitmap is RGB_565 only when the drawable reports OPAQUE, and ARGB_8888
            // otherwise, so transparency is kept. setBounds then stretches the nine-patch to fill
            // the whole canvas.
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,width, height);
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    /** The file's full bitmap, or null for a missing path or a file that doesn't decode. */
    public static Bitmap decodeFile(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Same result as decodeFile.
     */
    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Same result as decodeFile.
     */
    public static Bitmap decode(String path) {
        return decodeFile(path);
    }
}
