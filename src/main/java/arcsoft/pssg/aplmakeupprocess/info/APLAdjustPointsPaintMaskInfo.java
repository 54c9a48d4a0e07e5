/*
 * Mask info for a paint-pen adjustment that keeps its own mask raster instead of the parent's
 * storage. createWith records the pen points, type and scale, copies earlier masks into the
 * dependency chain, and calls paintMark. A mask image set later is scaled when requested and
 * allowed, marked ready, and the now-unneeded dependency chain is dropped through makeClean.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

import java.util.ArrayList;

public class APLAdjustPointsPaintMaskInfo extends APLAdjustPointsRealHairMaskInfo<APLPaintMaskInfo>
{
    public static APLAdjustPointsPaintMaskInfo createWith(int[] adjustPoints,
            APLAdjustPenType penType, float penScale,
            ArrayList<? extends APLRealHairMaskInfo> prevMaskInfoList){
            APLAdjustPointsPaintMaskInfo maskInfo = new APLAdjustPointsPaintMaskInfo();
            maskInfo.m_adjustPoints = adjustPoints;
            maskInfo.m_penType = penType;
            maskInfo.m_penScale = penScale;
            
            /// build dependentMaskInfos list
            maskInfo.m_dependentMaskInfosLink = new ArrayList<>();
            if (prevMaskInfoList != null) {
                ((ArrayList) maskInfo.m_dependentMaskInfosLink).addAll(prevMaskInfoList);
            } else {
                DebugAssert.debug_NSParameterAssert(false);
            }
            
            maskInfo.paintMark();
            return maskInfo;
    }
    
    private void setMaskData(RawImage maskImage, boolean bScale){
        // Accepts a mask only once. A null image or an already ready mask asserts in debug and is
        // ignored.
        if ((maskImage == null) || isMaskReady()){
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        
        release();
        RawImage realMaskImage = maskImage;
        if (bScale && canScale){
            realMaskImage = scale(maskImage);
        }
        
        mTempRawImage = realMaskImage;
        // When scaling produced a new image, the unscaled input's data is destroyed, so this
        // object keeps only the raster it stores.
        if (realMaskImage != maskImage){
            maskImage.destroyData();
        }
        
        maskReady();
        // Once ready, makeClean drops the dependency chain because earlier masks are no longer
        // needed.
        makeClean();
    }
    
    @Override
    public RawImage getMaskImageModel() {
        return mTempRawImage;
    }
    
    @Override
    public void setMaskImageModel(RawImage aMaskImageModel) {
        // Replaces the parent's storage path: the image is kept in mTempRawImage and scaled when
        // canScale allows.
        setMaskData(aMaskImageModel, true);
    }
    
    public void setNormalImageModel(RawImage aNormalImageModel) {
        // Same storage as setMaskImageModel but never scaled.
        setMaskData(aNormalImageModel, false);
    }
    
    
    @Override
    public void recycle() {
        release();
        super.recycle();
    }

}
