/*
 * Stores one lip-makeup operation as two color parameter slots and two template identities, one
 * for the upper lip and one for the lower. A single selection flag, set to true by createWith,
 * decides which slot the no-argument getters and setColorParamItem use. Callers must call
 * selectUpperTemplate before they read or write the current color. The template methods and
 * getColorParamItem(boolean) take the side as an argument instead.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;

public class APLMakeupOperationRecordTwiceTemplateColor extends APLMakeupOperationRecord {
    private APLMakeupColorParamItemImpl m_colorParamItem = null;//上嘴唇
    private APLMakeupColorParamItemImpl m_lowerColorParamItem = null;//下嘴唇
    /**
     * True selects the upper slot and false the lower. getColorValue, getIntensity,
     * setColorParamItem and getColorParamItem() read it.
     */
    private boolean m_upperFlag = true;
    private String m_upperTemplateIdentity = null;
    private String m_lowerTemplateIdentity = null;

    private APLMakeupOperationRecordTwiceTemplateColor(){}

    public static APLMakeupOperationRecordTwiceTemplateColor createWith(APLMakeupItemType makeupItemType) {
        APLMakeupOperationRecordTwiceTemplateColor record = new APLMakeupOperationRecordTwiceTemplateColor();
        record.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TwiceTemplateColor);
        record.m_upperFlag = true;
        return record;
    }

    /**
     * Only the named side's template identity is cleared; the other identity and both color slots
     * stay as they are.
     */
    public void clearTemplateByUpperFlag(boolean upperFlag) {
        if (upperFlag) {
            this.m_upperTemplateIdentity = null;
        } else {
            this.m_lowerTemplateIdentity = null;
        }
    }

    public APLMakeupColorParamItemImpl getColorParamItem(boolean upperFlag) {
        if (upperFlag) {
            return this.m_colorParamItem;
        } else {
            return this.m_lowerColorParamItem;
        }
    }

    /**
     * Reads whichever slot the flag selects. That slot stays null until setColorParamItem has run
     * while the flag pointed to it, so it must be filled before this is called.
     */
    public int getColorValue() {
        return this.m_upperFlag ? this.m_colorParamItem.getColorValue() : this.m_lowerColorParamItem.getColorValue();
    }

    public int getIntensity() {
        return this.m_upperFlag ? this.m_colorParamItem.getIntensity() : this.m_lowerColorParamItem.getIntensity();
    }

    public APLMakeupColorParamItemImpl getLowColorParamItem() {
        return this.m_lowerColorParamItem;
    }

    public boolean isSelectUpperTemplate() {
        return this.m_upperFlag;
    }

    public void selectUpperTemplate(boolean upperFlag) {
        this.m_upperFlag = upperFlag;
    }

    /**
     * A null item is ignored, so this cannot empty a slot. For example, with the flag false a call
     * replaces only the lower-lip item and leaves the upper one unchanged.
     */
    public void setColorParamItem(APLMakeupColorParamItemImpl colorParamItem) {
        if (colorParamItem == null) {
            return;
        }
        if (this.m_upperFlag) {
            this.m_colorParamItem = colorParamItem;
        } else {
            this.m_lowerColorParamItem = colorParamItem;
        }
    }

    /**
     * Writes the side named by the argument, whatever the current selection flag is.
     */
    public void setTemplateIdentity(String identity, boolean upperFlag) {
        if (upperFlag) {
            this.m_upperTemplateIdentity = identity;
        } else {
            this.m_lowerTemplateIdentity = identity;
        }
    }

    public APLMakeupColorParamItemImpl getColorParamItem() {
        return this.getColorParamItem(this.m_upperFlag);
    }
}
