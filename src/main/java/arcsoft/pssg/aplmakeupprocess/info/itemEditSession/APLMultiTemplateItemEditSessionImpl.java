/*
 * Edit session for a layered multi-template item, whose template info list holds one entry per
 * layer. Each editing method reads the current item through getMakeupItem: the stored item, or an
 * empty one built by the factory. It asks that item for an edited copy and hands the copy to the
 * delegate's setMakeupItem. The result is the delegate's answer, or false when no delegate is
 * reachable. The last entry in the list is treated as the current template. The adjust and reset
 * queries first check that the identity is present in the list, then consult the texture-stick
 * cache or the entry's parameter validity.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.APLTextureStickParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

public class APLMultiTemplateItemEditSessionImpl
        extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLMultiTemplateItemEditSession {

    /**
     * Private, so instances only come from createWith, which also runs baseInitWith with the
     * multi-template session type.
     */
    private APLMultiTemplateItemEditSessionImpl() {
    }

    /**
     * Returns false for the item type's empty template identity without touching the cache.
     * Otherwise it loads the texture-stick template data from the cache, builds a stick parameter
     * from its config, template image and mask image, and returns isCanAdjust. It also returns
     * false when nothing is loaded. templateIdentity must be non-null because equals is called on
     * it; the only caller checks this first.
     */
    private boolean canAdjustWithIdentity(String templateIdentity) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        String emptyIdentify = APLMakeupParamFactory.sharedInstance().
                getEmptyTemplateIdentityByItemType(makeupItem.getItemType());
        if(templateIdentity.equals(emptyIdentify)) {
            return false;
        }

        APLLRUCacheObject.APLLRUCacheItemTextureStick2Template templateData = APLProcessParamDataCache.
                sharedInstance().loadTextureStick2TemplateDataByTemplateIdentity(
                        templateIdentity, null);
        if(null != templateData) {
            APLTextureStickParameter stickParam = APLTextureStickParameter.createWith(templateData.configData(),
                    templateData.templateImageModel(),
                    templateData.maskImageModel());
            return stickParam.isCanAdjust();
        } else {
            return false;
        }
    }

    public static APLMultiTemplateItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLMultiTemplateItemEditSessionImpl aplMultiTemplateItemEditSessionImpl = new APLMultiTemplateItemEditSessionImpl();
        aplMultiTemplateItemEditSessionImpl.baseInitWith(
                itemType,
                APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_MultiTemplateIntensity);
        return aplMultiTemplateItemEditSessionImpl;
    }

    /**
     * The cast assumes that whatever the delegate stores for this type is a multi-template item.
     * Without a delegate or a stored item, it builds a new item with an empty template list, so
     * callers use the result without null checks.
     */
    private APLMakeupMultiTemplateItem getMakeupItem() {
        APLMakeupMultiTemplateItem makeupItem = null;
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if(dataOperation != null) {
            makeupItem = (APLMakeupMultiTemplateItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        if(makeupItem == null) {
            // This fallback item is never stored here. It only serves as the base for an edited
            // copy that the delegate may then store.
            ArrayList<APLMakeupTemplateInfo> itemData = new ArrayList<APLMakeupTemplateInfo>();
            makeupItem = APLMakeupParamFactory.sharedInstance().createMultiTemplateItem(itemType(), true, itemData);
        }
        return makeupItem;
    }

    public boolean canAdjustTemplate() {
        String templateIdentity = getCurTemplateIdentity();
        return canAdjustTemplateWithTemplateIdentity(templateIdentity);
    }

    /**
     * Checks run in order: missing item or list, null identity, then a linear search. For example,
     * with list [A, B] and identity C, it returns false without any cache lookup.
     */
    public boolean canAdjustTemplateWithTemplateIdentity(String templateIdentity) {
        APLMakeupMultiTemplateItem makeupItem = getMakeupItem();
        if(makeupItem == null || makeupItem.getMakeupTemplateInfo() == null) {
            return false;
        }
        if(templateIdentity == null) {
            return false;
        }

        boolean bFound = false;
        for(int i = 0; i < makeupItem.getMakeupTemplateInfo().size(); i++) {
            if(templateIdentity.equals(makeupItem.getMakeupTemplateInfo().get(i).getTemplateIdentity())) {
                bFound = true;
                break;
            }
        }
        if(!bFound) {
            return false;
        }
        return canAdjustWithIdentity(templateIdentity);
    }

    public boolean canResetAutoTemplateResult() {
        String templateIdentity = getCurTemplateIdentity();
        return canResetAutoTemplateResultWithTemplateIdentity(templateIdentity);
    }

    /**
     * Finds the first entry matching the identity and reports that entry's isValidParam. It
     * returns false for a missing or empty list and when no entry matches.
     */
    public boolean canResetAutoTemplateResultWithTemplateIdentity(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> paramList = getMakeupItem().getMakeupTemplateInfo();
        if (paramList == null || paramList.size() <= 0) {
            return false;
        }

        int index = -1;
        for (int i = 0; i < paramList.size(); ++i) {
            APLMakeupTemplateInfo info = paramList.get(i);
            if(APLMakeupTemplateInfo.whetherSameObject(info.getTemplateIdentity(), templateIdentity)) {
                index = i;
                break;
            }
        }
        if(index >= 0) {
            return paramList.get(index).isValidParam();
        }
        return false;
    }

    /**
     * The item produces the cleared copy. This session only writes it back through the delegate.
     */
    public boolean clearCurTemplateIdentity() {
        APLMakeupMultiTemplateItem multiTemplateItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newItem = multiTemplateItem.clearCurTemplateIdentity();
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if(dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newItem,
                multiTemplateItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * Passes through the delegate's rectangles, and returns null rather than an empty list when no
     * delegate is reachable.
     */
    public ArrayList<RectF> getAllTemplateIdentityRects() {
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if(dataOperation != null) {
            return dataOperation.getStickTemplateIdentityRects();
        } else {
            return null;
        }
    }

    /**
     * The last entry is the current one. For the list [A, B, C] it returns C. It returns null for
     * an empty or missing list.
     */
    public String getCurTemplateIdentity() {
        ArrayList<APLMakeupTemplateInfo> paramList = getMakeupItem().getMakeupTemplateInfo();
        if (paramList == null || paramList.size() <= 0) {
            return null;
        }

        return paramList.get(paramList.size() - 1).getTemplateIdentity();
    }

    /**
     * Skips null identities, so the result can be shorter than getTemplateLayerCount. For [A,
     * null, B] this returns [A, B] while the count is 3.
     */
    public ArrayList<String> getTemplateIdentitys() {
        ArrayList<String> productIds = new ArrayList<String>();
        ArrayList<APLMakeupTemplateInfo> paramList = getMakeupItem().getMakeupTemplateInfo();

        if(paramList != null) {
            for (int i = 0; i < paramList.size(); ++i) {
                APLMakeupTemplateInfo info = paramList.get(i);
                String productId = info.getTemplateIdentity();
                if (productId != null) {
                    productIds.add(productId);
                }
            }
        }

        return productIds;
    }

    public int getTemplateLayerCount() {
        ArrayList<APLMakeupTemplateInfo> paramList = getMakeupItem().getMakeupTemplateInfo();

        if(paramList != null) {
            return paramList.size();
        } else {
            return 0;
        }
    }

    public boolean insertTemplateIdentity(String identity) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.insertTemplateIdentity(identity);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * Unlike insertTemplateIdentity, the caller chooses the layer position. The item's own insert
     * decides how the index is handled.
     */
    public boolean insertTemplateIdentityWithLayerIndex(String identity, int layerIndex) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.insertTemplateIdentity(identity, layerIndex);
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * The layers are reordered by the item's copy, and this session stores the result.
     */
    public boolean moveTemplateLayer(int from, int to) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.moveTemplateLayer(from, to);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    public boolean removeTemplateLayer(String identity) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.removeTemplateLayer(identity);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    public boolean removeTemplateLayerOfLayerIndex(int layerIndex) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.removeTemplateLayerOfLayerIndex(layerIndex);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * Targets the current (last) template. The result depends on
     * canResetAutoTemplateResultWithTemplateIdentity for that identity.
     */
    public boolean resetAutoTemplateResult() {
        return resetAutoTemplateResultWithTemplateIdentity(getCurTemplateIdentity());
    }

    /**
     * Builds default template info from the TextureStick type whatever this session's item type
     * is, retargets it to templateIdentity, and asks the item for a copy with that info for the
     * identity. It writes only when a reset is allowed, the copy is non-null and a delegate is
     * reachable.
     */
    public boolean resetAutoTemplateResultWithTemplateIdentity(String templateIdentity)  {
        boolean bSuccess = false;
        boolean bEnable = canResetAutoTemplateResultWithTemplateIdentity(templateIdentity);
        if(bEnable) {
            APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();
            APLMakeupTemplateInfo defaultInfo = factory.createDefualtMakeupTemplateInfo(APLMakeupItemType.APLMakeupItemType_TextureStick);
            defaultInfo = defaultInfo.cloneWithTemplateIdentity(templateIdentity);
            APLMakeupMultiTemplateItem defaultItem = getMakeupItem().cloneTemplateWithInfo(defaultInfo, templateIdentity);
            if(defaultItem != null) {
                APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
                if(dataOperation != null) {
                    bSuccess = dataOperation.setMakeupItem(defaultItem, getItemType(),
                        isDecideEqualItem());
                }
            }
        }
        return bSuccess;
    }

    /**
     * The item computes which entry becomes current, and the resulting copy is written back like
     * every other edit.
     */
    public boolean setCurTemplateIdentity(String templateIdentity) {
        APLMakeupMultiTemplateItem multiTemplateItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newItem = multiTemplateItem.setCurTemplateIdentity(templateIdentity);
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if(dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newItem,
                multiTemplateItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * Replacing a layer is a removal at layerIndex followed by an insertion at the same index,
     * done as one write. The intermediate item without the layer is never stored.
     */
    public boolean setTemplateIdentity(String identity, int layerIndex) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.removeTemplateLayerOfLayerIndex(layerIndex).
                insertTemplateIdentity(identity, layerIndex);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * The item's copy decides how the layer at layerIndex is brought to the top. The session only
     * persists it.
     */
    public boolean updateTopTemplateIdentityOfLayerIndex(int layerIndex) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.updateTopTemplateLayerOfLayerIndex(layerIndex);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }

    /**
     * Same as the index form, but the layer is picked by template identity.
     */
    public boolean updateTopTemplateLayer(String identity) {
        APLMakeupMultiTemplateItem makeupItem = this.getMakeupItem();
        APLMakeupMultiTemplateItem newPart = makeupItem.updateTopTemplateLayer(identity);

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        boolean bSuccess = false;
        if (dataOperation != null) {
            bSuccess = dataOperation.setMakeupItem(newPart, makeupItem.getItemType(), isDecideEqualItem());
        }
        return bSuccess;
    }
}
