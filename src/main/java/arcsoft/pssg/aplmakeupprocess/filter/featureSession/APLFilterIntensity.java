/*
 * Intensity edit behavior that reads and writes the APLFilterMakeupIntensity stored in the
 * provider under this behavior's edit item type. Each setter derives an item from the existing one
 * via itemWithFilterType or itemWithIntensity, or creates one with default values when none
 * exists. It then passes the item to provider.setMakeupItem and returns whether that stored a
 * change. The getters fall back to the unknown type and intensity 0 when there is no provider or
 * no item.
 */
package arcsoft.pssg.aplmakeupprocess.filter.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

public class APLFilterIntensity extends APLFilterBehaviorBase implements APLFilterPublic.APLFilterIntensityBehavior {


    APLFilterIntensity(APLFilterPublic.APLFilterEditItemType itemType, APLFilterPublic.APLFilterEditBehaviorType behaviorType, APLFilterBehaviorProvider provider) {
        super(itemType, behaviorType, provider);
    }

    public static APLFilterIntensity createFilterIntensityWith(APLFilterPublic.APLFilterEditItemType itemType
            , APLFilterBehaviorProvider provider){
        return new APLFilterIntensity(itemType, APLFilterPublic.APLFilterEditBehaviorType.APLFilterEditBehaviorIntensity, provider);
    }



    /**
     * Casts whatever is stored under this type, assuming it is an intensity item; returns null
     * when the provider is gone or nothing is stored.
     */
    private APLFilterMakeupIntensity getMakeupItem(){

        APLFilterBehaviorProvider provider = this.getBehaviorProvider();
        if (provider != null) {
            APLFilterMakeupItem item = provider.getMakeupItemByItemType(this.getEditItemType());
            if (item != null) {
                return (APLFilterMakeupIntensity) item;
            }
        }
        return null;
    }

    @Override
    public APLFilterPublic.APLFilterType getFilterType() {
        APLFilterMakeupIntensity item = getMakeupItem();
        if (item != null) {
            return item.getFilterType();
        }
        return APLFilterPublic.APLFilterType.APLFilterTypeUnknown;

    }

    @Override
    public int getIntensityValue() {
        APLFilterMakeupIntensity item = getMakeupItem();
        int value = 0;
        if (item != null) {
            value = item.getIntensity();
        }

        return value;

    }

    @Override
    public boolean setFilterType(APLFilterPublic.APLFilterType type) {

        APLFilterMakeupItem makeupItem ;
        APLFilterMakeupIntensity old = getMakeupItem();
        if (old != null){
            makeupItem = old.itemWithFilterType(type);
        }else{
            // A filter type chosen before any intensity starts the new item at intensity 0.
            makeupItem = APLFilterMakeupIntensity.createIntensityItem(getEditItemType() , type ,0);
        }

        boolean hasChanged = false;
        if (makeupItem != null) {

            APLFilterBehaviorProvider provider = this.getBehaviorProvider();
            if (provider != null){
                // The item is stored under its own edit item type; for newly created items that
                // equals this behavior's type, since getEditItemType was passed in.
                hasChanged = provider.setMakeupItem(makeupItem, makeupItem.getEditItemType());
            }
        }

        // False when the provider is gone, no item was built, or the item equals the stored one.
        return hasChanged;
    }

    @Override
    public boolean setIntensityValue(int intensity) {

        APLFilterMakeupItem makeupItem ;
        APLFilterMakeupIntensity old = getMakeupItem();
        if (old != null){
            makeupItem = old.itemWithIntensity(intensity);
        }else{
            // Setting only an intensity on an empty slot defaults the filter type to Gray001.
            makeupItem = APLFilterMakeupIntensity.createIntensityItem(getEditItemType() , APLFilterPublic.APLFilterType.APLFilterTypeGray001 ,intensity);
        }

        boolean hasChanged = false;
        if (makeupItem != null) {

            APLFilterBehaviorProvider provider = this.getBehaviorProvider();
            if (provider != null){
                hasChanged =  provider.setMakeupItem(makeupItem, makeupItem.getEditItemType());
            }
        }

        return hasChanged;

    }

    @Override
    public boolean setIntensityValue(int intensity, APLFilterPublic.APLFilterType type) {
        APLFilterMakeupItem makeupItem ;
        APLFilterMakeupIntensity old = getMakeupItem();
        if (old != null){
            // The type is applied first and the intensity is then applied to that result, so
            // itemWithFilterType must not return null here.
            makeupItem = old.itemWithFilterType(type)
                            .itemWithIntensity(intensity);
        }else{
            makeupItem = APLFilterMakeupIntensity.createIntensityItem(getEditItemType() , type ,intensity);
        }

        boolean hasChanged = false;
        if (makeupItem != null) {

            APLFilterBehaviorProvider provider = this.getBehaviorProvider();
            if (provider != null){
                hasChanged = provider.setMakeupItem(makeupItem, makeupItem.getEditItemType());
            }
        }

        // For example, calling this twice with identical arguments returns true the first time and
        // false the second, if the item class's equals compares type and intensity.
        return hasChanged;
    }




}
