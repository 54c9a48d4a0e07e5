/*
 * Records multi-color template edits for an item, keeping one entry per template identity in a map
 * that fills lazily. Each entry holds a list of color parameter items, one per color layer, and
 * the index of the layer being edited. The expected order is updateColorParamItems once to fill an
 * empty entry, then setCurColorLayerIndex and setCurColorParamItem to pick a layer and replace its
 * color.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.ArrayList;
import java.util.HashMap;

public class APLMakeupOperationRecordTemplateMultiColor extends APLMakeupOperationRecord {
    private HashMap<String, APLMakeupOperationRecordItemTemplateMultiColor> m_dictRecordItems;

    private APLMakeupOperationRecordTemplateMultiColor() {
    }


    public static APLMakeupOperationRecordTemplateMultiColor createWith(APLMakeupItemType makeupItemType)
    {
        APLMakeupOperationRecordTemplateMultiColor r = new APLMakeupOperationRecordTemplateMultiColor();
        r.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TemplateMultiColor);


        r.m_dictRecordItems = new HashMap<>();
        return r;
    }

    /**
     * Checks via DebugAssert that the identity is not null. It then returns the cached entry, or
     * creates, stores and returns an empty one, so edits made on the result persist for that
     * template.
     */
    public APLMakeupOperationRecordItemTemplateMultiColor getRecordItemByTemplateIdentity(String templateIdentity)
    {
        DebugAssert.debug_NSParameterAssert(templateIdentity != null);
        APLMakeupOperationRecordItemTemplateMultiColor recordItem = m_dictRecordItems.get(templateIdentity);

        if (recordItem == null)
        {
            recordItem = new APLMakeupOperationRecordItemTemplateMultiColor();
            m_dictRecordItems.put(templateIdentity, recordItem);
        }

        return recordItem;
    }

    public static class APLMakeupOperationRecordItemTemplateMultiColor
    {
        private ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> m_colorParamItems;
        /**
         * Starts at 0, the first layer.
         */
        private int m_curColorLayerIndex;
        private APLMakeupOperationRecordItemTemplateMultiColor(){}

        /**
         * Returns the stored list itself, not a copy, so changes a caller makes to it change this
         * entry.
         */
        public ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> getColorParamItems() {
            return m_colorParamItems;
        }

        /**
         * Returns null until the list is set, or when the index is past the list's end. With three
         * layers, index 2 gives the third item and index 3 gives null.
         */
        public APLItemsEditSessionInterface.APLMakeupColorParamItem getCurColorParamItem()
        {
            if (m_colorParamItems != null && m_colorParamItems.size() > m_curColorLayerIndex)
            {
                return  m_colorParamItems.get(m_curColorLayerIndex);
            }
            return null;
        }

        public int getCurColorLayerIndex() {
            return m_curColorLayerIndex;
        }

        /**
         * Checks via DebugAssert that no layers are stored yet, then keeps a copy of the given
         * list, so later changes to the caller's list do not reach this entry. The current index
         * is left as it is.
         */
        public void updateColorParamItems(ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> colorParamItems) {
            DebugAssert.debug_NSParameterAssert(null == m_colorParamItems || 0 == m_colorParamItems.size());
            m_colorParamItems = new ArrayList<>(colorParamItems);
        }

        /**
         * Checks via DebugAssert that the index is below the layer count; the list must already be
         * set, since its size is read.
         */
        public void setCurColorLayerIndex(int curColorLayerIndex) {
            DebugAssert.debug_NSParameterAssert(m_colorParamItems.size() > curColorLayerIndex);
            m_curColorLayerIndex = curColorLayerIndex;
        }

        /**
         * Checks via DebugAssert that the item is not null, then overwrites the current layer's
         * slot in place. The list must be set and the index must lie inside it, or ArrayList.set
         * throws.
         */
        public void setCurColorParamItem(APLItemsEditSessionInterface.APLMakeupColorParamItem curParamItem)
        {
            DebugAssert.debug_NSParameterAssert(null != curParamItem);
            m_colorParamItems.set(m_curColorLayerIndex, curParamItem);
        }

    }
}
