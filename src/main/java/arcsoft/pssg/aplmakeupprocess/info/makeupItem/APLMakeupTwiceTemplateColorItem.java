/*
 * Models a two-part makeup item, upper and lower, each with its own enabled flag, template
 * identity and empty-template identity. The upper color parameters live in the base color item,
 * while the lower ones are held here and rebuilt by createWith from a color value and intensity.
 * Clone methods always go back through createWith, either clearing one side's template or
 * replacing one side's color. The item reports a normal color or valid parameters only when at
 * least one side uses a real template, that is, one differing from that side's empty-template
 * identity.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * 双色有模板的化妆项
 *
 */

public class APLMakeupTwiceTemplateColorItem extends APLMakeupColorItem {
    private boolean m_upperEnabled;
    private boolean m_lowerEnabled;

    private String m_upperTemplateIdentity = null;         // 上部饰品模板标识
    private String m_lowerTemplateIdentity = null;         // 下部饰品模板标识
    private String m_upperEmptyTemplateIdentity = null;    // 上部饰品表示空模板 (不使用任何模板) 的专门的模板标识
    private String m_lowerEmptyTemplateIdentity = null;    // 下部饰品表示空模板 (不使用任何模板) 的专门的模板标识
    /**
     * Built fresh in createWith from only a color value and intensity, so it is never shared with
     * another item.
     */
    private APLMakeupColorParamItemImpl m_lowerColorParamItem;

    private APLMakeupTwiceTemplateColorItem() {
    }

    /**
     * At least one template identity must be non-null and both empty-template identities must be
     * given, all checked by assertions.
     */
    public static APLMakeupTwiceTemplateColorItem createWith(APLMakeupItemType itemType, boolean upperEnabled,
                                                             boolean lowerEnabled, String tag,
                                                             String upperTemplateId, String lowerTemplateId,
                                                             APLMakeupColorParamItemImpl colorParamItem,
                                                             String upperEmptyTemplateId, String lowerEmptyTemplateId,
                                                             int lowerColorValue, int lowerIntensity) {
        DebugAssert.debug_NSParameterAssert(upperTemplateId != null || lowerTemplateId != null);
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        DebugAssert.debug_NSParameterAssert(upperEmptyTemplateId != null);
        DebugAssert.debug_NSParameterAssert(lowerEmptyTemplateId != null);

        APLMakeupTwiceTemplateColorItem item = new APLMakeupTwiceTemplateColorItem();
        // The base item counts as enabled when either side is, e.g. upperEnabled false with
        // lowerEnabled true still yields an enabled base item.
        item.initWith(itemType, upperEnabled || lowerEnabled, tag, colorParamItem);

        item.m_upperEnabled = upperEnabled;
        item.m_lowerEnabled = lowerEnabled;
        item.m_upperTemplateIdentity = upperTemplateId;
        item.m_lowerTemplateIdentity = lowerTemplateId;
        item.m_upperEmptyTemplateIdentity = upperEmptyTemplateId;
        item.m_lowerEmptyTemplateIdentity = lowerEmptyTemplateId;

        APLMakeupColorParamItemImpl lowerColorParamItem = new APLMakeupColorParamItemImpl();
        item.m_lowerColorParamItem = lowerColorParamItem;
        lowerColorParamItem.initWithColorValue(lowerColorValue, lowerIntensity);

        return item;
    }

    // 如果 upper 为 true，则生成一个去除上方模板而保留下方模板的参数
    public APLMakeupTwiceTemplateColorItem cloneWithClearTemplate(boolean upper) {
        // 不能去除两个模板, 只能去掉一个
        boolean newUpperEnabled = !upper && m_upperEnabled;
        // For upper true, an item with both sides enabled becomes upper disabled and lower
        // unchanged; for upper false the roles swap, so one call clears only one side.
        boolean newLowerEnabled = upper && m_lowerEnabled;

        // The cleared side gets its empty-template identity and the kept side keeps its current
        // one.
        String newUpperTemplateId = upper ? m_upperEmptyTemplateIdentity : m_upperTemplateIdentity;
        String newLowerTemplateId = !upper ? m_lowerEmptyTemplateIdentity : m_lowerTemplateIdentity;

        // The extra tag is dropped here, while the upper color and the lower color value and
        // intensity carry over.
        return createWith(this.itemType(), newUpperEnabled, newLowerEnabled, null, newUpperTemplateId,
                newLowerTemplateId, m_colorParamItem, m_upperEmptyTemplateIdentity, m_lowerEmptyTemplateIdentity,
                m_lowerColorParamItem.getColorValue(), m_lowerColorParamItem.getIntensity());
    }

    /**
     * For upper true the given item replaces the upper color as is; otherwise only its color value
     * and intensity are read and a new lower item is built from them.
     */
    public APLMakeupTwiceTemplateColorItem cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem,
                                                                   boolean upper) {
        if (upper) {
            return createWith(this.itemType(), m_upperEnabled, m_lowerEnabled, this.extraTag(),
                    m_upperTemplateIdentity, m_lowerTemplateIdentity, colorParamItem,
                    m_upperEmptyTemplateIdentity, m_lowerEmptyTemplateIdentity,
                    m_lowerColorParamItem.getColorValue(), m_lowerColorParamItem.getIntensity());
        } else {
            return createWith(this.itemType(), m_upperEnabled, m_lowerEnabled, this.extraTag(),
                    m_upperTemplateIdentity, m_lowerTemplateIdentity, this.colorParamItem(),
                    m_upperEmptyTemplateIdentity, m_lowerEmptyTemplateIdentity,
                    colorParamItem.getColorValue(), colorParamItem.getIntensity());
        }
    }

    // upper -- true 返回上部分的颜色参数对象, fasle 则返回下部分的颜色参数对象
    public APLMakeupColorParamItemImpl colorParamItem(boolean upper) {
        if (upper) {
            return m_colorParamItem;
        } else {
            return m_lowerColorParamItem;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;

        if (this == o) {
            ret = true;
        }
        else if (o != null && o instanceof APLMakeupTwiceTemplateColorItem) {
            APLMakeupTwiceTemplateColorItem twiceTemplateColorItem = (APLMakeupTwiceTemplateColorItem)o;
            // The enabled flags of each side and the empty-template identities are not compared in
            // this method.
            if (super.equals(twiceTemplateColorItem)
                    && APLMakeupItem.whetherSameObject(m_upperTemplateIdentity,
                    twiceTemplateColorItem.m_upperTemplateIdentity)
                    && APLMakeupItem.whetherSameObject(m_lowerTemplateIdentity,
                    twiceTemplateColorItem.m_lowerTemplateIdentity)
                    && APLMakeupItem.whetherSameObject(m_lowerColorParamItem,
                    twiceTemplateColorItem.m_lowerColorParamItem)) {
                ret = true;
            }
        }
        return ret;
    }

    public String getLowerTemplateIdentity() {
        return m_lowerTemplateIdentity;
    }

    // upper -- true 获取上部分的模板标识, fasle获取下部分的模板标识
    public String getTemplateIdentity(boolean upper) {
        if (upper) {
            return m_upperTemplateIdentity;
        }
        else {
            return m_lowerTemplateIdentity;
        }
    }

    public String getUpperTemplateIdentity() {
        return m_upperTemplateIdentity;
    }

    // upper -- true 判断上部分参数对象中的模板是否可用, fasle 则判断下部分的模板
    public boolean isEnabled(boolean upper) {
        if (upper) {
            return m_upperEnabled;
        } else {
            return m_lowerEnabled;
        }
    }

    @Override
    public boolean isNormalColor() {
        // Needs a real template on at least one side plus a normal result from the base check;
        // this method reads no lower color.
        return (this.isNormalTemplate(true) || this.isNormalTemplate(false)) && super.isNormalColor();
    }

    // upper -- true 判断上部分参数是否正常使用模板, fasle 则判断下部分参数是否正常使用模板
    public boolean isNormalTemplate(boolean upper) {
        if (upper) {
            return !APLMakeupItem.whetherSameObject(m_upperTemplateIdentity, m_upperEmptyTemplateIdentity);
        }
        else {
            return !APLMakeupItem.whetherSameObject(m_lowerTemplateIdentity, m_lowerEmptyTemplateIdentity);
        }
    }

    @Override
    public boolean isValidParam() {
        // Fails early when neither side has a real template.
        if (!this.isNormalTemplate(true) && !this.isNormalTemplate(false)) {
            return false;
        }

        // Either color can make the item valid: the base check or the lower color's own check,
        // e.g. a failing base check with a valid lower color still returns true.
        return super.isValidParam() || m_lowerColorParamItem.isValidParam();
    }
}
