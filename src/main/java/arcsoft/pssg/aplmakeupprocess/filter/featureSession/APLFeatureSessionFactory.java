/*
 * Maps an edit item type to its edit behavior, bound to the given provider.
 */
package arcsoft.pssg.aplmakeupprocess.filter.featureSession;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

public class APLFeatureSessionFactory {


    public static APLFilterPublic.APLFilterEditBehavior createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType type,
                                                                                   APLFilterBehaviorBase.APLFilterBehaviorProvider provider){
        APLFilterPublic.APLFilterEditBehavior behavior ;
        switch (type){
            case APLFilterEditItemIntensity:
                behavior = APLFilterIntensity.createFilterIntensityWith(type , provider);
                break;
            // Only the intensity type is supported, and every other type yields null, so callers
            // must check the returned behavior.
            default:
                behavior = null;
        }

        return behavior;
    }

}
