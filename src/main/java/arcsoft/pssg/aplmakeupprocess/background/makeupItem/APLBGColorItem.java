/*
 * Holds an edit type, an enable flag, a color value and an optional mask bitmap for one background
 * edit. Items are built only through the static factories, and each cloneWith method returns a new
 * item that copies this one's fields with one field replaced.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import android.graphics.Bitmap;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;

import java.util.Objects;

public class APLBGColorItem extends APLBGMakeupItem {
    private int color;
    /**
     * May be null; items made by cloneWithColor and cloneWithEnable hold the same Bitmap reference
     * as this item, not a copy.
     */
    private Bitmap filterMask;

    APLBGColorItem() {
    }

    public static APLBGColorItem createWithType(APLBackgroundProcessEditItemType type, boolean enable, int color, Bitmap filterMask) {
        APLBGColorItem colorItem = new APLBGColorItem();
        colorItem.initWithType(type, enable, color, filterMask);
        return colorItem;
    }

    public static APLBGColorItem createWithType(APLBackgroundProcessEditItemType type, boolean enable, int color) {
        return createWithType(type, enable, color, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof APLBGColorItem))
            return false;

        if (!super.equals(obj))
            return false;

        APLBGColorItem other = (APLBGColorItem) obj;
        // Two items match only when type, enable flag, color and mask all match; the mask goes
        // through Objects.equals, so two null masks count as equal.
        return Objects.equals(this.color, other.color) && Objects.equals(this.filterMask, other.filterMask);
    }

    @Override
    protected void finalize() throws Throwable {
        // releaseMakeupItem does nothing in this class, so finalization leaves the mask bitmap
        // untouched.
        releaseMakeupItem();
        super.finalize();
    }

    public APLBGColorItem cloneWithColor(int color) {
        return createWithType(getEidtItemType(), getEditItemEnable(), color, this.getMakeupFilterMask());
    }

    public APLBGColorItem cloneWithColorAndClearMask(int color) {
        return createWithType(getEidtItemType(), getEditItemEnable(), color, null);
    }

    public APLBGColorItem cloneWithEnable(boolean enable) {
        return createWithType(getEidtItemType(), enable, this.getMakeupColor(), this.getMakeupFilterMask());
    }

    public APLBGColorItem cloneWithFilterMask(Bitmap filterMask) {
        return createWithType(getEidtItemType(), getEditItemEnable(), this.getMakeupColor(), filterMask);
    }

    @Override
    public int hashCode() {
        // Hashes only the type and enable flag, which stays consistent with equals because equal
        // items always share those two fields.
        return super.hashCode();
    }

    public int getMakeupColor() {
        return color;
    }

    public Bitmap getMakeupFilterMask() {
        return filterMask;
    }

    @Override
    public boolean isValid() {
        // A color value of 0 makes the item invalid even when it is enabled.
        return super.isValid() && (color != 0);
    }

    void initWithType(APLBackgroundProcessEditItemType type, boolean enable, int color, Bitmap filterMask) {
        super.initWithType(type, enable);
        this.color = color;
        this.filterMask = filterMask;
    }

    public void releaseMakeupItem() {

    }
}
