/*
 * Records the color parameters chosen for a template-color makeup item by wrapping one color
 * parameter item and reading its color and intensity through it.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;

public class APLMakeupOperationRecordColor extends APLMakeupOperationRecord {
    private APLMakeupColorParamItemImpl m_colorParamItem;

    private APLMakeupOperationRecordColor() {}

    public static APLMakeupOperationRecordColor createWith(APLMakeupItemType makeupItemType)
    {
        APLMakeupOperationRecordColor r = new APLMakeupOperationRecordColor();
        r.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Color);
        return r;
    }

    /**
     * Returns 0 while no color parameter item has been stored, so 0 also stands for not set;
     * getIntensity follows the same rule.
     */
    public int getColorValue()
    {
        if (m_colorParamItem == null)
            return 0;
        return m_colorParamItem.getColorValue();
    }

    public int getIntensity()
    {
        if (m_colorParamItem == null)
            return 0;
        return m_colorParamItem.getIntensity();
    }

    /**
     * A null argument is ignored, so once an item is stored it can be replaced but never cleared
     * back to null.
     */
    public void setColorParamItem(APLMakeupColorParamItemImpl colorParamItem) {
        if (colorParamItem == null){
            return;
        }
        m_colorParamItem = colorParamItem;
    }

    public APLMakeupColorParamItemImpl getColorParamItem() {
        return m_colorParamItem;
    }
}
