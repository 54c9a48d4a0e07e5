/*
 * Keeps one background-editing session over a source image: it computes a matting mask off the
 * main thread, stores edit items keyed by edit type, and composites them into a result image
 * through APLBGProcessManager. Edit sessions, and the texture-adjust session, report back into
 * this object through delegate interfaces. Changing an item can re-render at once, or it can only
 * mark the session as pending when the update flag is off. The source image, the result image, the
 * mask and the matting engine are owned here and destroyed by releaseBackgroundContext. A weakly
 * held updater is told about new results.
 */
package arcsoft.pssg.aplmakeupprocess.background;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.BackgroundProcessCommitCallback;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.BackgroundProcessResultCallback;
import arcsoft.pssg.aplmakeupprocess.background.adjust.APLBGTextureAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.background.editSession.APLBackgroundProcessColorEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.background.editSession.APLBackgroundProcessEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.background.editSession.APLBackgroundProcessIntensityEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.background.editSession.APLBackgroundProcessNormalEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.background.editSession.APLBackgroundProcessTexutureEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGColorItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGImageItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGIntensityItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGLayerParam;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMattingItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;
import arcsoft.pssg.aplmakeupprocess.background.processEngine.APLBGProcessManager;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGRenderHelper;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the public session, as the delegate for item edit sessions and as the receiver of
 * texture-adjust parameters, so every edit path ends in the same dictionary and render call.
 */
public class APLBackgroundProcessSessionImpl implements APLBackgroundProcessEditSessionImpl.APLBackgroundProcessItemEditSessionDelegate , APLBackgroundProcessPublic.APLBackgroundProcessSession, APLBGTextureAdjustSessionImpl.APLBGTextureAdjustSessionImplParamReceiver {

    /**
     * Created lazily on the first matting request; a no-argument Handler binds to the calling
     * thread's Looper, so matting completions run on that thread.
     */
    private Handler mainThreadHandler;
    /**
     * Background thread for the most recent matting run; releaseBackgroundContext joins it before
     * it frees the engine and images that the thread reads.
     */
    private Thread processThread;

    /**
     * Source pixels that every render starts from; this session destroys them on release,
     * including the ARGB copy made from a Bitmap.
     */
    private RawImage displayImageSrc = null;
    /**
     * Filter mask supplied by the texture-adjust session; it is passed to every processImage call
     * until resetBackgroundProcessEffect sets it to null.
     */
    private Bitmap manuFilter = null;

    /**
     * YUYV image with the source's size; renders write into it in place, so callers and the cache
     * keep seeing the same object.
     */
    private RawImage displayImageResult = null;

    /**
     * Gray mask from the last matting run; it is stored even when that run fails, so it can be
     * non-null while hasMatting is false.
     */
    private RawImage mattingImage = null;

    /**
     * Becomes true only after a successful matting run; once set, processMattingImage returns the
     * stored mask without running the engine again.
     */
    private boolean hasMatting = false;

    /**
     * True while changes are set but not yet rendered; getDisplayImageResultWithCallback uses it
     * to decide whether to render again before answering.
     */
    private boolean isProcessing = false;

    private Matting engine = null;

    /**
     * At most one item per edit type, keyed by the item's own type; the default feather item is
     * added back on init and on each reset.
     */
    private HashMap<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType , APLBGMakeupItem> makeupDict = null;

    /**
     * Cached adjust session; createBackgroundAdjustSession reuses it, and it is released in
     * releaseBackgroundContext.
     */
    private APLBGTextureAdjustSessionImpl ajSession = null;

    /**
     * Package-private; instances come from the createSessionWith factories, which call initWith
     * right away.
     */
    APLBackgroundProcessSessionImpl() {
    }

    /**
     * The result starts as a copy of the source, so reads before any render return the unedited
     * picture. When a cache is given, it is handed this same result object, so later in-place
     * renders show up there. Ends by adding the default feather item, so the dictionary is not
     * empty after init.
     */
    void initWith(RawImage src , RecycleRawImgMgr cache) {
        displayImageSrc = src;
        // YUYV is fixed here, whatever format the source has; copyDataFrom then fills it from the
        // source.
        displayImageResult = RawImage.createBy(displayImageSrc.imageWidth(), displayImageSrc.imageHeight(), RawImage.IMAGE_DATA_FMT_YUYV);
        displayImageResult.copyDataFrom(displayImageSrc);
        if (cache != null)
        {
            cache.setBackgroundImage(displayImageResult);
        }

        this.mattingImage = null;
        this.mainThreadHandler = null;
        this.processThread = null;
        this.isProcessing = false;
        this.hasMatting = false;

        this.makeupDict = new HashMap<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType , APLBGMakeupItem>();
        this.engine = Matting.createMatting();

        resetFeatherProcessItem();
    }

    public void setDelegate(APLBackgroundProcessResultUpdater dlg)
    {
        // Held weakly, so the session does not keep the updater alive; once the updater is
        // collected, result updates are skipped without error.
        this.delegate = new WeakReference<APLBackgroundProcessResultUpdater>(dlg);
    }
    public interface APLBackgroundProcessResultUpdater {
        public void updateBackgroundProcessResult(RawImage result);
    }
    private WeakReference<APLBackgroundProcessResultUpdater> delegate = null;

    /**
     * Passes the shared result object, not a copy, so the updater sees the pixels of later renders
     * as well.
     */
    private void updateBackgroundImageResultToMakeupSession() {
        if (this.delegate != null)
        {
            APLBackgroundProcessResultUpdater dlg = this.delegate.get();
            if (dlg != null)
            {
                dlg.updateBackgroundProcessResult(this.displayImageResult ) ;
            }
        }

    }



    ///////////////////////////////////////////////////////
    //
    //  构造方法， 创建会话
    //
    ///////////////////////////////////////////////////////
    public static APLBackgroundProcessSessionImpl createSessionWith( RawImage src ) {
        // Builds a session without a cache; the session takes ownership of src and destroys it on
        // release.
        APLBackgroundProcessSessionImpl result = new APLBackgroundProcessSessionImpl();
        result.initWith(src , null);

        return  result;
    }

    public static APLBackgroundProcessSessionImpl createSessionWith( RawImage src, RecycleRawImgMgr cache ) {
        APLBackgroundProcessSessionImpl result = new APLBackgroundProcessSessionImpl();
        result.initWith(src , cache);

        return  result;
    }

    /**
     * Copies the Bitmap into a new ARGB RawImage owned by the session; the caller's Bitmap is not
     * kept.
     */
    public static APLBackgroundProcessSessionImpl createSessionWith( Bitmap src) {
        RawImage model = RawImage.createBy(src.getWidth() , src.getHeight() , RawImage.IMAGE_DATA_FMT_ARGB);
        model.copyBitmap(src);

        return  createSessionWith(model);
    }

    /**
     * Last-resort cleanup; the same release runs if releaseBackgroundContext was already called,
     * and each of its steps checks for null first.
     */
    protected void finalize() throws Throwable {
        this.releaseBackgroundContext();
        super.finalize();
    }

    //
    /////////////////////////////////////////////////////
    //  抠图相关
    ////////////////////////////////////////////////////
    //
    @Override
    public boolean hasMatting() {
        return this.hasMatting;
    }

    /**
     * Must first be reached on a thread that has a Looper, because that thread's queue receives
     * the matting results.
     */
    private void createMTHandler()
    {
        if (this.mainThreadHandler == null)
        {
            this.mainThreadHandler = new Handler();
        }
    }

    @Override
    public void processMattingImage(final BackgroundProcessResultCallback callBack) {
        // With a mask already computed, the callback runs synchronously on the caller's thread and
        // no thread is started.
        if (this.hasMatting )
        {
            callBack.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess , this.mattingImage);
        }
        else
        {
            this.createMTHandler();
            final APLBackgroundProcessSessionImpl me = this;
            // Each call made while hasMatting is false starts a new worker and replaces the
            // processThread reference.
            this.processThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    engine.doPreProcessMatting();

                    // The mask takes the engine's own working size, not the source size, which is
                    // why other paths resize it before using it.
                    final RawImage mask = RawImage.createBy((int)engine.getWdith() , (int)engine.getHeight(), RawImage.IMAGE_DATA_FMT_GRAY );
                    final boolean success = me.engine.doProcess(me.displayImageSrc, mask , true );

                    APLBackgroundProcessPublic.APLBackgroundProcessResultType resultType =
                            APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeFail;
                    if (success) {
                        resultType = APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess;
                    }

                    final APLBackgroundProcessPublic.APLBackgroundProcessResultType rType = resultType;
                    // Swapping the mask on the handler thread keeps mattingImage changes on one
                    // thread; the old mask is destroyed unless it is this same object.
                    me.mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The identity check keeps a mask from being destroyed while it is
                            // being stored as the current one.
                            if (me.mattingImage != null && me.mattingImage != mask) {
                                me.mattingImage.destroyData();
                            }
                            // The mask is stored on failure too, and the callback receives it with
                            // the fail type.
                            me.mattingImage = mask;
                            if (success) {
                                me.hasMatting = true;
                            }
                            callBack.completion(rType, me.mattingImage);
                        }
                    });
                }
            });
            this.processThread.start();
        }
    }

    //
    //
    ////////////////////////////////////////////////////////
    // 创建编辑会话
    ////////////////////////////////////////////////////////
    @Override
    public APLBackgroundProcessPublic.APLBackgroundProcessItemEditSession createBackgroundProcessEditSession(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType type) {
        // Maps each edit type to its session class; any type not listed yields null, and no
        // delegate is set.
        APLBackgroundProcessEditSessionImpl sess = null;
        switch (type)
        {
            case APLBackgroundProcessEditItemTypeMatting: // 抠图
            {
                sess = APLBackgroundProcessNormalEditSessionImpl.createWithType(type);
            }
            break;
            case APLBackgroundProcessEditItemTypeColor: // 颜色编辑会话
            {
                sess = APLBackgroundProcessColorEditSessionImpl.createWithType(type);
            }
            break;
            // All three blur and feather types share one intensity-based session class.
            case APLBackgroundProcessEditItemTypeBlur: // 背景模糊程度
            case APLBackgroundProcessEditItemTypeBackdropBlur: // 背景层模糊
            case APLBackgroundProcessEditItemTypeFeather: // 羽化
            {
                sess = APLBackgroundProcessIntensityEditSessionImpl.createWithType(type);
            }
            break;
            case APLBackgroundProcessEditItemTypeTexture: // 背景编辑
            case APLBackgroundProcessEditItemTypeBackdrop: // 背景编辑
            {
                sess = APLBackgroundProcessTexutureEditSessionImpl.createWithType(type);
            }
            break;
            default:
                break;
        }

        if ( sess != null )
        {
            // Without this delegate the edit session would have no path back into this object's
            // item dictionary.
            sess.setDelegate(this); // 设置会话于本会话之间的通讯
        }

        return  sess;
    }

    //
    ///////////////////////////////////////////////////////
    //  根据成图结果， 进行背景处理
    //////////////////////////////////////////////////////
    //
    @Override
    public void commit(BackgroundProcessResultCallback callBack) {
        // Turns updating back on before rendering, so the delegate is notified even after a caller
        // switched updates off.
        this.update(true);
        this.doBackgroundProcessEffect(callBack);
    }

    /**
     * Renders synchronously on the calling thread and clears the pending flag on every path.
     * Example: an empty dictionary succeeds with the untouched source; otherwise the result image
     * is rewritten, and the callback gets the result on success or the source on failure.
     */
    private void doBackgroundProcessEffect(BackgroundProcessResultCallback callBack) {
        if (this.makeupDict.keySet().size() == 0)
        {
            this.updateProcessingStatus(false);
            callBack.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess , this.displayImageSrc);
            return;
        }

        this.updateProcessingStatus(true);

        // Writes into displayImageResult in place, using the current mask and any manual filter.
        final boolean result = APLBGProcessManager.processImage(this.displayImageSrc ,
                this.mattingImage ,
                this.displayImageResult ,
                this.makeupDict ,
                this.manuFilter) ;

        // 更新结果
        if ( this.update ) {
            this.updateBackgroundImageResultToMakeupSession();
        }

        if (result)
        {
            callBack.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess , this.displayImageResult);
        }
        else
        {
            callBack.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeFail , this.displayImageSrc);
        }

        this.updateProcessingStatus(false);
    }

    @Override
    public void resetParams() {
        // Texture and color items release their resources before the dictionary is emptied; the
        // default feather item is then put back.
        this.clearMakeupParam();
        this.resetFeatherProcessItem();

        // Restores the result pixels at once, without a render, so readers see the source again.
        this.displayImageResult.copyDataFrom(this.displayImageSrc);
    }

    @Override
    public void getTemporaryBackgroundResult(BackgroundProcessResultCallback callback) {
        // Builds a preview in Java Bitmaps, outside processImage. The source is cut out with the
        // mask scaled to source size, then laid over a cached temporary template when the matting
        // item asks for one. Needs a matting mask in place, as set by processMattingImage, because
        // the mask is resampled with no null check.
        Bitmap bmOrigin = this.displayImageSrc.resample2JavaBmp(null);
        RawImage mattingMaskDataModel = this.mattingImage;
        Bitmap mattingMaskBitmap = mattingMaskDataModel.resample2JavaBmp(Bitmap.Config.ALPHA_8);
        // The mask has the engine's size, so it is scaled here to the source's width and height
        // before cutting.
        Bitmap forMaskBp = APLBGImageRenderHelper.resizeMattingMask(mattingMaskBitmap , new Point(bmOrigin.getWidth() , bmOrigin.getHeight()) ) ;

        Bitmap foreBitmap = APLBGImageRenderHelper.processForegroundImage(bmOrigin,
                new Rect(0, 0, bmOrigin.getWidth(), bmOrigin.getHeight()) ,
                forMaskBp,new Point(bmOrigin.getWidth() , bmOrigin.getHeight()));

        mattingMaskBitmap.recycle();
        forMaskBp.recycle();

        Bitmap backgroundBmp = null;
        APLBGMattingItem matItem = (APLBGMattingItem) this.getBackgroundProcessMakeupItemWithType( APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeMatting);
        // Without a matting item the preview is just the source, and the result image is not
        // changed.
        if (matItem != null)
        {
            // Defaults to the whole image when no template is loaded, so the foreground covers the
            // full frame.
            Rect newitemRect = new Rect(0 , 0 , bmOrigin.getWidth() , bmOrigin.getHeight());
            if (matItem.getMattingTemporaryTexture())
            {
                APLLRUCacheObject.APLLRUCacheItemTemplate temporaryModel = APLProcessParamDataCache.sharedInstance().loadBackgroundTeporaryData();
                if (temporaryModel != null && temporaryModel.getTemplateImageModel() != null)
                {
                    RawImage newitemImage = temporaryModel.getTemplateImageModel() ;
                    backgroundBmp = newitemImage.resample2JavaBmp(null);
                    // Fits the template into the source size; that rect places the foreground in
                    // the composite.
                    newitemRect = APLBGRenderHelper.getForegroundOriRenderRect(new Point(bmOrigin.getWidth() , bmOrigin.getHeight()) , new Point(backgroundBmp.getWidth() , backgroundBmp.getHeight()) ) ;
                }
            }

            Bitmap resultBp = APLBGImageRenderHelper.processForegroundImage(foreBitmap ,
                    newitemRect,
                    null ,
                    new Point(bmOrigin.getWidth() , bmOrigin.getHeight()) ,
                    false,
                    backgroundBmp);

            if (backgroundBmp != null)
            {
                backgroundBmp.recycle();
            }

            // The composite is copied into the shared result object, so the Bitmap can be recycled
            // right after the callback.
            this.displayImageResult.copyBitmap(resultBp);
            callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess , this.displayImageResult);

            resultBp.recycle();
        }
        else
        {
            callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess , this.displayImageSrc);
        }

        foreBitmap.recycle();

        bmOrigin.recycle();
    }

    /**
     * Answers from the first color or texture item met while iterating the dictionary: whether it
     * holds a filter mask, or a template filter; false when neither type is present.
     */
    private boolean needRetainAjustSession() {
        for (APLBGMakeupItem makeup : this.makeupDict.values()) {
            if ( makeup.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor )
            {
                return ((APLBGColorItem)makeup).getMakeupFilterMask() != null;
            }
            else if ( makeup.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture )
            {
                return ((APLBGImageItem)makeup).getBackgroundTemplateFilter() != null;
            }
        }

        return false;
    }

    private void clearMakeupParam()
    {
        // Only texture and color items get releaseMakeupItem; items of other types are dropped
        // from the dictionary without it.
        Iterator<APLBGMakeupItem> iterator = makeupDict.values().iterator();
        while (iterator.hasNext())
        {
            APLBGMakeupItem makeupItem = iterator.next();
            if ( makeupItem.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture ) {
                ((APLBGImageItem)makeupItem).releaseMakeupItem();
            }
            else if ( makeupItem.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor ) {
                ((APLBGColorItem) makeupItem).releaseMakeupItem();
            }
        }

        this.makeupDict.clear();
    }



    /////////////////////////////////////////////////////////////////
    //
    //  更新后的图片数据
    //
    /////////////////////////////////////////////////////////////////
    @Override
    public RawImage getDisplayImageSrc() {
        return this.displayImageSrc;
    }

    @Override
    public RawImage getDisplayImageResultWithoutWait() {
        return this.displayImageResult;
    }

    /**
     * A pending change, as left by setting an item while updates are off, is rendered now and
     * synchronously before the result is returned. Otherwise the stored result goes back at once.
     */
    @Override
    public void getDisplayImageResultWithCallback(BackgroundProcessResultCallback callback) {
        // 这里同步等待所有操作完成
        if (this.isProcessing)
        {
            this.doBackgroundProcessEffect(callback);
        }
        else
        {
            callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess , this.displayImageResult);
        }
    }


    //
    /////////////////////////////////////////////////////////
    //  设置特定编辑项目
    //  编辑项目之间是有 关系的， 所以 这里会处理编辑项目之间的关系
    //  1. 前端有图片编辑 - 纯色丢弃
    //  2. 前端有纯色编辑 - 图片丢弃
    //  2. 抠图反馈也需要删除全部
    //////////////////////////////////////////////////////////
    //
    @Override
    public boolean setBackgroundProcessMakeupItemWithType(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType type, APLBGMakeupItem item) {

        // Returns whether the stored item changed. Example: storing a Color item while a Texture
        // item exists drops the Texture item first, so these calls never leave Color, Texture and
        // Matting together. The item must be non-null, because equals is called on it.
        boolean changed = false;
        APLBGMakeupItem oldItem = this.getBackgroundProcessMakeupItemWithType(type);
        if ( !item.equals(oldItem))
        {
            changed = true;
            // Marks the change as pending, so a later getDisplayImageResultWithCallback renders it
            // if no render happens here.
            this.updateProcessingStatus(true);
            // Blur, feather and backdrop items sit alongside whatever is there; any other type
            // replaces the whole color, texture and matting group.
            if ( type != APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdropBlur &&
                    type != APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBlur &&
                    type != APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeFeather &&
                    type != APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop) {
                // Removed entries are not passed to releaseMakeupItem here, unlike in
                // clearMakeupParam.
                this.makeupDict.remove( APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor);
                this.makeupDict.remove( APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture);
                this.makeupDict.remove( APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeMatting);
            }

            // Stored under the item's own type, not under the type argument, which only chose the
            // previous item to compare against.
            this.updateMakeupItem(item);

            boolean needUpdate = true;
            if ( item.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeMatting )
            {
                APLBGMattingItem mattingItem = (APLBGMattingItem)item;
                // A matting item that uses the temporary texture is not rendered here; its preview
                // comes from getTemporaryBackgroundResult.
                needUpdate = !mattingItem.getMattingTemporaryTexture();
            }

            this.updateProcessingStatus(true);

            // With updates off, or with no render needed, the session stays pending and nothing is
            // drawn yet.
            if ( needUpdate && this.update)
            {
                // 同步处理背景数据
                this.doBackgroundProcessEffect(new BackgroundProcessResultCallback() {
                    @Override
                    public void completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType type, RawImage result) {
                        // 结果已在处理过程中同步
                    }
                });
            }
        }

        return  changed;
    }

    private void updateMakeupItem(APLBGMakeupItem item)
    {
        this.makeupDict.put(item.getEidtItemType(), item);
    }

    /////////////////////////////////////////////
    // 获取特定数据
    //////////////////////////////////////////////
    @Override
    public APLBGMakeupItem getBackgroundProcessMakeupItemWithType(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType type) {
        // Null when no item of that type is stored.
        return this.makeupDict.get(type);
    }

    @Override
    public Point getBackgroundProcessOriginalImageSize() {
        // Returns a new Point each time, so callers may change it.
        return new Point(this.displayImageSrc.imageWidth() , this.displayImageSrc.imageHeight()) ;
    }

    @Override
    public RectF getBackgroundDestinationImageRect(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType type) {
        // Cast to the image-item class, so it is meant for types that store image items, such as
        // texture and backdrop.
        APLBGImageItem item = (APLBGImageItem) this.getBackgroundProcessMakeupItemWithType(type);
        if (item != null)
        {
            APLBGLayerParam layer = item.getBackgroundLayerParam() ;
            if (layer != null && layer.getBackgroundImage().getBackgroundImage() != null)
            {
                Point originSize = this.getBackgroundProcessOriginalImageSize();
                Point layerSize = new Point(layer.getBackgroundImage().getBackgroundImage().getWidth() , layer.getBackgroundImage().getBackgroundImage().getHeight());

                // First fits the layer picture into the source size, then applies the layer's
                // offset and transform, and returns the mapped bounds.
                Rect layerDermaRenderRect = APLBGRenderHelper.getForegroundOriRenderRect(originSize , layerSize );
                APLBGParam layerObject = layer.getOpParam();
                Matrix rectMat = APLBGRenderHelper.getForegroundRenderMatrix(layerDermaRenderRect  , layerSize ,
                        layerObject) ;

                RectF src = new RectF(layerDermaRenderRect.left , layerDermaRenderRect.top , layerDermaRenderRect.right , layerDermaRenderRect.bottom) ;
                RectF dest = new RectF();
                rectMat.mapRect(dest , src);
                return dest;
            }
        }

        // Fallback when there is no item or no layer picture: the whole source, e.g. (0, 0, 1000,
        // 800) for a 1000x800 image.
        Point point = this.getBackgroundProcessOriginalImageSize();
        RectF rect = new RectF(0,0,point.x , point.y) ;

        return rect;
    }

    private void updateProcessingStatus(boolean isProcessing) {
        this.isProcessing = isProcessing;
    }




    //////////////////////////////////////////////////////////////
    //
    //  背景修复
    //
    ///////////////////////////////////////////////////////////////
    @Override
    public void resetBackgroundProcessEffect(BackgroundProcessResultCallback callBack) {
        // Restores defaults and drops the manual filter and cached adjust session, then renders
        // with updates off so the updater is not told. Since the default feather item is present
        // again, the dictionary is not empty and processImage still runs.
        this.resetParams();
        this.manuFilter = null;
        this.ajSession = null;
        this.update(false);
        this.doBackgroundProcessEffect(callBack);
        this.update(true);
    }

    /**
     * Joins the matting thread before destroying anything, because that thread reads the engine
     * and the source image.
     */
    public void releaseBackgroundContext()
    {
        if (this.processThread != null && this.processThread.isAlive()) {
            try {
                this.processThread.join();
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, since catching the exception clears it.
                Thread.currentThread().interrupt();
            }
        }

        if (this.engine != null)
        {
            this.engine.destroyEngine();
            this.engine = null;
        }

        if (this.ajSession != null) {
            this.ajSession.releaseAdjustContext();
            this.ajSession = null;
        }

        this.clearMakeupParam();

        // Destroys the source too, so the caller's RawImage must not be used after release.
        if (this.displayImageSrc != null) {
            this.displayImageSrc.destroyData();
            this.displayImageSrc = null;
        }

        if (this.displayImageResult != null) {
            this.displayImageResult.destroyData();
            this.displayImageResult = null;
        }

        if ( this.mattingImage != null )
        {
            this.mattingImage.destroyData();
            this.mattingImage = null;
        }

        // After join this is still true only when the wait was interrupted.
        if (this.processThread != null && this.processThread.isAlive()) {
            this.processThread.interrupt();
        }
        this.processThread = null;
        this.mainThreadHandler = null;

    }

    /**
     * Renders the current edits onto another image, such as a larger export, and leaves this
     * session's result untouched. Returns a new YUYV image the caller owns when the render
     * succeeds. When the dictionary is empty or the render fails it returns src itself, so the
     * caller must compare references before freeing anything.
     */
    @Override
    public RawImage getProcessBackgroundWith(RawImage src)
    {
        if (this.makeupDict.isEmpty())
        {
            return  src;
        }

        RawImage dstImg = RawImage.createBy(src.imageWidth() , src.imageHeight() , RawImage.IMAGE_DATA_FMT_YUYV)  ;
        HashMap<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType , APLBGMakeupItem> newMakeup = new HashMap<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType, APLBGMakeupItem>();

        // The scale comes from heights alone. Example: a 3000-high target and a 1000-high display
        // give 3.0, so an offset of (40, -25) becomes (120, -75).
        float imgRatio = src.imageHeight() * 1.0f / this.displayImageSrc.imageHeight() ;

        Set<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType> keyList = this.makeupDict.keySet();
        for (APLBackgroundProcessPublic.APLBackgroundProcessEditItemType eType : keyList)
        {
            APLBGMakeupItem item = this.makeupDict.get(eType);
            // Invalid items are left out of this render but stay in the session.
            if ( item.isValid())
            {
                if (item.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture ||
                        item.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop) {
                    APLBGImageItem imagItem = (APLBGImageItem) item;
                    APLBGParam btParam = imagItem.getBackgroundLayerParam().getOpParam();
                    // Only image-layer items are cloned with a scaled offset; the stored items
                    // keep their display-size values.
                    btParam = btParam.cloneWithOffset(new Point((int) (btParam.getOffset().x * imgRatio), (int) (btParam.getOffset().y * imgRatio)));

                    // The cloned item goes only into the local map, so the session's dictionary is
                    // not changed.
                    imagItem = imagItem.itemWithBackgroundLayerParam(imagItem.getBackgroundLayerParam().layerWithParam(btParam));
                    newMakeup.put(eType , imagItem);
                }
                else
                {
                    newMakeup.put(eType , item);
                }
            }
        }

        // The same mask and manual filter are used as for display renders; the mask keeps the
        // engine's size.
        boolean result = APLBGProcessManager.processImage(src ,
                this.mattingImage ,
                dstImg ,
                newMakeup ,
                this.manuFilter
                ) ;

        if (result)
        {
            return dstImg;
        }
        else
        {
            // The new image is freed here because the caller receives src instead.
            dstImg.destroyData();
            return src;
        }
    }

    //////////////////////////////////////////////////////////////
    //
    //  纯色+图片背景 修预览
    //
    ///////////////////////////////////////////////////////////////
    @Override
    public APLBackgroundProcessPublic.APLBackgroundTextureAdjustSession createBackgroundAdjustSession() {
        //
        // 获取颜色或者贴图编辑项
        //
        APLBGMakeupItem textureItem = this.getAdjustMakeupItem();
        // If only a backdrop item exists, it serves as both textureItem and bgMakeup.
        APLBGMakeupItem bgMakeup = this.getBackgroundProcessMakeupItemWithType( APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop);

        // A cached session is reset with the current items and returned even when both are null,
        // so null comes back only when no session exists yet.
        if (this.ajSession != null)
        {
            this.ajSession.resetAdjustContext(textureItem , bgMakeup);
            return this.ajSession;
        }

        if ( textureItem == null && bgMakeup == null)
        {
            return null;
        }

        this.ajSession = APLBGTextureAdjustSessionImpl.createWith(this.displayImageSrc , this.mattingImage , textureItem , bgMakeup);
        // Lets the adjust session push filter masks back through
        // textureAdjustSessionImplUpdateParam.
        this.ajSession.setDelegate(this);

        return this.ajSession;
    }

    /**
     * Returns the first stored item in the order Color, Texture, Backdrop, or null when none of
     * them is stored.
     */
    private APLBGMakeupItem getAdjustMakeupItem()
    {
        // 获取颜色或者贴图 要对变化参数记性重置预览调整
        ArrayList<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType> filterType = new ArrayList<APLBackgroundProcessPublic.APLBackgroundProcessEditItemType>(){
            {
                add(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor);
                add(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture);
                add(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop);
            }
        };

        APLBackgroundProcessPublic.APLBackgroundProcessEditItemType editItemType = APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor;
        for (int idx = 0 ; idx < filterType.size() ; ++ idx)
        {
            editItemType = filterType.get(idx);
            APLBGMakeupItem item = this.getBackgroundProcessMakeupItemWithType(editItemType);
            if (item != null)
            {
                return item;
            }
        }

        return null;
    }

    @Override
    public void textureAdjustSessionImplUpdateParam(APLBGTextureAdjustSessionImpl sess
            , Bitmap filterMask, RawImage textureMask, BackgroundProcessCommitCallback callback) {
        // The mask is kept and applied to every later process call, including
        // getProcessBackgroundWith, until resetBackgroundProcessEffect clears it.
        this.manuFilter = filterMask;

        // Renders at once and on this thread, whatever the update flag, and forwards only the
        // result type to the adjust session.
        final BackgroundProcessCommitCallback realCallback = callback;
        this.doBackgroundProcessEffect(new BackgroundProcessResultCallback() {
            @Override
            public void completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType type, RawImage result) {
                realCallback.completion(type);
            }
        });
    }

    @Override
    public void resetFeatherBlurEffect() {
        // Removes all three intensity types and then adds back only the default feather item.
        this.makeupDict.remove(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBlur);
        this.makeupDict.remove(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeFeather);
        this.makeupDict.remove(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdropBlur);

        this.resetFeatherProcessItem();
    }

    private void resetFeatherProcessItem() {

        // Default feather item: intensity 20, with the boolean flag set; updateMakeupItem replaces
        // any stored feather item.
        APLBGIntensityItem item = APLBGIntensityItem.createWithType(APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeFeather , true , 20);
        this.updateMakeupItem(item);
    }

    /**
     * When false, item changes are only marked pending and renders do not notify the updater;
     * commit and resetBackgroundProcessEffect turn it back on.
     */
    private boolean update = true;
    @Override
    public void update(final boolean update) {
        // 是否每次设置 都需要更新一次背景合成效果
        this.update = update;
    }


}
