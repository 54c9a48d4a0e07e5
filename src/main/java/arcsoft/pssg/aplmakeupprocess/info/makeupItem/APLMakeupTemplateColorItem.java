/*
 * Adds a template identity and a matching empty identity to a colour item, so the colour applies
 * to a chosen template. Both the normal-colour check and the validity check fail first on the
 * template test, then defer to the base colour logic. The clone methods build new items through
 * createWith and keep the receiver's enabled flag and identities, except where they reset the
 * template.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupTemplateColorItem extends APLMakeupColorItem {
    private String m_templateIdentity;
    private String m_emptyTemplateIdentity;

    private APLMakeupTemplateColorItem() {
        super();
    }

    /**
     * The three non-null assertions run before construction; colour state and the extra tag go to
     * the parent's initWith.
     */
    public static APLMakeupTemplateColorItem createWith(APLMakeupItemType itemType, boolean isEnabled, String extraTag, String templateIdentity,
                                                        APLMakeupColorParamItemImpl colorParamItem, String emptyTemplateIdentity) {
        DebugAssert.debug_NSParameterAssert(null != templateIdentity);
        DebugAssert.debug_NSParameterAssert(null != colorParamItem);
        DebugAssert.debug_NSParameterAssert(null != emptyTemplateIdentity);

        APLMakeupTemplateColorItem instance = new APLMakeupTemplateColorItem();
        instance.initWith(itemType, isEnabled, extraTag, colorParamItem);
        instance.m_templateIdentity = templateIdentity;
        instance.m_emptyTemplateIdentity = emptyTemplateIdentity;
        return instance;
    }

    public APLMakeupTemplateColorItem cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem) {
        APLMakeupTemplateColorItem item = APLMakeupTemplateColorItem.createWith(this.itemType(), this.m_enabled, this.extraTag(),
                m_templateIdentity, colorParamItem, m_emptyTemplateIdentity);
        return item;
    }

    /**
     * Sets the template identity to the empty identity and drops the extra tag, so the clone's
     * isNormalTemplate() and isValidParam() return false while its colour parameters are kept.
     */
    public APLMakeupTemplateColorItem cloneWithEmptyTemplate() {
        APLMakeupTemplateColorItem colorItem = APLMakeupTemplateColorItem.createWith(this.itemType(), this.m_enabled, null,
                m_emptyTemplateIdentity, this.m_colorParamItem,
                m_emptyTemplateIdentity);
        return colorItem;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupTemplateColorItem)) {
            return false;
        }

        APLMakeupTemplateColorItem colorItem = (APLMakeupTemplateColorItem) o;

        // The parent decides colour and base-state equality first; after that only the template
        // identity is compared here.
        if (!(super.equals(colorItem))) {
            return false;
        }

        boolean isSame = whetherSameObject(m_templateIdentity, colorItem.m_templateIdentity);

        return isSame;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    @Override
    public boolean isNormalColor() {
        // The template test runs first, so the parent's colour check is reached only for a real
        // template.
        boolean isNormal = isNormalTemplate() && super.isNormalColor();

        return isNormal;
    }

    public boolean isNormalTemplate() {
        return !whetherSameObject(m_templateIdentity, m_emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        boolean isValid = isNormalTemplate() && super.isValidParam();

        return isValid;
    }
}
