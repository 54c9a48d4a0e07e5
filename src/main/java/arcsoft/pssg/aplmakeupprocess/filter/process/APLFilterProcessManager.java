/*
 * Runs each valid item of an edit-item map through a new intensity process, once for still photos
 * and once for live frames. Each item gets its own process bound to the given provider. Null or
 * invalid items are skipped, and the loop stops at the first failure. Items are visited in HashMap
 * key order, which the map does not fix.
 */
package arcsoft.pssg.aplmakeupprocess.filter.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

import java.util.HashMap;
import java.util.Set;

public class APLFilterProcessManager {

    public static boolean processFilter(RawImage src, RawImage dst,
                                        HashMap<APLFilterPublic.APLFilterEditItemType, APLFilterMakeupItem> makeupDict,
                                        APLFilterProcessBase.APLFilterEngineProvider provider) {
        boolean result = true;
        // The destination starts as a copy of the source, so a map that is empty or has no valid
        // items still yields the unchanged image and true.
        dst.copyDataFrom(src);
        Set<APLFilterPublic.APLFilterEditItemType> keySet = makeupDict.keySet();
        for (APLFilterPublic.APLFilterEditItemType key : keySet) {
            APLFilterMakeupItem item = makeupDict.get(key);
            if (item != null && item.isValid()) {
                APLIntensityFilterProcess process = APLIntensityFilterProcess.createIntensityProcess();
                process.setEngineProvider(provider);
                result = process.processPhotoFilter(src, dst, item);
                // A failed item ends the run; later items are not applied and false is returned.
                if (!result) break;
            }
        }

        return result;
    }

    public static boolean processLiveFilter(RawImage src, boolean isHighResolution,
                                            HashMap<APLFilterPublic.APLFilterEditItemType, APLFilterMakeupItem> makeupDict,
                                            APLFilterProcessBase.APLFilterEngineProvider provider) {
        boolean result = true;
        Set<APLFilterPublic.APLFilterEditItemType> keySet = makeupDict.keySet();
        for (APLFilterPublic.APLFilterEditItemType key : keySet) {
            APLFilterMakeupItem item = makeupDict.get(key);
            if (item != null && item.isValid()) {
                APLIntensityFilterProcess process = APLIntensityFilterProcess.createIntensityProcess();
                process.setEngineProvider(provider);
                result = process.processLiveFilter(src, isHighResolution, item);
                if (!result) break;
            }
        }

        return result;
    }

}
