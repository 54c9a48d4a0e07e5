/*
 * Base edit session for a single makeup item type. It holds the item type and session type set by
 * baseInitWith, a weakly held delegate that owns the stored items, and flags that subclasses read
 * when they write items back. Subclasses read the current item through
 * dataOperation().getMakeupItemByItemType. They then pass an edited copy to setMakeupItem, along
 * with isDecideEqualItem(). setDelegate must be called before any read or write reaches stored
 * data. Until then dataOperation() returns null, reads fall back to locally built items and writes
 * report false.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordSet;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLMakeupItemEditSessionImpl implements APLMakeupItemEditSession {
    /**
     * Held weakly so the session does not keep the delegate alive. After the delegate is
     * collected, or before setDelegate, dataOperation() yields null.
     */
    private WeakReference<APLMakeupItemEditSessionDataOperation> m_dataOperation;
    protected APLMakeupItemType m_itemType;
    private APLMakeupItemEditSessionType m_sessionType;

    /**
     * Once true, getExtraTag returns m_currentTag instead of the stored item's tag. No shown code
     * sets this back to false.
     */
    private boolean m_bTagAssigned = false;
    private String m_currentTag;

    /**
     * When true, isDecideEqualItem returns false, and subclasses pass that value to setMakeupItem.
     */
    private boolean m_bForceMakeup = false;

    private boolean m_bAlwaysDefaultIntensity = false;

    //////////////////////////////////////////////////////////////////
    // Init
    //////////////////////////////////////////////////////////////////
    APLMakeupItemEditSessionImpl() {
    }

    /**
     * Must run right after construction, as the subclasses' createWith factories do. Until then
     * the item type and session type are null.
     */
    void baseInitWith(APLMakeupItemType itemType, APLMakeupItemEditSessionType sessionType) {
        m_itemType = itemType;
        m_sessionType = sessionType;
    }

    //////////////////////////////////////////////////////////////////
    // Setter/Getter
    //////////////////////////////////////////////////////////////////
    final APLMakeupItemEditSessionDataOperation dataOperation() {
        // Null when no delegate was set or it has been collected, so every caller checks before
        // use.
        APLMakeupItemEditSessionDataOperation dataOperation = null;
        if(m_dataOperation != null) {
            dataOperation = m_dataOperation.get();
        }
        return dataOperation;
    }

    int getDefaultIntensity() {
        return getDefaultIntensityAtIndex(0);
    }

    /**
     * The index selects among the defaults configured for this item type. getDefaultIntensity
     * always asks for index 0.
     */
    int getDefaultIntensityAtIndex(int index) {
        return APLMakeupConfig.sharedInstance().defaultIntensityConfig.getDefaultIntensityByItemType(m_itemType, index);
    }

    /**
     * Until a tag is assigned, reads the tag of the item currently stored for this type. If the
     * delegate or the item is missing, it falls through to m_currentTag, which is still null
     * before any setExtraTag.
     */
    public String getExtraTag() {
        if(!this.isTagAssigned()) {
            APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if(dataOperation != null) {
                APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(m_itemType);
                if(makeupItem != null) {
                    return makeupItem.extraTag();
                }
            }
        }
        return m_currentTag;
    }

    public final APLMakeupItemType getItemType() {
        return m_itemType;
    }

    APLMakeupItem getMakeupItemOfOriginalStyle() {
        return APLStyleParamItemMgr.sharedInstance().getMakeupItemOfOriginalStyleBy(m_itemType);
    }

    public final APLMakeupParamFactory getMakeupParamFactory() {
        return APLMakeupParamFactory.sharedInstance();
    }

    public final APLMakeupItemEditSessionType getSessionType() {
        return m_sessionType;
    }

    public boolean isAlwaysUseDefautlIntensity() {
        return m_bAlwaysDefaultIntensity;
    }

    /**
     * Inverse of the force flag. With forceMakeup set to true, subclasses pass
     * decideEqualItem=false to the delegate.
     */
    public boolean isDecideEqualItem() {
        return !this.isForceMakeup();
    }

    public boolean isForceMakeup() {
        return m_bForceMakeup;
    }

    public final boolean isTagAssigned() {
        return m_bTagAssigned;
    }

    public final APLMakeupItemType itemType() {
        return m_itemType;
    }

    public void setAlwaysUseDefautlIntensity(boolean bAlwaysDefaultIntensity) {
        m_bAlwaysDefaultIntensity = bAlwaysDefaultIntensity;
    }

    public final void setDelegate(APLMakeupItemEditSessionDataOperation dataOperation) {
        m_dataOperation = new WeakReference<APLMakeupItemEditSessionDataOperation>(dataOperation);
    }

    /**
     * Always returns true. A null tag still counts as assigned, so afterwards getExtraTag returns
     * null rather than the stored item's tag.
     */
    public final boolean setExtraTag(String extraTag) {
        m_currentTag = extraTag;
        m_bTagAssigned = true;
        return true;
    }

    public void setForceMakeup(boolean bForceMakeup) {
        m_bForceMakeup = bForceMakeup;
    }

    //////////////////////////////////////////////////////////////////
    // Interface
    //////////////////////////////////////////////////////////////////
    public interface APLMakeupItemEditSessionDataOperation {
        APLWigControlPointsInfo getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(String wigTemplateIdentity);
        int[] getCurWigEngineControlPts();
        ArrayList<RectF> getStickTemplateIdentityRects();
        boolean isLiveOrPhoto();

        public APLMakeupOperationRecordSet getMakeupOperationRecordSet();
        public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType);
        /**
         * Subclasses return this method's result as their own success value. decideEqualItem is
         * always supplied from isDecideEqualItem().
         */
        public boolean setMakeupItem(APLMakeupItem makeupItem,
            APLMakeupItemType itemType, boolean decideEqualItem);
        boolean setMakeupItems(ArrayList<APLMakeupItem> makeupItems,
            ArrayList<APLMakeupItemType> itemTypes, boolean decideEqualItem);
    }

    //////////////////////////////////////////////////////////////////
    // Override
    //////////////////////////////////////////////////////////////////
    public void loadSessionData() {

    }
}
