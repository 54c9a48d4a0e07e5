/*
 * Lip item that adds a lip type to a color item. The factory calls initWith, which asserts that a
 * color parameter is supplied, runs the color item's initialization with a null extra tag, and
 * then stores the lip type. The item* methods create new items through createWith, keeping the
 * item type and enabled flag while swapping the lip type or a derived color parameter.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupLipItem extends APLMakeupColorItem {
    private APLItemsEditSessionInterface.APLMakeupLipType lType;

    APLMakeupLipItem() {
    }

    public static APLMakeupLipItem createWith(APLMakeupItemType itemType, boolean enabled, APLItemsEditSessionInterface.APLMakeupLipType lType, APLMakeupColorParamItemImpl colorParamItem) {
        APLMakeupLipItem lipItem = new APLMakeupLipItem();
        lipItem.initWith(itemType, enabled, lType, colorParamItem);
        return lipItem;
    }

    @Override
    public boolean equals(Object anObject) {
        // The superclass comparison runs first. After that, the other object must also be a lip
        // item with the same lip type.
        if (super.equals(anObject) && (anObject instanceof APLMakeupLipItem) && this.lType == ((APLMakeupLipItem) anObject).lType) {
            return true;
        }
        return false;
    }

    @Override
    public int getColorValue() {
        return super.getColorValue();
    }

    @Override
    public int getIntensity() {
        return super.getIntensity();
    }

    public APLItemsEditSessionInterface.APLMakeupLipType getLipType() {
        return this.lType;
    }

    void initWith(APLMakeupItemType itemType, boolean enabled, APLItemsEditSessionInterface.APLMakeupLipType lType, APLMakeupColorParamItemImpl colorParamItem) {
        // itemWithClearColor and itemWithIntensity call methods on m_colorParamItem, so they rely
        // on a color parameter being passed here.
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        super.initWith(itemType, enabled, null, colorParamItem);
        this.lType = lType;
    }

    @Override
    public boolean isNormalColor() {
        return super.isNormalColor();
    }

    @Override
    public boolean isValidParam() {
        return super.isValidParam();
    }

    public APLMakeupLipItem itemWithClearColor() {
        // The color parameter is replaced by its cleared clone. The lip type and enabled flag are
        // kept, and the extra tag ends up null through createWith.
        return createWith(itemType(), this.m_enabled, getLipType(), this.m_colorParamItem.cloneWithClearColor());
    }

    public APLMakeupLipItem itemWithIntensity(int newIntensity) {
        return createWith(itemType(), this.m_enabled, getLipType(), this.m_colorParamItem.cloneWithIntensity(newIntensity));
    }

    public APLMakeupLipItem itemWithLipType(APLItemsEditSessionInterface.APLMakeupLipType newType) {
        // Only the lip type changes, and this item's color parameter is passed to the new item.
        return createWith(itemType(), this.m_enabled, newType, this.m_colorParamItem);
    }
}
