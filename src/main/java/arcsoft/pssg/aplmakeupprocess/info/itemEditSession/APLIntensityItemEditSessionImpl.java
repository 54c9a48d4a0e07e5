/*
 * Edits an intensity-valued makeup item and reads and writes it through the data operation under
 * the session's item type. For skin softening and deblemish, when the applied foundation has a
 * normal color, part of the stored intensity is attributed to the foundation. setIntensity maps
 * the caller's value onto the range above that foundation share, and getIntensity reverses the
 * mapping, so callers see their own value. Other item types store and return the value unchanged.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;

public class APLIntensityItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLIntensityItemEditSession {

    public static APLIntensityItemEditSessionImpl createWith(APLMakeupItemType aplMakeupItemType) {
        APLIntensityItemEditSessionImpl aplIntensityItemEditSession = new APLIntensityItemEditSessionImpl();

        // The item type comes from the caller, so one class serves several intensity items.
        aplIntensityItemEditSession.baseInitWith(aplMakeupItemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Intensity);

        return aplIntensityItemEditSession;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();
        int intensity = 0;

        APLMakeupIntensityItem intensityItem = getMakeupItem();
        if (intensityItem != null) {
            APLMakeupItemType curItemType = getItemType();

            if ((curItemType == APLMakeupItemType.APLMakeupItemType_SkinSoften || curItemType == APLMakeupItemType.APLMakeupItemType_DeBlemish)) {
                APLMakeupColorItem foundationItem = getFoundationItem();
                if (foundationItem != null && foundationItem.isNormalColor()) {
                    // The foundation share is 20% of the foundation intensity for deblemish and
                    // 40% for skin softening. With a foundation of 50 and deblemish, the share is
                    // 10. A stored 55 then gives max(0, 55 - 10) = 45, and 100 * 45 / 90 = 50.
                    // Stored values below the share read as 0.
                    float midColorRatio = curItemType == APLMakeupItemType.APLMakeupItemType_DeBlemish? 0.2f: 0.4f;
                    int foundationIntensity = (int)(foundationItem.getIntensity() * midColorRatio);
                    int foundationAddedIntensity = intensityItem.getIntensity();
                    foundationAddedIntensity = Math.max(0, foundationAddedIntensity - foundationIntensity);
                    intensity = 100 * foundationAddedIntensity / (100 - foundationIntensity);
                } else {
                    intensity = intensityItem.getIntensity();
                }
            } else {
                intensity = intensityItem.getIntensity();
            }
        } else if (m_itemType == APLMakeupItemType.APLMakeupItemType_StyleIntensity) {
            //没有style时返回-1。
            intensity = -1;
        }
        return intensity;
    }

    @Override
    public boolean setIntensity(int intensity) {
        DebugAssert.debug_MainThreadCall_Assert();

        // The plain item is built first and is used unless the foundation rescaling below replaces
        // it.
        APLMakeupIntensityItem newItem = getMakeupParamFactory().createMakeupIntensityItem(itemType(), intensity);
        APLMakeupItemType curItemType = getItemType();

        if (curItemType == APLMakeupItemType.APLMakeupItemType_SkinSoften || curItemType == APLMakeupItemType.APLMakeupItemType_DeBlemish) {
            APLMakeupColorItem foundationItem = getFoundationItem();
            if (foundationItem != null && foundationItem.isNormalColor()) {
                float midColorRatio = curItemType == APLMakeupItemType.APLMakeupItemType_DeBlemish? 0.2f: 0.4f;
                int foundationIntensity = (int)(foundationItem.getIntensity() * midColorRatio);
                // This reverses getIntensity. For skin softening with a foundation of 50, the
                // share is 20, so a caller value of 50 stores 20 + 50 * 80 / 100 = 60, truncated
                // to int.
                float newFloatIntensity = foundationIntensity + intensity*(100 - foundationIntensity)/100.0f;
                newItem = getMakeupParamFactory().createMakeupIntensityItem(curItemType, (int)newFloatIntensity);
            }
        }

        boolean bSetMakeupItemSucceeded = false;

        if (newItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }

        return bSetMakeupItemSucceeded;
    }

    /**
     * Private, so sessions come only from createWith, which runs baseInitWith first.
     */
    private APLIntensityItemEditSessionImpl() {
    }

    public APLMakeupIntensityItem getMakeupItem() {
        APLMakeupIntensityItem curIntensityItem = null;
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
        if (dataOp != null) {
            // Null without a data operation. The cast assumes the entry for this item type is an
            // intensity item.
            curIntensityItem = (APLMakeupIntensityItem)dataOp.getMakeupItemByItemType(itemType());
        }

        return curIntensityItem;
    }

    private APLMakeupColorItem getFoundationItem() {
        APLMakeupColorItem foundationItem = null;
        APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
        if (dataOp != null) {
            // The foundation item is read from the same data operation to drive the rescaling, and
            // the cast assumes that entry is a color item.
            foundationItem = (APLMakeupColorItem) (dataOp.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Foundation));
        }

        return foundationItem;
    }
}
