/*
 * Pairs a template identity with a colour parameter object that carries two intensities and
 * derives from the base item directly rather than from the colour item. The getters for colour,
 * intensity and thick intensity delegate to that parameter object, which createWith requires to be
 * non-null by debug assertion. Validity is checked in order: base item, then template, then the
 * colour parameters, and the cloning methods rebuild through createWith.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupTemplateColorTwoIntensityItem extends APLMakeupItem {
    private String m_templateIdentity;
    private String m_emptyTemplateIdentity;
    private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;

    private APLMakeupTemplateColorTwoIntensityItem() {
        super();
    }

    public static APLMakeupTemplateColorTwoIntensityItem createWith(APLMakeupItemType itemType, boolean isEnabled, String extraTag, String templateIdentity, APLMakeupColorParamTwoIntensityItemImpl colorParamItem, String emptyTemplateIdentity) {
        DebugAssert.debug_NSParameterAssert(null != templateIdentity);
        DebugAssert.debug_NSParameterAssert(null != colorParamItem);
        DebugAssert.debug_NSParameterAssert(null != emptyTemplateIdentity);

        APLMakeupTemplateColorTwoIntensityItem instance = new APLMakeupTemplateColorTwoIntensityItem();
        // Unlike the single-intensity variant, the extra tag is stored directly by the base
        // initialiser.
        instance.baseInitWith(itemType, isEnabled, extraTag);
        instance.m_templateIdentity = templateIdentity;
        instance.m_colorParamItem = colorParamItem;
        instance.m_emptyTemplateIdentity = emptyTemplateIdentity;
        return instance;
    }

    public APLMakeupTemplateColorTwoIntensityItem cloneWithColorParamItem(APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        APLMakeupTemplateColorTwoIntensityItem item = APLMakeupTemplateColorTwoIntensityItem.createWith(this.itemType(),
                this.m_enabled,
                this.extraTag(),
                m_templateIdentity,
                colorParamItem,
                m_emptyTemplateIdentity);
        return item;
    }

    /**
     * Turns the identity into the empty identity and clears the extra tag, so isNormalTemplate(),
     * isNormalColor() and isValidParam() all return false for the result.
     */
    public APLMakeupTemplateColorTwoIntensityItem cloneWithEmptyTemplate() {
        APLMakeupTemplateColorTwoIntensityItem colorTwoIntensityItem = APLMakeupTemplateColorTwoIntensityItem.createWith(this.itemType(),
                this.m_enabled,
                null,
                m_emptyTemplateIdentity,
                m_colorParamItem,
                m_emptyTemplateIdentity);
        return colorTwoIntensityItem;
    }

    public APLMakeupColorParamTwoIntensityItemImpl colorParamItem() {
        return m_colorParamItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupTemplateColorTwoIntensityItem)) {
            return false;
        }

        APLMakeupTemplateColorTwoIntensityItem itemTwo = (APLMakeupTemplateColorTwoIntensityItem) o;

        // The local fields are compared first and the base-class comparison runs last.
        boolean isSame = whetherSameObject(this.m_templateIdentity, itemTwo.m_templateIdentity);
        isSame = isSame && whetherSameObject(this.m_colorParamItem, itemTwo.m_colorParamItem);

        isSame = isSame && super.equals(itemTwo);

        return isSame;
    }

    public int getColorValue() {
        return m_colorParamItem.getColorValue();
    }

    public int getIntensity() {
        return m_colorParamItem.getIntensity();
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    public int getThickIntensity() {
        return m_colorParamItem.getThickIntensity();
    }

    /**
     * All three conditions are needed: a real template, the enabled flag, and the parameter
     * object's own normal-colour check.
     */
    public boolean isNormalColor() {
        return isNormalTemplate() && isEnabled() && m_colorParamItem.isNormalColor();
    }

    public boolean isNormalTemplate() {
        return !whetherSameObject(m_templateIdentity, m_emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        boolean isValid = super.isValidParam() && isNormalTemplate();
        // Returns early so that the colour parameters are checked only after the base and template
        // checks have passed.
        if (!isValid) {
            return isValid;
        }

        isValid = isValid && m_colorParamItem.isValidParam();

        return isValid;
    }
}
