/*
 * Extends the base edit item with a flag that marks whether a temporary texture is used. Its clone
 * methods rebuild the item with a new flag and, in one overload, a new enable state.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;

import java.util.Objects;

public class APLBGMattingItem extends APLBGMakeupItem {
    private boolean bTemporaryTexture;

    APLBGMattingItem() {

    }

    public static APLBGMattingItem createWithType(APLBackgroundProcessEditItemType type, boolean enable, boolean temporary) {
        APLBGMattingItem mattingItem = new APLBGMattingItem();
        mattingItem.initWithType(type, enable, temporary);
        return mattingItem;
    }

    void initWithType(APLBackgroundProcessEditItemType type, boolean enable, boolean temporary) {
        super.initWithType(type, enable);
        this.bTemporaryTexture = temporary;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof APLBGMattingItem))
            return false;

        if (!super.equals(obj))
            return false;

        APLBGMattingItem other = (APLBGMattingItem) obj;
        // Equal only when the base type and enable flag match and the temporary flag matches too.
        return this.bTemporaryTexture == other.bTemporaryTexture;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), bTemporaryTexture);
    }

    public APLBGMattingItem cloneWithTemporary(boolean temporary) {
        return createWithType(getEidtItemType(), getEditItemEnable(), temporary);
    }

    public APLBGMattingItem cloneWithTemporary(boolean enable, boolean temporary) {
        // Unlike the one-argument overload, this replaces the enable flag instead of copying it.
        return createWithType(getEidtItemType(), enable, temporary);
    }

    public boolean getMattingTemporaryTexture() {
        return bTemporaryTexture;
    }

    @Override
    public boolean isValid() {
        // Validity ignores the temporary flag and depends only on the enable flag.
        return super.isValid();
    }
}
