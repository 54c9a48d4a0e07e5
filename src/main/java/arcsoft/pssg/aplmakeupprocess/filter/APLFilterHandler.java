/*
 * Keeps a source image, a YUYV result copy of it, the makeup items keyed by edit item type, and a
 * non-live engine that is created on first use, so still images can be edited. Edit behaviors from
 * createEditBehaviorWithType get this handler as their provider and write through setMakeupItem.
 * Storing a changed item clears hasPrecessed, and the next getDisplayImageResultWithCompletion
 * then reruns APLFilterProcessManager.processFilter from source into result. Otherwise it hands
 * back the cached result. destroyBehavior frees both images, the items and the engine, and
 * finalize also calls it.
 */
package arcsoft.pssg.aplmakeupprocess.filter;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.filter.engine.APLFilter;
import arcsoft.pssg.aplmakeupprocess.filter.featureSession.APLFeatureSessionFactory;
import arcsoft.pssg.aplmakeupprocess.filter.featureSession.APLFilterBehaviorBase;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;
import arcsoft.pssg.aplmakeupprocess.filter.process.APLFilterProcessBase;
import arcsoft.pssg.aplmakeupprocess.filter.process.APLFilterProcessManager;

import java.util.HashMap;

/**
 * 抽出处理流程
 * 包含各个模块的Item,处理数据即对Item进行，求并计算
 * 生成图像包装类
 */
public class APLFilterHandler  implements APLFilterPublic.APLFilterBehavior , APLFilterBehaviorBase.APLFilterBehaviorProvider,
                    APLFilterProcessBase.APLFilterEngineProvider{

    private APLFilter engine;
    private RawImage mdisplayImageSrc;
    private RawImage mdisplayImageResult;
    /**
     * Starts true because the result begins as an exact copy of the source, so a request made
     * before any edit returns that copy without processing.
     */
    private boolean hasPrecessed = true;
    private HashMap<APLFilterPublic.APLFilterEditItemType , APLFilterMakeupItem> makeupDict ;

    APLFilterHandler(){
        makeupDict = new HashMap<>();
    }

    public static APLFilterHandler createHandler(RawImage imageSrc){

        APLFilterHandler handler = new APLFilterHandler();
        handler.mdisplayImageSrc = imageSrc;
        // The result buffer has the source's size in YUYV format, and copyDataFrom seeds it so it
        // matches the source before any filter run.
        handler.mdisplayImageResult = RawImage.createBy(imageSrc.imageWidth(),imageSrc.imageHeight(),RawImage.IMAGE_DATA_FMT_YUYV);
        handler.mdisplayImageResult.copyDataFrom(imageSrc);

        return handler;

    }


    private void doFilterProcess(APLFilterPublic.APLFilterProcessResultCallback finishCallback) {

        // This handler is passed as the engine provider, so processing reaches the lazily created
        // engine through getFilterEngine.
        boolean processOrNot = APLFilterProcessManager.processFilter(mdisplayImageSrc, mdisplayImageResult , makeupDict , this);

        // The flag is set even when processing fails, so a later request returns the cached result
        // until another item change clears it.
        hasPrecessed = true;

        if (processOrNot){
            if (finishCallback != null){
                finishCallback.completion(APLFilterPublic.APLFilterResultType.APLFilterResultTypeSuccess , mdisplayImageResult );
            }
        }else{
            if (finishCallback != null){
                // On failure the callback receives the unfiltered source image instead of the
                // result.
                finishCallback.completion(APLFilterPublic.APLFilterResultType.APLFilterResultTypeFail, mdisplayImageSrc );
            }
        }


    }

    @Override
    public APLFilterPublic.APLFilterEditBehavior createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType type) {
        return APLFeatureSessionFactory.createEditBehaviorWithType(type , this);
    }

    @Override
    public void destroyBehavior() {
        if (mdisplayImageSrc != null){
            mdisplayImageSrc.destroyData();
        }
        mdisplayImageSrc = null;
        if (mdisplayImageResult != null){
            mdisplayImageResult.destroyData();
        }
        mdisplayImageResult = null;

        makeupDict.clear();

        if (engine == null){
            return;
        }

        engine.destroyEngine();
        engine = null;

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        destroyBehavior();
    }

    @Override
    public void getDisplayImageResultWithCompletion(APLFilterPublic.APLFilterProcessResultCallback finishCallback ) {

        // With a null callback this check fails, so processing runs even when nothing changed and
        // no result is reported.
        if (hasPrecessed && finishCallback != null){
            finishCallback.completion(APLFilterPublic.APLFilterResultType.APLFilterResultTypeSuccess ,mdisplayImageResult );
            return;
        }

        doFilterProcess(finishCallback);
    }

    @Override
    public RawImage getDisplayImageResultWithOutWait() {
        return mdisplayImageResult;
    }

    @Override
    public RawImage getDisplayImageSrc() {
        return mdisplayImageSrc;
    }

    @Override
    public APLFilter getFilterEngine() {
        if (engine == null){
            engine = APLFilter.createFilterWith(false);
        }
        return engine;
    }

    @Override
    public APLFilterMakeupItem getMakeupItemByItemType(APLFilterPublic.APLFilterEditItemType type) {
        return makeupDict.get(type);
    }

    @Override
    public boolean setMakeupItem(APLFilterMakeupItem makeupItem, APLFilterPublic.APLFilterEditItemType type) {

        // equals is called on the new item, so makeupItem must not be null; a type with no stored
        // item compares against null and counts as a change.
        boolean isSameItem = makeupItem.equals(getMakeupItemByItemType(type));

        if (!isSameItem){
            makeupDict.put(type,makeupItem);
            // Marks the result stale so the next result request reprocesses.
            hasPrecessed = false;
        }

        return !isSameItem;
    }
}
