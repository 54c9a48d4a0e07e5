/*
 * Base type for mask infos tracked by the undo/redo manager. Each instance gets an id of the form
 * "<n>.msk" from a process-wide atomic counter, and equality compares these ids. A mask is ready
 * once maskReady is called. By default it has no dependency chain and makeClean reports it clean,
 * which subclasses override.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class APLBaseMaskInfo implements APLUndoRedoMgr.APLUndoActionInfo
{
    protected APLBaseMaskInfo(){

    }
    
    @Override
    public final boolean equals(Object obj) {
    	if (null != obj && obj instanceof APLBaseMaskInfo) {
            APLBaseMaskInfo aInfo = (APLBaseMaskInfo) obj;
    	    // Identity rests only on the mask id, so two instances with different content but the
    	    // same id are equal.
    	    return APLMakeupItem.whetherSameObject(m_MaskId, aInfo.m_MaskId);
    	}
    	return false;
    }
    
    
    
    public void recycle() {
    }
    
    @Override
    protected void finalize() {
        // Runs recycle when the object is finalized. Any Throwable from the superclass finalizer
        // is discarded.
        recycle();
        try
        {
            super.finalize();
        } catch (Throwable throwable)
        {
        }
    }
    
    public boolean isMaskReady() {
        return m_MaskDone;
    }
    
    public void maskReady(){
        m_MaskDone = true;
    }
    
    public String maskId(){
        return m_MaskId;
    }
    
    public <T> ArrayList<T> getDependentMaskInfosLink() {
        return null;
    }
    
    public boolean makeClean() {
        return true;
    }
    
    public void setAPLType(APLType aAPLType) {
        this.mAPLType = aAPLType;
    }
    
    public APLType getAPLType() {
        return mAPLType;
    }

    private boolean m_MaskDone;
    /**
     * The counter is incremented before formatting, so the first instance gets id 1. The atomic
     * counter gives distinct numbers across threads.
     */
    private String  m_MaskId = DataStyleParser.ENStrFormat("%d.msk", g_MaskId.incrementAndGet());
    
    private APLType mAPLType;
    
    private static final AtomicLong g_MaskId = new AtomicLong(0);
    
    
}
