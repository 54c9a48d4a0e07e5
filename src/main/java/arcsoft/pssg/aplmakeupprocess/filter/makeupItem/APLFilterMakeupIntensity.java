/*
 * Holds one filter edit: the edit-item type kept by the base class, plus a filter type and an
 * integer intensity, all set once at construction. The with-methods return new objects that keep
 * the edit-item type and replace one field, so they never alter an existing item. Equality and
 * hashing take in all three values. isValid accepts only a positive intensity with a known filter
 * type.
 */
package arcsoft.pssg.aplmakeupprocess.filter.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

import java.util.Objects;

public class APLFilterMakeupIntensity extends APLFilterMakeupItem {

    private APLFilterPublic.APLFilterType fType;
    private int intensity;

    APLFilterMakeupIntensity(APLFilterPublic.APLFilterEditItemType type, APLFilterPublic.APLFilterType filterType, int intensity) {
        super(type);
        fType = filterType;
        this.intensity = intensity;
    }

    public static APLFilterMakeupIntensity createIntensityItem(APLFilterPublic.APLFilterEditItemType editItemType, APLFilterPublic.APLFilterType type, int intensity) {
        return new APLFilterMakeupIntensity(editItemType, type, intensity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLFilterMakeupIntensity)) return false;
        if (!super.equals(o)) return false;
        APLFilterMakeupIntensity that = (APLFilterMakeupIntensity) o;
        return intensity == that.intensity && fType == that.fType;
    }

    public APLFilterPublic.APLFilterType getFilterType() {
        return fType;
    }

    public int getIntensity() {
        return intensity;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), intensity, fType);
    }

    @Override
    public boolean isValid() {
        // Example: an intensity of 0, or the unknown filter type, makes the item invalid, and the
        // process classes then skip it.
        return (super.isValid() && intensity > 0 && fType != APLFilterPublic.APLFilterType.APLFilterTypeUnknown);
    }

    public APLFilterMakeupIntensity itemWithFilterType(APLFilterPublic.APLFilterType filterType) {
        return new APLFilterMakeupIntensity(getEditItemType(), filterType, this.intensity);
    }

    public APLFilterMakeupIntensity itemWithIntensity(int intensity) {
        return new APLFilterMakeupIntensity(getEditItemType(), fType, intensity);
    }
}
