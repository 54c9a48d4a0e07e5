/*
 * Edit session for a single-accessory item, which carries one template identity, parameter info
 * and an intensity. Each editor reads the current item through getMakeupItem, asks it for a copy
 * with one field changed, and writes that copy through the delegate's setMakeupItem. It returns
 * false when no delegate is reachable. When nothing is stored, a fallback item with the type's
 * empty template identity, default parameters and the index-0 default intensity stands in as the
 * base.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLSingleAccessoryItemEditSessionImpl extends APLMakeupItemEditSessionImpl
    implements APLItemsEditSessionInterface.APLSingleAccessoryItemEditSession {

    /**
     * Package-private; createWith is the path that also runs baseInitWith.
     */
    APLSingleAccessoryItemEditSessionImpl() {
        super();
    }

    public static APLSingleAccessoryItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLSingleAccessoryItemEditSessionImpl aplSingleAccessoryItemEditSessionImpl = new APLSingleAccessoryItemEditSessionImpl();
        aplSingleAccessoryItemEditSessionImpl.baseInitWith(itemType,
                APLMakeupItemEditSessionType.
                    APLMakeupItemEditSessionType_SingleAccessory);
        return aplSingleAccessoryItemEditSessionImpl;
    }

    /**
     * The cast assumes that the stored item for this type is a single-accessory item. The fallback
     * is built locally and is stored only if an edit is written.
     */
    private APLMakeupSingleAccessoryItem getMakeupItem() {
        APLMakeupSingleAccessoryItem makeupItem = null;
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if(dataOperation != null) {
            makeupItem = (APLMakeupSingleAccessoryItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        if(makeupItem == null) {
            // The same empty identity fills both identity arguments of the factory call.
            String itemTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.itemType());
            APLMakeupParamInfo param = APLMakeupParamInfo.createWithDefualtParam();
            makeupItem = APLMakeupParamFactory.sharedInstance().
                    createSingleAccessoryItem(itemType(), true, itemTemplateIdentity, param,
                        itemTemplateIdentity, getDefaultIntensity());
        }
        return makeupItem;
    }

    /**
     * Reset is offered only when the current item's parameter info reports itself valid.
     */
    public boolean canResetTemplate() {
        APLMakeupParamInfo paramInfo = getMakeupItem().getParamInfo();
        return paramInfo.isValidParam();
    }

    /**
     * Clearing swaps in the item's empty template identity rather than removing the item, so an
     * item stays stored for this type.
     */
    public boolean clearTemplate() {
        APLMakeupSingleAccessoryItem item = getMakeupItem();
        APLMakeupSingleAccessoryItem newItem =
                item.cloneWithTemplateIdentity(item.getEmptyTemplateIdentity());
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccessed = false;
        if(dataOperation != null) {
            bSuccessed = dataOperation.setMakeupItem(newItem, item.getItemType(), isDecideEqualItem());
        }
        return bSuccessed;
    }


    /**
     * Returns 0 whenever the current template is not a normal one, whatever intensity the item
     * holds.
     */
    public int getIntensity() {
        if(isNormalTemplate()) {
            return getMakeupItem().getIntensity();
        } else {
            return 0;
        }
    }

    public String getTemplateIdentity() {
        return getMakeupItem().getTemplateIdentity();
    }

    public boolean isNormalTemplate() {
        return getMakeupItem().isNormalTemplate();
    }


    /**
     * Replaces only the parameter info with defaults. The template identity and the intensity are
     * carried over by the clone.
     */
    public boolean resetTemplate() {
        APLMakeupSingleAccessoryItem item = getMakeupItem();
        APLMakeupParamInfo param = APLMakeupParamInfo.createWithDefualtParam();
        APLMakeupSingleAccessoryItem newItem = item.cloneWithParamInfo(param);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if(dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newItem, item.getItemType(),
                isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * No range check happens here; the value goes straight into the cloned item.
     */
    public boolean setIntensity(int intensity) {
        APLMakeupSingleAccessoryItem item = getMakeupItem();
        APLMakeupSingleAccessoryItem newItem = item.cloneWithIntensity(intensity);
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if(dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newItem, item.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * Only the identity changes. The parameter info and the intensity come from the current or
     * fallback item.
     */
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupSingleAccessoryItem item = getMakeupItem();
        APLMakeupSingleAccessoryItem newItem =
            item.cloneWithTemplateIdentity(templateIdentity);
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if(dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newItem, item.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }
}
