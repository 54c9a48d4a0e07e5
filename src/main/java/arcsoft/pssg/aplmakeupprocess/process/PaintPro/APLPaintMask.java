/*
 * Holds a mask bitmap together with the rectangle it is rendered into and a size point. The owner
 * can free the bitmap early through recycleData, and finalize also calls it as a fallback.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class APLPaintMask {
    private Bitmap maskImage;
    private Rect renderRect;
    private Point maskSize;

    APLPaintMask(Bitmap bitmap, Rect rect, Point point) {
        maskImage = bitmap;
        renderRect = rect;
        maskSize = point;
    }

    public static APLPaintMask createWith(Bitmap bitmap, Rect rect, Point point) {
        return new APLPaintMask(bitmap, rect, point);
    }

    @Override
    protected void finalize() throws Throwable {
        recycleData();
        super.finalize();
    }

    public Bitmap getMaskImage() {
        return maskImage;
    }

    public Point getMaskSize() {
        return maskSize;
    }

    public Rect getRenderRect() {
        return renderRect;
    }

    /**
     * A repeated call does nothing, because the field is nulled after recycling and an already
     * recycled bitmap is skipped; getMaskImage returns null afterwards.
     */
    public void recycleData() {
        if (maskImage != null && !maskImage.isRecycled()) {
            maskImage.recycle();
            maskImage = null;
        }
    }
}
