/*
 * Flip item that pairs an edit item type with an integer flip number. itemWithNumber returns a new
 * item with the same type. Equality and the hash cover both the base type and the number.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

import java.util.Objects;

public class APLIEPMakeupFlip extends APLIEPMakeupItem {
    private int flipNumber;
    APLIEPMakeupFlip(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, int flipNumber){
        super(editItemType);
        this.flipNumber = flipNumber;
    }
    public static APLIEPMakeupFlip createFlipItem(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, int flipNumber){
        return new APLIEPMakeupFlip(editItemType, flipNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLIEPMakeupFlip)) return false;
        if (!super.equals(o)) return false;
        APLIEPMakeupFlip flip = (APLIEPMakeupFlip) o;
        return flipNumber == flip.flipNumber;
    }
    public int getFlipNumber() {
        return flipNumber;
    }
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), flipNumber);
    }
    /**
     * Requires a flip number greater than 0. For example, 1 passes, while 0 and -1 fail.
     */
    public boolean isValid(){
        return super.isValid() && flipNumber > 0;
    }
    /**
     * The item type is kept from this item, and only the number changes.
     */
    public APLIEPMakeupFlip itemWithNumber(int flipNumber){
        return new APLIEPMakeupFlip(this.getEditItemType(), flipNumber);
    }
}
