/*
 * Applies one slider-style adjustment whose strength is an integer intensity, and chooses between
 * two paths by edit type. Exposure, contrast, saturation, temperature, tint, sharpen, noise
 * reduction and fade go through the shared APLImageEffectProcessor on a Bitmap made from the
 * source, and the returned bitmap is copied into the result image. Vibrance, shadow, highlight and
 * structure instead run APLImageEditEngine directly on the result image in place, so the caller
 * must put the pixels to adjust into the result image first. For every intensity item a source
 * bitmap is created and recycled at the end, even on the engine path that never reads it.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process;

import android.content.Context;
import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic.APLImageEffectProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.APLImageEditEngine;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils.APLImageEffectProcessor;

public class APLIEPIntensityProcess extends APLIEPProcessBase {

    APLIEPIntensityProcess(String processName) {
        super(processName);
    }

    public static APLIEPIntensityProcess createIntensityProcess() {
        return new APLIEPIntensityProcess("APLIEPIntensityProcess");
    }

    /**
     * Returns the activity context from the configured resource provider, or null when no provider
     * is set. The context is passed to the sharpen and noise-reduction effects.
     */
    private Context getRendContext() {
        APLMakeupAppProvide.APLResContentProvider resContentProvide = APLMakeupConfig.sharedInstance().resContentProvider;
        Context context = null;
        if (null != resContentProvide) {
            context = resContentProvide.getActivityContext();
        }
        return context;
    }

    @Override
    public boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, APLIEPMakeupItem makeupItem) {
        boolean ret = true;
        // Anything that is not an intensity item is ignored with a true return, matching the
        // pass-through behaviour of the other processes.
        if (null == makeupItem || !(makeupItem instanceof APLIEPMakeupIntensity)) {
            return ret;
        }

        APLIEPMakeupIntensity makeupIntensity = (APLIEPMakeupIntensity) makeupItem;
        int intensity = makeupIntensity.getIntensity();
        Bitmap srcBitmap = sourcePicMem.resample2JavaBmp(null);
        Bitmap result_bmp = null;

        APLImageEffectProcessEditItemType editItemType = makeupIntensity.getEditItemType();
        // An edit type with no case here leaves result_bmp null, and the check below then reports
        // false. Grain is one example: the manager routes it to this class, but no case handles
        // it.
        switch (editItemType) {
            case APLImageEffectProcessEditItemExposure: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processExposureEffect(srcBitmap, intensity);
                break;
            }
            case APLImageEffectProcessEditItemContrast: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processContrastEffect(srcBitmap, intensity);
                break;
            }
            case APLImageEffectProcessEditItemSaturation: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processSaturationEffect(srcBitmap, intensity);
                break;
            }
            case APLImageEffectProcessEditItemVibrance: {
                APLImageEditEngine engine = APLImageEditEngine.createEditEngine();
                // The engine works on the result image itself rather than on the bitmap. Its
                // return value is stored both locally and in the holder.
                ret = engine.processImage(result.getResultImage(), intensity, APLImageEditEngine.ImageType.ImageTypeVibrance);
                result.setResultRet(ret);
                break;
            }
            case APLImageEffectProcessEditItemTemperature: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processTemperatureEffect(srcBitmap, intensity);
                break;
            }
            case APLImageEffectProcessEditItemTint: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processTintEffect(srcBitmap, intensity);
                break;
            }
            case APLImageEffectProcessEditItemShadow: {
                APLImageEditEngine engine = APLImageEditEngine.createEditEngine();
                ret = engine.processImage(result.getResultImage(), intensity, APLImageEditEngine.ImageType.ImageTypeShadow);
                result.setResultRet(ret);
                break;
            }
            case APLImageEffectProcessEditItemHighlight: {
                APLImageEditEngine engine = APLImageEditEngine.createEditEngine();
                ret = engine.processImage(result.getResultImage(), intensity, APLImageEditEngine.ImageType.ImageTypeHighlight);
                result.setResultRet(ret);
                break;
            }
            case APLImageEffectProcessEditItemSharpen: {
                // A negative sharpen intensity is treated as noise reduction of the opposite
                // strength: -30 runs noise reduction at 30, while 30 runs sharpening at 30.
                if (intensity < 0) {
                    result_bmp = APLImageEffectProcessor.sharedInstance().processNoiseReductionEffect(srcBitmap, getRendContext(), -intensity);
                } else {
                    result_bmp = APLImageEffectProcessor.sharedInstance().processSharpenEffect(srcBitmap, getRendContext(), intensity);
                }
                break;
            }
            case APLImageEffectProcessEditItemNoiseReduction: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processNoiseReductionEffect(srcBitmap, getRendContext(), intensity);
                break;
            }
            case APLImageEffectProcessEditItemFade: {
                result_bmp = APLImageEffectProcessor.sharedInstance().processFadeEffect(srcBitmap, intensity);
                break;
            }
            case APLImageEffectProcessEditItemStructure: {
                APLImageEditEngine engine = APLImageEditEngine.createEditEngine();
                ret = engine.processImage(result.getResultImage(), intensity, APLImageEditEngine.ImageType.ImageTypeStructure);
                result.setResultRet(ret);
                break;
            }
        }

        // The four engine-driven types have already written into the result image, so the bitmap
        // copy-back is skipped for them.
        if(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemStructure != editItemType
        && APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemVibrance != editItemType
        && APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemShadow != editItemType
        && APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemHighlight != editItemType) {
            // Success requires a new bitmap. A null return, or the processor handing back the
            // source bitmap itself, counts as failure and leaves the result pixels untouched.
            ret = null != result_bmp && result_bmp != srcBitmap;
            RawImage output = result.getResultImage();
            if (null != result_bmp && result_bmp != srcBitmap) {
                output.copyDataFrom(result_bmp);
            }

            result.setResultRet(ret);

            // The returned bitmap is recycled here only when it is distinct from srcBitmap, which
            // is recycled separately below.
            if (null != result_bmp && result_bmp != srcBitmap) {
                result_bmp.recycle();
            }
        }

        if (null != srcBitmap) {
            srcBitmap.recycle();
        }

        return ret;
    }
}
