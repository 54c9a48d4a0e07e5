/*
 * Holds one makeup item that pairs an intensity with a template identity, alongside a separate
 * identity that stands for using no template. Instances are built only through createWith, and
 * each clone method builds a fresh item through it rather than changing this one. An item counts
 * as valid only when the base checks pass and a real template is set, meaning one that is non-null
 * and differs from the empty-template identity.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * 带模板的强度类型和相应的强度/参数对象
 *
 */

public class APLMakeupTemplateIntensityItem extends APLMakeupIntensityItem {

    /**
     * May be null; isNormalTemplate then reports false, the same as for the empty template.
     */
    protected String m_templateIdentity = null;          // 当前模板标识
    protected String m_emptyTemplateIdentity = null;     // 表示空模板 (不使用任何模板) 的专门的模板标识

    APLMakeupTemplateIntensityItem() {
    }

    /**
     * The empty-template identity is asserted non-null while the template identity may be null;
     * the base part is set up before the template fields are stored.
     */
    public static APLMakeupTemplateIntensityItem createWith(APLMakeupItemType itemType, Boolean itemEnabled, String tag,
                                                            String templateId, int intensity,
                                                            String emptyTemplateId) {
        DebugAssert.debug_NSParameterAssert(emptyTemplateId != null);

        APLMakeupTemplateIntensityItem item = new APLMakeupTemplateIntensityItem();
        item.initWithItemType(itemType, itemEnabled, tag, intensity);

        item.m_templateIdentity = templateId;
        item.m_emptyTemplateIdentity = emptyTemplateId;
        return item;
    }

    public String templateIdentity() {
        return m_templateIdentity;
    }

    /**
     * Switches to the empty template while keeping type, enabled state and intensity; the extra
     * tag is dropped by passing null.
     */
    public APLMakeupTemplateIntensityItem cloneWithEmptyTemplate() {
        return createWith(this.itemType(), m_enabled, null, m_emptyTemplateIdentity, getIntensity(),
                m_emptyTemplateIdentity);
    }

    public APLMakeupTemplateIntensityItem cloneWithIntensity(int intensity) {
        return createWith(this.itemType(), m_enabled, this.extraTag(), m_templateIdentity, intensity,
                m_emptyTemplateIdentity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof APLMakeupTemplateIntensityItem) {
            APLMakeupTemplateIntensityItem item = (APLMakeupTemplateIntensityItem) o;
            // Only the current template identity is compared here, so two items differing only in
            // their empty-template identity are still equal if the base parts match.
            return APLMakeupItem.whetherSameObject(m_templateIdentity, item.m_templateIdentity) && super.equals(item);
        }
        return false;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    public boolean isNormalTemplate() {
        return m_templateIdentity != null && !APLMakeupItem.whetherSameObject(m_templateIdentity, m_emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        return super.isValidParam() && isNormalTemplate();
    }
}
