/*
 * Defines the common contract for an image edit step. processImage takes a source RawImage, a
 * result holder and one makeup item, and returns whether the step succeeded. The base
 * implementation does nothing and returns false; subclasses override it. The nested result holder
 * keeps the current output image and frees the old one when it is replaced.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;

public class APLIEPProcessBase {
    private String processName;

    APLIEPProcessBase(String processName) {
        this.processName = processName;
    }

    public static APLIEPProcessBase createProcessWith(String processName) {
        return new APLIEPProcessBase(processName);
    }

    /**
     * The default step reports failure, so a plain base instance never counts as a successful
     * edit.
     */
    public boolean processImage(RawImage sourcePicMem, APLImageEffectProcessResult result, APLIEPMakeupItem makeupItem) {
        boolean ret = false;

        return ret;
    }

    /**
     * Pairs the current output image with a success flag. Processes write into it, and the manager
     * reads it to chain one step's output into the next.
     */
    public static class APLImageEffectProcessResult {
        RawImage result;
        boolean ret;

        APLImageEffectProcessResult() {
        }

        public static APLImageEffectProcessResult createResultWith(RawImage result, boolean ret) {
            APLImageEffectProcessResult ret_value = new APLImageEffectProcessResult();
            ret_value.result = result;
            ret_value.ret = ret;

            return ret_value;
        }

        public RawImage getResultImage() {
            return result;
        }

        public boolean getResultRet() {
            return ret;
        }

        /**
         * Destroys the currently held image before storing the new one, with no identity check,
         * unlike setResultImage.
         */
        public void setResult(RawImage result, boolean ret) {
            if (null != this.result) {
                this.result.destroyData();
            }
            this.result = result;
            this.ret = ret;
        }

        public void setResultImage(RawImage result) {
            // The identity check lets a process hand back the image the holder already holds
            // without freeing it.
            if (null != this.result && this.result != result) {
                this.result.destroyData();
            }
            this.result = result;
        }

        public void setResultRet(boolean ret) {
            this.ret = ret;
        }
    }
}
