/*
 * Intensity item that pairs an edit item type with an integer intensity. itemWithIntensity returns
 * a new item that keeps this item's type. Equality and the hash take in both the base type and the
 * intensity value.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

import java.util.Objects;

public class APLIEPMakeupIntensity extends APLIEPMakeupItem {
    private int intensity;
    APLIEPMakeupIntensity(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, int intensity){
        super(editItemType);
        this.intensity = intensity;
    }
    public static APLIEPMakeupIntensity createIntensityItem(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType editItemType, int intensity){
        return new APLIEPMakeupIntensity(editItemType, intensity);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLIEPMakeupIntensity)) return false;
        if (!super.equals(o)) return false;
        APLIEPMakeupIntensity that = (APLIEPMakeupIntensity) o;
        return intensity == that.intensity;
    }
    public int getIntensity() {
        return intensity;
    }
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), intensity);
    }
    /**
     * Any nonzero intensity is valid, negative values included. For example, -5 passes and only 0
     * fails.
     */
    public boolean isValid(){
        return super.isValid() && intensity != 0;
    }
    /**
     * Copies the item type and replaces only the intensity.
     */
    public APLIEPMakeupIntensity itemWithIntensity(int intensity){
        return new APLIEPMakeupIntensity(this.getEditItemType(), intensity);
    }
}
