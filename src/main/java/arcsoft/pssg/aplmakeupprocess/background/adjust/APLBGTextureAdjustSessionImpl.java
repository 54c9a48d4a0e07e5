/*
 * Runs an interactive brush session that edits a foreground mask and renders the composited
 * result. setAdjustPoints scales a stroke into a mask space whose longer side is 512, draws it
 * onto the current mask or onto a fresh one built from the matting alpha, and pushes the new mask
 * into an APLBGRedoUndo history. Every history move calls updataAdjustParamInfo, which sets
 * curParam and marks the result stale. getDisplayImageResultWithCallback returns the cached
 * imageResult unless it is stale; otherwise doAdjustEffect renders on a worker thread and posts
 * the callback through a handler. The session lock guards imageResult and the stale state shared
 * with that worker.
 */
package arcsoft.pssg.aplmakeupprocess.background.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGColorItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGImageItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGRenderHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLBGTextureAdjustSessionImpl implements APLBackgroundProcessPublic.APLBackgroundTextureAdjustSession,
        APLBGRedoUndo.APLBGRedoUndoDelegate {
    /**
     * On commit the receiver gets the current mask as filterImage and the rendered result.
     */
    public interface APLBGTextureAdjustSessionImplParamReceiver {
        void textureAdjustSessionImplUpdateParam(APLBGTextureAdjustSessionImpl session,
                                                 Bitmap filterImage, RawImage resultImage,
                                                 APLBackgroundProcessPublic.BackgroundProcessCommitCallback callback
                                        );
    }

    /**
     * Both images are only read in this class, including by the worker thread.
     */
    private RawImage imageSrc, mattingImage;
    private APLBGRedoUndo redoUndo;
    private WeakReference<APLBGTextureAdjustSessionImplParamReceiver> pReceiver;
    /**
     * The entry at the history cursor. Its mask belongs to the history, not to the session.
     */
    private APLBGTextureAdjustParam curParam;
    /**
     * A full-size YUYV copy of the source that the worker overwrites under the session lock. It is
     * null after releaseAdjustContext, and workers read null as released.
     */
    private RawImage imageResult;
    /**
     * These are stored for callers only; setAdjustPoints uses its own pen arguments instead.
     */
    private int penScale;
    private APLBackgroundProcessPublic.APLBGPenType cPenType;
    private APLBGMakeupItem mItem;
    private APLBGMakeupItem bdItem;
    /**
     * new Handler() binds to the Looper of the thread that first calls doAdjustEffect, so
     * callbacks arrive on that thread.
     */
    private Handler mainThreadHandler;
    private Thread processThread;
    /**
     * True means imageResult is stale and the next display request must render. resetAdjustContext
     * starts it at true, so the first request renders.
     */
    private boolean isProcessing;
    /**
     * Bumped each time the result is marked stale. A worker compares it with the value it captured
     * at start to learn whether an edit came during its render.
     */
    private int staleSerial;

    APLBGTextureAdjustSessionImpl() {

    }

    private void configRedoUndo() {
        redoUndo = APLBGRedoUndo.createRedoUndo();
        redoUndo.setDelegate(this);
    }

    private void createMTHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler();
        }
    }

    public static APLBGTextureAdjustSessionImpl createWith(RawImage srcImage,
                                                           RawImage mattingImage,
                                                           APLBGMakeupItem makeupItem,
                                                           APLBGMakeupItem backgroundMakeupItem
                                                            ) {
        APLBGTextureAdjustSessionImpl session = new APLBGTextureAdjustSessionImpl();
        session.initWith(srcImage, mattingImage,
                makeupItem, backgroundMakeupItem);

        return session;
    }

    /**
     * Any previous worker still alive is only interrupted, not awaited, so it may still finish, but
     * it posts nothing once interrupted. The callback always runs through mainThreadHandler.
     */
    private void doAdjustEffect(final APLBackgroundProcessPublic.BackgroundProcessResultCallback callback) {
        if (isProcessing) {
            if (processThread != null && processThread.isAlive()) {
                synchronized (this) {
                    processThread.interrupt();
                }
                processThread = null;
            }
        }

        // Marking stale again also bumps staleSerial, so an older worker that gets past the
        // interrupt check cannot clear the flag for this render.
        updateProcessStatus(true);

        createMTHandler();
        final Handler handler = mainThreadHandler;
        // Captured after the bump. The worker clears the stale flag only if no later edit has
        // bumped the serial again.
        final int serial = staleSerial;
        processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result means the session was released before the worker ran, so the
                // callback gets the source image with a fail status.
                if (imageResult == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeFail,
                                    imageSrc);
                        }
                    });

                    return;
                }

                // Both images become full-size bitmaps, and the matting alpha becomes ALPHA_8 for
                // mask building.
                Bitmap bmSrc = imageSrc.resample2JavaBmp(null);
                Bitmap bmMattingAlpha = mattingImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);
                Bitmap bmRenderResult = null;
                boolean sucess = false;
                Point imgSize = new Point(bmSrc.getWidth(), bmSrc.getHeight());
                Bitmap maskImage = null;
                // curParam is read once, so the whole render uses one history entry even if an
                // undo changes it meanwhile. A history mask is used as it is. Without one, a mask
                // is built from the matting alpha at source size, and ownMask marks it for
                // recycling here.
                APLBGTextureAdjustParam renderParam = curParam;
                boolean ownMask = false;
                // master mask
                if (renderParam != null && renderParam.getMaskImage() != null) {
                    maskImage = renderParam.getMaskImage();
                } else {
                    ownMask = true;
                    maskImage = APLBGImageRenderHelper.processForegroundRenderMask(bmMattingAlpha, imgSize);

                }

                // Cuts the foreground out of the source through the mask, at source size.
                Bitmap bmForeground = APLBGImageRenderHelper.processForegroundImage(bmSrc,
                        new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight()),
                        maskImage, new Point(bmSrc.getWidth(), bmSrc.getHeight()));

                // texture first.
                Bitmap bmForgroundRender = null;
                // The edit layer replaces the source behind the foreground. A texture item draws
                // its background layer image over the source through its APLBGParam, and a color
                // item yields a solid-color image of source size. Any other item type leaves
                // bmForgroundRender null.
                if (mItem != null &&
                        mItem.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture){
                    // texture
                    APLBGImageItem textureItem = (APLBGImageItem) mItem;
                    boolean hasBgParam = textureItem != null && textureItem.getBackgroundLayerParam() != null;
                    Bitmap bgForeground = hasBgParam ? textureItem.getBackgroundLayerParam().getBackgroundImage().getBackgroundImage() : null;
                    APLBGParam param = hasBgParam ? textureItem.getBackgroundLayerParam().getOpParam() : null;
                    bmForgroundRender = getBackgroundImage(bmSrc, bgForeground, param);
                } else if (mItem != null &&
                        mItem.getEidtItemType() == APLBackgroundProcessPublic.APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor){
                    // color
                    bmForgroundRender = APLBGImageRenderHelper.getColorRenderImage(
                            ((APLBGColorItem) mItem).getMakeupColor(), new Point(bmSrc.getWidth(), bmSrc.getHeight()));
                }

                // background
                APLBGImageItem backdropItem = (APLBGImageItem) bdItem;
                // The backdrop counts only when its layer param reports isValidParam; otherwise
                // image and param stay null and getBackgroundImage returns null.
                boolean hasBgParamBD = backdropItem != null && backdropItem.getBackgroundLayerParam() != null && backdropItem.getBackgroundLayerParam().isValidParam();
                Bitmap bgForegroundBD = hasBgParamBD ? backdropItem.getBackgroundLayerParam().getBackgroundImage().getBackgroundImage() : null;
                APLBGParam paramBD = hasBgParamBD ? backdropItem.getBackgroundLayerParam().getOpParam() : null;

                // The backdrop is projected onto the edit layer, or onto the source when there is
                // no edit layer.
                Bitmap bmBackground = getBackgroundImage(bmForgroundRender != null ? bmForgroundRender : bmSrc, bgForegroundBD, paramBD);
                // The foreground is composited at full alpha 255 over the backdrop result, or over
                // the edit layer alone when there is no backdrop.
                if (bmBackground != null) {
                    bmRenderResult = APLBGImageRenderHelper.processBackgroundRenderWithAlpha(bmBackground, bmForeground, 255);
                } else {
                    bmRenderResult = APLBGImageRenderHelper.processBackgroundRenderWithAlpha(bmForgroundRender, bmForeground, 255);
                }
                if (bmRenderResult != null) {
                    // Copying under the session lock keeps releaseAdjustContext from destroying
                    // imageResult mid-copy. An interrupted worker leaves imageResult untouched.
                    synchronized (APLBGTextureAdjustSessionImpl.this) {
                        if (!Thread.currentThread().isInterrupted() && imageResult != null) {
                            sucess = imageResult.copyBitmap(bmRenderResult);
                        }
                    }
                    // Intermediate bitmaps are recycled here. The mask is recycled only when
                    // ownMask is set, because a history mask must survive for undo and later
                    // renders.
                    bmRenderResult.recycle();
                }
                if (bmForeground != null) {
                    bmForeground.recycle();
                }
                if (bmForgroundRender != null) {
                    bmForgroundRender.recycle();
                }
                bmSrc.recycle();
                if (bmMattingAlpha != null) {
                    bmMattingAlpha.recycle();
                }

                if (ownMask) {
                    maskImage.recycle();
                }

                final boolean lcopy = sucess;
                synchronized (APLBGTextureAdjustSessionImpl.this) {
                    // A worker that was replaced or released posts nothing.
                    if (Thread.currentThread().isInterrupted() || imageResult == null) {
                        return;
                    }
                    // On success the callback gets imageResult itself; otherwise it gets the
                    // source image with a fail status.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lcopy) {
                                callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess,
                                        imageResult);
                            } else {
                                callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeFail,
                                        imageSrc);
                            }
                        }
                    });
                    // Clears the stale flag on the worker thread after posting, unless an edit came
                    // after this render started. Until another edit,
                    // getDisplayImageResultWithCallback returns imageResult without rendering.
                    if (serial == staleSerial) {
                        updateProcessStatus(false);
                    }
                }
            }
        });
        processThread.start();
    }

    /**
     * Returns null unless all three inputs are present. Otherwise it derives a canvas rect from
     * the base and layer sizes, builds a projection matrix from that rect and op, and renders the
     * layer onto the base through that matrix.
     */
    private Bitmap getBackgroundImage(Bitmap bmForgroundRender, Bitmap backgroundImage, APLBGParam op) {
        Bitmap render = null;
        if (bmForgroundRender != null && backgroundImage != null && op != null) {
            Point oriPoint = new Point(bmForgroundRender.getWidth(), bmForgroundRender.getHeight());
            Point bgLayerImageSize = new Point(backgroundImage.getWidth(), backgroundImage.getHeight());
            Rect canvasRect = APLBGRenderHelper.getForegroundOriRenderRect(oriPoint, bgLayerImageSize);
            Matrix bgProjectionMT = APLBGRenderHelper.getForegroundRenderMatrix(canvasRect, bgLayerImageSize, op);
            render = APLBGImageRenderHelper.processBackgruondRender(bmForgroundRender,
                    backgroundImage, bgProjectionMT);
        }

        return render;
    }

    /**
     * Returns null when the shared config has no resource provider. The result goes straight to
     * createFilterMaskImage.
     */
    private Context getRendContext() {
        Context ctx = null;
        APLMakeupAppProvide.APLResContentProvider provide = APLMakeupConfig.sharedInstance().
                resContentProvider;
        if (provide != null) {
            ctx = provide.getActivityContext();
        }

        return ctx;
    }

    /**
     * Scales the source so its longer side is 512, keeping the aspect ratio. A 4000x3000 source
     * gives ratio 0.128 and a 512x384 mask. A smaller source is scaled up, so 256x128 becomes
     * 512x256.
     */
    private Point getTempFilterImageSize() {
        Point srcImageSize = new Point(imageSrc.imageWidth(), imageSrc.imageHeight());
        float maxLonger = 512;
        float longValue = (srcImageSize.x > srcImageSize.y ? srcImageSize.x : srcImageSize.y);
        float ratio = maxLonger * 1.0f / longValue;
        Point maskImagePtn = new Point((int) (srcImageSize.x * ratio),
                (int) (srcImageSize.y * ratio));

        return maskImagePtn;
    }

    /**
     * Needs at least three points, else returns null. The x ratio scales both axes, which matches
     * the aspect-preserving mask size. With a 4000x3000 source, the point (1000, 750) becomes
     * (128, 96).
     */
    private ArrayList<Point> translateImageCoordinateToMaskCoordinate(ArrayList<Point> imgPtns) {
        if (imgPtns == null || imgPtns.size() <= 2) {
            return null;
        }

        Point maskImageSize = getTempFilterImageSize();
        Point srcImageSize = new Point(imageSrc.imageWidth(), imageSrc.imageHeight());
        float ratio = maskImageSize.x * 1.0f / srcImageSize.x;
        ArrayList<Point> mpt = new ArrayList<>();
        for (int i = 0; i < imgPtns.size(); i++) {
            Point pt = imgPtns.get(i);
            mpt.add(new Point((int) (pt.x * ratio), (int) (pt.y * ratio)));
        }

        return mpt;
    }

    /**
     * Only marking stale bumps staleSerial; clearing the flag leaves it alone. The serial
     * therefore counts edits and render starts.
     */
    private void updateProcessStatus(boolean pstatus) {
        synchronized (this) {
            if (pstatus) {
                staleSerial++;
            }
            isProcessing = pstatus;
        }
    }

    @Override
    public boolean canRedo() {
        return redoUndo.canRedo();
    }

    @Override
    public boolean canReset() {
        return redoUndo.canReset();
    }

    @Override
    public boolean canUndo() {
        return redoUndo.canUndo();
    }

    /**
     * Confirms first, so undo and reset stop at the committed state. With a current entry, its
     * mask and imageResult go to the receiver registered by setDelegate, which must still be
     * alive. With no entry, the callback reports success at once.
     */
    @Override
    public void commit(final APLBackgroundProcessPublic.BackgroundProcessCommitCallback callback) {
        redoUndo.confirmAdjustParamInfos();
        if (curParam != null) {
            pReceiver.get().textureAdjustSessionImplUpdateParam(this,
                    curParam.getMaskImage(),
                    imageResult, callback);
        } else {
            if (callback != null){
                callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        releaseAdjustContext();

        super.finalize();
    }

    @Override
    public APLBackgroundProcessPublic.APLBGPenType getCurrentPenType() {
        return cPenType;
    }

    /**
     * When the result is not stale, the cached result is returned synchronously on the calling
     * thread. Otherwise rendering runs on a worker, and the callback comes through the handler.
     */
    @Override
    public void getDisplayImageResultWithCallback(final APLBackgroundProcessPublic.BackgroundProcessResultCallback callback) {
        if (!isProcessing) {
            if (callback != null) {
                callback.completion(APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess, imageResult);
            }

            return;
        }

        doAdjustEffect(callback);
    }

    @Override
    public RawImage getDisplaySrcImage() {
        return imageSrc;
    }

    @Override
    public int getPenScaleValue() {
        return penScale;
    }

    /**
     * The result starts as a YUYV copy of the source, so rendering writes into the copy rather
     * than the source. resetAdjustContext leaves the session stale, so the first display request
     * renders.
     */
    void initWith(RawImage srcImage,
                  RawImage mattingImage,
                  APLBGMakeupItem makeupItem,
                  APLBGMakeupItem backgroundItem) {
        imageSrc = srcImage;
        this.mattingImage = mattingImage;

        imageResult = RawImage.createBy(srcImage.imageWidth(),
                srcImage.imageHeight(), RawImage.IMAGE_DATA_FMT_YUYV);
        imageResult.copyDataFrom(srcImage);
        this.mItem = makeupItem;
        this.bdItem = backgroundItem;
        resetAdjustContext(makeupItem, backgroundItem);

        configRedoUndo();
        curParam = null;
        mainThreadHandler = null;
        processThread = null;
    }

    @Override
    public void redo() {
        redoUndo.redo();
    }

    /**
     * The result is destroyed under the same lock the worker copies under, so the two never
     * overlap. The worker is interrupted, not awaited, and the history recycles all its masks.
     */
    public void releaseAdjustContext() {
        synchronized (this) {
            if (imageResult != null) {
                imageResult.destroyData();
                imageResult = null;
            }
        }
        curParam = null;
        redoUndo.releaseRedoUndo();
        redoUndo = null;
        if (processThread != null && processThread.isAlive()) {
            processThread.interrupt();
        }
        processThread = null;
        mainThreadHandler = null;
    }


    @Override
    public void reset() {
        redoUndo.reset();
    }

    /**
     * Restores the pen defaults, scale 60 and brush, and marks the session stale directly, without
     * bumping staleSerial.
     */
    public void resetAdjustContext(APLBGMakeupItem makeupItem,
                                   APLBGMakeupItem backgroundItem) {
        this.mItem = makeupItem;
        this.bdItem = backgroundItem;
        penScale = 60;
        cPenType = APLBackgroundProcessPublic.APLBGPenType.APLBGPenTypeBrush;
        isProcessing = true;
    }

    /**
     * Drops unconfirmed entries. The history then reports the confirm-point entry through
     * updataAdjustParamInfo, which marks the result stale.
     */
    @Override
    public void rollback() {
        redoUndo.cancelAdjustParamInfos();
    }

    @Override
    public boolean setAdjustPoints(ArrayList<Point> ptns,
                                   APLBackgroundProcessPublic.APLBGPenType penType,
                                   int penScale) {
        // translate image ptns to mask image ptns
        ptns = translateImageCoordinateToMaskCoordinate(ptns);
        // A stroke of two points or fewer gets null from the translation and is rejected here.
        if (ptns == null || ptns.size() <= 2) {
            return false;
        }

        APLBGTextureAdjustOperationParam param =
                APLBGTextureAdjustOperationParam.createWith(ptns, penType, penScale);
        if (param == null) {
            return false;
        }

        Point maskImagePtns = getTempFilterImageSize();
        Bitmap bmMattingImage = mattingImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);
        // With a current entry the stroke is drawn onto the previous mask, so strokes accumulate.
        // Otherwise a fresh mask is built from the matting alpha at mask size.
        Bitmap bmFilter = curParam != null ? curParam.getMaskImage() :
                APLBGImageRenderHelper.processForegroundRenderMask(bmMattingImage,
                        maskImagePtns);
        // The temporary matting bitmap is recycled, and a mask built here is recycled after use,
        // because the current history mask stays owned by its entry.
        bmMattingImage.recycle();

        // build the adjusted mask image
        Bitmap maskImage = APLBGImageRenderHelper.createFilterMaskImage(getRendContext(),
                param, bmFilter, maskImagePtns);
        // Only the freshly built base is recycled, and only when the helper returned a different
        // bitmap. The history's mask is left alone.
        if (curParam == null && bmFilter != null && bmFilter != maskImage) {
            bmFilter.recycle();
        }
        APLBGTextureAdjustParam tparam = APLBGTextureAdjustParam.createWith(param, maskImage);
        if (tparam == null) {
            return false;
        }
        // Pushing drops any redo entries and calls back into updataAdjustParamInfo, which sets
        // curParam to tparam and marks the result stale. The updateProcessStatus call that follows
        // only bumps staleSerial again.
        redoUndo.pushAdjustParamInfo(tparam);
        updateProcessStatus(true);

        return true;
    }

    public void setDelegate(APLBGTextureAdjustSessionImplParamReceiver delegate) {
        pReceiver = new WeakReference<APLBGTextureAdjustSessionImplParamReceiver>(delegate);
    }

    @Override
    public boolean setPenScaleValue(int scale) {
        penScale = scale;

        return true;
    }

    @Override
    public boolean setPenType(APLBackgroundProcessPublic.APLBGPenType penType) {
        cPenType = penType;

        return true;
    }

    @Override
    public void undo() {
        redoUndo.undo();
    }

    /**
     * The history calls this on every cursor move, including push, undo, redo, reset and rollback.
     */
    @Override
    public void updataAdjustParamInfo(APLBGTextureAdjustParam param) {
        curParam = param;
        updateProcessStatus(true);
    }
}
