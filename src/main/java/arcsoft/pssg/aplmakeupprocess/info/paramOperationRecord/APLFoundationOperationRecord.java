/*
 * Holds the foundation settings edited for one makeup item: a selected foundation type plus two
 * intensity values, each starting at a fixed default. The factory tags the record with the
 * Foundation record type. resetIntensity puts both intensities back to the 75 and 35 they start
 * with and leaves the selected type unchanged.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLFoundationOperationRecord extends APLMakeupOperationRecord {
    private APLItemsEditSessionInterface.APLFoundationType selectFoundationType = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
    /**
     * The default of 75 is written here and again in resetIntensity; both places must stay equal
     * or a reset would differ from a fresh record.
     */
    private Integer intensityNumber = 75;
    private  Integer modalIntensity  = 35;

    private APLFoundationOperationRecord(){

    }
    static public APLFoundationOperationRecord createWith(APLMakeupItemType makeupItemType) {
        APLFoundationOperationRecord r = new APLFoundationOperationRecord();
        r.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Foundation);
        return r;
    }

    /**
     * Takes a primitive int, so the stored Integer cannot become null through this setter; the
     * same holds for setIntensityNumber.
     */
    public void setModalIntensity(int vale)
    {
        modalIntensity = vale;
    }
    public void setIntensityNumber(int value)
    {
        intensityNumber = value;
    }
    public void setSelectFoundationType(APLItemsEditSessionInterface.APLFoundationType type)
    {
        selectFoundationType =type;
    }
    public Integer getIntensityNumber()
    {
        return intensityNumber;
    }
    public Integer getModalIntensity()
    {
        return modalIntensity;
    }

    public APLItemsEditSessionInterface.APLFoundationType getSelectFoundationType() {return selectFoundationType;}
    public  void resetIntensity()
    {
        intensityNumber = 75;
        modalIntensity = 35;
    }

}
