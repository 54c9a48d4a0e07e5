/*
 * Adds an integer strength to the base edit item, with clone methods that return new items
 * changing only the strength or only the enable flag.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;

import java.util.Objects;

public class APLBGIntensityItem extends APLBGMakeupItem {
    private int intensity;

    APLBGIntensityItem() {
    }

    public static APLBGIntensityItem createWithType(APLBackgroundProcessEditItemType type, boolean enable, int intensity) {
        APLBGIntensityItem intensityItem = new APLBGIntensityItem();
        intensityItem.initWithType(type, enable, intensity);
        return intensityItem;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof APLBGIntensityItem))
            return false;

        if (!super.equals(obj))
            return false;

        APLBGIntensityItem other = (APLBGIntensityItem) obj;
        return this.intensity == other.intensity;
    }

    public APLBGIntensityItem cloneWithEnable(boolean enable) {
        // Keeps the type and intensity and replaces only the enable flag.
        return createWithType(getEidtItemType(), enable, getMakeupIntensity());
    }

    @Override
    public int hashCode() {
        // Combines the base hash of type and enable flag with the intensity, matching the fields
        // that equals compares.
        return Objects.hash(super.hashCode(), intensity);
    }

    public APLBGIntensityItem cloneWithIntensity(int intensity) {
        return createWithType(getEidtItemType(), getEditItemEnable(), intensity);
    }

    public int getMakeupIntensity() {
        return intensity;
    }

    @Override
    public boolean isValid() {
        // Zero or negative intensity makes the item invalid, so an enabled item created with
        // intensity 0 reports false.
        return super.isValid() && intensity > 0;
    }

    void initWithType(APLBackgroundProcessEditItemType type, boolean enable, int intensity) {
        super.initWithType(type, enable);
        this.intensity = intensity;
    }

}
