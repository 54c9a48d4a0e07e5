/*
 * Replaces the background with a solid color. It cuts the foreground out with a mask and hands the
 * cut-out and the item's color to processMattingRender, then copies the result into the output
 * image. A null or invalid color item copies the source through unchanged and reports success.
 */
package arcsoft.pssg.aplmakeupprocess.background.processEngine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGColorItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;

public class APLBGProcessColorEngine extends APLBGProcessEngine {
    public static APLBGProcessColorEngine createEngine(){
        APLBGProcessColorEngine engine = new APLBGProcessColorEngine();
        engine.initEngineWithName("APLBGProcessColorEngine");
        return engine;
    }
    APLBGProcessColorEngine(){
        super();
    }

    @Override
    void initEngineWithName(String engineName) {
        super.initEngineWithName(engineName);
    }

    /**
     * The item must be an APLBGColorItem or null, or the cast throws. The method returns false
     * when rendering yields null, otherwise the result of copyBitmap.
     */
    @Override
    public boolean processImage(RawImage sourceImage, RawImage alphaMask, RawImage outputImage, APLBGMakeupItem colorBgMakeupItem) {
        boolean ret = false;
        APLBGColorItem colorItem = (APLBGColorItem) colorBgMakeupItem;

        // 取原图、遮罩数据
        Bitmap srcBmp = sourceImage.resample2JavaBmp(null);
        if (colorItem != null && colorItem.isValid()){

            // The decoded alpha mask only feeds the foreground mask when the item carries no
            // precomputed filter mask.
            Bitmap mask = alphaMask.resample2JavaBmp(Bitmap.Config.ALPHA_8);
            // 合成前景遮罩数据
            Bitmap fgMask = colorItem.getMakeupFilterMask() != null ? colorItem.getMakeupFilterMask() : APLBGImageRenderHelper.processForegroundRenderMask(mask, new Point(mask.getWidth(), mask.getHeight()));
            // 产生原始前景图
            Bitmap orgFgBmp = APLBGImageRenderHelper.processForegroundImage(srcBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()), fgMask, new Point(srcBmp.getWidth(), srcBmp.getHeight()));
            mask.recycle();
            // Only a mask derived here is recycled. A filter mask supplied by the item stays with
            // the item.
            if ( colorItem.getMakeupFilterMask() == null )
            {
                fgMask.recycle();
            }

            // 产生背景图（同前景原图一样大小）
            Bitmap fgBmp = APLBGImageRenderHelper.processMattingRender(new Point(srcBmp.getWidth(), srcBmp.getHeight()), colorItem.getMakeupColor(), orgFgBmp);
            if (fgBmp != null) {
                ret = outputImage.copyBitmap(fgBmp);
                fgBmp.recycle();
            }

        } else {
            // An invalid item passes the source through, and the method returns true regardless of
            // the copy's result.
            outputImage.copyBitmap(srcBmp);
            ret = true;
        }
        srcBmp.recycle();
        return ret;
    }
}
