/*
 * Keeps a source image, a result image and one edit item per edit-item type, and redraws the
 * result on demand. createEditBehaviorWithType sets this handler as the delegate of each behavior
 * it makes. setMakeupItem stores a changed item and marks the result stale.
 * getDisplayImageResultWithCompletion then reruns the whole map against the source through
 * APLIEPProcessManager, or hands back the cached result when nothing changed.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession.APLImageEffectProcessBehaviorBase;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession.APLImageEffectProcessCrop;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession.APLImageEffectProcessFlip;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession.APLImageEffectProcessIntensity;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.featureSession.APLImageEffectProcessRotate;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem.APLIEPMakeupItem;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process.APLIEPProcessBase;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.process.APLIEPProcessManager;

import java.util.HashMap;

public class APLImageEffectProcessHandler implements APLImageEffectProcessPublic.APLImageEffectProcessBehavior, APLImageEffectProcessBehaviorBase.APLImageEffectProcessEditBehaviorDelegate {

    /**
     * Source image; processing reads from it, and the callback receives it on failure.
     */
    private RawImage mdisplayImageSrc;
    private APLIEPProcessBase.APLImageEffectProcessResult mdisplayImageResult;
    /**
     * True when the result matches the current map; it starts true because the result begins as a
     * copy of the source and the map is empty.
     */
    private boolean hasPrecessed = true;
    private HashMap<APLImageEffectProcessPublic.APLImageEffectProcessEditItemType, APLIEPMakeupItem> makeupDict = new HashMap<>();


    APLImageEffectProcessHandler() {
        super();
    }

    public static APLImageEffectProcessHandler createProcessHandler(RawImage src) {
        APLImageEffectProcessHandler handler = new APLImageEffectProcessHandler();
        handler.mdisplayImageSrc = src;
        // The result buffer has the source's width and height but is always RGBA; if createBy
        // returns null, the result holder is built with null.
        RawImage dstImg = RawImage.createBy(handler.mdisplayImageSrc.imageWidth(), handler.mdisplayImageSrc.imageHeight(), RawImage.IMAGE_DATA_FMT_RGBA);
        if (dstImg != null) {
            dstImg.copyDataFrom(handler.mdisplayImageSrc, true);
        }

        handler.mdisplayImageResult = APLIEPProcessBase.APLImageEffectProcessResult.createResultWith(dstImg,true);

        return handler;
    }

    private void doProcess(APLImageEffectProcessPublic.APLImageEffectProcessCallBack block) {
        // The whole map is passed, not just the changed item, so every stored item is applied
        // again on each run.
        boolean result = APLIEPProcessManager.processImage(this.mdisplayImageSrc, this.mdisplayImageResult, this.makeupDict);
        // Set even on failure, so a later request with no changes gets the cached result instead
        // of a retry.
        this.hasPrecessed = true;
        if (result) {
            if (block != null) {
                block.completion(APLImageEffectProcessPublic.APLImageEffectProcessResultType.APLImageEffectProcessResultTypeSuccess, this.mdisplayImageResult.getResultImage());
            }
        } else {
            if (block != null) {
                // On failure the callback receives the source image rather than the result.
                block.completion(APLImageEffectProcessPublic.APLImageEffectProcessResultType.APLImageEffectProcessResultTypeFail, this.mdisplayImageSrc);
            }
        }
    }


    @Override
    public APLImageEffectProcessPublic.APLImageEffectProcessEditBehavior createEditBehaviorWithType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType) {
        // Stays null for item types without a behavior class; only a non-null behavior gets this
        // handler as its delegate.
        APLImageEffectProcessBehaviorBase behaviorResult = null;
        switch (itemType) {
            // These fourteen types all get an intensity behavior built for the given itemType.
            case APLImageEffectProcessEditItemExposure:
            case APLImageEffectProcessEditItemContrast:
            case APLImageEffectProcessEditItemSaturation:
            case APLImageEffectProcessEditItemVibrance:
            case APLImageEffectProcessEditItemTemperature:
            case APLImageEffectProcessEditItemTint:
            case APLImageEffectProcessEditItemShadow:
            case APLImageEffectProcessEditItemHighlight:
            case APLImageEffectProcessEditItemSharpen:
            case APLImageEffectProcessEditItemGrain:
            case APLImageEffectProcessEditItemStructure:
            case APLImageEffectProcessEditItemFade:
            case APLImageEffectProcessEditItemNoiseReduction:
            case APLImageEffectProcessEditItemAutoAdjustColor: {
                behaviorResult = APLImageEffectProcessIntensity.createIntensityWith(itemType);
                break;
            }
            case APLImageEffectProcessEditItemCrop: {
                behaviorResult = APLImageEffectProcessCrop.createCropWith(itemType);
                break;
            }
            case APLImageEffectProcessEditItemRotate: {
                behaviorResult = APLImageEffectProcessRotate.createRotateWith(itemType);
                break;
            }
            case APLImageEffectProcessEditItemFlip: {
                behaviorResult = APLImageEffectProcessFlip.createFlipWith(itemType);
                break;
            }
            default:
                break;
        }
        if (behaviorResult != null) behaviorResult.setProcessDelegate(this);
        return behaviorResult;
    }

    @Override
    public void destroyBehavior() {
        if (this.mdisplayImageSrc != null) {
            this.mdisplayImageSrc.destroyData();
        }
        this.mdisplayImageSrc = null;
        if (this.mdisplayImageResult != null) {
            this.mdisplayImageResult.getResultImage().destroyData();
        }
        this.mdisplayImageResult = null;
        this.makeupDict.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases both images and the map when the collector finalizes the handler.
        this.destroyBehavior();
    }

    @Override
    public void getDisplayImageResultWithCompletion(APLImageEffectProcessPublic.APLImageEffectProcessCallBack block) {
        // Processing runs again when items changed since the last run, or when block is null; a
        // null block gets no callback. Example: after setMakeupItem stores a new item, the next
        // call processes once, and a second call with no change receives the cached result.
        if (!this.hasPrecessed || block == null) {
            this.doProcess(block);
        } else {
            block.completion(APLImageEffectProcessPublic.APLImageEffectProcessResultType.APLImageEffectProcessResultTypeSuccess, this.mdisplayImageResult.getResultImage());
        }
    }

    @Override
    public RawImage getDisplayImageResultWithOutWait() {
        // Returns the current result image without processing, so it may not yet reflect a recent
        // setMakeupItem.
        return this.mdisplayImageResult.getResultImage();
    }

    @Override
    public RawImage getDisplayImageSrc() {
        return this.mdisplayImageSrc;
    }

    @Override
    public APLIEPMakeupItem getMakeupItemByItemType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type) {
        return this.makeupDict.get(type);
    }



    @Override
    public boolean setMakeupItem(APLIEPMakeupItem item, APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType) {
        boolean isSameItem = false;
        APLIEPMakeupItem currentItem = this.getMakeupItemByItemType(itemType);
        // Compares the new item, using its own equals, with the stored entry for itemType, which
        // is null when there is none; item must be non-null because equals is called on it.
        isSameItem = item.equals(currentItem);
        if (!isSameItem) {
            this.makeupDict.put(itemType, item);
            this.hasPrecessed = false;
        }
        // Returns true only when the item was stored and the result marked stale; an equal item
        // leaves both unchanged.
        return !isSameItem;
    }


}
