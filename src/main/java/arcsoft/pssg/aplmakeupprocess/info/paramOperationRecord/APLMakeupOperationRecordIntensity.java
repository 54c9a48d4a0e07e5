/*
 * Records a single intensity value for a makeup item, tagged with the Intensity record type.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupOperationRecordIntensity extends APLMakeupOperationRecord {
    /**
     * Stays null until setIntensity is first called, which tells an unset record apart from an
     * intensity of 0.
     */
    private Integer m_intensityNumber;
    private APLMakeupOperationRecordIntensity() {
        m_intensityNumber = null;
    }

    public static APLMakeupOperationRecordIntensity createWith(APLMakeupItemType makeupItemType) {
        APLMakeupOperationRecordIntensity r = new APLMakeupOperationRecordIntensity();
        r.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Intensity);
        return r;
    }

    public Integer getIntensityNumber()
    {
        return m_intensityNumber;
    }

    /**
     * Checks via DebugAssert that the value is at most 100, then stores it as given.
     */
    public void setIntensity(int intensity)
    {
        DebugAssert.debug_NSParameterAssert(intensity <= 100);
        m_intensityNumber = intensity;
    }
}
