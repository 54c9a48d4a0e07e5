/*
 * Crop item that pairs an edit item type with a rectangle. itemWithCropRect returns a new item
 * with the same type rather than changing this one. Equality and the hash both cover the base item
 * type and the rectangle, using Rect's own equals.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem;

import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

import java.util.Objects;

public class APLIEPMakeupCrop extends APLIEPMakeupItem {
    private Rect rect;
    APLIEPMakeupCrop(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, Rect rect){
        super(editItemType);
        this.rect = rect;
    }
    public static APLIEPMakeupCrop createCropItemWith(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, Rect rect){
        return new APLIEPMakeupCrop(editItemType, rect);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLIEPMakeupCrop)) return false;
        if (!super.equals(o)) return false;
        APLIEPMakeupCrop that = (APLIEPMakeupCrop) o;
        return Objects.equals(rect, that.rect);
    }
    /**
     * Returns the stored Rect object itself, not a copy.
     */
    public Rect getCropRect() {
        return rect;
    }
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), rect);
    }
    /**
     * Valid only when the rectangle has positive width and height. For example, left 10 and right
     * 10 give zero width, so isEmpty is true and the item is invalid.
     */
    public boolean isValid(){
        return super.isValid() && !rect.isEmpty();
    }
    public APLIEPMakeupCrop itemWithCropRect(Rect rect){
        return new APLIEPMakeupCrop(this.getEditItemType(), rect);
    }
}
