/*
 * Live-camera counterpart of the still handler: it keeps makeup items keyed by edit item type and
 * a live engine created on first use. Each processLivePixelBuffer call applies the current items
 * to the given frame through APLFilterProcessManager.processLiveFilter. There is no cached result
 * and no dirty flag, so every frame is processed. The callback receives only a status. Edit
 * behaviors write items through setMakeupItem. The query helpers scan the items for the first
 * valid one to report whether any filter is active and its type and intensity.
 */
package arcsoft.pssg.aplmakeupprocess.filter;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.engine.APLFilter;
import arcsoft.pssg.aplmakeupprocess.filter.featureSession.APLFeatureSessionFactory;
import arcsoft.pssg.aplmakeupprocess.filter.featureSession.APLFilterBehaviorBase;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupIntensity;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;
import arcsoft.pssg.aplmakeupprocess.filter.process.APLFilterProcessBase;
import arcsoft.pssg.aplmakeupprocess.filter.process.APLFilterProcessManager;

import java.util.HashMap;
import java.util.Iterator;

public class APLLiveFilterHandler implements APLFilterPublic.APLLiveFilterBehavior,
        APLFilterBehaviorBase.APLFilterBehaviorProvider, APLFilterProcessBase.APLFilterEngineProvider{


    private APLFilter liveEngine;
    private HashMap<APLFilterPublic.APLFilterEditItemType , APLFilterMakeupItem> makeupDict;

    APLLiveFilterHandler(){
        makeupDict = new HashMap<>();
    }

    public static  APLLiveFilterHandler createLiveFilter(){
        return new APLLiveFilterHandler();
    }


    @Override
    public APLFilterPublic.APLFilterEditBehavior createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType type) {
        return APLFeatureSessionFactory.createEditBehaviorWithType(type , this);
    }

    @Override
    public void destroyBehavior() {

        // Items are cleared even when no engine was ever created; the engine is destroyed only if
        // getFilterEngine built one.
        makeupDict.clear();
        if (liveEngine == null){
            return;
        }

        liveEngine.destroyEngine();
        liveEngine = null;

    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        destroyBehavior();
    }



    @Override
    public void processLivePixelBuffer(final RawImage img , boolean isFrontCam , final APLFilterPublic.APLFilterLiveProcessResultCallback resultCallback) {

        // Processing runs whether or not a callback is given; the callback only learns success or
        // failure, not an output image.
        boolean processOrNot = APLFilterProcessManager.processLiveFilter(img, isFrontCam ,  makeupDict, this);

        if (resultCallback == null){
            return;
        }
        if (processOrNot){
            resultCallback.completion(APLFilterPublic.APLFilterResultType.APLFilterResultTypeSuccess);
        }else{
            resultCallback.completion(APLFilterPublic.APLFilterResultType.APLFilterResultTypeFail);
        }
    }

    @Override
    public APLFilter getFilterEngine() {
        if (liveEngine == null){
            // Passing true builds the engine in live mode, unlike the still handler's false.
            liveEngine = APLFilter.createFilterWith(true);
        }
        return liveEngine;
    }

    /**
     * True once any non-null item reports isValid; an empty map gives false.
     */
    public boolean isDoLiveFilter(){
        boolean isWorking = false;

        Iterator iter = makeupDict.keySet().iterator();
        while (iter.hasNext()){
            APLFilterPublic.APLFilterEditItemType key = (APLFilterPublic.APLFilterEditItemType) iter.next();
            APLFilterMakeupItem item = makeupDict.get(key);
            if (item != null && item.isValid()){
                isWorking = true;
                break;
            }
        }

        return isWorking;
    }

    /**
     * HashMap iteration order is unspecified, so if several valid intensity items exist, which one
     * is reported is not fixed. The default of 0 is also the ordinal of the enum's first constant.
     */
    public int getIntensityFilterTypeOrdinal(){
        Iterator iter = makeupDict.keySet().iterator();
        int value = 0 ;
        while (iter.hasNext()){
            APLFilterPublic.APLFilterEditItemType key = (APLFilterPublic.APLFilterEditItemType) iter.next();
            APLFilterMakeupItem item = makeupDict.get(key);
            if (item == null || !item.isValid())
                continue;
            if (item instanceof APLFilterMakeupIntensity){
                value = ((APLFilterMakeupIntensity) item).getFilterType().ordinal();
                break;
            }
        }

        return value;
    }

    /**
     * Assumes the first valid item found is an APLFilterMakeupIntensity, since it is cast without
     * a type check; returns 0 when there is no valid item.
     */
    public int getIntensityFilterIntensity(){
        Iterator iter = makeupDict.keySet().iterator();
        int value = 0 ;
        while (iter.hasNext()){
            APLFilterPublic.APLFilterEditItemType key = (APLFilterPublic.APLFilterEditItemType) iter.next();
            APLFilterMakeupItem item = makeupDict.get(key);
            if (item == null || !item.isValid())
                continue;
            value = ((APLFilterMakeupIntensity) item).getIntensity();
            break;
        }

        return value;
    }

    @Override
    public APLFilterMakeupItem getMakeupItemByItemType(APLFilterPublic.APLFilterEditItemType type) {
        return makeupDict.get(type);
    }

    @Override
    public boolean setMakeupItem(APLFilterMakeupItem makeupItem, APLFilterPublic.APLFilterEditItemType type) {

        // No stale flag is kept here, because the changed item simply takes effect on the next
        // processed frame.
        boolean isSameItem = makeupItem.equals(getMakeupItemByItemType(type));

        if (!isSameItem){
            makeupDict.put(type,makeupItem);
        }

        return !isSameItem;
    }

}
