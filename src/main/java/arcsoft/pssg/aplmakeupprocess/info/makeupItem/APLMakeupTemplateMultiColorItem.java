/*
 * Describes a makeup item that applies one template with an ordered list of color parameters, one
 * entry per color slot. Items are built only by createWith, which refuses to build when the list
 * or template identity is null. The clone methods produce new items by copying the list and then
 * changing one slot or switching to the empty-template identity. Validity and per-slot color
 * checks both first require a real template, that is, one that differs from the empty-template
 * identity.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.ArrayList;

/**
 * 带模板多颜色化妆项
 *
 */


public class APLMakeupTemplateMultiColorItem extends APLMakeupItem {
    private String m_templateIdentity = null;           // 当前模板标识
    private String m_emptyTemplateIdentity = null;      // 表示空模板 (不使用任何模板) 的专门的模板标识
    /**
     * Indexed by color slot; getColorCount and the index-based accessors read from this list, and
     * it is never null for an item made by createWith.
     */
    private ArrayList<APLMakeupColorParamItemImpl> m_colorParamItems = null; // 各化妆项参数

    // 不允许直接使用构造器
    private APLMakeupTemplateMultiColorItem() {
    }

    public static APLMakeupTemplateMultiColorItem createWith(APLMakeupItemType itemType, boolean itemEnabled,
                                                             String tag, String templateId,
                                                             ArrayList<APLMakeupColorParamItemImpl> colorParamItems,
                                                             String emptyTemplateId) {
        // Returns null instead of an item when either required argument is null, so callers of the
        // clone methods may also receive null.
        if (colorParamItems == null || templateId == null) {
            return null;
        }

        DebugAssert.debug_NSParameterAssert(emptyTemplateId != null);

        APLMakeupTemplateMultiColorItem item = new APLMakeupTemplateMultiColorItem();
        item.baseInitWith(itemType, itemEnabled, tag);

        item.m_templateIdentity = templateId;
        // The caller's list is kept as given, not copied, so later changes to that list show
        // through this item.
        item.m_colorParamItems = colorParamItems;
        item.m_emptyTemplateIdentity = emptyTemplateId;

        return item;
    }

    /**
     * Copies the list first so this item's slots stay as they were, then replaces only the one at
     * paramItemIndex; the index must be below the current size, e.g. with three colors index 2 is
     * the last one allowed.
     */
    public APLMakeupTemplateMultiColorItem cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem,
                                                                   int paramItemIndex) {
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        DebugAssert.debug_NSParameterAssert(m_colorParamItems.size() > paramItemIndex);
        ArrayList<APLMakeupColorParamItemImpl> newColorItems = new ArrayList<>(this.getColorParamItems());
        newColorItems.set(paramItemIndex, colorParamItem);

        return createWith(this.itemType(), m_enabled, this.extraTag(), this.m_templateIdentity, newColorItems,
                this.m_emptyTemplateIdentity);
    }

    /**
     * Keeps every color slot in a new list but moves to the empty template and drops the extra
     * tag.
     */
    public APLMakeupTemplateMultiColorItem cloneWithEmptyTemplate() {
        ArrayList<APLMakeupColorParamItemImpl> colorParamItemsArr = null;

        if (m_colorParamItems != null) {
            colorParamItemsArr = new ArrayList<>(m_colorParamItems);
        }

        return createWith(this.itemType(), m_enabled, null, m_emptyTemplateIdentity, colorParamItemsArr,
                m_emptyTemplateIdentity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof APLMakeupTemplateMultiColorItem)) {
            return false;
        }

        APLMakeupTemplateMultiColorItem multiColorItem = (APLMakeupTemplateMultiColorItem) o;
        // Color lists are compared as whole objects through whetherSameObject; the empty-template
        // identity takes no part in equality.
        return super.equals(multiColorItem)
                && APLMakeupItem.whetherSameObject(m_templateIdentity, multiColorItem.m_templateIdentity)
                && APLMakeupItem.whetherSameObject(m_colorParamItems, multiColorItem.m_colorParamItems);
    }

    public int getColorCount() {    // 获取得到彩妆支持的颜色分类个数
        return m_colorParamItems.size();
    }

    public APLMakeupColorParamItemImpl getColorParamItemAtIndex(int index) {
        // An index at or past the end yields null rather than throwing.
        if (index >= m_colorParamItems.size()) {
            return null;
        }
        return m_colorParamItems.get(index);
    }

    public ArrayList<APLMakeupColorParamItemImpl> getColorParamItems() {     // 返回数组元素类型为APLMakeupColorParamItemImpl 数组
        return m_colorParamItems;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    /**
     * True only when the template is real, the slot exists, the item is enabled, and that slot
     * reports a normal color.
     */
    public boolean isNormalColorAtIndex(int index) {
        if (!this.isNormalTemplate()) {
            return false;
        }

        APLMakeupColorParamItemImpl colorParamItem = this.getColorParamItemAtIndex(index);
        if (colorParamItem != null && this.isEnabled()) {
            return colorParamItem.isNormalColor();
        }
        return false;
    }

    public boolean isNormalTemplate() {
        return !APLMakeupItem.whetherSameObject(m_templateIdentity, m_emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        if (!super.isValidParam() || !this.isNormalTemplate()) {
            return false;
        }

        // Starts false, so an empty color list leaves the item invalid.
        Boolean ret = false;

        // 只要有一个颜色参数有效即有效
        for (APLMakeupColorParamItemImpl paramItem : m_colorParamItems) {
            // The first valid slot ends the loop, so one valid color is enough to make the whole
            // item valid.
            ret = paramItem.isValidParam();

            if (ret) {
                break;
            }
        }

        return ret;
    }
}
