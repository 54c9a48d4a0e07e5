/*
 * Holds one edit behavior's item type and behavior type, and reaches the current makeup item
 * through a delegate that owns the stored items. The delegate is held only through a weak
 * reference, so this behavior does not keep it alive. Before setProcessDelegate runs, or after the
 * delegate is collected, getEditDelegate returns null and getEditMakeupItem yields null.
 * Subclasses look up the stored item by their own item type and hand each replacement item back
 * through the delegate's setMakeupItem.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;

import java.lang.ref.WeakReference;

public class APLImageEffectProcessBehaviorBase implements APLImageEffectProcessPublic.APLImageEffectProcessEditBehavior {

    /**
     * Store that the behaviors read from and write to. It returns the item kept for an item type
     * and accepts a replacement, reporting whether the store took it.
     */
    public interface APLImageEffectProcessEditBehaviorDelegate {
        public abstract APLIEPMakeupItem getMakeupItemByItemType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType);
        public abstract boolean setMakeupItem(APLIEPMakeupItem item, APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType);
    }

    /**
     * Stays null until setProcessDelegate is called. A delegate that has been collected also reads
     * back as null through get().
     */
    private WeakReference<APLImageEffectProcessEditBehaviorDelegate> pDelegate;
    private APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType;
    private APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType;

    APLImageEffectProcessBehaviorBase(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType) {
        this.itemType = itemType;
        this.behaviorType = behaviorType;
    }

    public static APLImageEffectProcessBehaviorBase createBehaviorWithType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type, APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType behaviorType){
        return new APLImageEffectProcessBehaviorBase(type, behaviorType);
    }

    @Override
    public APLImageEffectProcessPublic.APLImageEffectProcessEditBehaviorType getBehaviorType(){
        return behaviorType;
    }
    public APLImageEffectProcessEditBehaviorDelegate getEditDelegate(){
        APLImageEffectProcessEditBehaviorDelegate delegate = pDelegate == null ? null : pDelegate.get();
        return delegate;
    }
    @Override
    public APLImageEffectProcessPublic.APLImageEffectProcessEditItemType getEditItemType(){
        return itemType;
    }
    /**
     * Queries the delegate with this behavior's own item type. The result is null when no delegate
     * is reachable or when the delegate returns no item.
     */
    public APLIEPMakeupItem getEditMakeupItem(){
        APLIEPMakeupItem item = null;
        APLImageEffectProcessEditBehaviorDelegate delegate = getEditDelegate();
        if(delegate != null){
            item = delegate.getMakeupItemByItemType(getEditItemType());
        }
        return item;
    }

    public final void setProcessDelegate(APLImageEffectProcessEditBehaviorDelegate editDelegate){
        pDelegate = new WeakReference<>(editDelegate);
    }
}
