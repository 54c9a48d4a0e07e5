/*
 * Records a glitter operation on the upper/lower lip item with two flags that callers set and read
 * back: whether a chosen color or the general color applies, and which lip is selected. createWith
 * is the only way to build one, and it fixes both the item type and the record type to
 * GlitterUpLow.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLOpeRecordGlitterUpLow extends APLMakeupOperationRecord {

    /**
     * 标志，标识是否是选择的颜色-True，还是通用颜色-False。
     */
    private boolean m_bColorOrGeneral = false;

    /**
     *  标志，选择的是上嘴唇-True，或者下嘴唇-False。
     */
    private boolean m_bUpperOrLower = true;

    public boolean isColors() {
        return m_bColorOrGeneral;
    }

    public boolean isSelUpperTemplate() {
        return m_bUpperOrLower;
    }

    public void selectUpperTemplate(boolean bUpperOrLow) {
        this.m_bUpperOrLower = bUpperOrLow;
    }

    public void setColors(boolean val) {
        this.m_bColorOrGeneral = val;
    }

    private APLOpeRecordGlitterUpLow() {

    }

    public static APLOpeRecordGlitterUpLow createWith() {
        APLOpeRecordGlitterUpLow record = new APLOpeRecordGlitterUpLow();
        record.baseInitWith(APLMakeupItemType.APLMakeupItemType_GlitterUpLow, APLMakeupOperationRecordType.APLMakeupOperationRecordType_GlitterUpLow);
        return record;
    }
}
