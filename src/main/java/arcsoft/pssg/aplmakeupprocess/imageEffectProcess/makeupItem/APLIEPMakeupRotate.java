/*
 * Rotate item that pairs an edit item type with a float angle. itemWithAngle returns a new item
 * that keeps this item's type. Equality and the hash cover both the base type and the angle.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

import java.util.Objects;

public class APLIEPMakeupRotate extends APLIEPMakeupItem {
    private float rAngle;
    APLIEPMakeupRotate(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, float rAngle){
        super(editItemType);
        this.rAngle = rAngle;
    }
    public static APLIEPMakeupRotate createRotateItem(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, float rAngle){
        return new APLIEPMakeupRotate(editItemType, rAngle);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLIEPMakeupRotate)) return false;
        if (!super.equals(o)) return false;
        APLIEPMakeupRotate that = (APLIEPMakeupRotate) o;
        // Float.compare treats two NaN values as equal and tells 0.0f apart from -0.0f. This
        // matches the hash, because Objects.hash boxes the angle as a Float.
        return Float.compare(that.rAngle, rAngle) == 0;
    }
    public float getRotateAngle() {
        return rAngle;
    }
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), rAngle);
    }
    /**
     * Uses primitive comparison, so both 0.0f and -0.0f count as equal to 0 and are invalid. For
     * example, 90.0f passes.
     */
    public boolean isValid(){
        return super.isValid() && rAngle != 0.0f;
    }
    public APLIEPMakeupRotate itemWithAngle(float rAngle){
        return new APLIEPMakeupRotate(this.getEditItemType(), rAngle);
    }
}
