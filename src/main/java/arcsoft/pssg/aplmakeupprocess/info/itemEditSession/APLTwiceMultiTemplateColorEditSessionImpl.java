/*
 * Edits one makeup item that holds two template contexts, a first (light) one and a second one,
 * each split by contour area type, with a template identity, a tag and color parameters per slot.
 * Each getter and setter looks up the current item through the data operation, and the operation
 * record tells it which context and which area type are selected. Together those two values pick
 * the slot to read or write. Setters build a new item with the clone or create methods and store
 * it through setMakeupItem. When that store succeeds, most of them also record the new color
 * parameters in the operation record under the slot's template identity. Call
 * selectCurOperateContext and setCurOperateAreaType before color or template edits, because each
 * edit reads both values when it starts.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLOpeRecordTwiceMultiTemplateColor;

import java.util.HashMap;

public class APLTwiceMultiTemplateColorEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLContourTemplateColorEditSession {
    /**
     * Private so that instances come only from createWith, which always runs baseInitWith.
     */
    private APLTwiceMultiTemplateColorEditSessionImpl() {
        super();
    }

    public static APLTwiceMultiTemplateColorEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTwiceMultiTemplateColorEditSessionImpl editSession = new APLTwiceMultiTemplateColorEditSessionImpl();
        // Marks the session as the twice-multi-template-color kind, next to the item type it
        // edits.
        editSession.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor);
        return editSession;
    }

    /**
     * Chooses the config default by item type and context. Eyecolor concealer uses its light or
     * shadow template type. Bronzer uses one type whatever the context. Every other item type uses
     * contour light or contour shadow.
     */
    private int getDefaultColor() {
        int color = 0;
        if (m_itemType == APLMakeupItemType.APLMakeupItemType_EyecolorConcealer) {
            if (isSelectLightTemplate()) {
                color = APLMakeupConfig.sharedInstance().templateColorConfig.getDefaultTemplateColor(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerLight);
            } else {
                color = APLMakeupConfig.sharedInstance().templateColorConfig.getDefaultTemplateColor(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow);
            }
        } else {
            if (APLMakeupItemType.APLMakeupItemType_Bronzer == m_itemType) {
                color = APLMakeupConfig.sharedInstance().templateColorConfig.getDefaultTemplateColor(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Bronzer);
            } else {
                if (isSelectLightTemplate()) {
                    color = APLMakeupConfig.sharedInstance().templateColorConfig.getDefaultTemplateColor(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight);
                } else {
                    color = APLMakeupConfig.sharedInstance().templateColorConfig.getDefaultTemplateColor(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow);
                }
            }
        }
        // A non-positive config value falls back to 16777216, the same value getColorValue returns
        // when no color is set.
        if (color <= 0) {
            color = 16777216;
        }
        return color;
    }

    /**
     * Returns null when there is no data operation. If the stored item is of another class, the
     * cast throws ClassCastException.
     */
    private APLTwiceMultiTemplateColorImpl getMakeupItem() {
        APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
        if (sessionDataOperation != null) {
            return (APLTwiceMultiTemplateColorImpl) sessionDataOperation.getMakeupItemByItemType(itemType());
        } else {
            return null;
        }
    }

    /**
     * Returns null when there is no data operation. The record set returned by
     * getMakeupOperationRecordSet is used without a null check.
     */
    private APLOpeRecordTwiceMultiTemplateColor getOperationRecord() {
        APLOpeRecordTwiceMultiTemplateColor operationRecord = null;
        APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
        if (sessionDataOperation != null) {
            operationRecord = (APLOpeRecordTwiceMultiTemplateColor) sessionDataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        return operationRecord;
    }

    @Override
    public boolean clearColor() {
        APLTwiceMultiTemplateColorImpl sourceItem = getMakeupItem();
        boolean isLightTemplate = isSelectLightTemplate();
        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();
        APLTwiceMultiTemplateColorImpl operation = null;
        APLItemsEditSessionInterface.APLMakeupContourAreaType curOpeAreaType = getCurOperateAreaType();
        if (sourceItem != null && sourceItem.isNormalTemplate(isLightTemplate, curOpeAreaType)) {
            APLMakeupColorParamItemImpl rawColorParam = sourceItem.colorParamItem(isLightTemplate, curOpeAreaType);
            APLMakeupColorParamItemImpl curColorParam = null;
            // A slot with a template but no color parameters gets a new, freshly cleared parameter
            // object, so the cloned item always has color parameters in that slot.
            if (rawColorParam != null) {
                curColorParam = rawColorParam.cloneWithClearColor();
            } else {
                curColorParam = new APLMakeupColorParamItemImpl();
                curColorParam.initWithClearColor();
            }
            operation = sourceItem.cloneWithNewTemplateColor(isLightTemplate, curOpeAreaType, sourceItem.templateIdentity(isLightTemplate, curOpeAreaType), getTagBy(isLightTemplate), curColorParam);
        }
        boolean ret = false;
        if (operation != null) {
            APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
            if (sessionDataOperation != null) {
                ret = sessionDataOperation.setMakeupItem(operation, itemType(), isDecideEqualItem());
                // The record is updated only after the store succeeds, so it never holds a color
                // that the stored item lacks.
                if (ret) {
                    if (operationRecord != null) {
                        String templateIdentity = operation.templateIdentity(isLightTemplate, curOpeAreaType);
                        operationRecord.setCurColorParamItem(operation.colorParamItem(isLightTemplate, curOpeAreaType), templateIdentity);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public boolean clearCurContextAllTemplate() {
        APLTwiceMultiTemplateColorImpl sourceItem = getMakeupItem();
        if (sourceItem == null) {
            return false;
        }
        boolean isSelectLightTemplate = isSelectLightTemplate();
        APLTwiceMultiTemplateColorImpl targetItem = null;
        // If the selected area has no normal template, nothing is stored and the method returns
        // false, even when other areas of the context hold templates.
        if (sourceItem.isNormalTemplate(isSelectLightTemplate, getCurOperateAreaType())) {
            targetItem = sourceItem.cloneWithClearTemplate(isSelectLightTemplate);
        }

        boolean ret = false;
        if (targetItem != null) {
            APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
            if (sessionDataOperation != null) {
                ret = sessionDataOperation.setMakeupItem(targetItem, itemType(), isDecideEqualItem());
            }
        }
        return ret;
    }

    @Override
    public boolean clearTemplate() {
        APLTwiceMultiTemplateColorImpl sourceItem = getMakeupItem();
        if (sourceItem == null) {
            return false;
        }
        APLItemsEditSessionInterface.APLMakeupContourAreaType curOpeAreaType = getCurOperateAreaType();

        boolean isLightSel = isSelectLightTemplate();
        APLTwiceMultiTemplateColorImpl targetItem = null;
        if (sourceItem.isNormalTemplate(isLightSel, curOpeAreaType)) {
            targetItem = sourceItem.cloneWithNewTemplateColor(isLightSel, curOpeAreaType, null, null, sourceItem.colorParamItem(isLightSel, curOpeAreaType));
        }

        boolean ret = false;
        if (targetItem != null) {
            APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
            if (sessionDataOperation != null) {
                ret = sessionDataOperation.setMakeupItem(targetItem, itemType(), isDecideEqualItem());
            }
        }
        return ret;
    }

    @Override
    public int getColorValue() {
        APLTwiceMultiTemplateColorImpl makeupItem = getMakeupItem();
        boolean isSelectedLightTemplate = isSelectLightTemplate();
        APLItemsEditSessionInterface.APLMakeupContourAreaType curOperateAreaType = getCurOperateAreaType();
        if (makeupItem != null && makeupItem.isNormalTemplate(isSelectedLightTemplate, curOperateAreaType)) {
            APLMakeupColorParamItemImpl colParamItem = makeupItem.colorParamItem(isSelectedLightTemplate, curOperateAreaType);
            if (colParamItem != null) {
                return colParamItem.getColorValue();
            }
        }
        return 16777216;
    }

    @Override
    public APLItemsEditSessionInterface.APLMakeupContourAreaType getCurOperateAreaType() {
        APLItemsEditSessionInterface.APLMakeupContourAreaType retType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Unknown;
        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();
        if (operationRecord != null) {
            retType = operationRecord.curOpeAreaType();
        }
        return retType;
    }

    @Override
    public int getIntensity() {
        APLTwiceMultiTemplateColorImpl makeupItem = getMakeupItem();
        int retVal = 0;
        if (makeupItem != null) {
            APLMakeupColorParamItemImpl colorParamItem = makeupItem.colorParamItem(isSelectLightTemplate(), getCurOperateAreaType());
            if (colorParamItem != null) {
                retVal = colorParamItem.getIntensity();
            }
        }
        return retVal;
    }

    @Override
    public String getTemplateIdentity() {
        APLTwiceMultiTemplateColorImpl makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.templateIdentity(isSelectLightTemplate(), getCurOperateAreaType());
        } else {
            return null;
        }
    }

    @Override
    public boolean isNormalColor() {
        APLTwiceMultiTemplateColorImpl makeupItem = getMakeupItem();
        return (makeupItem == null ? false : makeupItem.isNormalColor(isSelectLightTemplate(), getCurOperateAreaType()));
    }

    @Override
    public boolean isNormalTemplate() {
        APLTwiceMultiTemplateColorImpl makeupItem = getMakeupItem();
        return (makeupItem == null ? false : makeupItem.isNormalTemplate(isSelectLightTemplate(), getCurOperateAreaType()));
    }

    @Override
    public boolean isSelectLightTemplate() {
        boolean ret = true;
        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();
        if (operationRecord != null) {
            ret = operationRecord.isSelectFirst();
        }
        return ret;
    }

    @Override
    public void selectCurOperateContext(boolean isSelectLightContext) {
        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();
        if (operationRecord != null) {
            if (isSelectLightContext) {
                operationRecord.selectFirstAsOpeContext();
            } else {
                operationRecord.selectSecondAsOpeContext();
            }
        }
    }

    @Override
    public boolean setColorValue(int colorVal) {
        APLTwiceMultiTemplateColorImpl sourceItem = getMakeupItem();
        boolean isLightSel = isSelectLightTemplate();
        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();

        APLTwiceMultiTemplateColorImpl operation = null;
        APLItemsEditSessionInterface.APLMakeupContourAreaType curOpeAreaType = getCurOperateAreaType();
        if (sourceItem != null && sourceItem.isNormalTemplate(isLightSel, curOpeAreaType)) {
            APLMakeupColorParamItemImpl rawColorParam = sourceItem.colorParamItem(isLightSel, curOpeAreaType);
            APLMakeupColorParamItemImpl curColorParam = null;
            if (rawColorParam != null) {
                curColorParam = rawColorParam.cloneWithColorValue(colorVal);
            } else {
                curColorParam = new APLMakeupColorParamItemImpl();
                curColorParam.initWithColorValue(colorVal, getDefaultIntensity());
            }
            operation = sourceItem.cloneWithNewTemplateColor(isLightSel, curOpeAreaType, sourceItem.templateIdentity(isLightSel, curOpeAreaType), getTagBy(isLightSel), curColorParam);
        }
        boolean ret = false;
        if (operation != null) {
            APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
            if (sessionDataOperation != null) {
                ret = sessionDataOperation.setMakeupItem(operation, itemType(), isDecideEqualItem());
                if (ret) {
                    if (operationRecord != null) {
                        String templateIdentity = operation.templateIdentity(isLightSel, curOpeAreaType);
                        operationRecord.setCurColorParamItem(operation.colorParamItem(isLightSel, curOpeAreaType), templateIdentity);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A tag assigned to the session wins over the item's own tags. Otherwise it uses the item's
     * first or second tag for the chosen context. It returns null when neither exists.
     */
    private String getTagBy(boolean isFirstSel) {
        String tag = null;
        if (isTagAssigned()) {
            tag = getExtraTag();
        } else {
            APLTwiceMultiTemplateColorImpl makeupItem = getMakeupItem();
            if (makeupItem != null) {
                if (isFirstSel) {
                    tag = makeupItem.extraTag();
                } else {
                    tag = makeupItem.secondExtraTag();
                }
            }
        }

        return tag;
    }

    @Override
    public boolean setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType makeupContourAreaType) {
        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();
        if (operationRecord != null) {
            operationRecord.setCurOpeAreaType(makeupContourAreaType);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setIntensity(int intensity) {
        boolean isLightSel = isSelectLightTemplate();
        APLTwiceMultiTemplateColorImpl sourceItem = getMakeupItem();

        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();

        APLTwiceMultiTemplateColorImpl targetItem = null;
        APLItemsEditSessionInterface.APLMakeupContourAreaType curOpeAreaType = getCurOperateAreaType();
        if (sourceItem != null && sourceItem.isNormalColor(isLightSel, curOpeAreaType)) {
            APLMakeupColorParamItemImpl operation = sourceItem.colorParamItem(isLightSel, curOpeAreaType);
            // Copies the existing parameters with the new intensity. The color value and other
            // fields come from the source parameters.
            if (operation != null) {
                operation = operation.cloneWithIntensity(intensity);
            }

            if (operation != null) {
                targetItem = sourceItem.cloneWithNewTemplateColor(isLightSel, curOpeAreaType, sourceItem.templateIdentity(isLightSel, curOpeAreaType), getTagBy(isLightSel), operation);
            }
        }

        boolean ret = false;
        if (targetItem != null) {
            APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
            if (sessionDataOperation != null) {
                ret = sessionDataOperation.setMakeupItem(targetItem, itemType(), isDecideEqualItem());
                if (ret) {
                    if (operationRecord != null) {
                        String templateIdentity = targetItem.templateIdentity(isLightSel, curOpeAreaType);
                        operationRecord.setCurColorParamItem(targetItem.colorParamItem(isLightSel, curOpeAreaType), templateIdentity);
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public boolean setTemplateIdentity(String identity) {
        return this.setTemplateIdentity(identity, getDefaultColor());
    }

    @Override
    public boolean setTemplateIdentity(String identity, int color) {
        // An invalid identity is rejected before any item or record is read, and the method
        // returns false.
        if (APLTwiceMultiTemplateColorImpl.isInvalidTemplate(identity)) {
            return false;
        }

        boolean isLightSel = isSelectLightTemplate();
        APLTwiceMultiTemplateColorImpl sourceItem = getMakeupItem();

        APLOpeRecordTwiceMultiTemplateColor operationRecord = getOperationRecord();

        // get exist color param item for `identity`
        APLMakeupColorParamItemImpl colParamItem = null;
        APLItemsEditSessionInterface.APLMakeupContourAreaType curOpeAreaType = getCurOperateAreaType();
        // Color parameters are looked up in order. First come the selected slot's own parameters
        // when it holds a normal template, with intensity reset when isAlwaysUseDefautlIntensity
        // is true. Next come the parameters the record saved for this identity. Last, new
        // parameters are built from color. For example, if the slot holds template A with color X,
        // setTemplateIdentity(B, Y) gives B color X and Y is not used.
        if (sourceItem != null && sourceItem.isNormalTemplate(isLightSel, curOpeAreaType)) {
            colParamItem = sourceItem.colorParamItem(isLightSel, curOpeAreaType);
            if (colParamItem != null && isAlwaysUseDefautlIntensity()) {
                colParamItem = colParamItem.cloneWithIntensity(getDefaultIntensity());
            }
        } else {
            // Lets a template that was picked again get back the color last recorded for it
            // through setCurColorParamItem.
            if (operationRecord != null) {
                colParamItem = operationRecord.getColorParamItem(identity);
            } else {
                colParamItem = null;
            }
        }
        // reset color param item if not exist
        if (colParamItem == null) {
            colParamItem = new APLMakeupColorParamItemImpl();
            colParamItem.initWithColorValue(color, getDefaultIntensity());
        }

        APLTwiceMultiTemplateColorImpl targetItem = null;
        // An existing item is cloned with only the selected slot replaced. Without an item, a new
        // one is built that holds just this slot.
        if (sourceItem != null) {
            targetItem = sourceItem.cloneWithNewTemplateColor(isLightSel, curOpeAreaType, identity, getTagBy(isLightSel), colParamItem);
        } else {
            APLTemplateColorParamImpl tempParam = APLTemplateColorParamImpl.createWith(identity, colParamItem);
            // If createWith returns null, no item is built and the method returns false.
            if (tempParam != null) {
                HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> firstTemplate = null;
                HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> secondTemplate = null;
                // Only the selected context gets a map, keyed by the current area type. The other
                // context's map and tag stay null.
                if (isLightSel) {
                    firstTemplate = new HashMap<>();
                    firstTemplate.put(curOpeAreaType, tempParam);
                } else {
                    secondTemplate = new HashMap<>();
                    secondTemplate.put(curOpeAreaType, tempParam);
                }
                String firstTag = null;
                String secondTag = null;
                if (isLightSel) {
                    // The new item takes the session's extra tag for the selected context only.
                    firstTag = getExtraTag();
                } else {
                    secondTag = getExtraTag();
                }
                targetItem = APLTwiceMultiTemplateColorImpl.createWith(itemType(), true, firstTag, secondTag, firstTemplate, secondTemplate);
            }
        }

        boolean ret = false;
        if (targetItem != null) {
            APLMakeupItemEditSessionDataOperation sessionDataOperation = dataOperation();
            if (sessionDataOperation != null) {
                ret = sessionDataOperation.setMakeupItem(targetItem, itemType(), isDecideEqualItem());
                // Records colParamItem under the new identity, the same object the stored item
                // received, so a later lookup by this identity can restore it.
                if (ret && operationRecord != null) {
                    operationRecord.setCurColorParamItem(colParamItem, identity);
                }
            }
        }

        return ret;
    }

}
