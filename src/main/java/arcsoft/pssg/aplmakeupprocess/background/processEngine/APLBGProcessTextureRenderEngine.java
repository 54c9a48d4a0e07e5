/*
 * Composites a foreground cut-out of the source image over a replacement background and writes the
 * result into outImage. processImage resamples the RawImage inputs to Bitmaps and gets a
 * background through the inherited getBackgroundImage. It then builds or reuses a filter mask,
 * cuts the foreground with it via APLBGImageRenderHelper, and blends the foreground over the
 * background at full or reduced opacity. Intermediate Bitmaps made here are recycled before
 * returning, while a template filter supplied by the item is left to the item.
 */
package arcsoft.pssg.aplmakeupprocess.background.processEngine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGImageItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;

public class APLBGProcessTextureRenderEngine extends APLBGProcessEngine {

    APLBGProcessTextureRenderEngine () {
        super();
    }

    /**
     * Instances come from this factory so that initEngineWithName runs with the engine's name
     * before any use.
     */
    public static APLBGProcessTextureRenderEngine createEngine () {
        APLBGProcessTextureRenderEngine ret = new APLBGProcessTextureRenderEngine();
        ret.initEngineWithName("APLBGProcessTextureRenderEngine");
        return ret;
    }

    @Override
    void initEngineWithName(String name) {
        super.initEngineWithName(name);
    }

    @Override
    public boolean processImage(RawImage image, RawImage maskImage, RawImage outImage, APLBGMakeupItem makeupItem) {
        Bitmap bitmap = image.resample2JavaBmp(null);
        boolean ret = true;
        Bitmap filterImage = null;

        APLBGImageItem item = (APLBGImageItem) makeupItem;
        // A null or invalid item passes the input through unchanged, and ret stays true.
        if (item == null || !item.isValid()) {
            outImage.copyBitmap(bitmap);

            bitmap.recycle();
            bitmap = null;


        } else {

            Bitmap mask = maskImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);

            Bitmap backgroundImage = null;
            if (null != item.getBackgroundLayerParam()) {
                backgroundImage = item.getBackgroundLayerParam().getBackgroundImage().getBackgroundImage();
            }


            APLBGParam param = null;
            if (null != item.getBackgroundLayerParam()) {
                param = item.getBackgroundLayerParam().getOpParam();
            }

            Bitmap resultBackground = getBackgroundImage(bitmap, backgroundImage, 255, param);


            // A template filter on the item takes precedence. Otherwise the filter is built from
            // the matting mask at the mask's own size, and processForegroundImage later stretches
            // it over the whole bitmap.
            if (item.getBackgroundTemplateFilter() != null) {
                filterImage = item.getBackgroundTemplateFilter();
            } else {
                Point imageSize = new Point(mask.getWidth(), mask.getHeight());
                filterImage = APLBGImageRenderHelper.processForegroundRenderMask(mask, imageSize);
            }
            // The mask is needed only to build the filter, so it is freed here in both branches.
            mask.recycle();
            mask = null;

            boolean useTransparency = (item.getBackgroundLayerParam() != null && item.getBackgroundLayerParam().getUseTransparency());
            // 204 of 255 draws the foreground layer at 80% opacity when the background param asks
            // for transparency.
            int transparency = useTransparency ? 204: 255;
            // From here the result is false unless copying the composite into outImage succeeds,
            // so a null composite reports failure.
            ret = false;

            Bitmap foregroundImage = APLBGImageRenderHelper.processForegroundImage(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    filterImage, new Point(bitmap.getWidth(),bitmap.getHeight()));
            Bitmap tmpResult = APLBGImageRenderHelper.processBackgroundRenderWithAlpha(resultBackground, foregroundImage, transparency);

            // Only a filter built above is recycled; the item's template filter stays with the
            // item.
            if(null == item.getBackgroundTemplateFilter()) {
                filterImage.recycle();
                filterImage = null;
            }

            if (tmpResult != null) {
                ret = outImage.copyBitmap(tmpResult);
                tmpResult.recycle();
                tmpResult = null;
            }

            // The background may be the input bitmap itself, which is recycled separately below,
            // so it is skipped here.
            if (null != resultBackground && resultBackground != bitmap) {
                resultBackground.recycle();
                resultBackground = null;
            }
            if (null != foregroundImage) {
                foregroundImage.recycle();
                foregroundImage = null;
            }

            bitmap.recycle();
            bitmap = null;
        }

        return ret;
    }
}
