/*
 * Serves as an edit session for a two-template multi-color item without editing any item itself.
 * The operation record for this session's item type says whether the upper or lower template is
 * selected, and most calls turn that into the EyeshadowUpper or EyeshadowLower type. For that
 * type, APLMakeupParamFactory builds a new inner session on the same data operation. The call is
 * then forwarded to that session as an APLTemplateMultiColorItemEditSessionImpl. The only state
 * read here is the record's selection flag. Without a data operation or record, calls return fixed
 * fallbacks.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLOpeRecordTwiceTemplateMultiColor;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

/**
 * Delegates to the upper or lower eyeshadow edit session, depending on the selected template.
 */
public class APLTwiceTemplateMultiColorEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLTwiceTemplateMultiColorEditSession
{
    private APLTwiceTemplateMultiColorEditSessionImpl() {}
    /**
     * The constructor is private, so instances come from here, where baseInitWith tags them with
     * the multi-color session kind.
     */
    static public APLTwiceTemplateMultiColorEditSessionImpl createWith(APLMakeupItemType type) {
        APLTwiceTemplateMultiColorEditSessionImpl result = new APLTwiceTemplateMultiColorEditSessionImpl();
        result.baseInitWith(type, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceTemplateMultiColor);
        return result;
    }
    
    /**
     * Builds a new inner session on every call, sharing this session's data operation. Any type
     * other than the two eyeshadow types, including Unknown, gives null, and so does a missing
     * data operation.
     */
    private APLMakeupItemEditSession createEditSessionImplBy(APLMakeupItemType innerItemType)
    {
        APLMakeupItemEditSessionDataOperation dataOpe = dataOperation();
        if(dataOpe != null) {
            APLMakeupItemType type = innerItemType;
            switch(type) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                {
                    return APLMakeupParamFactory.createMakeupEditSessionBy(type, dataOpe);
                }
                default:
                break;
            }
        }
        return null;
    }
    
    /**
     * Maps the record's selection to an eyeshadow item type. With no record the result is Unknown,
     * which the methods that follow the selection turn into their fallback values.
     */
    private APLMakeupItemType getCurrentMakeupItemType() {
        APLMakeupItemType result = APLMakeupItemType.APLMakeupItemType_Unknown;
        APLOpeRecordTwiceTemplateMultiColor opeRecord = getOperationRecord();
        if(opeRecord != null) {
            result = opeRecord.isSelUpperTemplate() ? APLMakeupItemType.APLMakeupItemType_EyeshadowUpper : APLMakeupItemType.APLMakeupItemType_EyeshadowLower;
        }
        return result;
    }
    
    /**
     * The record is looked up by this session's own item type, not by the eyeshadow side type. The
     * cast assumes that record is a multi-color twice-template record.
     */
    private APLOpeRecordTwiceTemplateMultiColor getOperationRecord() {
        APLOpeRecordTwiceTemplateMultiColor result = null;
        APLMakeupItemEditSessionDataOperation dataOpe = dataOperation();
        if(dataOpe != null) {
            APLMakeupItemType type = this.itemType();
            result = (APLOpeRecordTwiceTemplateMultiColor)dataOpe.getMakeupOperationRecordSet().getOperationRecordByItemType(type);
        }
        return result;
    }
    
    @Override
    public boolean clearColor() {
        // Some methods, like this one, check the current type before building the inner session.
        // Others build first and then switch on the inner session's own item type. Both reject
        // anything but the two eyeshadow types.
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    // The cast relies on the factory returning an
                    // APLTemplateMultiColorItemEditSessionImpl for both eyeshadow types.
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).clearColor();
                }
            }
            break;
            default:
                break;
        }
        
        return false;
    }

    @Override
    public boolean clearTemplate() {
        APLMakeupItemType makeupItemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(makeupItemType);
        if(editSession != null) {
            // Switches on the type the inner session reports rather than on the type that was
            // requested.
            APLMakeupItemType type = editSession.getItemType();
            switch (type) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).clearTemplate();
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> getColorParamItems() {
        // Returns the selected side's color layers from the inner session, or null when there is
        // no record or data operation.
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getColorParamItems();
                }
            }
            break;
            default:
                break;
        }
        return null;
    }

    @Override
    public int getColorValue() {
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getColorValue();
                }
            }
            break;
            default:
                break;
        }
        // The color fallback is the clear color, whereas the other getters here fall back to 0, null or
        // false.
        return APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor;
    }

    @Override
    public int getCurColorLayerIndex() {
        // Layer index of the selected side; 0 when nothing can be forwarded.
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getCurColorLayerIndex();
                }
            }
            break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public String getExtraTag() {
        // The extra tag always comes from the upper eyeshadow session, whatever side is selected.
        // This session's own tag is returned only when no inner session is built.
        APLMakeupItemType type = APLMakeupItemType.APLMakeupItemType_EyeshadowUpper;
        APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
        if(editSession != null) {
            APLMakeupItemType sessionItemType = editSession.getItemType();
            switch(sessionItemType) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getExtraTag();
                default:
                    break;
            }
        }
        return super.getExtraTag();
    }

    @Override
    public int getIntensity() {
        APLMakeupItemType type = getCurrentMakeupItemType();
        // Falls back to 0 when there is no record, no data operation or no inner session.
        APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
        if(editSession != null) {
            APLMakeupItemType sessionItemType = editSession.getItemType();
            switch(sessionItemType) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getIntensity();
                default:
                    break;
            }
        }
        return 0;
    }

    @Override
    public String getTemplateIdentity() {
        // Returns null, not an empty identity, when nothing can be forwarded.
        APLMakeupItemType type = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
        if(editSession != null) {
            APLMakeupItemType sessionItemType = editSession.getItemType();
            switch(sessionItemType) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getTemplateIdentity();
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).isNormalColor();
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupItemType type = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
        if(editSession != null) {
            APLMakeupItemType sessionItemType = editSession.getItemType();
            switch(sessionItemType) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).isNormalTemplate();
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean isSelectUpperTemplate() {
        // Defaults to upper when there is no record. In that case getCurrentMakeupItemType still
        // gives Unknown, so the forwarding methods return their fallbacks instead of acting on the
        // upper side.
        APLOpeRecordTwiceTemplateMultiColor opeRecord = getOperationRecord();
        if(opeRecord != null) {
            return opeRecord.isSelUpperTemplate();
        }
        return true;
    }

    @Override
    public void selectUpperTemplate(boolean selectUpper) {
        // The flag lives only in the record; without a record the selection cannot be changed.
        APLOpeRecordTwiceTemplateMultiColor opeRecord = getOperationRecord();
        if(opeRecord != null) {
            opeRecord.selectUpperTemplate(selectUpper);
        }
    }

    @Override
    public boolean setColorValue(int value) {
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).setColorValue(value);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setCurColorLayerIndex(int index) {
        // The index goes to a newly built inner session that this session keeps no reference to.
        // Whatever that session does with it is the only effect of the call.
        APLMakeupItemType type = getCurrentMakeupItemType();
        switch (type) {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            {
                APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
                if(editSession != null) {
                    ((APLTemplateMultiColorItemEditSessionImpl)editSession).setCurColorLayerIndex(index);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupItemType type = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
        if(editSession != null) {
            APLMakeupItemType sessionItemType = editSession.getItemType();
            switch(sessionItemType) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                    return ((APLTemplateMultiColorItemEditSessionImpl)editSession).setIntensity(intensity);
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean setTemplateIdentity(String identity, int[] rangeArray, int maxValue) {
        // Reads this session's own extra tag through super, bypassing the override above that
        // would ask the upper session instead.
        String oldExtTag = super.getExtraTag();
        APLMakeupItemType type = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(type);
        if(editSession != null) {
            APLMakeupItemType sessionItemType = editSession.getItemType();
            switch(sessionItemType) {
                case APLMakeupItemType_EyeshadowUpper:
                case APLMakeupItemType_EyeshadowLower:
                {
                    APLTemplateMultiColorItemEditSessionImpl editSssionB = ((APLTemplateMultiColorItemEditSessionImpl)editSession);
                    // The tag is copied into the inner session before the identity is set, so its
                    // setTemplateIdentity runs with this session's tag. A null tag leaves the
                    // inner session's tag as it is.
                    if(oldExtTag != null) {
                        editSssionB.setExtraTag(oldExtTag);
                    }
                    // rangeArray and maxValue are passed through unchanged and are not checked
                    // here.
                    return editSssionB.setTemplateIdentity(identity, rangeArray, maxValue);
                }
                default:
                    break;
            }
        }
        // Returned when there is no record or data operation, or when no inner session is built.
        return false;
    }
}
