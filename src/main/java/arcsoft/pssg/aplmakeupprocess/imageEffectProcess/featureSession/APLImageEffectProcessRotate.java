/*
 * Rotate behavior that reads and writes a float angle on the rotate item kept by the base class's
 * delegate. A read with no stored item gives 0. A write creates a new rotate item, copied from the
 * current one or started from this behavior's item type, and returns whether the delegate stored
 * it.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupRotate;

public class APLImageEffectProcessRotate extends APLImageEffectProcessBehaviorBase implements APLImageEffectProcessPublic.APLImageEffectProcessRotateBehavior {

    APLImageEffectProcessRotate(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType){
        super(itemType, behaviorType);
    }
    public static APLImageEffectProcessRotate createRotateWith(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType){
        return new APLImageEffectProcessRotate(itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType.APLImageEffectProcessEditBehaviorTypeRotate);
    }
    /**
     * The cast assumes the delegate keeps a rotate item under this item type.
     */
    APLIEPMakeupRotate getMakeupItem(){
        APLIEPMakeupItem item = getEditMakeupItem();
        if(item != null){
            return (APLIEPMakeupRotate) item;
        }
        else{
            return null;
        }
    }
    /**
     * 0 when no rotate item is stored, which is also the angle that the item's isValid rejects.
     */
    public float getRotateAngle(){
        APLIEPMakeupRotate item = getMakeupItem();
        if(item != null){
            return item.getRotateAngle();
        }
        else{
            return 0;
        }
    }
    /**
     * The angle is stored exactly as given, with no wrapping into a fixed range. For example, 450
     * stays 450.
     */
    public boolean setRotateAngle(float angle){
        APLIEPMakeupRotate item = getMakeupItem();
        if(item != null){
            item = item.itemWithAngle(angle);
        }
        else{
            item = APLIEPMakeupRotate.createRotateItem(getEditItemType(), angle);
        }
        if(item != null){
            return getEditDelegate().setMakeupItem(item, item.getEditItemType());
        }
        else {
            return false;
        }
    }
}
