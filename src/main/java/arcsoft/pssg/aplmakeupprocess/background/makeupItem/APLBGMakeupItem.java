/*
 * Holds an edit type and an enable flag, and the color, image, intensity and matting items extend
 * it. Each subclass creates an instance through a package-private constructor and then fills it
 * with its own initWithType, which calls this class's initWithType first.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import android.graphics.Bitmap;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;

import java.util.Objects;

public class APLBGMakeupItem {
    private APLBackgroundProcessEditItemType type;
    private boolean bEnable;

    APLBGMakeupItem() {

    }

    public static APLBGMakeupItem createWithType(APLBackgroundProcessEditItemType itemType, boolean enable) {
        APLBGMakeupItem makeupItem = new APLBGMakeupItem();
        makeupItem.initWithType(itemType, enable);
        return makeupItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof APLBGMakeupItem)) {
            return false;
        }

        APLBGMakeupItem other = (APLBGMakeupItem) obj;
        // Matches any APLBGMakeupItem, including a subclass, that has the same type and flag;
        // subclasses run their own instanceof check first and then call this to compare the shared
        // fields.
        if (other.getEditItemEnable() == this.getEditItemEnable() &&
                other.getEidtItemType() == this.getEidtItemType()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, bEnable);
    }

    public APLBGMakeupItem cloneWithType(APLBackgroundProcessEditItemType type) {
        return createWithType(type, getEditItemEnable());
    }

    public APLBGMakeupItem clonwWithEnable(boolean enable) {
        return createWithType(getEidtItemType(), enable);
    }

    public boolean getEditItemEnable() {
        return bEnable;
    }

    public APLBackgroundProcessEditItemType getEidtItemType() {
        return type;
    }

    public boolean isValid() {
        // An item counts as valid whenever it is enabled, and subclasses add their own conditions
        // on top of this.
        return bEnable;
    }

    void initWithType(APLBackgroundProcessEditItemType type, boolean enable) {
        this.type = type;
        this.bEnable = enable;
    }

    protected void relaseBitmap(Bitmap sourceBmp) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap does
        // nothing the second time.
        if (sourceBmp != null && !sourceBmp.isRecycled()) {
            sourceBmp.recycle();
        }
    }
}
