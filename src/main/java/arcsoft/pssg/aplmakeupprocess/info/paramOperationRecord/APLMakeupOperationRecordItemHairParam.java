/*
 * Holds the edited parameters for one hair choice: its hair type, the template identity it belongs
 * to, a hair color parameter item and wig control points info. Instances come only from
 * createWith, which sets the type and identity. The color item and control points start null and
 * are filled in by their setters.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;

public class APLMakeupOperationRecordItemHairParam {

    private APLItemsEditSessionInterface.APLMakeupHairType m_hairType;
    private String m_templateIdentity;
    private APLMakeupColorParamHairItemImpl m_colorParamItem;
    private APLWigControlPointsInfo m_wigControlPointsInfo;

    private APLMakeupOperationRecordItemHairParam() {}

    public static APLMakeupOperationRecordItemHairParam createWith(APLItemsEditSessionInterface.APLMakeupHairType hairType, String templateIdentity)
    {
        APLMakeupOperationRecordItemHairParam r = new APLMakeupOperationRecordItemHairParam();
        r.m_hairType = hairType;
        r.m_templateIdentity = templateIdentity;

        return r;
    }

    public APLMakeupColorParamHairItemImpl colorParamItem() {
        return m_colorParamItem;
    }

    /**
     * Checks via DebugAssert that the item is not null; the parameter shares the field's name, so
     * the this. prefix is what makes the assignment reach the field.
     */
    public void setColorParamItem(APLMakeupColorParamHairItemImpl m_colorParamItem) {
        DebugAssert.debug_NSParameterAssert(null != m_colorParamItem);
        this.m_colorParamItem = m_colorParamItem;
    }

    /**
     * Has no null check, unlike setColorParamItem, so passing null clears the stored control
     * points.
     */
    public void setWigControlPointsInfo(APLWigControlPointsInfo wigControlPointsInfo)
    {
        m_wigControlPointsInfo = wigControlPointsInfo;
    }
    public APLWigControlPointsInfo wigControlPointsInfo()
    {
        return m_wigControlPointsInfo;
    }
}
