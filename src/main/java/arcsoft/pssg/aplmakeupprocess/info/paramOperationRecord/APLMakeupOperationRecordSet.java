/*
 * Caches one operation record per makeup item type and creates it on first request.
 * getOperationRecordByItemType asks APLMakeupParamFactory for the item's format type and picks the
 * record subclass from that. Foundation, LipstickUnion and GlitterUpLow are singled out by item
 * type. Each record is stored under its item type's ordinal, so later requests return the same
 * object and edits made on it are kept until clear empties the cache.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import android.util.SparseArray;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecord.APLMakeupOperationRecordType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLMakeupOperationRecordSet {
    /**
     * Keyed by APLMakeupItemType ordinal, so it holds at most one record per item type.
     */
    private SparseArray<APLMakeupOperationRecord> m_dictOperationRecords;

    public APLMakeupOperationRecordSet() {
        m_dictOperationRecords = new SparseArray<>();
    }

    /**
     * Drops every record, so the next request for any item type builds a fresh record with its
     * default values.
     */
    public void clear() {
        if (m_dictOperationRecords != null) {
            m_dictOperationRecords.clear();
        }
    }

    /**
     * For example, Foundation with a Color or Lip format gets an APLFoundationOperationRecord,
     * while any other item with those formats gets an intensity record; a later call for that item
     * returns the cached object. The item type must be non-null, since its ordinal is read first.
     */
    public  APLMakeupOperationRecord getOperationRecordByItemType(APLMakeupItemType makeupItemType)
    {
        APLMakeupOperationRecord record = m_dictOperationRecords.get(makeupItemType.ordinal());
        if (record == null) {
            switch (APLMakeupParamFactory.getItemFormatTypeByItemType(makeupItemType)) {
                case APLMakeupItemFormatType_Color:
                case APLMakeupItemFormatType_Lip:
                    if(makeupItemType == APLMakeupItemType.APLMakeupItemType_Foundation) {
                        record = APLFoundationOperationRecord.createWith(makeupItemType);
                    }else{
                        record = APLMakeupOperationRecordIntensity.createWith(makeupItemType);
                    }
                    break;
                case APLMakeupItemFormatType_TemplateMultiColor:
                    record = APLMakeupOperationRecordTemplateMultiColor.createWith(makeupItemType);
                    break;
                case APLMakeupItemFormatType_TemplateIntensity:
                    record = APLMakeupOperationRecordIntensity.createWith(makeupItemType);
                    break;
                case APLMakeupItemFormatType_TemplateColor:
                    record = APLMakeupOperationRecordColor.createWith(makeupItemType);
                    break;
                case APLMakeupItemFormatType_TwiceTemplateColor:
                    record = APLMakeupOperationRecordTwiceTemplateColor.createWith(makeupItemType);
                    break;
                // Both two-intensity formats share one class and differ only in the record type
                // passed in.
                case APLMakeupItemFormatType_TemplateColorTwoIntensity:
                    record = APLMakeupOperationRecordColorTwoIntensity.createWith(makeupItemType,
                            APLMakeupOperationRecordType.APLMakeupOperationRecordType_TemplateColorTwoIntensity);
                    break;
                case APLMakeupItemFormatType_Hair:
                    record = APLMakeupOperationRecordHair.createWith();
                    break;
                case APLMakeupItemFormatType_TwiceMultiTemplateColor:
                    record = APLOpeRecordTwiceMultiTemplateColor.createWith(makeupItemType);
                    break;
                case APLMakeupItemFormatType_ColorTwoIntensity:
                    record = APLMakeupOperationRecordColorTwoIntensity.createWith(makeupItemType,
                            APLMakeupOperationRecordType.APLMakeupOperationRecordType_ColorTwoIntensity);
                    break;
                case APLMakeupItemFormatType_TwiceTemplateMultiColor:
                    record = APLOpeRecordTwiceTemplateMultiColor.createWith(makeupItemType);
                    break;
                // Format types not listed above yield a record only for LipstickUnion and
                // GlitterUpLow; any other item type leaves record null.
                default:
                    if (makeupItemType == APLMakeupItemType.APLMakeupItemType_LipstickUnion)
                    {
                        record = APLMakeupOperationRecordLipstickUnion.createWith();
                    }
                    else if (makeupItemType == APLMakeupItemType.APLMakeupItemType_GlitterUpLow)
                    {
                        record = APLOpeRecordGlitterUpLow.createWith();
                    }
                    break;
            }
            // A null record is not cached, so a later call for the same item type runs the lookup
            // again and again returns null.
            if (record != null) {
                m_dictOperationRecords.put(makeupItemType.ordinal(), record);
            }
        }
        return record;
    }

}
