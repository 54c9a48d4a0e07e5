/*
 * Base of the operation records: each subclass stores the last edited parameters for one makeup
 * item, and this class holds the item type and record type. Each subclass sets these through
 * baseInitWith, called from its static createWith factory. The enum lists the record kinds a
 * subclass can tag itself with, so recordType tells which sort of parameters a record carries.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupOperationRecord {

    protected APLMakeupItemType m_itemType;
    protected APLMakeupOperationRecordType m_recordType;

    /**
     * Protected so records are made only through subclass factories, which must call baseInitWith;
     * until that call both fields are null.
     */
    protected APLMakeupOperationRecord() {}

    /**
     * Called once by each subclass factory right after construction; no other shown code sets
     * these two fields.
     */
    protected void baseInitWith(APLMakeupItemType makeupItemType, APLMakeupOperationRecordType recordType)
    {
        m_itemType = makeupItemType;
        m_recordType = recordType;
    }

    public APLMakeupItemType itemType(){
        return m_itemType;
    }

    public APLMakeupOperationRecordType recordType() {
        return m_recordType;
    }

    public enum APLMakeupOperationRecordType {
        APLMakeupOperationRecordType_Unknown,
        APLMakeupOperationRecordType_Intensity,                         //强度
        APLMakeupOperationRecordType_Color,                             //颜色
        APLMakeupOperationRecordType_TemplateMultiColor,                //模板多颜色
        APLMakeupOperationRecordType_TwiceTemplateColor,                //模板颜色(点击两次才显示颜色)
        APLMakeupOperationRecordType_TemplateColorTwoIntensity,         //模板颜色两个强度（一个淡，一个浓）
        APLMakeupOperationRecordType_Hair,                              //头发
        APLMakeupOperationRecordType_TwiceMultiTemplateColor,           //点击两次才显示模板多颜色
        APLMakeupOperationRecordType_ColorTwoIntensity,                 //颜色两个强度（一个淡，一个浓）
        APLMakeupOperationRecordType_LipstickUnion,                     //口红
        APLMakeupOperationRecordType_GlitterUpLow,                      //闪粉上下
        APLMakeupOperationRecordType_TwiceTemplateMultiColor,           //点击两次才显示模板多颜色
        APLMakeupOperationRecordType_Paint,                             //画笔
        APLMakeupOperationRecordType_Foundation,                        //粉底

    }
}
