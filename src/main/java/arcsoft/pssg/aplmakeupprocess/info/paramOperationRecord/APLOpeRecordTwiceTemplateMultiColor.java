/*
 * Records a twice-template multi-color operation whose only own state is which lip is selected,
 * with upper (true) as the default. createWith pairs the given item type with the
 * TwiceTemplateMultiColor record type.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLOpeRecordTwiceTemplateMultiColor extends APLMakeupOperationRecord{
    /**
     *  选择的是上嘴唇-True，或者下嘴唇-False。
     */
    private boolean m_bUpperOrLower = true;

    public boolean isSelUpperTemplate() {
        return this.m_bUpperOrLower;
    }

    public void selectUpperTemplate(boolean bUpperOrLower) {
        m_bUpperOrLower = bUpperOrLower;
    }

    private APLOpeRecordTwiceTemplateMultiColor() {
    }

    public static APLOpeRecordTwiceTemplateMultiColor createWith(APLMakeupItemType makeupItemType) {
        APLOpeRecordTwiceTemplateMultiColor record = new APLOpeRecordTwiceTemplateMultiColor();
        record.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TwiceTemplateMultiColor);
        return record;
    }
}
