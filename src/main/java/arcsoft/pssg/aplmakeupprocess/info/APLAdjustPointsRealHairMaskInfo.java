/*
 * Mask info for a hair-mask adjustment stroke (points, pen type, pen scale) that depends on an
 * ordered chain of earlier masks. While this mask is not ready, makeClean trims leading chain
 * entries once their successor is ready, and getEarliestUnDoneMaskInfo uses the trimmed chain to
 * pick the next mask to compute. It also reports the latest ready mask to build on. Once this mask
 * is ready, the chain is set to null. Chain access is synchronized on the instance.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.MaskInfoWrap;

import java.util.ArrayList;

public class APLAdjustPointsRealHairMaskInfo<T extends APLRealHairMaskInfo> extends APLPaintMaskInfo
{
    protected APLAdjustPointsRealHairMaskInfo() {
    }

    public static APLAdjustPointsRealHairMaskInfo createWith(int[] adjustPoints,
        APLAdjustPenType penType, float penScale,
        ArrayList<? extends APLRealHairMaskInfo> prevMaskInfoList){
        APLAdjustPointsRealHairMaskInfo maskInfo = new APLAdjustPointsRealHairMaskInfo();
        maskInfo.m_adjustPoints = adjustPoints;
        maskInfo.m_penType = penType;
        maskInfo.m_penScale = penScale;
    
        /// build dependentMaskInfos list
        maskInfo.m_dependentMaskInfosLink = new ArrayList<>();
        if (prevMaskInfoList != null) {
            // The chain holds the earlier masks in order, oldest first. A null list only asserts
            // in debug and leaves an empty chain.
            maskInfo.m_dependentMaskInfosLink.addAll(prevMaskInfoList);
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }
    
    
        return maskInfo;
    }
    
    /**
     * Requires the chain to be set, as createWith does, unless this mask is already ready. Returns
     * null when this mask is done. Example: chain [A ready, B ready, C not]: makeClean trims A, B
     * is ready, so C is returned and the helper gets B.
     */
    public T getEarliestUnDoneMaskInfo(MaskInfoWrap<T> maskInfoWrapHelper){
        DebugAssert.debug_NSParameterAssert(maskInfoWrapHelper != null);
        
        synchronized (this) {
            boolean bMaskClean = makeClean();
            if (bMaskClean) {
                m_dependentMaskInfosLink = null;
                return null;
            }
            
            ArrayList<T> linkList = m_dependentMaskInfosLink;
            T returnMaskInfo;
            T readyMaskInfo = null;
            if (linkList.size() > 0) {
                // After trimming, the first entry is either the latest ready predecessor or the
                // earliest undone one.
                returnMaskInfo = linkList.get(0);
            } else {
                returnMaskInfo = null;
            }
            
            
            if (returnMaskInfo != null && returnMaskInfo.isMaskReady()) {
                readyMaskInfo = returnMaskInfo;
                // With the first entry ready, the next entry is the one to compute, or this mask
                // when the ready entry is the last one.
                if (linkList.size() > 1) {
                    returnMaskInfo = linkList.get(1);
                } else {
                    returnMaskInfo = (T) this;
                }
            } else if (returnMaskInfo == null) {
                // An empty chain means nothing precedes this mask, so it is computed itself with
                // no ready base.
                returnMaskInfo = (T) this;
            }
    
            // The helper carries the ready base mask out to the caller. It is null when the
            // returned mask has no ready predecessor in the chain.
            maskInfoWrapHelper.readyMaskInfo = readyMaskInfo;
            return returnMaskInfo;
            
        }   // end of sync
    }
    
    @Override
    public ArrayList<T> getDependentMaskInfosLink() {
        synchronized (this) {
            // Returns a fresh list, so callers can change it without touching the internal chain.
            // The list is the chain plus this mask at the end, or only this mask once it is ready.
            ArrayList<T> depMaskInfosList = new ArrayList<>();
            if (!makeClean() && null != m_dependentMaskInfosLink) {
                ArrayList<T> pLink = m_dependentMaskInfosLink;
                depMaskInfosList.addAll(pLink);
            }
            
            depMaskInfosList.add((T) this);
            return depMaskInfosList;
        }   // end synch
    }

    @Override
    public boolean makeClean(){
        synchronized (this) {
            if (isMaskReady()) {
                m_dependentMaskInfosLink = null;
                return true;
            } else {
                ArrayList<T> pLink = m_dependentMaskInfosLink;
                // Removes the head while the second entry is ready, so at least one entry remains
                // and the head is the latest ready mask. [A ready, B ready, C not] becomes [B, C].
                while (null != pLink && pLink.size() > 1) {
                    T depMaskInfo = pLink.get(1);
                    if (depMaskInfo.isMaskReady()) {
                        pLink.remove(0);
                        m_dependentMaskInfosLink = pLink;
                    } else {
                        break;
                    }
                }   // end while
                
                return false;
            }
        }   // end synch
    }   // end makeClean
    
    
    @Override
    public void setMaskImageModel(RawImage aMaskImageModel) {
        super.setMaskImageModel(aMaskImageModel);
        // A mask that is ready after storing drops its dependency chain.
        makeClean();
    }
    
    public int[] adjustPoints() {
        return m_adjustPoints;
    }
    
    public APLAdjustPenType penType() {
        return m_penType;
    }
    
    public float penScale() {
        return m_penScale;
    }
    
    
    protected int[]   m_adjustPoints;
    protected APLAdjustPenType  m_penType;
    protected float m_penScale;
    
    protected ArrayList<T> m_dependentMaskInfosLink;

}
