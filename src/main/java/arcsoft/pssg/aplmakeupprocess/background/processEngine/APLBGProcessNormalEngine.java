/*
 * Cuts the foreground out of the source with an alpha mask scaled to the source size and passes
 * it, with white, to processMattingRender. The rendered image is copied into the output. A null or
 * invalid matting item copies the source through unchanged and reports success.
 */
package arcsoft.pssg.aplmakeupprocess.background.processEngine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMattingItem;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;

public class APLBGProcessNormalEngine extends APLBGProcessEngine {
    public static APLBGProcessNormalEngine createEngine(){
        APLBGProcessNormalEngine engine = new APLBGProcessNormalEngine();
        engine.initEngineWithName("APLBGProcessNormalEngine");
        return engine;
    }
    APLBGProcessNormalEngine(){
        super();
    }

    @Override
    void initEngineWithName(String engineName) {
        super.initEngineWithName(engineName);
    }

    /**
     * The item must be an APLBGMattingItem or null, or the cast throws. The method returns false
     * when rendering yields null, otherwise the result of copyBitmap.
     */
    @Override
    public boolean processImage(RawImage sourceImage, RawImage alphaMask, RawImage outputImage, APLBGMakeupItem mattingBgMakeupItem) {
        // 取原图、遮罩数据
        Bitmap srcBmp = sourceImage.resample2JavaBmp(null);
        APLBGMattingItem mattingItem = (APLBGMattingItem) mattingBgMakeupItem;
        boolean ret = false;

        if (mattingItem !=null && mattingItem.isValid()){

            // The mask is decoded as ALPHA_8 and resized to the source dimensions, so it lines up
            // with the full-source rectangle given to processForegroundImage.
            Bitmap mask = alphaMask.resample2JavaBmp(Bitmap.Config.ALPHA_8);
            // 缩放前景遮罩数据
            Bitmap fgMask = APLBGImageRenderHelper.resizeMattingMask(mask, new Point(srcBmp.getWidth(), srcBmp.getHeight()));
            // 产生原始前景图
            Bitmap orgFgBmp = APLBGImageRenderHelper.processForegroundImage(srcBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()), fgMask, new Point(srcBmp.getWidth(), srcBmp.getHeight()));
            fgMask.recycle();
            mask.recycle();

            // 产生背景图（同前景原图一样大小）
            Bitmap fgBmp = APLBGImageRenderHelper.processMattingRender(new Point(srcBmp.getWidth(), srcBmp.getHeight()), Color.WHITE, orgFgBmp);
            // The cut-out foreground is recycled right after rendering because the rendered image
            // has replaced it.
            orgFgBmp.recycle();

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
