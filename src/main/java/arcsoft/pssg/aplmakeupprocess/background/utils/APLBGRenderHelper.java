/*
 * Geometry for placing the foreground. It gives a centred rect with a screen's aspect ratio in
 * image coordinates, a matrix that scales, rotates and offsets the foreground into such a rect,
 * and the downscale factor that caps working bitmaps at 512 px.
 */
package arcsoft.pssg.aplmakeupprocess.background.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;

public class APLBGRenderHelper {
    /**
     * Keeps one side of the image and extends or trims the other to match aSaveScreenSize's
     * aspect, centred, so the rect can reach beyond the image. For a 1000x1000 image and a
     * 1080x1920 screen (ratio 0.5625), the height becomes 1777 and top is 500-888 = -388, giving
     * (0, -388, 1000, 1389).
     */
    public static Rect getForegroundOriRenderRect(Point anImageSize, Point aSaveScreenSize) {
        Rect screenRect = new Rect(0, 0, anImageSize.x, anImageSize.y);
        float imageRadio = aSaveScreenSize.x*1.0f/aSaveScreenSize.y;
        double foregroundRadio = anImageSize.x * 1.0 / anImageSize.y;
        Rect resultRect = null;
        if (foregroundRadio < imageRadio) {
            int width = (int) (anImageSize.y*imageRadio);
            int left = anImageSize.x / 2 - width / 2;
            resultRect = new Rect(left, 0, left + width, anImageSize.y);
        }else
        {
            int height = (int) (anImageSize.x / imageRadio);
            int top = anImageSize.y / 2 - height / 2;
            resultRect = new Rect(0, top, anImageSize.x, top + height);
        }
        return resultRect;
    }

    /**
     * Scales so the image width fills aDstRect's width times the param scale, then rotates about
     * the origin. It maps the source rect through that transform to find the rotated centre and
     * translates it onto the rect's centre plus the param offset. mapRect overwrites srcRectF with
     * the transformed bounds, which is why the centre is read after it.
     */
    public static Matrix getForegroundRenderMatrix(Rect aDstRect, Point anImageSize, APLBGParam aForeParam) {
        Matrix  renderMatrix = new Matrix();
        RectF srcRectF = new RectF(0,0,anImageSize.x,anImageSize.y);
        float scaleImage = 1f;
        float scale = aDstRect.width()*1.0f/anImageSize.x;
        scaleImage = scale*aForeParam.getScale();
        renderMatrix.postScale(scaleImage,scaleImage);
        renderMatrix.postRotate(aForeParam.getAngle());
        renderMatrix.mapRect(srcRectF);
        renderMatrix.postTranslate(aDstRect.centerX() - srcRectF.centerX() + aForeParam.getOffset().x,
                aDstRect.centerY() - srcRectF.centerY()+ aForeParam.getOffset().y);
        return renderMatrix;
    }

    /**
     * Returns the scale that brings the longer side down to 512, or 1 when it already fits:
     * 2048x1024 gives 0.25. Square images take the height branch with the same result.
     */
    public static float getResizeScale(Point anImageSize){
        int maxSize = 512;
        float scale = 1.0f;
        if (anImageSize.x > anImageSize.y) {
            if(anImageSize.x > maxSize) {
                scale = (maxSize * 1.0f) / anImageSize.x;
            }
        }else {
            if(anImageSize.y > maxSize) {
                scale = (maxSize * 1.0f) / anImageSize.y;
            }
        }
        return scale;
    }
}
