/*
 * Intensity behavior that reads and writes an integer intensity on the item kept by the base
 * class's delegate. Reads fall back to 0 when nothing is stored. Writes build a fresh item from
 * the current one, or from this behavior's item type, and return the delegate's answer to
 * setMakeupItem.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;

public class APLImageEffectProcessIntensity extends APLImageEffectProcessBehaviorBase implements APLImageEffectProcessPublic.APLImageEffectProcessIntensityBehavior {
    APLImageEffectProcessIntensity(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType){
        super(itemType, behaviorType);
    }
    public static APLImageEffectProcessIntensity createIntensityWith(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType){
        return new APLImageEffectProcessIntensity(itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType.APLImageEffectProcessEditBehaviorTypeIntensity);
    }
    /**
     * 0 stands for no stored item. That is the same value the item's isValid rejects, so a read of
     * 0 cannot tell a missing item from an invalid one.
     */
    public int getIntensityValue(){
        APLIEPMakeupIntensity item = getMakeupItem();
        if(item != null){
            return item.getIntensity();
        }
        else{
            return 0;
        }
    }

    /**
     * The cast assumes the delegate keeps an intensity item under this item type.
     */
    APLIEPMakeupIntensity getMakeupItem(){
        APLIEPMakeupItem item = getEditMakeupItem();
        if(item != null){
            return (APLIEPMakeupIntensity) item;
        }
        else{
            return null;
        }
    }

    /**
     * The value is passed through unchecked. Any int, including 0 or a negative number, is wrapped
     * in a new item and offered to the delegate.
     */
    public boolean setIntensityValue(int intensity){
        APLIEPMakeupIntensity item = getMakeupItem();
        if(item != null){
            item = item.itemWithIntensity(intensity);
        }
        else{
            item = APLIEPMakeupIntensity.createIntensityItem(getEditItemType(), intensity);
        }
        if(item != null){
            return getEditDelegate().setMakeupItem(item, item.getEditItemType());
        }
        else {
            return false;
        }
    }
}
