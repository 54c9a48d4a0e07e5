/*
 * Runs a whole set of edits, keyed by edit type, over a source image and leaves the final pixels
 * in the caller's result holder. The source is first copied into an RGBA working image. Pixel
 * edits such as exposure or flip are chained through a shared loop result, with each step's output
 * becoming the next step's input. Rotate and then crop follow, the result image is updated, then
 * vibrance runs, and finally structure, shadow and highlight run on a YUYV copy. The private
 * processImage picks the process class for one item by its edit type.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic.APLImageEffectProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process.APLIEPProcessBase.APLImageEffectProcessResult;

import java.util.ArrayList;
import java.util.HashMap;

public class APLIEPProcessManager {
    /**
     * Returns false when a working image cannot be allocated or when any step fails. After a
     * failure the later steps are skipped, and the result image may already hold the pixels of
     * earlier stages.
     */
    public static boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, HashMap<APLImageEffectProcessEditItemType, APLIEPMakeupItem> dicItems) {
        int format = RawImage.IMAGE_DATA_FMT_RGBA;
        boolean ret = true;

        // Edits run on this private copy, so they do not write into the source image.
        RawImage output = RawImage.createBy(sourcePicMem.imageWidth(), sourcePicMem.imageHeight(), format);
        if (output == null) {
            return false;
        }
        output.copyDataFrom(sourcePicMem, true);

        RawImage input = output;
        // If the size matches, the caller's result image is refreshed with the source pixels.
        // Otherwise it is replaced by a clone of the working copy, which destroys the old one.
        boolean need_new_mem = (result.getResultImage().imageWidth() != input.imageWidth() || result.getResultImage().imageHeight() != input.imageHeight());
        if(!need_new_mem){
            result.getResultImage().copyDataFrom(sourcePicMem, true);
        }else {
            result.setResultImage(output.cloneRawImg());
        }

        APLImageEffectProcessResult loop_result = APLImageEffectProcessResult.createResultWith(input, true);
        // HashMap iteration order is unspecified, so the order in which these pixel edits run is
        // not set by the caller.
        for (APLImageEffectProcessEditItemType key : dicItems.keySet()) {
            APLIEPMakeupItem makeupItem = dicItems.get(key);
            if(!makeupItem.isValid()){
                continue;
            }
            // these items are applied separately below
            if(makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemStructure
                    || makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemVibrance
                    || makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemShadow
                    || makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemHighlight
                    || makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemRotate
                    || makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemCrop) {
                continue;
            }
            // loop_result holds the working image, so in-place steps such as the intensity and
            // flip processes write straight into it. input is then re-read in case a step replaced
            // the image.
            ret = processImage(input, loop_result, makeupItem);
            if (!ret) {
                break;
            }
            input = loop_result.getResultImage();
        }

        if (ret) {
            // Rotate runs before crop, so the crop rectangle is applied to the already rotated
            // image.
            APLIEPMakeupItem rotateItem = dicItems.get(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemRotate);
            APLIEPMakeupItem crop = dicItems.get(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemCrop);
            if (ret && null != rotateItem && rotateItem.isValid()) {
                ret = processImage(input, loop_result, rotateItem);
                input = loop_result.getResultImage();
            }
            if (ret && null != crop && crop.isValid()) {
                ret = processImage(input, loop_result, crop);
                input = loop_result.getResultImage();
            }

            // The sizes are compared again because rotate or crop can change them. If an 800x600
            // image is cropped to 400x300, the result image is replaced by the working image
            // itself instead of having pixels copied into it.
            need_new_mem = (result.getResultImage().imageWidth() != input.imageWidth() || result.getResultImage().imageHeight() != input.imageHeight());
            if(!need_new_mem){
                result.getResultImage().copyDataFrom(input, true);
            }else {
                // From here result and input are the same object; the final identity check relies
                // on this so it does not destroy the returned image.
                result.setResultImage(input);
            }

            APLIEPMakeupItem vibrance = dicItems.get(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemVibrance);
            if (null != vibrance && vibrance.isValid()) {
                {
                    APLIEPIntensityProcess intensityProcess = APLIEPIntensityProcess.createIntensityProcess();
                    // Vibrance runs in place on input through the engine, and its pixels are then
                    // copied into the result image. On failure the method returns at once, and the
                    // result keeps the rotate/crop stage.
                    APLImageEffectProcessResult vibrance_result = APLImageEffectProcessResult.createResultWith(input, true);
                    ret = intensityProcess.processImage(input, vibrance_result, vibrance);
                    if (!ret) {
                        return ret;
                    }
                    result.getResultImage().copyDataFrom(input, true);
                }
            }

            // The last three engine passes run on a copy created as IMAGE_DATA_FMT_YUYV rather than
            // the RGBA used above.
            output = RawImage.createBy(input.imageWidth(), input.imageHeight(), RawImage.IMAGE_DATA_FMT_YUYV);
            if (output == null) {
                return false;
            }
            // The YUYV copy is taken after vibrance, so the last three engine passes build on the
            // vibrance output.
            output.copyDataFrom(input, true);
            // The passes run in a fixed order, structure then shadow then highlight, and each one
            // reads the previous pass's output.
            ArrayList<APLImageEffectProcessEditItemType> keys = new ArrayList<APLImageEffectProcessEditItemType>() {
                {
                    add(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemStructure);
                    add(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemShadow);
                    add(APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemHighlight);
                }
            };
            for (APLImageEffectProcessEditItemType itemType : keys) {
                APLIEPMakeupItem xIntensityItem = dicItems.get(itemType);
                if (null != xIntensityItem && xIntensityItem.isValid()) {
                    APLIEPIntensityProcess intensityProcess = APLIEPIntensityProcess.createIntensityProcess();
                    APLImageEffectProcessResult x_result = APLImageEffectProcessResult.createResultWith(output, true);
                    ret = intensityProcess.processImage(output, x_result, xIntensityItem);
                    if (!ret)
                        break;
                    // The result image is refreshed after each successful pass, so a later failure
                    // still leaves the earlier passes in the result.
                    result.getResultImage().copyDataFrom(output, true);
                }
            }
            // The temporary YUYV buffer is freed unless it became the result image.
            if (result.getResultImage() != output) {
                output.destroyData();
            }
        }

        // The working image is freed unless it was handed to the result holder in the size-change
        // branch.
        if (result.getResultImage() != input) {
            input.destroyData();
        }

        return ret;
    }

    /**
     * Maps one item to a freshly created process by its edit type. Types with no case here, such
     * as vibrance or structure, leave processor null, and the method returns false.
     */
    private static boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, APLIEPMakeupItem makeupItem) {
        boolean ret = false;
        APLIEPProcessBase processor = null;
        switch (makeupItem.getEditItemType()) {
            case APLImageEffectProcessEditItemExposure://曝光
            case APLImageEffectProcessEditItemContrast://对比度
            case APLImageEffectProcessEditItemSaturation://饱和度
            case APLImageEffectProcessEditItemTemperature://温度 温度，高温，低温
            case APLImageEffectProcessEditItemTint://色调
            case APLImageEffectProcessEditItemSharpen://锐化 小于零进行噪声去除处理
            case APLImageEffectProcessEditItemFade://褪色
            case APLImageEffectProcessEditItemGrain:
            case APLImageEffectProcessEditItemNoiseReduction://噪音去除
            {
                processor = APLIEPIntensityProcess.createIntensityProcess();
                break;
            }
            case APLImageEffectProcessEditItemCrop: {//裁剪
                processor = APLIEPCropProcess.createCropProcess();
                break;
            }
            case APLImageEffectProcessEditItemFlip: {//翻转
                processor = APLIEPFlipProcess.createFlipProcess();
                break;
            }
            case APLImageEffectProcessEditItemRotate: {//旋转
                processor = APLIEPRotateProcess.createRotateProcess();
                break;
            }
        }

        if (null != processor) {
            ret = processor.processImage(sourcePicMem, result, makeupItem);
        }

        return ret;
    }
}
