/*
 * Pairs a template identity with a color parameter item, with both fields set once at creation
 * through createWith, which rejects a null item. Cloning keeps the identity and swaps in a new
 * item. Equality compares both parts with APLMakeupItem.whetherSameObject.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

public class APLTemplateColorParamImpl {
    private String m_templateIdentity;
    private APLMakeupColorParamItemImpl m_colorParamItem;

    /**
     * Returns null when the new item is null, because createWith rejects it.
     */
    public APLTemplateColorParamImpl cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem_) {
        return createWith(m_templateIdentity, colorParamItem_);
    }

    @Override
    public boolean equals(Object anObject_) {
        if (anObject_ == null) {
            return false;
        }

        if (!(anObject_ instanceof APLTemplateColorParamImpl)) {
            return false;
        }

        APLTemplateColorParamImpl info = (APLTemplateColorParamImpl)anObject_;

        boolean bEqual;
        // The identities are compared first, and the items are compared only when the identities
        // match.
        bEqual = APLMakeupItem.whetherSameObject(this.m_templateIdentity, info.m_templateIdentity);
        if (bEqual) {
            bEqual = APLMakeupItem.whetherSameObject(this.m_colorParamItem, info.m_colorParamItem);
        }

        return bEqual;
    }

    public static APLTemplateColorParamImpl createWith(String templateIdentity_, APLMakeupColorParamItemImpl colorParamItem_) {

        // A null item yields null, but a null template identity is accepted and stored.
        if (colorParamItem_ == null) {
            return null;
        }

        APLTemplateColorParamImpl info = new APLTemplateColorParamImpl();
        info.m_templateIdentity = templateIdentity_;
        info.m_colorParamItem = colorParamItem_;
        return info;
    }

    public APLMakeupColorParamItemImpl getColorParamItem() {
        return m_colorParamItem;
    }

    /**
     * Instances from createWith always have an item, so the fallback of 0 is reached only if that
     * invariant is broken.
     */
    public int getColorValue() {
        if (m_colorParamItem != null) {
            return m_colorParamItem.getColorValue();
        }
        return 0;
    }

    /**
     * Uses the same fallback of 0 as getColorValue when there is no item.
     */
    public int getIntensity() {
        if (m_colorParamItem != null) {
            return m_colorParamItem.getIntensity();
        }
        return 0;
    }

    public String getTemplateIdentity() {
        return m_templateIdentity;
    }

    private APLTemplateColorParamImpl()
    {

    }


}
