/*
 * Applies a rotation edit. The source RawImage becomes a Bitmap, the shared
 * APLImageEffectProcessor rotates it by the item's angle, and the rotated pixels are copied into
 * the result holder. When the rotated bitmap's size differs from the current result image, a new
 * RGBA image is allocated and swapped in; otherwise the existing result image is overwritten.
 * Items that are not rotate items are skipped with a true return.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic.APLImageEffectProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupRotate;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils.APLImageEffectProcessor;

public class APLIEPRotateProcess extends APLIEPProcessBase {
    APLIEPRotateProcess(String processName) {
        super(processName);
    }

    public static APLIEPRotateProcess createRotateProcess() {
        return new APLIEPRotateProcess("APLIEPRotateProcess");
    }

    @Override
    public boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, APLIEPMakeupItem makeupItem) {
        boolean ret = false;
        // Both the edit type and the concrete class are checked before the cast, so an item that
        // reports rotate but has another class is skipped as a success.
        if (null != makeupItem && makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemRotate && makeupItem instanceof APLIEPMakeupRotate) {
            APLIEPMakeupRotate rotateItem = (APLIEPMakeupRotate) makeupItem;
            Bitmap srcBitmap = sourcePicMem.resample2JavaBmp(null);
            RawImage output = null;
            Bitmap result_bmp;

            result_bmp = APLImageEffectProcessor.sharedInstance().processRotateEffect(srcBitmap, rotateItem.getRotateAngle());

            RawImage resultImage = result.getResultImage();
            // A difference in either dimension triggers a fresh buffer sized from the bitmap,
            // while an equal size reuses the current result image.
            if (result_bmp != null && (resultImage.imageHeight() != result_bmp.getHeight() || resultImage.imageWidth() != result_bmp.getWidth())) {
                output = RawImage.createBy(result_bmp.getWidth(), result_bmp.getHeight(), RawImage.IMAGE_DATA_FMT_RGBA);
            } else if (result_bmp != null) {
                output = resultImage;
            }

            // Without a rotated bitmap there is nothing to copy, so the bitmaps are released and
            // false is returned with the result unchanged.
            if (output == null) {
                if (srcBitmap != null) {
                    srcBitmap.recycle();
                }
                if (result_bmp != srcBitmap) {
                    result_bmp.recycle();
                }

                return ret;
            }

            ret = output.copyBitmap(result_bmp);
            // setResultImage frees the old result image only when a new buffer was allocated
            // above.
            result.setResultImage(output);
            result.setResultRet(ret);

            if (srcBitmap != null) {
                srcBitmap.recycle();
            }

            // Skipping the recycle when the processor returned srcBitmap itself avoids recycling
            // that bitmap twice.
            if (result_bmp != srcBitmap) {
                result_bmp.recycle();
            }
        } else {
            ret = true;
        }

        return ret;
    }
}
