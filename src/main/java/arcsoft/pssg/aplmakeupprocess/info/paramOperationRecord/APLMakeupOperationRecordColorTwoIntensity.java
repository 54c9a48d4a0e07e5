/*
 * Records the color parameters for an item that carries two intensities, reading the color, normal
 * intensity and thick intensity from one stored color parameter item. Unlike the other factories,
 * createWith takes the record type from the caller. This lets the same class serve both the
 * TemplateColorTwoIntensity and the ColorTwoIntensity kinds.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;

public class APLMakeupOperationRecordColorTwoIntensity extends APLMakeupOperationRecord {
    private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;

    private APLMakeupOperationRecordColorTwoIntensity() {}

    public static APLMakeupOperationRecordColorTwoIntensity createWith(APLMakeupItemType makeupItemType, APLMakeupOperationRecordType recordType)
    {
        APLMakeupOperationRecordColorTwoIntensity r = new APLMakeupOperationRecordColorTwoIntensity();
        r.baseInitWith(makeupItemType, recordType);
        return r;
    }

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
     * Like the other getters, yields 0 until a color parameter item is stored, so 0 cannot be told
     * apart from an unset value.
     */
    public int getThickIntensity()
    {
        if (m_colorParamItem == null)
            return 0;
        return m_colorParamItem.getThickIntensity();
    }

    /**
     * Null is ignored, keeping any earlier item in place.
     */
    public void setColorParamItem(APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        if (colorParamItem == null){
            return;
        }
        m_colorParamItem = colorParamItem;
    }

    public APLMakeupColorParamTwoIntensityItemImpl getColorParamItem() {
        return m_colorParamItem;
    }
}
