/*
 * Draws a drawable's bitmap as a sticker, scaled into a rectangle of the drawable's intrinsic size
 * under the transform held by Sticker; release drops the drawable and recycles the bitmap.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.image.ImageUtils;

public class BitmapSticker extends Sticker {
    private final Bitmap bitmap;
    private Drawable drawable;
    protected Rect bounds;
    private Paint paint;

    public BitmapSticker(Drawable drawable) {
        this.drawable = drawable;

        // A drawable that is not a BitmapDrawable throws ClassCastException here.
        bitmap = ((BitmapDrawable) drawable).getBitmap();

        bounds = new Rect(0, 0, getWidth(), getHeight());

        initPaint();
    }

    private void initPaint(){
        alpha = 255;
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        // A recycled bitmap is skipped, but save and restore still pair up.
        if(bitmap != null && !bitmap.isRecycled()){
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return (drawable != null)?(drawable.getIntrinsicHeight()):(0);
    }

    @Override
    public int getWidth() {
        return (drawable != null)?(drawable.getIntrinsicWidth()):(0);
    }

    @Override
    public void release() {
        super.release();
        // Once cleared, getWidth and getHeight report 0 and isBitmapValid is false.
        if (drawable != null) {
            drawable = null;
        }

        ImageUtils.recycleBitmap(bitmap);
    }

    public boolean isBitmapValid(){
        return drawable != null && bitmap != null && !bitmap.isRecycled();
    }
}
