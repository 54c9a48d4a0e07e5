/*
 * Runs an interactive edit of the current face's hair-decoration accessory: it loads the template
 * image and mask, fits them to the face, and derives a base angle, scale and placement rectangle.
 * Each rotate, scale or translate call pushes a new parameter snapshot onto an undo/redo manager.
 * It then redraws the preview synchronously by painting the decoration bitmap over the display
 * source through a transform matrix. Two change versions record whether the preview matches the
 * latest edit, and releaseRef marks them deprecated so later processing requests stop. commit
 * hands the final parameters to a weakly held receiver before releasing images; rollback only
 * drops history and images; createWith must build instances, since it fills every working field.
 */
package arcsoft.pssg.aplmakeupprocess.session.HairDecoration;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLHairDecorationParameter;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepHairDecoration;
import arcsoft.pssg.aplmakeupprocess.session.APLProcessRunningSession;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;
import arcsoft.pssg.aplmakeupprocess.tool.APLAffineImageHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLFaceDecorationHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Also acts as its own undo/redo delegate, so undo, redo and reset re-render the preview from
 * whichever snapshot becomes current.
 */
public class APLMakeupHairDecorationAdjustSessionImpl implements APLUndoRedoMgr.APLUndoRedoDelegate,
                                                      APLMakeupPublic.APLMakeupHairDecorationAdjustSession{


    /**
     * Least-squares parameters from loadHairDecorationInfo that map the template's feature points
     * onto the face's standard points.
     */
    private ArrayList<Float>    affineMat;

    /**
     * Baseline scale from fitting the template to the face; the user's scale factor is applied on
     * top of it in the render matrix.
     */
    private float               oriScale;

    /**
     * Baseline angle, the negated face roll; undo snapshots store only the user's delta, which is
     * added to this when rendering and in getCurrentAngle.
     */
    private float               oriAngle;

    //原始mask大小，没有加上 trans scale rotate
    private Rect                oriMaskRect;

    /**
     * Decoration bitmap built from the template image and its mask and cropped to the mask rect;
     * it stays null when loading fails, and rendering is then skipped.
     */
    private Bitmap              maskImage;
    //////////////////////////////////////////////////////////////////////////
    private APLChangeVersion                            m_dirtyChangeVersion;//标记数据是否过时了
    /**
     * adjust compares curVersion of these two; when they differ, the result image is treated as
     * stale.
     */
    private APLChangeVersion                            m_dispResultChangeVersion;//标记最终结果的时间戳

    /**
     * Held weakly and told when processing begins and ends; a collected delegate just receives no
     * notices.
     */
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate>      m_delegate;
    /**
     * Set by commit or rollback; once true, startMakeupDispImageTask no longer draws.
     */
    private boolean                                     m_sessionClosed;
    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private APLProcessParamInfo                         m_processParamInfo;
    private APLMidResultInfo.APLMidResultInfoProvider   m_midResultInfoProvider;
    /**
     * Tracks enter/leave calls; begin and end notices go out only when enterProcess or
     * leaveProcess returns true.
     */
    private APLProcessRunningSession                    m_processRunningSession;

    /**
     * Starts as the param info's reference image and may be replaced by
     * constructSrcImageWithoutHairDecoration; the code never recycles that reference image itself.
     */
    private RawImage            m_displayImageSrc;
    /**
     * Starts as a copy of the source and is overwritten in place by each render; adjust may set it
     * to null.
     */
    private RawImage            m_displayImageResult;
    private MakeupImgRecyclerDelegate                   m_imgRecyclerDelegate;
    ///////////////////////////////////////////////////////////////////////////
    private APLUndoRedoMgr      m_undoRedoMgr;
    /**
     * History depth handed to the undo/redo manager; createWith sets it to 30.
     */
    private int                 m_maxUndoStep;

    //////////////////////////////////////////////////////////////////////////
    private WeakReference<APLMakeupHairDecorationAdjustSessionImplParamReceiver> m_paramReceiver;


    /**
     * Leaves every field null or zero; createWith fills the required ones.
     */
    APLMakeupHairDecorationAdjustSessionImpl(){

    }

    ///////////////////////////////////////////////////////////////////////////

    public void constructSrcImageWithoutHairDecoration(final APLMakeupPublic.ImageResultCallback completion){
        // Once releaseRef has deprecated the version, the request fails at once and hands back no
        // image.
        if(m_dirtyChangeVersion.isDeprecated()){
            completion.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
            return;
        }
        // The bump makes this request the newest version, which the dirty checker created below
        // compares against.
        m_dirtyChangeVersion.increaseVersion();
        APLProcessParamInfo processParamInfo;
        //恢复原图，先删除所有化妆,
        {
            //将参数数据重置为默认值
            APLMakeupSingleAccessoryItem makeupItem = getCurrentAccesoryMakeupItem();
            // An item for the empty template is placed into a cloned param info;
            // m_processParamInfo itself is not reassigned, so later edits still use the real
            // template.
            APLMakeupItem emptyItem = makeupItem.cloneWithTemplateIdentity(makeupItem.getEmptyTemplateIdentity());

            processParamInfo = m_processParamInfo.cloneWithReplaceCurFaceMakeupItem(emptyItem,emptyItem.itemType());
        }
        APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion,m_dispResultChangeVersion);
        // Asks the checker to test for staleness when processing begins, not only when it ends.
        dirtyChecker.setCheckAtProccessBeginning(true);
        RecycleRawImgMgr recycleRawImgMgr = (m_imgRecyclerDelegate != null)?m_imgRecyclerDelegate.getImgRecyclerProvider() : null;
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(m_displayImageSrc,recycleRawImgMgr,m_processEngineProvider, processParamInfo, m_midResultInfoProvider ,dirtyChecker, new APLMakeupProcessMgr.MakeupResultListener() {
            @Override
            public void completion(APLMakeupPublic.APLProcessResultType typeResult, RawImage proccessedImage, APLProcessSourceDirtyChecker dirtyChecker) {

                // The result version catches up with the dirty version whether the run succeeded
                // or not.
                m_dispResultChangeVersion.updateChangeVersion(m_dirtyChangeVersion);
                if( typeResult == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success){
                    if(proccessedImage != null  ){
                        // The old source is recycled only when a different image replaces it and
                        // it is not the param info's reference image.
                        if(m_imgRecyclerDelegate != null && m_processParamInfo != null && m_displayImageSrc != proccessedImage
                                && m_processParamInfo.sourceReferImageModel() != m_displayImageSrc){
                            m_imgRecyclerDelegate.recycleImage(m_displayImageSrc);
                        }
                        m_displayImageSrc = proccessedImage;
                    }
                }

                if(completion != null){
                    // On failure, or when no image came back, the caller gets the current source
                    // instead.
                    completion.completion( typeResult ,(proccessedImage == null) ? m_displayImageSrc : proccessedImage);
                }

            }
        });
    }

    /**
     * Returns null only when the param info is null; if the template fails to load, the session is
     * still returned, but maskImage stays null and nothing renders.
     */
    public static APLMakeupHairDecorationAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider
     , APLMidResultInfo.APLMidResultInfoProvider resultInfoProvider,APLProcessParamInfo inputProcessParamInfo, MakeupImgRecyclerDelegate imgRecyclerDelegate) {

        if( inputProcessParamInfo== null){
            return null;
        }
        APLMakeupHairDecorationAdjustSessionImpl  retVal= new APLMakeupHairDecorationAdjustSessionImpl();

        retVal.m_processEngineProvider = processEngineProvider;
        retVal.m_processParamInfo = inputProcessParamInfo;
        retVal.m_imgRecyclerDelegate = imgRecyclerDelegate;
        retVal.m_midResultInfoProvider = resultInfoProvider;
        retVal.m_displayImageSrc = inputProcessParamInfo.sourceReferImageModel();
        retVal.m_dirtyChangeVersion = new APLChangeVersion();
        // The versions start equal, so no edit is pending at creation.
        retVal.m_dispResultChangeVersion= retVal.m_dirtyChangeVersion.copy();
        retVal.m_displayImageResult = retVal.m_displayImageSrc.cloneRawImg();
        retVal.m_processRunningSession = new APLProcessRunningSession();
        retVal.m_maxUndoStep = 30;

        // Runs last because it reads m_processParamInfo, which is assigned above.
        retVal.loadHairDecorationInfo();

        return retVal;
    }


    private APLSingleDecorationActionInfo getCurHairDecorationActionInfo(){
        // Reads the current undo snapshot; the first call also creates the undo manager.
        return  (APLSingleDecorationActionInfo)getUndoRedoMgr().getCurrentActionInfo();
    }

    private APLMakeupSingleAccessoryItem getCurrentAccesoryMakeupItem(){
        return (APLMakeupSingleAccessoryItem) m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_HairDecoration);
    }

    @Override
    public boolean isNormalTemplate(){
        APLMakeupSingleAccessoryItem item = getCurrentAccesoryMakeupItem();
        return item.isNormalTemplate();
    }

    @Override
    public boolean rotate(float rotationAngle){
        // The angle is cumulative: a stored user angle of 10 after rotate(5) becomes 15, pushed as
        // a new snapshot and then rendered.
        APLMakeupParamInfo param = getCurHairDecorationActionInfo().getParamInfo();
        float angel = param.getAngel();
        angel = angel + rotationAngle;
        APLSingleDecorationActionInfo actionInfo = APLSingleDecorationActionInfo.createWith(param.cloneWithAngle(angel));
        getUndoRedoMgr().pushActionInfo(actionInfo);
        startProcessMakeupWithMakeDirty();
        return true;
    }


    // 根据传进来的缩放比例来进行缩放
    @Override
    public boolean scale(float zoomScale){
        APLMakeupParamInfo param = getCurHairDecorationActionInfo().getParamInfo();
        float scale = param.getScale();
        // The scale multiplies: a stored 1.2 with zoomScale 0.5 becomes 0.6.
        scale = scale * zoomScale;
        APLSingleDecorationActionInfo actionInfo = APLSingleDecorationActionInfo.createWith(param.cloneWithScale(scale));
        getUndoRedoMgr().pushActionInfo(actionInfo);
        startProcessMakeupWithMakeDirty();
        return true;
    }
    // 每次是拖动的距离
    @Override
    public boolean translate(float translateX, float translateY){
        APLMakeupParamInfo param = getCurHairDecorationActionInfo().getParamInfo();
        // The drag is converted to fractions of the display source size and added in float, so
        // sub-pixel movement accumulates across calls.
        float[] floats = new float[]{param.getOffsetX() + translateX / m_displayImageSrc.imageWidth(),
                param.getOffsetY() + translateY / m_displayImageSrc.imageHeight()};
        // With offsetX 0.1 on a 1000 px wide source, a 50 px drag gives 0.1 + 0.05 = 0.15.
        APLSingleDecorationActionInfo actionInfo = APLSingleDecorationActionInfo.createWith(param.cloneWithOffset(floats[0], floats[1]));
        getUndoRedoMgr().pushActionInfo(actionInfo);
        startProcessMakeupWithMakeDirty();
        return true;
    }
    @Override
    public boolean rotate(float rotationAngle,float scale){
        APLMakeupParamInfo param = getCurHairDecorationActionInfo().getParamInfo();
        float angel = param.getAngel();
        angel = angel + rotationAngle;

        float scaleTemp = param.getScale();
        scaleTemp = scaleTemp * scale;
        // Angle and scale go into one snapshot, so a single undo reverts both.
        APLSingleDecorationActionInfo actionInfo = APLSingleDecorationActionInfo.createWith(param.cloneWithAngle(angel).cloneWithScale(scaleTemp));
        getUndoRedoMgr().pushActionInfo(actionInfo);
        startProcessMakeupWithMakeDirty();
        return true;
    }

    ////////////////////////////////////////////////////////////////

    private Point getTranslateOffset(float offsetX, float offsetY){
        // Turns the fractional offsets stored in snapshots back into pixels of the current display
        // source.
        float width = m_displayImageSrc.imageWidth();
        float height = m_displayImageSrc.imageHeight();
        // The pixel offset is truncated toward zero. An offset of 0.2507 on a 1000 px wide image
        // becomes 250.
        return new Point((int)(offsetX *width),(int)(offsetY *height));
    }

    /**
     * Sends the edited item to the receiver only when the history has moved from its initial entry
     * and the receiver is still reachable.
     */
    private void adjust(){
        APLSingleDecorationActionInfo actionInfo = getCurHairDecorationActionInfo();

        //如果数据无改动，直接返回
        if(!isEditInfoChanged() || actionInfo == null){
            return;
        }
        APLMakeupHairDecorationAdjustSessionImplParamReceiver paramReceiver = paramReceiver();
        if(paramReceiver == null){
            return;
        }
        // A result that lags the latest edit is recycled and dropped rather than kept alongside
        // the new parameters.
        if(m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion()){
            if(m_imgRecyclerDelegate != null && m_displayImageResult != null){
                m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
            }
            m_displayImageResult = null;
        }

        APLMakeupSingleAccessoryItem accessoryItem = getCurrentAccesoryMakeupItem();
        // The clone carries only the user's parameters (delta angle, scale factor and fractional
        // offset), not oriAngle or oriScale.
        paramReceiver.doAdjustHairDecoration(this, accessoryItem.cloneWithParamInfo(actionInfo.getParamInfo()));
    }

    @Override
    public void doAdjust() {
        adjust();
    }

    private APLMakeupHairDecorationAdjustSessionImplParamReceiver paramReceiver() {
        return (m_paramReceiver != null)?m_paramReceiver.get() : null;
    }


    /**
     * Frees the mask bitmap and the result and source images, deprecates the version so processing
     * calls return early, and clears references.
     */
    private void releaseRef() {
        if( maskImage!= null && !maskImage.isRecycled()) {
            maskImage.recycle();
            maskImage = null;
        }
        if(m_imgRecyclerDelegate != null){
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
            // This check reads m_processParamInfo, so it has to run before that field is cleared
            // below.
            if(m_processParamInfo.sourceReferImageModel() != m_displayImageSrc){
                m_imgRecyclerDelegate.recycleImage(m_displayImageSrc);
            }
        }
        // Processing requests made after this point return at their isDeprecated check.
        m_dirtyChangeVersion.markDeprecated();

        m_processEngineProvider = null;
        m_processParamInfo = null;
        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_imgRecyclerDelegate = null;
        m_midResultInfoProvider = null;
    }

    @Override
    public void commit() {
        // A second commit returns here, so the receiver is called at most once per session.
        if (m_sessionClosed) {
            return;
        }
        m_sessionClosed = true;

        // adjust runs before releaseRef because it needs the param info and result image that
        // releaseRef clears.
        adjust();
        releaseRef();

    }
    @Override
    public void rollback() {
        // Closes without calling adjust, so the receiver never sees these edits, and the undo
        // history is discarded too.
        m_sessionClosed = true;
        if(m_imgRecyclerDelegate != null && m_displayImageResult != null ){
            //回收调当前分配的图片
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
        }
        releaseUndoData();
        releaseRef();

    }
    private void releaseUndoData() {
        if(m_undoRedoMgr != null){
            // Clears the manager's held snapshots; the manager object itself is kept.
            m_undoRedoMgr.clearAllRef();
        }
    }


    private void notifyBeginProcess(){
        // Notifies only when the running session accepts the entry.
        if(!m_processRunningSession.enterProcess()){
            return;
        }
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
        if (delegate == null) {
            return;
        }
        delegate.beginProccessOfMakeupFaceEditSession(this);
    }

    private void notifyEndProcess(){
        if(!m_processRunningSession.leaveProcess()){
            return;
        }
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
        if (delegate == null) {
            return;
        }
        delegate.endProccessOfMakeupFaceEditSession(this);
    }



    /**
     * Renders synchronously between the begin and end notices, so the two versions are equal again
     * when it returns.
     */
    private void startProcessMakeupWithMakeDirty(){

        if(m_dirtyChangeVersion.isDeprecated()){
            return;
        }
        //标记dirty
        m_dirtyChangeVersion.increaseVersion();

        notifyBeginProcess();
        startMakeupDispImageTask();
        //更新当前的版本号
        m_dispResultChangeVersion = m_dirtyChangeVersion.copy();
        notifyEndProcess();
    }
    private void startMakeupDispImageTask() {
        // With no decoration bitmap, the result image keeps its previous content.
        if( this.maskImage == null){
            return;
        }
        if(m_sessionClosed == true || m_processParamInfo == null){
            return;
        }
        // The display source is drawn into a fresh Java bitmap that serves as the canvas for this
        // pass.
        Bitmap bmp = m_displayImageSrc.resample2JavaBmp(null);
        if(bmp == null){
            return;
        }
        APLSingleDecorationActionInfo actionInfo = getCurHairDecorationActionInfo();
        // The effective angle is the face baseline plus the user delta; baseline scale and user
        // scale go to the matrix builder separately.
        float angel = oriAngle + actionInfo.getParamInfo().getAngel();
        float oriScale = this.oriScale;
        float scale = actionInfo.getParamInfo().getScale();
        Point offset = getTranslateOffset(actionInfo.getParamInfo().getOffsetX(),actionInfo.getParamInfo().getOffsetY());

        Matrix matrix = APLFaceDecorationHelper.getFaceDecorationRenderMatrix(oriMaskRect, oriScale, scale, angel, offset);
        Bitmap ret = APLImageRenderHelper.renderImage(bmp, Bitmap.createBitmap(maskImage), null, matrix, null, true, false);
        // Pixels are copied into the existing result image, so callers that already hold
        // m_displayImageResult see the new frame.
        m_displayImageResult.copyBitmap(ret);
        bmp.recycle();
        // The render may return the canvas itself, which is already recycled; the check avoids
        // recycling it twice.
        if(ret!= bmp){
            ret.recycle();
        }
        return;
    }

    /////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //////////  action History//////////////////////////////////////////////////
    private APLUndoRedoMgr getUndoRedoMgr(){
        // The first entry is the item's own parameters for a normal template, otherwise defaults;
        // canReset later compares against this entry.
        if(m_undoRedoMgr == null){
            APLMakeupParamInfo defaultParamInfo = null;
            APLMakeupSingleAccessoryItem makeupItem = getCurrentAccesoryMakeupItem();
            if(makeupItem != null && makeupItem.isNormalTemplate() == true){
                defaultParamInfo = makeupItem.getParamInfo();
            }else {
                defaultParamInfo = APLMakeupParamInfo.createWithDefualtParam();
            }
            APLUndoRedoMgr undoRedoManager = APLUndoRedoMgr.createWith(APLSingleDecorationActionInfo.createWith(defaultParamInfo), m_maxUndoStep);
            m_undoRedoMgr = undoRedoManager;
            undoRedoManager.setDelegate(this);
        }
        return  m_undoRedoMgr;
    }

    private boolean isEditInfoChanged() {
        // canReset on the history stands in for whether the user has edited anything.
        return getUndoRedoMgr().canReset();
    }
    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo newActionInfo, APLUndoRedoMgr.APLUndoActionInfo preActionInfo, boolean result) {
        // Undo, redo and reset all redraw from the snapshot that is now current.
        startProcessMakeupWithMakeDirty();
    }

    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo newActionInfo, APLUndoRedoMgr.APLUndoActionInfo preActionInfo, boolean result) {
        startProcessMakeupWithMakeDirty();
    }
    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo preActionInfo) {
        startProcessMakeupWithMakeDirty();
    }
    @Override
    public boolean isClosed(){
        return m_sessionClosed;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs the same release as rollback when the session is collected.
        releaseUndoData();
        releaseRef();
        super.finalize();
    }

    public void setParamReceiver(APLMakeupHairDecorationAdjustSessionImplParamReceiver paramReceiver) {
        // Held weakly; if the receiver is not kept alive elsewhere, adjust silently skips the
        // hand-off.
        m_paramReceiver = new WeakReference<>(paramReceiver);
    }

    /**
     * Receives the session and an item carrying the adjusted parameters when commit or doAdjust
     * runs adjust.
     */
    public interface APLMakeupHairDecorationAdjustSessionImplParamReceiver {
        public void doAdjustHairDecoration(APLMakeupHairDecorationAdjustSessionImpl session,APLMakeupSingleAccessoryItem  trackingItem);
    }


    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate() {
        WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> retValue = m_delegate;
        if (retValue == null) {
            return null;
        }
        return retValue.get();
    }
    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate) {
        m_delegate = new WeakReference<>(delegate);
    }

    @Override
    public APLUndoRedo getUndoRedo() {
        return getUndoRedoMgr();
    }
    @Override
    public RawImage getDisplaySrcImage() {
        return m_displayImageSrc;
    }

    @Override
    public RectF getOriginalRect(){
        // Returns a new RectF, so callers cannot change oriMaskRect.
        return new RectF(oriMaskRect.left, oriMaskRect.top, oriMaskRect.right,oriMaskRect.bottom);
    }
    @Override
    public RectF getCurrentRect(){
        // Maps the full decoration bitmap bounds through the same matrix used for rendering; with
        // rotation, mapRect gives the axis-aligned box around the turned bitmap.
        float angel = oriAngle + getCurHairDecorationActionInfo().getParamInfo().getAngel();
        float oriScale = this.oriScale;
        float scale = getCurHairDecorationActionInfo().getParamInfo().getScale();
        Point offset = getTranslateOffset(getCurHairDecorationActionInfo().getParamInfo().getOffsetX(),getCurHairDecorationActionInfo().getParamInfo().getOffsetY());

        Matrix matrix = APLFaceDecorationHelper.getFaceDecorationRenderMatrix(oriMaskRect, oriScale, scale, angel, offset);
        RectF rectF = new RectF(0, 0, maskImage.getWidth(),  maskImage.getHeight());
        matrix.mapRect(rectF);
        return new RectF(rectF);
    }
    @Override
    public float getCurrentAngle(){
        // Includes the face baseline angle, while getCurrentScale returns only the user's factor
        // without oriScale.
        float angel = oriAngle + getCurHairDecorationActionInfo().getParamInfo().getAngel();
        return angel;
    }
    @Override
    public RawImage getDisplayImageResultNoWait() {
        if (m_imgRecyclerDelegate != null) {
            // The recycler delegate may substitute its own image for the raw result when
            // displaying.
            return m_imgRecyclerDelegate.getPerfectResult(m_displayImageResult);
        } else {
            return m_displayImageResult;
        }
    }

    @Override
    public RawImage getPureImageResultNoWait() {
        // Always the raw result field, bypassing the recycler delegate.
        return m_displayImageResult;
    }


    @Override
    public String getCurrentTemplateIdentity() {
        return getCurrentAccesoryMakeupItem().getTemplateIdentity();
    }


    @Override
    public Bitmap getOriginalMaskImage(){
        return maskImage;
    }

    @Override
    public float getCurrentScale(){
        return getCurHairDecorationActionInfo().getParamInfo().getScale();
    }


    private void loadHairDecorationInfo(){

        APLMakeupSingleAccessoryItem accessoryItem = getCurrentAccesoryMakeupItem();
        // Template data comes from the shared cache by template identity, and every part must be
        // present.
        APLLRUCacheObject.APLLRUCacheItemTextureStick2Template data = APLProcessParamDataCache.sharedInstance().loadHairDecorationTemplateDataByTemplateIdentity(accessoryItem.getTemplateIdentity(),null);
        if(data == null || data.configData() == null
                || data.maskImageModel() == null ||data.templateImageModel() == null ){
            // Incomplete data trips a debug assertion; the session then continues without a
            // decoration bitmap.
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        APLHairDecorationParameter parameter = APLHairDecorationParameter.createWith(data.configData(),data.templateImageModel(),data.maskImageModel());
        // Requires a non-empty mask rect and exactly 8 feature points before fitting.
        if(parameter == null || parameter.getMaskRect().isEmpty() ||parameter.getFeaturePoints().length != 8){
            return;
        }
        int width = parameter.getTemplateImage().imageWidth();
        int height = parameter.getTemplateImage().imageHeight();
        // An RGBA buffer the size of the template, filled from the colour template and the gray
        // mask.
        RawImage rawImage = RawImage.createBy(width,height,RawImage.IMAGE_DATA_FMT_RGBA);
        if(rawImage == null){
            return;
        }
        if(!rawImage.combine2RGBAImageOfBGRImageAndGrayImage(parameter.getTemplateImage(),parameter.getMaskImage())){
            // On a failed combine, the buffer's data is destroyed before returning.
            rawImage.destroyData();
            return;
        }
        Rect maskRect = parameter.getMaskRect();
        // The bitmap is cropped to the mask rect; the raw buffer is destroyed right after, once
        // the pixels have been resampled out.
        Bitmap maskBitmap = rawImage.resample2JavaBmp(width,height,maskRect);
        rawImage.destroyData();
        if(maskBitmap == null){
            return;
        }
        ArrayList<Point> standardFp = APLProcessStepHairDecoration.convertHairDecorationPoint(m_processParamInfo.getCurFaceMakeupInfo().faceOutline().getAllIntKeyPoints());
        ArrayList<Point> mfp = APLProcessStepHairDecoration.convertHairDecorationPoint(parameter.getFeaturePoints());
        // Both point sets pass through the same conversion, and a least-squares fit maps the
        // template's points onto the face's standard points.
        ArrayList<Float>  affineMat = APLAffineImageHelper.caculateRLSParam(mfp,APLFaceDecorationHelper.getHairDecorationStandardPts(standardFp));

        // Only the two corners are mapped, so the rect can come out flipped; the widths below use
        // absolute values.
        Point topLeftPoint = APLAffineImageHelper.affineCenterPointRLSParam(affineMat,new Point(maskRect.left,maskRect.top));
        Point rightBottomPoint = APLAffineImageHelper.affineCenterPointRLSParam(affineMat,new Point(maskRect.right,maskRect.bottom));
        Rect affineMaskRect = new Rect(topLeftPoint.x,topLeftPoint.y,rightBottomPoint.x,rightBottomPoint.y);

        // The face roll is negated to give the baseline angle.
        this.oriAngle = m_processParamInfo.getCurFaceParamInfo().faceModel().getmRoll() * -1.0f;
        float scale_x = (float) StrictMath.abs(affineMaskRect.width()) / maskRect.width();
        float scale_y = (float) StrictMath.abs(affineMaskRect.height()) / maskRect.height();
        // Half of max plus min is the mean: a 200x100 mask mapped to 300x160 gives 1.5 and 1.6, so
        // oriScale is 1.55.
        float scale = 0.5f * (Math.max(scale_x, scale_y) + Math.min(scale_x, scale_y));
        this.oriScale = scale;
        //以缩放后的mask尺寸保持仿射后的中心点不变
        Rect rect = new Rect((int) (affineMaskRect.centerX() - (maskRect.width() * scale) / 2.0f), (int) (affineMaskRect.centerY() - (maskRect.height() * scale) / 2.0f), (int) (affineMaskRect.centerX() + (maskRect.width() * scale) / 2.0f), (int) (affineMaskRect.centerY() + (maskRect.height() * scale) / 2.0f));
        // The rect keeps the fitted center and sizes the mask by oriScale: with center (500,400),
        // a 200x100 mask and scale 1.55, it becomes (345,322)-(655,477) after truncation.
        this.affineMat = affineMat;
        this.oriMaskRect = rect;
        // Assigned last, so any earlier failure leaves maskImage null.
        this.maskImage = maskBitmap;
    }
}
