/*
 * Crop behavior that reads and writes a rectangle on the crop item kept by the base class's
 * delegate. The stored item is never changed in place. setRect builds a new crop item, either from
 * the current item or from scratch with this behavior's item type, and gives it to the delegate.
 * The delegate's answer becomes the return value.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession;

import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupCrop;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;

public class APLImageEffectProcessCrop extends APLImageEffectProcessBehaviorBase implements APLImageEffectProcessPublic.APLImageEffectProcessCropBehavior {
    APLImageEffectProcessCrop(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType){
        super(itemType, behaviorType);
    }
    public static APLImageEffectProcessCrop createCropWith(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType){
        return new APLImageEffectProcessCrop(itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType.APLImageEffectProcessEditBehaviorTypeCrop);
    }
    /**
     * Assumes the delegate keeps a crop item under this item type. Any other item subclass would
     * fail the cast.
     */
    APLIEPMakeupCrop getMakeupItem(){
        APLIEPMakeupItem item = getEditMakeupItem();
        if(item != null){
            return (APLIEPMakeupCrop) item;
        }
        else{
            return null;
        }
    }
    /**
     * Null when no crop item is stored, so callers must handle a missing rectangle.
     */
    public Rect getRect(){
        APLIEPMakeupCrop item = getMakeupItem();
        if(item != null){
            return item.getCropRect();
        }
        else{
            return null;
        }
    }
    /**
     * The new item is stored under its own item type. That type is carried over from the current
     * item, or taken from this behavior when no item is stored yet.
     */
    public boolean setRect(Rect rect){
        APLIEPMakeupCrop item = getMakeupItem();
        if(item != null){
            item = item.itemWithCropRect(rect);
        }
        else{
            item = APLIEPMakeupCrop.createCropItemWith(getEditItemType(), rect);
        }
        if(item != null){
            return getEditDelegate().setMakeupItem(item, item.getEditItemType());
        }
        else{
            return false;
        }
    }
}
