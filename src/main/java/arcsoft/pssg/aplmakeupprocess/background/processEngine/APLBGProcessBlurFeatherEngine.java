/*
 * Composites a cut-out foreground over an edited background and writes the result into the output
 * image. processImage first builds a foreground mask from the matting mask or the alpha mask, and
 * cuts the foreground with it, optionally feathering the edge. The private getBackgroundImage then
 * builds the background in this order: color or texture, then optional blur, then an optional
 * backdrop with its own optional blur. The two layers are merged with an alpha of 255, or 204 when
 * a texture or backdrop asks for transparency. Intermediate bitmaps are recycled as they are
 * replaced, and identity checks against the source bitmap keep it from being recycled while it is
 * still in use.
 */
package arcsoft.pssg.aplmakeupprocess.background.processEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGColorItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGImageItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGIntensityItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;

/**
 * Engine that handles every background edit in one pass: color, texture, blur, feather, backdrop
 * and backdrop blur.
 */
public class APLBGProcessBlurFeatherEngine extends APLBGProcessEngine {

    /**
     * Builds the engine and stores its name through the base class initializer.
     */
    public static APLBGProcessBlurFeatherEngine createEngine(){
        APLBGProcessBlurFeatherEngine engine = new APLBGProcessBlurFeatherEngine();
        engine.initEngineWithName("APLBGProcessBlurFeatherEngine");
        return engine;
    }

    APLBGProcessBlurFeatherEngine(){
        super();
    }

    @Override
    void initEngineWithName(String engineName) {
        super.initEngineWithName(engineName);
    }

    /**
     * Returns the result of outputImage.copyBitmap for the merged image, or true when merging
     * yields null and the source is copied instead. Any item may be null, and a null or invalid
     * item skips its step. The source bitmap decoded here is recycled before returning.
     */
    public boolean processImage(RawImage sourceImage, RawImage alphaMask, RawImage outputImage, APLBGMakeupItem bgMakeupItem, APLBGMakeupItem backdropItem, APLBGIntensityItem blurItem, APLBGIntensityItem featherItem, Bitmap mattingMask, APLBGIntensityItem backdropBlurItem){
        Context renderContext = getRendContext();

        // 取原图、遮罩数据
        Bitmap srcBmp = sourceImage.resample2JavaBmp(null);
        // The alpha mask is decoded as ALPHA_8. It is only used when mattingMask is null or
        // already recycled, and it is recycled once the foreground exists.
        Bitmap mask = alphaMask.resample2JavaBmp(Bitmap.Config.ALPHA_8);
        // 合成前景遮罩数据
        Bitmap fgMask = getForegorundFilterMask(mask, bgMakeupItem, backdropItem, new Point(srcBmp.getWidth(), srcBmp.getHeight()), mattingMask);
        // 产生原始前景图
        Bitmap orgFgBmp = APLBGImageRenderHelper.processForegroundImage(srcBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()), fgMask, new Point(srcBmp.getWidth(), srcBmp.getHeight()));
        // fgBmp stays the unfeathered cut-out unless a valid feather item replaces it below.
        Bitmap fgBmp = orgFgBmp;
        // 产生模糊前景图
        if (featherItem != null && featherItem.isValid()) {
            Bitmap fgOutlineMask = APLBGImageRenderHelper.processImageForegroundMask(fgMask);
            // The feather radius is a third of the intensity, so an intensity of 60 gives 20.0f.
            // The last argument is true here but false for both background blurs.
            Bitmap fgOutlineMaskBlur = APLBGImageRenderHelper.blurImage(renderContext, fgOutlineMask, featherItem.getMakeupIntensity() * 1.0f / 3.0f, true);
            fgOutlineMask.recycle();
            fgBmp = APLBGImageRenderHelper.processFeatherForegroundImage(orgFgBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()), fgOutlineMaskBlur, new Point(srcBmp.getWidth(), srcBmp.getHeight()));
            fgOutlineMaskBlur.recycle();
            // The plain cut-out is recycled only in this branch, because otherwise fgBmp is that
            // same bitmap and is recycled at the end.
            orgFgBmp.recycle();
        }
        fgMask.recycle();
        mask.recycle();

        // 产生背景图
        Bitmap originBgBmp = getBackgroundImage(srcBmp, bgMakeupItem, backdropItem, new Point(srcBmp.getWidth(), srcBmp.getHeight()), blurItem, backdropBlurItem);
        // This can be srcBmp itself when no background, backdrop or blur item is given, which is
        // checked before recycling at the end.
        Bitmap bgBmp = originBgBmp;

        // needAlpha is set when the texture item or the backdrop item has a layer parameter with
        // transparency turned on.
        boolean needAlpha = false;
        if (bgMakeupItem != null && bgMakeupItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture
            || backdropItem != null && backdropItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop) {
            APLBGImageItem itemCur = null;
            if (bgMakeupItem != null && bgMakeupItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture){
                itemCur = (APLBGImageItem) bgMakeupItem;
            }
            APLBGImageItem backdropItemCur = (APLBGImageItem) backdropItem;
            if (itemCur != null && itemCur.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture && itemCur.getBackgroundLayerParam() != null && itemCur.getBackgroundLayerParam().getUseTransparency()
                    || backdropItemCur != null && backdropItemCur.getBackgroundLayerParam() != null && backdropItemCur.getBackgroundLayerParam().getUseTransparency()){
                needAlpha = true;
            }
        }

        // The alpha of 255, or 204 when transparency is on, is passed to the merge as the
        // background's alpha.
        int bgAlpha = 255;
        if (needAlpha){
            bgAlpha = 204;
        }

        boolean ret = true;
        // 合并前景图和背景图，得到VTO结果图
        Bitmap destBmp = APLBGImageRenderHelper.processBackgroundRenderWithAlpha(bgBmp, fgBmp, bgAlpha);
        if (destBmp != null) {
            ret = outputImage.copyBitmap(destBmp);
            destBmp.recycle();
        } else {
            outputImage.copyBitmap(srcBmp);
        }

        // Compared by identity because getBackgroundImage can return the source bitmap unchanged,
        // and recycling it here would recycle srcBmp twice.
        if (bgBmp != null && bgBmp != srcBmp) {
            bgBmp.recycle();
        }
        fgBmp.recycle();
        srcBmp.recycle();
        return ret;
    }

    // use to do background item has color/texture and backdrop item has backdrop/backdrop blur
    private Bitmap getBackgroundImage(Bitmap sourceImage, APLBGMakeupItem bgItem, APLBGMakeupItem backdropItem, Point imageSize, APLBGIntensityItem blurItem, APLBGIntensityItem backdropBlurItem){
        // With no background, backdrop or blur item, the source itself is returned and the caller
        // must not recycle it.
        if (bgItem == null && backdropItem == null && blurItem ==null) {
            return sourceImage;
        }
        boolean trans = false;
        Bitmap bgBmp  = sourceImage;
        APLBGParam bgParam = null;
        // Only the texture branch changes bgAlpha, and the value is used when compositing the
        // backdrop. It stays 255 for a color item or when there is no background item.
        int bgAlpha = 255;
        // 取颜色渲染的背景图
        if (bgItem != null
                && bgItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor){
            APLBGColorItem colorItem = (APLBGColorItem) bgItem;
            if (colorItem.isValid()){
                // A valid color item produces a new bitmap of imageSize. An invalid one leaves the
                // source as the background.
                bgBmp = APLBGImageRenderHelper.getColorRenderImage(colorItem.getMakeupColor(), imageSize);
            } else {
                bgBmp = sourceImage;
            }
        } else if (bgItem != null
                && bgItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture){
            APLBGImageItem item = (APLBGImageItem) bgItem;
            if (item.isValid()){
                Bitmap bmp  = item.getBackgroundLayerParam()!=null ? item.getBackgroundLayerParam().getBackgroundImage().getBackgroundImage() : null;
                bgParam = item.getBackgroundLayerParam()!=null ? item.getBackgroundLayerParam().getOpParam() : null;
                bgAlpha = 255;
                trans =  item.getBackgroundLayerParam()!=null && item.getBackgroundLayerParam().getUseTransparency();
                if (trans){
                    bgAlpha = 204;
                }
                // The texture is rendered over the source at full alpha, and the transparency
                // alpha is kept for the backdrop step. A null result, for example from a missing
                // image or parameter, falls back to the source.
                Bitmap bgImg = getBackgroundImage(sourceImage, bmp, 255, bgParam);
                if (bgImg == null) {
                    bgBmp = sourceImage;
                } else {
                    bgBmp = bgImg;
                }
            } else {
                bgBmp = sourceImage;
            }
        }

        // 更新预览Srcbmp
        Context context = getRendContext();
        // The blur applies to whichever background was chosen above: the source, the color fill or
        // the texture.
        if (bgBmp != null
                &&blurItem!= null
                &&blurItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBlur
                &&blurItem.isValid()) {
            Bitmap blurImage = APLBGImageRenderHelper.blurImage(context, bgBmp, blurItem.getMakeupIntensity(), false);
            // 释放以前暂存的rendBmp
            if (blurImage != null && blurImage != bgBmp) {
                // The previous background is recycled only if it was an intermediate bitmap made
                // above, never the caller's source.
                if (bgBmp != sourceImage) {
                    bgBmp.recycle();
                }
                bgBmp = blurImage;
            }
        }
        // 更新预览Destbmp
        Bitmap destBmp = bgBmp;

        if (backdropItem != null
                && backdropItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop) {
            APLBGImageItem item = (APLBGImageItem) backdropItem;
            Bitmap bmp  = item.getBackgroundLayerParam()!=null && item.getBackgroundLayerParam().getBackgroundImage()!=null ? item.getBackgroundLayerParam().getBackgroundImage().getBackgroundImage() : null;
            bgParam = item.getBackgroundLayerParam()!=null ? item.getBackgroundLayerParam().getOpParam() : null;
            Bitmap backdropBmp = bmp;
            // The backdrop blur also uses a third of the intensity, and it only runs when the
            // backdrop has an image.
            if (backdropBlurItem!= null && backdropBlurItem.getEidtItemType() == APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdropBlur && backdropBlurItem.isValid() && bmp != null) {
                backdropBmp = APLBGImageRenderHelper.blurImage(context, bmp, backdropBlurItem.getMakeupIntensity() * 1.0f / 3.0f, false);
            }

            // A non-source background is scaled up when the backdrop is more than 10% larger in
            // either dimension. For a 1000x800 background and a 1200x900 backdrop, 1100 < 1200
            // triggers the resize.
            if (bgBmp != sourceImage && backdropBmp != null) {
                if (bgBmp.getWidth() * 1.1 < backdropBmp.getWidth()
                        || bgBmp.getHeight() * 1.1 < backdropBmp.getHeight()) {
                    // The larger ratio is used so both sides cover the backdrop. In the example,
                    // max(1.2, 1.125) = 1.2, so the background is resized to 1200x960.
                    float scale = Math.max((float) backdropBmp.getWidth() / bgBmp.getWidth(),
                            (float) backdropBmp.getHeight() / bgBmp.getHeight());

                    Bitmap resizeBmp = APLBGImageRenderHelper.resizeMattingMask(bgBmp, new Point((int) (bgBmp.getWidth() * scale), (int) (bgBmp.getHeight() * scale)));
                    if (resizeBmp != bgBmp) {
                        bgBmp.recycle();
                        bgBmp = resizeBmp;
                    }
                }
            }


            // The backdrop is rendered over the background with the texture's alpha. A null
            // result, when the backdrop image or parameter is missing, keeps the background
            // unchanged.
            destBmp = getBackgroundImage(bgBmp, backdropBmp, bgAlpha, bgParam);
            if (destBmp == null) {
                destBmp = bgBmp;
            }
            // 释放以前暂存的rendBmp
            if (bgBmp != null && bgBmp != sourceImage && bgBmp != destBmp && destBmp != null) {
                bgBmp.recycle();
            }

            // Only a blurred copy made above is recycled. The item's own backdrop bitmap is left
            // alone.
            if (backdropBmp != null && backdropBmp != bmp) {
                backdropBmp.recycle();
            }
        }

        return destBmp;

    }

    /**
     * Prefers the matting mask when it exists and is not recycled, otherwise uses the alpha mask,
     * and resizes the choice to the source size. Both item parameters are unused here.
     */
    private Bitmap getForegorundFilterMask(Bitmap attrMask, APLBGMakeupItem bgItem, APLBGMakeupItem backdropItem, Point imageSize, Bitmap mattingMask){
        Bitmap mask = null;
        if (mattingMask != null && !mattingMask.isRecycled()){
            mask = mattingMask;
        } else {
            mask = attrMask;
        }

        Bitmap fgMask = APLBGImageRenderHelper.resizeMattingMask(mask, imageSize);
        return  fgMask;
    }

    /**
     * Reads the activity context from the shared config's resource provider. It returns null when
     * no provider is set, and that null is passed to blurImage as is.
     */
    private Context getRendContext(){
        Context ctx = null;
        APLMakeupAppProvide.APLResContentProvider res = APLMakeupConfig.sharedInstance().resContentProvider;
        if (res != null){
            ctx = res.getActivityContext();
        }
        return ctx;
    }
}
