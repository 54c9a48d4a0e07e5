/*
 * Face shape item that adds an optional model identity to a template-plus-intensity item. The
 * factory sets the intensity fields first, then the template identity, then the empty-template
 * identity that the parameter factory resolves for the item type. The clone methods create new
 * items through the same factory: one swaps in the empty template, the other drops both the model
 * and the template. Validity needs the item to be enabled, a positive intensity, and either a
 * non-empty model identity or a normal template.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLMakeupFaceShapeItem extends APLMakeupTemplateIntensityItem {
    private String m_strModelIdentity = null;

    private APLMakeupFaceShapeItem() {
    }

    /**
     * The enabled argument is unboxed, so a null Boolean throws NullPointerException.
     */
    public static APLMakeupFaceShapeItem createItemWith(APLMakeupItemType type, String modelIdentity, Boolean enabled, String extraTag, String templateIdentity, int intensity) {
        APLMakeupFaceShapeItem item = new APLMakeupFaceShapeItem();
        item.initWithItemType(type, enabled.booleanValue(), extraTag, intensity);
        item.m_templateIdentity = templateIdentity;
        item.m_emptyTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(type);
        item.m_strModelIdentity = modelIdentity;
        return item;
    }

    public static APLMakeupFaceShapeItem createWith(String modelIdentity, Boolean enabled, String extraTag, String templateIdentity, int intensity) {
        return createItemWith(APLMakeupItemType.APLMakeupItemType_FaceShape, modelIdentity, enabled, extraTag, templateIdentity, intensity);
    }

    @Override
    public APLMakeupFaceShapeItem cloneWithEmptyTemplate() {
        // The model identity, enabled flag, tag and intensity are kept, and only the template
        // becomes the empty-template identity resolved at creation.
        return createItemWith(itemType(), modelIdentity(), Boolean.valueOf(this.m_enabled), extraTag(), this.m_emptyTemplateIdentity, getIntensity());
    }

    public APLMakeupFaceShapeItem cloneWithEmptyModelTemplate() {
        // With both identities null, the result has no normal model, so its validity rests on
        // isNormalTemplate.
        return createItemWith(itemType(), null, Boolean.valueOf(this.m_enabled), extraTag(), null, getIntensity());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof APLMakeupFaceShapeItem) {
            APLMakeupFaceShapeItem item = (APLMakeupFaceShapeItem) other;
            // whetherSameObject counts two nulls as equal, so two items without a model identity
            // still compare equal here.
            if (!APLMakeupItem.whetherSameObject(this.m_templateIdentity, item.m_templateIdentity) || !APLMakeupItem.whetherSameObject(this.m_strModelIdentity, item.m_strModelIdentity)) {
                return false;
            }
            return super.equals(other);
        }
        return false;
    }

    public boolean isNormalModel() {
        String modelIdentity = this.m_strModelIdentity;
        // An empty string counts the same as no model.
        return modelIdentity != null && modelIdentity.length() > 0;
    }

    @Override
    public boolean isValidParam() {
        // This does not call the superclass check. Zero and negative intensities make the item
        // invalid whatever its model or template.
        return isEnabled() && intensity() > 0 && (isNormalModel() || isNormalTemplate());
    }

    public String modelIdentity() {
        return this.m_strModelIdentity;
    }
}
