/*
 * Undo record that holds the list of mole-removal entries. New entries are added by building a
 * fresh instance around a copied list, so an existing record never changes through
 * cloneWithAddItemInfo.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr.APLUndoActionInfo;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo;

import java.util.ArrayList;

public class APLMoleRemoveActionInfo implements APLUndoActionInfo {
    private ArrayList<APLMakeupMoleRemoveItemInfo> m_itemInfos;

    private APLMoleRemoveActionInfo() {};

    /**
     * Returns null for a null list; a non-null list is stored by reference, not copied.
     */
    public static APLMoleRemoveActionInfo createWith(ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos) {
        APLMoleRemoveActionInfo instance = null;
        if(itemInfos != null) {
            instance = new APLMoleRemoveActionInfo();
            instance.m_itemInfos = itemInfos;
        }

        return instance;
    }

    /**
     * A null item is asserted and yields null instead of a new record.
     */
    public APLMoleRemoveActionInfo cloneWithAddItemInfo(APLMakeupMoleRemoveItemInfo itemInfo) {
        DebugAssert.debug_NSParameterAssert(itemInfo != null);
        APLMoleRemoveActionInfo newInstance = null;

        if(itemInfo != null) {
            ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos = new ArrayList<>(m_itemInfos);
            itemInfos.add(itemInfo);

            newInstance = APLMoleRemoveActionInfo.createWith(itemInfos);
        }

        return newInstance;
    }

    public ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos() { return m_itemInfos; }
}
