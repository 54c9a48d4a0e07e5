/*
 * Records hair edits: one parameter item for real hair, created up front, and one item per wig
 * template, kept in a map keyed by template identity. The factory fixes both the item type and the
 * record type to Hair. Wig entries are created lazily the first time their identity is requested,
 * so repeat lookups return the same object and edits made on it persist.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.HashMap;

public class APLMakeupOperationRecordHair extends APLMakeupOperationRecord {
    private APLMakeupOperationRecordItemHairParam m_realHairRecordItem;
    private HashMap<String, APLMakeupOperationRecordItemHairParam> m_dictWigRecordItems;

    private APLMakeupOperationRecordHair() {}

    public static APLMakeupOperationRecordHair createWith()
    {
        APLMakeupOperationRecordHair r = new APLMakeupOperationRecordHair();
        r.baseInitWith(APLMakeupItemType.APLMakeupItemType_Hair, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Hair);
        r.m_dictWigRecordItems = new HashMap<>();
        // Real hair belongs to no template, so its identity is passed as null.
        r.m_realHairRecordItem =
                APLMakeupOperationRecordItemHairParam.createWith(APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair, null);

        return r;
    }

    public APLMakeupOperationRecordItemHairParam getRealHairRecordItem()
    {
        return m_realHairRecordItem;
    }

    /**
     * Checks via DebugAssert that the identity is not null. A missing entry is created as a Wig
     * item carrying this identity and cached, so a second call with the same identity returns that
     * same instance.
     */
    public APLMakeupOperationRecordItemHairParam getWigRecordItemByTemplateIdentity(String templateIdentity)
    {
        DebugAssert.debug_NSParameterAssert(templateIdentity != null);
        APLMakeupOperationRecordItemHairParam hairRecordItem = m_dictWigRecordItems.get(templateIdentity);
        if (hairRecordItem == null)
        {
            hairRecordItem = APLMakeupOperationRecordItemHairParam.createWith(APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig, templateIdentity);
            if (hairRecordItem != null)
            {
                m_dictWigRecordItems.put(templateIdentity, hairRecordItem);
            }
        }
        return hairRecordItem;
    }

    /**
     * Returns the same object as getRealHairRecordItem.
     */
    public APLMakeupOperationRecordItemHairParam realHairRecordItem() {
        return m_realHairRecordItem;
    }
}
