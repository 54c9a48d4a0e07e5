/*
 * Composites lip and gloss overlay bitmaps onto a copy of a base image.
 */
package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class APLImageRenderHelper {
    /**
     * Returns image itself when it is null or both overlays are null. Otherwise it draws onto a
     * new ARGB_8888 bitmap, so the base is left as it was. Each overlay is drawn only when its
     * boolean flag is set. lipImage is recycled afterwards and cannot be reused, while glossImage
     * is left to the caller.
     */
    public static Bitmap renderImage(Bitmap image, Bitmap lipImage, Bitmap glossImage, Matrix lipRenderMatrix, Matrix glossRenderMatrix, boolean lipRecycled, boolean glossRecycled) {
        if(image == null || (lipImage==null && glossImage==null))
        {
            return image;
        }
        Bitmap destImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(destImage);
        mCanvas.drawBitmap(image, 0, 0, null);
        if(lipRecycled) {
            mCanvas.drawBitmap(lipImage, lipRenderMatrix, null);
        }
        if(glossRecycled) {
            mCanvas.drawBitmap(glossImage, glossRenderMatrix, null);
        }
        mCanvas.save();
        mCanvas.restore();
        if(lipImage != null) {
            lipImage.recycle();
        }
        return destImage;
    }
}
