/*
 * Holds one paint-pro editing session over a source image. Strokes drawn on the canvas are scaled
 * into a mask space whose longest side is 512, turned into cropped paint masks, and pushed as
 * actions into an undo/redo manager that is created on first use. Rendering takes each action's
 * current render image plus an optional glitter template, composites them over a bitmap of an
 * image, and copies the result into imageResult, or into a caller's image in applyPaintPro. Start
 * and end of processing reach a weakly held delegate through a nesting counter, so nested calls
 * give one begin and one end callback. commit confirms pending actions and hands imageResult to a
 * weakly held receiver; rollback cancels them.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.process.APLPaintProGlitterTemplate;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLPaintMask;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLPaintProActionInfo;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLPaintProOperationParam;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLPaintProRedoUndo;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLRenderParam;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLPaintProMaskParam;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLPaintProRenderHelper;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements the public session interface and also acts as the undo/redo manager's delegate, so
 * the manager can call back into this session.
 */
public class APLPaintProSessionImpl implements APLMakeupPublic.APLPaintProSession, APLPaintProRedoUndo.APLPaintProRedoUndoDelegate {

    private APLMakeupPublic.APLPaintProRenderType renderType;
    /**
     * The caller's image: the session renders from it but never destroys it.
     */
    private RawImage imageSrc; /*source image, not modified*/
    /**
     * Owned YUYV copy with the source's size; each render overwrites it in place, so references
     * already returned by the NoWait getters see later changes.
     */
    private RawImage imageResult;
    /**
     * Track points and paint masks are all in this coordinate space, not in image pixels.
     */
    private Point maskSize; /*mask size, longest side is 512*/
    private int curColor;
    private int curAlpha;
    private float curPenScale;
    private APLAdjustPenType cPenType;
    private APLPaintProGlitterTemplate originalGlitterTemplate; /*A template to show glitter overlay on result image*/
    /**
     * Built once in setGlitterTemplate at the source size and recycled in releaseRef.
     */
    private APLPaintProGlitterTemplate renderGlitterTemplate;   /*has the same size with current image result*/
    private APLProcessRunningSession m_processRunningSession;/*nesting count of running processes*/

    /*undo redo manager*/
    private APLPaintProRedoUndo m_undoRedoMgr;
    /**
     * Weak so the session does not keep the delegate alive; callbacks are skipped once it has been
     * collected.
     */
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;/*callback to receiver*/
    private WeakReference<APLMakeupPaintProSessionImplParamReceiver> pReceiver;
    private int m_maxUndoStep; /*max steps of undo*/

    /**
     * Instances should come from createWith, which fills the images, mask size and process counter
     * that the other methods use.
     */
    APLPaintProSessionImpl(){}

    public static APLPaintProSessionImpl createWith(RawImage image, APLMakeupPublic.APLPaintProRenderType type)
    {
        APLPaintProSessionImpl session = new APLPaintProSessionImpl();
        session.imageSrc = image;
        session.renderType = type;
        // A separate buffer, so painting never writes into the caller's source image.
        session.imageResult = RawImage.createBy(image.imageWidth(),image.imageHeight(),RawImage.IMAGE_DATA_FMT_YUYV);
        session.imageResult.copyDataFrom(image);
        // A 2048x1536 source gives a 512x384 mask.
        session.maskSize = session.getMaskImageSize(new Point(image.imageWidth(),image.imageHeight()));/*get bmp size*/
        session.m_processRunningSession = new APLProcessRunningSession();
        return session;
    }

    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate() {
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = null;
        if (m_delegate != null) {
            delegate = m_delegate.get();
        }
        return delegate;
    }

    private Point getMaskImageSize(Point imageSrcSize)
    {
        float maxSideLength = 512; /*The maximum length of a mask is 512*/
        // The longest side is scaled to 512: 2048x1536 gives factor 0.25 and 512x384; 300x600
        // gives about 0.853 and 256x512, so small images are scaled up.
        float scaleFactor = maxSideLength * 1.0f / Math.max(imageSrcSize.x, imageSrcSize.y);
        return new Point((int)(imageSrcSize.x * scaleFactor), (int)(imageSrcSize.y * scaleFactor));
    }

    private Context getRendContext()
    {
        // Null when no resource provider is configured; the context is passed on to mask creation.
        APLMakeupAppProvide.APLResContentProvider rProvider = APLMakeupConfig.sharedInstance().resContentProvider;
        return rProvider != null ? rProvider.getActivityContext() : null;
    }

    /*resize the original glitter template to the size of the render image for glitter effect rendering*/
    private APLPaintProGlitterTemplate getRenderGlitterTemplate(Point renderImageSize)
    {
        // Both the glitter bitmap and its mask are needed; with either missing the result is null
        // and rendering runs without glitter.
        if (originalGlitterTemplate == null || originalGlitterTemplate.getGlitterImage() == null || originalGlitterTemplate.getMaskImage() == null)
        {
            return null;
        }

        Bitmap bmpGlitter = originalGlitterTemplate.getGlitterImage();
        // Each bitmap is resized to the render size by the helper; the returned template is new
        // and must be recycled by whoever keeps it.
        Bitmap bmpGlitterResize = APLPaintProRenderHelper.resizeImageWithTile(bmpGlitter, renderImageSize);
        Bitmap bmpMask = originalGlitterTemplate.getMaskImage();
        Bitmap bmpMaskResize = APLPaintProRenderHelper.resizeImageWithTile(bmpMask, renderImageSize);
        return APLPaintProGlitterTemplate.createWith(bmpGlitterResize, bmpMaskResize);
    }

    private APLPaintProRedoUndo getUndoRedoMgr()
    {
        // Recreated after resetPaintProContext or releaseUndoData clear the field, so the fresh
        // manager starts with no actions.
        if (m_undoRedoMgr == null)
        {
            m_undoRedoMgr = APLPaintProRedoUndo.createRedoUndo();
            m_undoRedoMgr.setDelegate(this);
        }
        return m_undoRedoMgr;
    }

    /*tag for to check face info change*/
    private boolean isEditInfoChanged(){
        APLPaintProRedoUndo paintProRedoUnDo = getUndoRedoMgr();
        return paintProRedoUnDo.canReset();
    }

    private void notifyBeginProcess() {
        // The counter goes 0 to 1 only on the outermost call, so the begin callback fires once; a
        // nested call going from 1 to 2 sends nothing.
        if (m_processRunningSession.enterProcess()) {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
            if (delegate != null) {
                delegate.beginProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    private void notifyEndProcess() {
        // Only the step from 1 to 0 sends the end callback; every notifyBeginProcess needs exactly
        // one matching call here or the end callback never arrives.
        if (m_processRunningSession.leaveProcess()) {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
            if (delegate != null) {
                delegate.endProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    private void releaseRef(){
        if (renderGlitterTemplate != null)
        {
            renderGlitterTemplate.recycleData();
            renderGlitterTemplate = null;
        }

        if (originalGlitterTemplate != null)
        {
            originalGlitterTemplate.recycleData();
            originalGlitterTemplate = null;
        }

        // Only the reference is dropped, since the session never owned the source image.
        imageSrc = null;

        if (imageResult != null)
        {
            imageResult.destroyData();
            imageResult = null;
        }

        // Clearing both callbacks means a released session notifies nobody.
        m_delegate = null;
        pReceiver = null;
    }

    private void releaseUndoData(){
        if (m_undoRedoMgr != null){
            m_undoRedoMgr.releaseRedoUndo();
            m_undoRedoMgr = null;
        }
    }

    /*translate coords of the canvas to the mask image coords*/
    private ArrayList<Point> translateImageCoordinateToMaskCoordinate(ArrayList<Point> trackPoints)
    {
        // Fewer than two points make no stroke, so null tells addAdjustPoints to ignore the input.
        if (trackPoints == null || trackPoints.size() < 2)
        {
            return null;
        }

        // One factor serves both axes because the mask keeps the image's aspect ratio: width 2048
        // and mask width 512 give 0.25, so (1000, 800) becomes (250, 200).
        float factor = maskSize.x * 1.0f / imageSrc.imageWidth();
        ArrayList<Point> itemPointList = new ArrayList<>();
        for (Point point: trackPoints){
            itemPointList.add(new Point((int)(point.x * factor), (int)(point.y * factor)));
        }

        return itemPointList;
    }

    @Override
    public void addAdjustPoints(ArrayList<Point> adjustPoints, APLAdjustPenType adjustPenType, float penScale) {

        // Checked before notifyBeginProcess, so rejected input sends no begin or end callback.
        ArrayList<Point> adjustPointInMaskCoordinateList = translateImageCoordinateToMaskCoordinate(adjustPoints);
        if (adjustPointInMaskCoordinateList == null || adjustPointInMaskCoordinateList.size() < 2)
        {
            return;
        }

        // From here on, each return must call notifyEndProcess to keep the nesting count balanced.
        notifyBeginProcess();

        // These become the values the getters report, even if mask creation below fails.
        curPenScale = penScale;
        cPenType = adjustPenType;
        /*create paintPro mask parameters*/
        APLPaintProMaskParam maskParam = APLPaintProMaskParam.createWith(adjustPointInMaskCoordinateList, renderType, curPenScale);

        /*create paintPro mask image*/
        Bitmap maskImage = APLPaintProRenderHelper.createPaintProMask(getRendContext(), maskParam, maskSize);
        // Mask creation failed: nothing is pushed and processing ends.
        if (maskImage == null){
            notifyEndProcess();
            return;
        }

        // Widens the track box by twice the pen scale, e.g. penScale 10 gives 20 mask pixels on
        // each side.
        int padding = (int)(curPenScale * 2);
        /*using padding to to resize the track box, then to find the boundingBox of the mask*/
        APLTrack track = APLTrack.createWith(adjustPointInMaskCoordinateList, padding);
        Rect trackBoundingBox = track.boundingBox();
        /*clamp the bounding box to the mask bounds; skip drawing that lies fully outside*/
        Rect imageClipRect = new Rect(Math.max(0, trackBoundingBox.left),
                Math.max(0, trackBoundingBox.top),
                Math.min(maskSize.x, trackBoundingBox.right),
                Math.min(maskSize.y, trackBoundingBox.bottom));
        // Clamping example with a 512x384 mask: box (-30, 100, 40, 200) becomes (0, 100, 40, 200);
        // a box with left 600 becomes left 600, right 512, a negative width, so the stroke lies
        // outside and is dropped.
        if (imageClipRect.width() <= 0 || imageClipRect.height() <= 0)
        {
            maskImage.recycle();
            notifyEndProcess();
            return;
        }

        Bitmap croppedBmp = APLPaintProRenderHelper.cropImage(maskImage, imageClipRect);
        // The crop may return the same bitmap, so the full mask is recycled only when it is a
        // different object still alive, keeping the cropped bitmap valid.
        if (croppedBmp != maskImage && !maskImage.isRecycled())
        {
            maskImage.recycle();
        }

        /*create paintPro mask*/
        APLPaintMask paintMask = APLPaintMask.createWith(croppedBmp, imageClipRect, maskSize);

        /*get index of masks to save to mgr*/
        APLPaintProRedoUndo redoUndoManager = getUndoRedoMgr();
        // New actions take the current action's mask index plus one, so the first stroke on an
        // empty manager gets index 1.
        APLPaintProActionInfo maxInfo = redoUndoManager.getCurrentPaintProInfo();
        int index = 0;
        if (maxInfo != null){
            index = maxInfo.getMaskIndex();
        }
        /*create paintPro operation parameters include color,alpha,paintType*/
        APLPaintProOperationParam operationParam = APLPaintProOperationParam.createWith(adjustPenType, curColor, curAlpha, curPenScale, renderType);
        /*create paintPro action info*/
        APLPaintProActionInfo paintProInfo = APLPaintProActionInfo.createWith(operationParam, paintMask, index + 1);
        /*push action into paintPro action manager*/
        redoUndoManager.pushPaintProParamInfo(paintProInfo);

        // Normal exit, matching the notifyBeginProcess above.
        notifyEndProcess();
    }

    /*apply the paint effect to the target image to return rendered the image*/
    public RawImage applyPaintPro(RawImage targetImage, boolean copyImage){

        // With copyImage false the render is written into targetImage itself.
        RawImage result = targetImage;
        if (copyImage) {
            result = RawImage.createBy(targetImage.imageWidth(), targetImage.imageHeight(), RawImage.IMAGE_DATA_FMT_YUYV);
            result.copyDataFrom(targetImage);
        }

        APLPaintProRedoUndo redoUndoManager = getUndoRedoMgr();
        ArrayList<APLPaintProActionInfo> actionInfoList = redoUndoManager.getAllPaintProActionInfo();
        if (actionInfoList == null || actionInfoList.size() <= 0)
        {
            // The list taken from the manager is released even when empty, before returning the
            // unchanged image.
            m_undoRedoMgr.releaseActionInfos(actionInfoList);
            return result;
        }

        // Each action's current render image, with the render type saved in that action, becomes
        // one render parameter; null parameters are dropped.
        ArrayList<APLRenderParam> renderParams = new ArrayList();
        for (APLPaintProActionInfo info: actionInfoList){
            APLRenderParam item = APLRenderParam.createWith(info.getCurRenderImage(), info.getOpParam().getRenderType());
            if (item != null) {
                renderParams.add(item);
            }
        }

        // Renders over targetImage, not imageSrc, so painting stacks on whatever the caller passes
        // in.
        Bitmap bmpSrc = targetImage.resample2JavaBmp(null);
        if (bmpSrc != null)
        {
            APLPaintProGlitterTemplate glitterTemplate = renderGlitterTemplate;
            /*The current size of the image and the size of the original image are different,
            using the original glitter picture to generate glitter template*/
            boolean imageSizeChanged = !(targetImage.imageWidth() == imageSrc.imageWidth() && targetImage.imageHeight() == imageSrc.imageHeight());
            // The cached template matches the source size; for another size, e.g. a 1024x768
            // target from a 2048x1536 source, a temporary template is built from the original
            // glitter template.
            if (imageSizeChanged) {
                glitterTemplate = getRenderGlitterTemplate(new Point(targetImage.imageWidth(), targetImage.imageHeight()));
            }
            Bitmap bmpResult = APLPaintProRenderHelper.renderImage(bmpSrc, renderParams, glitterTemplate);
            if (bmpResult != null) {
                // The rendered bitmap is converted, copied into result, and both temporary buffers
                // are freed at once.
                RawImage resultRawImg = RawImage.createBy(bmpResult);
                /*deep copy,then update result to curResult*/
                result.copyDataFrom(resultRawImg, true);
                bmpResult.recycle();
                resultRawImg.destroyData();
            }
            // Only the temporary template is recycled; the cached renderGlitterTemplate stays for
            // later renders.
            if (imageSizeChanged && glitterTemplate != null) {
                glitterTemplate.recycleData();
            }
            bmpSrc.recycle();
        }

        // Releases the action list on the normal path as well.
        m_undoRedoMgr.releaseActionInfos(actionInfoList);

        return result;
    }

    /*return true if there is any edit info in context*/
    @Override
    public boolean canResetPaintProContext() {
        // True when the manager holds at least one action.
        APLPaintProRedoUndo redoUndoManager = getUndoRedoMgr();
        if (redoUndoManager == null)
        {
            return false;
        }
        ArrayList<APLPaintProActionInfo> pInfos = redoUndoManager.getAllPaintProActionInfo();
        if (pInfos != null && pInfos.size() > 0){
            return true;
        }
        return false;
    }

    @Override
    public void commit() {
        // Confirms pending actions first, so the receiver sees the confirmed state.
        APLPaintProRedoUndo redoUndoManager = getUndoRedoMgr();
        redoUndoManager.confirmPaintProInfos();

        // Without a live receiver, commit only confirms.
        if (pReceiver != null && pReceiver.get() != null) {
            pReceiver.get().reprocessEditor(this, imageResult);
        }
    }

    /**
     * construct paintMask image with paintMask info list, independent
     * of imageResult.
     *
     * @param inArray of edit info
     * @return image item
     */
    @Override
    public APLPaintMask constructRenderImage(ArrayList<APLPaintProActionInfo> inArray) {
        APLPaintMask retImage = null;
        // Null or empty input returns null.
        if (inArray != null && inArray.size() > 0) {
            /* use first maskImage as render original image curRenderImage and mask
            can be empty if initial state has mask*/
            APLPaintMask previousRenderImage = inArray.get(0).getPreviousRenderImage();
            // The fold starts from the first action's previous render image, which may be null.
            retImage = previousRenderImage;
            APLPaintMask curRenderPaintMask = retImage;
            for (APLPaintProActionInfo item : inArray) {
                /*apply opc param to curRenderPaintMask*/
                APLPaintProOperationParam opParam = item.getOpParam();
                // Brush: the action's mask is rendered with its own color and alpha and appended
                // onto the running mask; the rendered layer is then recycled.
                if (opParam.getPenType() == APLAdjustPenType.APLAdjustPenType_Brush) {//brush mode
                        APLPaintMask successRenderData = APLPaintProRenderHelper.renderMask(item.getMaskImage(), item.getOpParam().getColor(), item.getOpParam().getAlpha());

                        retImage = APLPaintProRenderHelper.appendRenderImage(curRenderPaintMask, successRenderData);
                        if (successRenderData != null) {
                            successRenderData.recycleData();
                        }
                } else {//erase mode
                    // Erase: the action's mask is removed from the running mask; with no mask an
                    // empty list is passed.
                    APLPaintMask deletedImage = item.getMaskImage();
                    ArrayList<APLPaintMask> items = new ArrayList<>();
                    if (deletedImage != null) {
                        items.add(deletedImage);
                    }
                    retImage = APLPaintProRenderHelper.eraseRenderImage(curRenderPaintMask, items);
                }
                /*reset curRender paintMask in cycle, the original previous render image is kept*/
                if (curRenderPaintMask != retImage) {
                    // Intermediate masks made inside the loop are recycled once replaced, but
                    // never the starting previous render image or the current result. With three
                    // brush actions A to B to C to D, B and C are recycled and A and D kept.
                    if (curRenderPaintMask != previousRenderImage && curRenderPaintMask != null && curRenderPaintMask != retImage) {
                        curRenderPaintMask.recycleData();
                    }
                }
                // The running mask advances to this step's result.
                curRenderPaintMask = retImage;
            }
        }
        return retImage;
    }

    @Override
    protected void finalize() throws Throwable {
        // Both release steps null their fields after freeing, so this does nothing more after an
        // explicit releaseData.
        releaseData();
        super.finalize();
    }

    @Override
    public int getCurrentAlpha() {
        return curAlpha;
    }

    @Override
    public int getCurrentColor() {
        return curColor;
    }

    @Override
    public float getCurrentPenScale() {
        return curPenScale;
    }

    @Override
    public APLAdjustPenType getCurrentPenType() {
        // Null until the first stroke reaches mask creation.
        return cPenType;
    }

    /**
     * Returns the live imageResult, the same object as getPureImageResultNoWait.
     */
    @Override
    public RawImage getDisplayImageResultNoWait() {
        /*Avoid memory copy; you are advised not to perform data operation;*/
        return imageResult;
    }

    @Override
    public RawImage getDisplaySrc() {
        return imageSrc;
    }

    @Override
    public APLMakeupPublic.APLPaintProRenderType getPaintProRenderType() {
        return renderType;
    }

    @Override
    public RawImage getPureImageResultNoWait() {
        /*Avoid memory copy; you are advised not to perform data operation;Thread safety is controlled by yourself*/
        return imageResult;
    }

    @Override
    public APLUndoRedo getUndoRedo() {
        // Creates the manager if it does not exist yet.
        return getUndoRedoMgr();
    }

    @Override
    public void onChange(int color, int alpha) {
        // Used for strokes added after this call; existing actions keep the color and alpha they
        // were created with.
        curColor = color;
        curAlpha = alpha;
    }

    public void releaseData(){
        // Undo data is released before the images and templates.
        releaseUndoData();
        releaseRef();
    }

    @Override
    public void resetPaintProContext() {
        // Reads the field directly, so resetting with no manager does not create one; imageResult
        // is left as it is.
        APLPaintProRedoUndo redoUndoManager = m_undoRedoMgr;
        if (redoUndoManager == null){
            return;
        }

        redoUndoManager.releaseRedoUndo();
        m_undoRedoMgr = null;
    }

    @Override
    public void rollback() {
        APLPaintProRedoUndo redoUndoManager = getUndoRedoMgr();
        // Cancels pending actions in the manager.
        redoUndoManager.cancelPaintProInfos();
    }

    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate) {
        // Passing null leaves a reference with no target, so no callbacks are sent.
        m_delegate = new WeakReference<>(delegate);
    }

    @Override
    public void setGlitterTemplate(APLPaintProGlitterTemplate glitterTemplate) {

        // The first complete template wins; a later one is recycled here because the session takes
        // over any template it is given.
        if (renderGlitterTemplate != null && renderGlitterTemplate.getMaskImage() != null && renderGlitterTemplate.getGlitterImage() != null )
        {
            /*if the render template is not null means glitter template set before then return the set template*/
            if (glitterTemplate != null)
            {
                /*release set template*/
                glitterTemplate.recycleData();
            }
            return;
        }

        // Kept even when incomplete; the render template is then not built and
        // getRenderGlitterTemplate returns null.
        originalGlitterTemplate = glitterTemplate;

        if (glitterTemplate != null && glitterTemplate.getGlitterImage() != null && glitterTemplate.getMaskImage() != null)
        {
            // Sized to the source, used by updatePaintProWithRenderImage and by applyPaintPro on
            // targets of the same size.
            renderGlitterTemplate = getRenderGlitterTemplate(new Point(imageSrc.imageWidth(),imageSrc.imageHeight()));
        }
    }

    @Override
    public void setPaintProRenderType(APLMakeupPublic.APLPaintProRenderType type) {
        // Affects only new strokes, because each action stores the render type it was created
        // with.
        renderType = type;
    }

    public void setParamReceiver(APLMakeupPaintProSessionImplParamReceiver paramReceiver)
    {
        // Weak, like the delegate; commit skips the receiver once it has been collected.
        pReceiver = new WeakReference<APLMakeupPaintProSessionImplParamReceiver>(paramReceiver);
    }

    public void setUndoMaxStep(int maxStep){
        m_maxUndoStep = maxStep;
    }

    /*update the src rawImage when the src image changes*/
    public void updateImageSrc(RawImage image)
    {
        // Resets the result to the new source, dropping painted output until the next render.
        imageSrc = image;
        imageResult.copyDataFrom(imageSrc);
    }

    /*update paint pro layer data according to renderimage*/
    @Override
    public void updatePaintProWithRenderImage(ArrayList<APLPaintProActionInfo> renderInfos){
        // Begin is sent before the empty check, so both exits below end the process.
        notifyBeginProcess();

        if (renderInfos == null || renderInfos.size() <= 0)
        {
            // No actions: the result becomes the plain source.
            imageResult.copyDataFrom(imageSrc);
            notifyEndProcess();
            return;
        }

        ArrayList<APLRenderParam> renderParams = new ArrayList<>();
        for (APLPaintProActionInfo info : renderInfos){
            APLRenderParam item = APLRenderParam.createWith(info.getCurRenderImage(), info.getOpParam().getRenderType());
            if (item != null) {
                renderParams.add(item);
            }
        }

        // Renders from imageSrc with the source-sized template, so imageResult is the source plus
        // exactly the given layers.
        Bitmap bmpSrc = imageSrc.resample2JavaBmp(null);
        if (bmpSrc != null)
        {
            Bitmap bmpResult = APLPaintProRenderHelper.renderImage(bmpSrc, renderParams, renderGlitterTemplate);
            if (bmpResult != null) {
                RawImage resultRawImg = RawImage.createBy(bmpResult);
                /*deep copy,then update result to curResult*/
                imageResult.copyDataFrom(resultRawImg,true);
                bmpResult.recycle();
                resultRawImg.destroyData();
            }
            bmpSrc.recycle();
        }
        notifyEndProcess();
    }

    public interface APLMakeupPaintProSessionImplParamReceiver{
        /**
         * Called from commit with the session and its imageResult.
         */
        void reprocessEditor(APLPaintProSessionImpl sender, RawImage imgSrc);
    }
}
