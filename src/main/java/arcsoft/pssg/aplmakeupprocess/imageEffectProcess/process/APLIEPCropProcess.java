/*
 * Applies a crop edit to an image. The source RawImage is turned into a Java Bitmap, the shared
 * APLImageEffectProcessor crops it to the item's rectangle, and the cropped pixels are written
 * into the result holder. Cropping can change the size, so the result image is replaced by a newly
 * allocated RGBA RawImage when the dimensions differ and is reused when they match. Items of any
 * other type pass through with a true return and leave the result untouched.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic.APLImageEffectProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupCrop;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils.APLImageEffectProcessor;

public class APLIEPCropProcess extends APLIEPProcessBase {
    APLIEPCropProcess(String processName) {
        super(processName);
    }

    /**
     * Factory used by the process manager; each call builds a new instance, whose only state is
     * its process name.
     */
    public static APLIEPCropProcess createCropProcess() {
        return new APLIEPCropProcess("APLIEPCropProcess");
    }

    @Override
    public boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, APLIEPMakeupItem makeupItem) {
        boolean ret = false;
        // Only crop items are handled. A null item or another edit type falls to the else branch
        // and reports success without touching the result, so a chain of steps is not stopped by
        // it.
        if (null != makeupItem && makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemCrop) {
            APLIEPMakeupCrop cropItem = (APLIEPMakeupCrop) makeupItem;
            Bitmap srcBitmap = sourcePicMem.resample2JavaBmp(null);
            RawImage output = null;
            Bitmap result_bmp;

            result_bmp = APLImageEffectProcessor.sharedInstance().processCropEffect(srcBitmap, cropItem.getCropRect());

            RawImage resultImage = result.getResultImage();
            // A new buffer is needed when the cropped bitmap's size differs from the current
            // result image: a 1000x800 result cropped to 400x300 gets a fresh 400x300 RGBA image.
            // An equal size lets the existing image be overwritten in place.
            if (result_bmp != null && (resultImage.imageHeight() != result_bmp.getHeight() || resultImage.imageWidth() != result_bmp.getWidth())) {
                output = RawImage.createBy(result_bmp.getWidth(), result_bmp.getHeight(), RawImage.IMAGE_DATA_FMT_RGBA);
            } else if (result_bmp != null) {
                output = resultImage;
            }

            // A null cropped bitmap leaves output null, so both bitmaps are released and false is
            // returned with the result unchanged.
            if (output == null) {
                if (srcBitmap != null) {
                    srcBitmap.recycle();
                }
                // The identity check stops the same bitmap from being recycled twice if the
                // processor returned its input.
                if (result_bmp != null && result_bmp != srcBitmap) {
                    result_bmp.recycle();
                }

                return ret;
            }

            ret = output.copyBitmap(result_bmp);
            // setResultImage destroys the previous result image only when output is a different
            // object, so the reuse case keeps its buffer.
            result.setResultImage(output);
            result.setResultRet(ret);

            if (srcBitmap != null) {
                srcBitmap.recycle();
            }

            if (result_bmp != srcBitmap) {
                result_bmp.recycle();
            }
        } else {
            ret = true;
        }

        return ret;
    }
}
