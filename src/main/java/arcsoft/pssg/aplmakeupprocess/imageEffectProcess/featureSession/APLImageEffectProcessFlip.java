/*
 * Flip behavior that reads and writes a flip number on the flip item kept by the base class's
 * delegate. setFlipXCoordinate never edits the stored item. It derives a new flip item from the
 * current one, or creates one with this behavior's item type, and returns whether the delegate
 * accepted it.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupFlip;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;

public class APLImageEffectProcessFlip extends APLImageEffectProcessBehaviorBase implements APLImageEffectProcessPublic.APLImageEffectProcessFlipBehavior {
    APLImageEffectProcessFlip(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType){
        super(itemType, behaviorType);
    }
    public static APLImageEffectProcessFlip createFlipWith(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType){
        return new APLImageEffectProcessFlip(itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType.APLImageEffectProcessEditBehaviorTypeFlip);
    }

    /**
     * Returns 0 when no flip item is stored. The item type's own isValid would also count 0 as
     * invalid, since it needs a number above 0.
     */
    public int getFlipNumber() {
        APLIEPMakeupFlip item = getMakeupItem();
        if(item != null){
            return item.getFlipNumber();
        }
        else{
            return 0;
        }
    }

    /**
     * The cast assumes the delegate keeps a flip item under this item type.
     */
    APLIEPMakeupFlip getMakeupItem(){
        APLIEPMakeupItem item = getEditMakeupItem();
        if(item != null){
            return (APLIEPMakeupFlip) item;
        }
        else{
            return null;
        }
    }

    /**
     * Takes a flip number, not a coordinate, and stores it as a new item keyed by that item's
     * type. For example, passing 2 with no stored item creates a flip item holding 2 for this
     * behavior's item type.
     */
    public boolean setFlipXCoordinate(int flipNumber) {
        APLIEPMakeupFlip item = getMakeupItem();
        if(item != null){
            item = item.itemWithNumber(flipNumber);
        }
        else{
            item = APLIEPMakeupFlip.createFlipItem(getEditItemType(), flipNumber);
        }
        if(item != null){
            return getEditDelegate().setMakeupItem(item, item.getEditItemType());
        }
        else{
            return false;
        }
    }
}
