/*
 * Applies a flip edit. The source RawImage is converted to a Bitmap, passed with the item's flip
 * number to the shared APLImageEffectProcessor, and the returned bitmap is copied back into the
 * current result image. Unlike crop and rotate, no new buffer is allocated; the copy always
 * targets the image already held by the result holder.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic.APLImageEffectProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupFlip;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils.APLImageEffectProcessor;

public class APLIEPFlipProcess extends APLIEPProcessBase {
    APLIEPFlipProcess(String processName) {
        super(processName);
    }

    public static APLIEPFlipProcess createFlipProcess() {
        return new APLIEPFlipProcess("APLIEPFlipProcess");
    }

    @Override
    public boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, APLIEPMakeupItem makeupItem) {
        boolean ret = false;
        // Null items and non-flip items are skipped and reported as success.
        if (null != makeupItem && makeupItem.getEditItemType() == APLImageEffectProcessEditItemType.APLImageEffectProcessEditItemFlip) {
            APLIEPMakeupFlip flipItem = (APLIEPMakeupFlip) makeupItem;
            Bitmap srcBitmap = sourcePicMem.resample2JavaBmp(null);
            Bitmap result_bmp;

            result_bmp = APLImageEffectProcessor.sharedInstance().processFlipEffect(srcBitmap, flipItem.getFlipNumber());

            // The value returned by copyBitmap becomes both this method's return value and the
            // holder's status flag.
            ret = result.getResultImage().copyBitmap(result_bmp);
            result.setResultRet(ret);

            if (srcBitmap != null) {
                srcBitmap.recycle();
            }

            // The returned bitmap is recycled only if it is a separate, non-null bitmap, which
            // avoids recycling srcBitmap a second time.
            if ((result_bmp != srcBitmap) && (result_bmp != null)) {
                result_bmp.recycle();
            }
        } else {
            ret = true;
        }

        return ret;
    }
}
