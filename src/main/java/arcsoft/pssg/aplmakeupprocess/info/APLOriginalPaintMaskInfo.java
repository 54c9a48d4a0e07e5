/*
 * Paint-mask variant of the original real-hair mask info that keeps the caller's RawImage in
 * mTempRawImage. setMaskImageModel accepts an image only while the mask is not yet ready: it calls
 * release, stores the image, marks it ready and calls makeClean. A null image, or a second image
 * once ready, is asserted and ignored.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;

public class APLOriginalPaintMaskInfo extends APLOriginalRealHairMaskInfo<APLPaintMaskInfo> {
    public static APLOriginalPaintMaskInfo initWithHardEdgeMask(boolean hardEdge) {
        APLOriginalPaintMaskInfo maskInfo = new APLOriginalPaintMaskInfo();
        maskInfo.m_hardEdgeMask = hardEdge;
        maskInfo.paintMark();

        return maskInfo;
    }
    
    @Override
    public RawImage getMaskImageModel() {
        return mTempRawImage;
    }
    
    /**
     * Calls release before handing over to the parent's recycle.
     */
    @Override
    public void recycle() {
        release();
        super.recycle();
    }

    @Override
    public void setMaskImageModel(RawImage maskPaint) {
        if (maskPaint == null || isMaskReady()) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        
        release();
        
        mTempRawImage = maskPaint;
        maskReady();
        
        makeClean();
    }
}
