/*
 * Base edit behavior that records its edit item type and behavior type. It reaches the handler
 * holding the makeup items only through a weak reference, so a behavior does not keep that handler
 * alive. Subclasses read and write items solely via the nested APLFilterBehaviorProvider
 * interface, which both handlers implement.
 */
package arcsoft.pssg.aplmakeupprocess.filter.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

import java.lang.ref.WeakReference;

public class  APLFilterBehaviorBase implements APLFilterPublic.APLFilterEditBehavior{

    /**
     * Once the handler is collected, this reference yields null and subclass edits fall back to
     * defaults or report no change.
     */
    private WeakReference<APLFilterBehaviorProvider> providerWeakReference;
    private APLFilterPublic.APLFilterEditBehaviorType behaviorType;
    private APLFilterPublic.APLFilterEditItemType itemType;

    APLFilterBehaviorBase(APLFilterPublic.APLFilterEditItemType itemType,
                          APLFilterPublic.APLFilterEditBehaviorType behaviorType,
                          APLFilterBehaviorProvider provider ){
        this.itemType = itemType;
        this.behaviorType = behaviorType;
        this.providerWeakReference = new WeakReference<APLFilterBehaviorProvider>(provider);
    }


    public static APLFilterBehaviorBase createBehaviorWith(APLFilterPublic.APLFilterEditItemType itemType,
                                                           APLFilterPublic.APLFilterEditBehaviorType behaviorType,
                                                           APLFilterBehaviorProvider provider){
        return new APLFilterBehaviorBase(itemType,behaviorType,provider);
    }


    /**
     * Returns null when the reference has been cleared.
     */
    public APLFilterBehaviorProvider getBehaviorProvider() {
        if (providerWeakReference != null){
            return providerWeakReference.get();
        }
        return null;
    }

    @Override
    public APLFilterPublic.APLFilterEditBehaviorType getBehaviorType() {
        return behaviorType;
    }

    @Override
    public APLFilterPublic.APLFilterEditItemType getEditItemType() {
        return itemType;
    }

    public interface APLFilterBehaviorProvider{
        APLFilterMakeupItem getMakeupItemByItemType(APLFilterPublic.APLFilterEditItemType type);
        /**
         * Implementations return true only when the item differed from the stored one and was
         * stored.
         */
        boolean setMakeupItem(APLFilterMakeupItem makeupItem,APLFilterPublic.APLFilterEditItemType type);

    }


}
