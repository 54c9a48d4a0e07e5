/*
 * Hair item that combines a hair type, a template identity, a color parameter object and wig
 * control-point info. The factory derives the enabled flag from the hair type, so a None type
 * gives a disabled item. The clone methods build a new item through createWith with one part
 * replaced instead of changing this one, so the runtime special flag of a clone starts false.
 * Equality and validity branch on the hair type: None ignores every other field, Wig checks the
 * template, and other types depend on the color parameter. The intensity and color getters fall
 * back to 0 or null when no color parameter is set.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;

public class APLMakeupHairItem extends APLMakeupItem {
    private APLMakeupColorParamHairItemImpl m_colorParamItem;
    private APLItemsEditSessionInterface.APLMakeupHairType m_hairType;
    private String m_templateIdentity;
    private APLWigControlPointsInfo m_wigControlPointsInfo;

    private APLMakeupHairItem() {
    }

    public static APLMakeupHairItem createWith(APLItemsEditSessionInterface.APLMakeupHairType hairType, String extraTag, String templateIdentity, APLMakeupColorParamHairItemImpl colorParamItem, APLWigControlPointsInfo wigControlPointsInfo) {
        APLMakeupHairItem hairItem = new APLMakeupHairItem();
        // Enabled is true for every hair type except None.
        hairItem.baseInitWith(APLMakeupItemType.APLMakeupItemType_Hair, hairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None, extraTag);
        hairItem.m_hairType = hairType;
        hairItem.m_templateIdentity = templateIdentity;
        hairItem.m_colorParamItem = colorParamItem;
        hairItem.m_wigControlPointsInfo = wigControlPointsInfo;
        return hairItem;
    }

    public APLMakeupHairItem cloneWithReplaceColorParamItem(APLMakeupColorParamHairItemImpl colorParamItem, String extraTag) {
        // The extra tag comes from the argument, not from this item; the hair type, template and
        // wig info are carried over.
        return createWith(this.m_hairType, extraTag, this.m_templateIdentity, colorParamItem, this.m_wigControlPointsInfo);
    }

    public APLMakeupHairItem cloneWithReplaceWigControlPointsInfo(APLWigControlPointsInfo wigControlPointsInfo) {
        // The debug assertion expects a wig. The result is built as a wig in either case.
        DebugAssert.debug_NSParameterAssert(this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig);
        return createWith(APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig, extraTag(), this.m_templateIdentity, this.m_colorParamItem, wigControlPointsInfo);
    }

    /**
     * Returns null for non-wig types, so callers must check. For a wig, the control points are
     * reset and the color is either a fresh default (when none was set) or the existing one with
     * its hair color cleared.
     */
    public APLMakeupHairItem cloneWithResetWigCtrlPtsColor() {
        APLMakeupHairItem hairItem = null;
        if (this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            APLWigControlPointsInfo wigCtrlPtsInfo = APLWigControlPointsInfo.createForReset();
            APLMakeupColorParamHairItemImpl colorParamHairItemImpl = this.m_colorParamItem;
            APLMakeupColorParamHairItemImpl colorParamItem = colorParamHairItemImpl == null ? APLMakeupColorParamHairItemImpl.createSelfDefault() : colorParamHairItemImpl.cloneWithHairColor(APLHairColor.clearHairColor());
            hairItem = createWith(this.m_hairType, extraTag(), this.m_templateIdentity, colorParamItem, wigCtrlPtsInfo);
        }
        return hairItem;
    }

    /**
     * Only the wig control points are scaled by sx and sy. A null control-point info stays null,
     * and the other parts are passed on unchanged.
     */
    public APLMakeupHairItem cloneWithScaleX(float sx, float sy) {
        String extraTag = extraTag();
        String templateIdentity = this.m_templateIdentity;
        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = this.m_colorParamItem;
        APLWigControlPointsInfo wigControlPointsInfo = this.m_wigControlPointsInfo;
        return createWith(this.m_hairType, extraTag, templateIdentity, colorParamHairItemImpl, wigControlPointsInfo == null ? null : wigControlPointsInfo.cloneWithScaleX(sx, sy));
    }

    public APLMakeupColorParamHairItemImpl colorParamItem() {
        return this.m_colorParamItem;
    }

    @Override // arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null && (other instanceof APLMakeupHairItem)) {
            APLMakeupHairItem item = (APLMakeupHairItem) other;
            // The superclass compares item type, enabled flag, runtime special flag and extra tag.
            if (!super.equals(other) || this.m_hairType != item.m_hairType) {
                return false;
            }
            // Two None items are equal whatever their color, template or wig info hold.
            if (this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None) {
                return true;
            }
            if (!APLMakeupItem.whetherSameObject(this.m_colorParamItem, item.m_colorParamItem)) {
                return false;
            }
            // The template is compared only for wigs, so non-wig items are equal once their colors
            // match. Wig control points never take part in equality.
            if (this.m_hairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig || APLMakeupItem.whetherSameObject(this.m_templateIdentity, item.m_templateIdentity)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public APLMakeupColorParamHairItemImpl getColorParamItem() {
        return this.m_colorParamItem;
    }

    public APLHairColor getHairColor() {
        APLMakeupColorParamHairItemImpl colorParamItem = this.m_colorParamItem;
        if (colorParamItem == null) {
            return null;
        }
        return colorParamItem.getHairColor();
    }

    public APLItemsEditSessionInterface.APLMakeupHairType getHairType() {
        return this.m_hairType;
    }

    /**
     * Gives 0 when no color parameter is set, and the same fallback is used for light intensity
     * below.
     */
    public int getIntensity() {
        APLMakeupColorParamHairItemImpl colorParamItem = this.m_colorParamItem;
        if (colorParamItem == null) {
            return 0;
        }
        return colorParamItem.getIntensity();
    }

    public int getLightIntensity() {
        APLMakeupColorParamHairItemImpl colorParamItem = this.m_colorParamItem;
        if (colorParamItem == null) {
            return 0;
        }
        return colorParamItem.getLightIntensity();
    }

    public String getTemplateIdentity() {
        return this.m_templateIdentity;
    }

    public APLItemsEditSessionInterface.APLMakeupHairType hairType() {
        return this.m_hairType;
    }

    public boolean isNormalColor() {
        // Needs a normal template, meaning a wig with a template or real hair, plus a non-null
        // color parameter that reports a normal color.
        return isNormalTemplate() && this.m_colorParamItem != null && this.m_colorParamItem.isNormalColor();
    }

    public boolean isNormalTemplate() {
        // A wig without a template is not normal, while real hair counts as normal even with a
        // null template.
        if ((this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig && this.m_templateIdentity != null) || this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair) {
            return true;
        }
        return false;
    }

    @Override // arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem
    public boolean isValidParam() {
        // The base enabled check is skipped. None is rejected here directly, which agrees with the
        // disabled flag createWith gives it.
        if (this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None) {
            return false;
        }
        if (this.m_hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            // A wig's validity depends only on having a template, and its color parameter may be
            // null.
            if (this.m_templateIdentity == null) {
                return false;
            }
            return true;
        } else if (this.m_colorParamItem == null || !this.m_colorParamItem.isValidParam()) {
            return false;
        } else {
            return true;
        }
    }

    public String templateIdentity() {
        return this.m_templateIdentity;
    }

    public APLWigControlPointsInfo wigControlPointsInfo() {
        return this.m_wigControlPointsInfo;
    }
}
