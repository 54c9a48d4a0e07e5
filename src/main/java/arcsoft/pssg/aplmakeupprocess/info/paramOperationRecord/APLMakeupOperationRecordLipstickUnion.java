/*
 * Records lipstick edits: the selected lip type, which starts as Stain, and an intensity that
 * stays null until setIntensity is called. The factory fixes both the item type and the record
 * type to LipstickUnion.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupOperationRecordLipstickUnion extends APLMakeupOperationRecord {
    private APLItemsEditSessionInterface.APLMakeupLipType m_selectMode;
    private Integer m_intensityNumber;

    private APLMakeupOperationRecordLipstickUnion() {
        m_selectMode =  APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeStain;
    }

    public static APLMakeupOperationRecordLipstickUnion createWith()
    {
        APLMakeupOperationRecordLipstickUnion r = new APLMakeupOperationRecordLipstickUnion();
        r.baseInitWith(APLMakeupItemType.APLMakeupItemType_LipstickUnion,
                APLMakeupOperationRecordType.APLMakeupOperationRecordType_LipstickUnion);
        return r;
    }

    public APLItemsEditSessionInterface.APLMakeupLipType getSelectedMode()
    {
        return m_selectMode;
    }
    public Integer getIntensityNumber()
    {
        return m_intensityNumber;
    }

    public void setSelectedMode( APLItemsEditSessionInterface.APLMakeupLipType mode)
    {
        m_selectMode = mode;
    }
    /**
     * Checks via DebugAssert that the value is at most 100; the int is boxed into the field, so
     * getIntensityNumber is non-null after the first call.
     */
    public void setIntensity(int intensity)
    {
        DebugAssert.debug_NSParameterAssert(intensity <= 100);
        m_intensityNumber = intensity;
    }
}
