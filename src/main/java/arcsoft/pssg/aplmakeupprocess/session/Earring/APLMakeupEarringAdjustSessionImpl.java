/*
 * Runs an interactive earring-editing session on one face image and hands the final earring
 * settings to a receiver. createWith captures the processing parameters, clones the source into a
 * result image, then asks the earring engine for ear anchors and cheek width and loads the earring
 * template bitmap. Each scale, rotate, translate or hide call pushes a new parameter snapshot onto
 * a lazily built undo/redo manager and re-renders synchronously, drawing the bitmap onto the
 * display source with one matrix per ear. A dirty version and a display version track whether the
 * result matches the latest edit. commit or doAdjust passes a cloned item with the current
 * parameters to the receiver; commit, rollback and finalize release the images.
 */
package arcsoft.pssg.aplmakeupprocess.session.Earring;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringEngine;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringInfo;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLPoint;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.session.APLProcessRunningSession;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Also serves as the undo/redo delegate, so every undo, redo or reset re-renders the display
 * result from the action info the manager now holds.
 */
public class APLMakeupEarringAdjustSessionImpl implements APLUndoRedoMgr.APLUndoRedoDelegate, APLMakeupPublic.APLMakeupEarringAdjustSession{
    /**
     * Set to null by releaseRef; startMakeupDispImageTask and the recycling in releaseRef check
     * for null before using it.
     */
    private APLProcessParamInfo m_processParamInfo;
    /**
     * Set by commit and rollback; once set, startMakeupDispImageTask no longer renders and a
     * second commit returns at once.
     */
    private boolean m_sessionClosed;
    private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    /**
     * Starts as the parameter info's source reference image and can be replaced by the
     * earring-free image from constructSrcImageWithoutEarring; releaseRef recycles it only when it
     * is not that reference image.
     */
    private RawImage m_displayImageSrc;
    /**
     * Starts as a clone of the source; each render writes into this same object with copyBitmap
     * instead of replacing the field.
     */
    private RawImage m_displayImageResult;
    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;
    /**
     * Increased before each render or background process; releaseRef marks it deprecated, after
     * which neither startProcessMakeupWithMakeDirty nor constructSrcImageWithoutEarring does any
     * work.
     */
    private APLChangeVersion m_dirtyChangeVersion;
    /**
     * Snapshot of the dirty version taken when a result has caught up; adjust treats a mismatch
     * between the two as a stale result image.
     */
    private APLChangeVersion m_dispResultChangeVersion;
    /**
     * Held weakly, so the session does not keep its delegate alive; getDelegate returns null once
     * it is collected.
     */
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;
    private APLUndoRedoMgr m_undoRedoMgr;
    /**
     * Fixed at 30 in createWith, before the undo manager is built, so that manager keeps at most
     * this many steps.
     */
    private int m_maxUndoStep;
    /**
     * Begin and end events reach the delegate only when enterProcess or leaveProcess returns true.
     */
    private APLProcessRunningSession m_processRunningSession;

    /**
     * Package-private; instances come from createWith, which fills the fields and loads the
     * earring data.
     */
    APLMakeupEarringAdjustSessionImpl() {}

    /**
     * The cast assumes the current face's earring item is an APLMakeupTwiceAccessoryItem; a null
     * item is returned as null.
     */
    private APLMakeupTwiceAccessoryItem getCurrentAccessoryMakeupItem(){
        return (APLMakeupTwiceAccessoryItem)(m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Earring));
    }

    /**
     * Used by commit and doAdjust. It passes nothing to the receiver unless the undo manager
     * reports canReset, an action info exists and the weakly held receiver is still alive. The
     * item sent is a clone of the current earring item carrying the parameters of the current
     * action info.
     */
    private void adjust(){
        APLEarringActionInfo accessorActionInfo = this.getCurEarringActionInfo();
        if(!this.isEditInfoChanged() || accessorActionInfo == null){
            return;
        }
        APLMakeupEarringAdjustSessionImplParamReceiver paramReceiver = paramReceiver();
        if(paramReceiver == null){
            return;
        }
        // Unequal versions mean a render or background process was started but its result was
        // never recorded, so the result image is recycled and dropped instead of being kept as
        // current.
        if(m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion()){
            if(m_imgRecyclerDelegate != null && m_displayImageResult != null){
                m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
            }
            m_displayImageResult = null;
        }
        APLMakeupTwiceAccessoryItem curItem = getCurrentAccessoryMakeupItem();
        APLMakeupTwiceAccessoryItem newItem = curItem.cloneWithParamInfo(accessorActionInfo.getParamInfo());
        paramReceiver.doAdjustEarring(this, newItem);
    }

    /**
     * Built on first use. The starting action holds the current item's parameters when it is a
     * normal template, and default parameters otherwise, so edits to any other template start from
     * defaults. Registering this session as delegate makes undo, redo and reset re-render.
     */
    private APLUndoRedoMgr getUndoRedoMgr()
    {
        if(m_undoRedoMgr == null){
            APLMakeupTwiceAccessoryItem curAccessoryItem = this.getCurrentAccessoryMakeupItem();
            APLMakeupTwiceAccessoryParamInfo initParam = null;
            if(curAccessoryItem != null && curAccessoryItem.isNormalTemplate()){
                initParam = curAccessoryItem.getParamInfo();
            }
            else{
                initParam = APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam();
            }
            APLEarringActionInfo curActionInfo = APLEarringActionInfo.createWith(initParam);
            m_undoRedoMgr = APLUndoRedoMgr.createWith(curActionInfo, m_maxUndoStep);
            m_undoRedoMgr.setDelegate(this);
        }
        return m_undoRedoMgr;
    }

    /**
     * Calling this builds the undo manager if it does not exist yet; canReset is taken as the sign
     * that the edit differs from its start.
     */
    private boolean isEditInfoChanged() {
        APLUndoRedoMgr undoRedoMgr = this.getUndoRedoMgr();
        boolean canReset = undoRedoMgr.canReset();
        return canReset;
    }

    /**
     * Ear anchors and cheek width, computed once in loadEarringInfo; stays null when no engine
     * could be created, and rendering then does nothing.
     */
    private APLEarringInfo eInfo;
    /**
     * Template bitmap drawn for both ears; its width and height size every matrix and rectangle,
     * and releaseRef recycles it.
     */
    private Bitmap earringImage;

    /**
     * Runs once from createWith. If the engine cannot be created, eInfo and earringImage both stay
     * null.
     */
    private void loadEarringInfo() {
        APLEarringEngine engine = APLEarringEngine.createEarringEngine();
        if (engine == null) {
            return;
        }

        // Key points arrive as a flat array of alternating x and y values.
        float[] points_fload = m_processParamInfo.getCurFaceMakeupInfo().faceOutline().getAllKeyPoints();
        ArrayList<APLPoint> points_point = new ArrayList<APLPoint>();
        // Pairs values two at a time; for a length of 5 it builds points (v0,v1) and (v2,v3), and
        // the odd last value hits the break.
        for (int i = 0; i < points_fload.length; i = i + 2) {
            if (i + 1 < points_fload.length) {
                points_point.add(APLPoint.createWith(points_fload[i], points_fload[i + 1]));
            } else {
                break;
            }
        }

        eInfo = engine.processEarringWith(m_processParamInfo.getCurFaceParamInfo().faceModel(), points_point);
        APLMakeupTwiceAccessoryItem earringItem = this.getCurrentAccessoryMakeupItem();
        APLMakeupAppProvide.APLResTemplateType resType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Earring;
        // The template is looked up in the shared data cache by the current item's template
        // identity and resampled into a Java bitmap.
        earringImage = APLProcessParamDataCache.sharedInstance().loadAccessoryTemplateDataByTemplateIdentity(resType, earringItem.getTemplateIdentity())
                .getTemplateImageModel().resample2JavaBmp(null);
    }

    private void notifyBeginProcess()
    {
        boolean beginEvent = m_processRunningSession.enterProcess();
        if(beginEvent) {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = this.getDelegate();
            if(delegate != null)
                delegate.beginProccessOfMakeupFaceEditSession(this);
        }
    }

    private void notifyEndProcess() {
        boolean endEvent = m_processRunningSession.leaveProcess();
        if(endEvent){
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = this.getDelegate();
            if(delegate != null){
                delegate.endProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    /**
     * Only rollback and finalize clear the undo data; commit leaves it in place.
     */
    private void releaseUndoData()
    {
        if(m_undoRedoMgr != null){
            m_undoRedoMgr.clearAllRef();
        }
    }

    private WeakReference<APLMakeupEarringAdjustSessionImplParamReceiver> m_paramReceiver;

    /**
     * Returns null when no receiver was set or the receiver has been collected; adjust then does
     * nothing.
     */
    private APLMakeupEarringAdjustSessionImplParamReceiver paramReceiver()
    {
        if(m_paramReceiver != null){
            return m_paramReceiver.get();
        }
        return null;
    }

    /**
     * Held weakly, so the caller must keep the receiver alive until commit or doAdjust runs.
     */
    public void setParamReceiver(APLMakeupEarringAdjustSessionImplParamReceiver receiver){
        m_paramReceiver = new WeakReference<>(receiver);
    }

    /**
     * Called by commit, rollback and finalize. A repeated call finds the recycler delegate and
     * parameter info already null and skips recycling, but still marks the dirty version
     * deprecated.
     */
    private void releaseRef() {
        //release earring
        if (earringImage != null && !earringImage.isRecycled()) {
            earringImage.recycle();
            earringImage = null;
        }

        if (m_imgRecyclerDelegate != null && m_processParamInfo != null) {
            if (m_displayImageResult != null) {
                m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
            }
            RawImage srcRawImage= m_processParamInfo.sourceReferImageModel();
            // The reference image is still reachable through the parameter info, so it is recycled
            // only when the display source has been replaced.
            if(srcRawImage != m_displayImageSrc){
                m_imgRecyclerDelegate.recycleImage(m_displayImageSrc);
            }
        }
        // From here on, later edits or undo steps no longer render, since
        // startProcessMakeupWithMakeDirty checks this mark first.
        m_dirtyChangeVersion.markDeprecated();

        m_processEngineProvider = null;
        m_processParamInfo = null;
        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_imgRecyclerDelegate = null;
        m_midResultInfoProvider = null;
    }

    /**
     * Returns null without parameter info. The dirty version is copied into the display version,
     * so both start equal, and the result starts as an unedited clone of the source.
     */
    public static APLMakeupEarringAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
                                                               APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                               APLProcessParamInfo processParamInfo,
                                                               MakeupImgRecyclerDelegate imgRecyclerDelegate)
    {
        if(processParamInfo == null){
            return null;
        }
        APLMakeupEarringAdjustSessionImpl instance = new APLMakeupEarringAdjustSessionImpl();
        instance.m_processEngineProvider = processEngineProvider;
        instance.m_processParamInfo = processParamInfo;
        instance.m_imgRecyclerDelegate = imgRecyclerDelegate;
        instance.m_midResultInfoProvider = midResultInfoProvider;
        instance.m_displayImageSrc = processParamInfo.sourceReferImageModel();
        instance.m_dirtyChangeVersion = new APLChangeVersion();
        instance.m_dispResultChangeVersion = instance.m_dirtyChangeVersion.copy();
        instance.m_displayImageResult = instance.m_displayImageSrc.cloneRawImg();
        instance.m_processRunningSession = new APLProcessRunningSession();
        instance.m_maxUndoStep = 30;

        // Must come after m_processParamInfo is set, since it reads the face outline, face model
        // and earring item from it.
        instance.loadEarringInfo();
        return instance;
    }

    /**
     * Renders synchronously on the calling thread. It returns without drawing when earring info is
     * missing, the session is closed or its references are released. The left ear uses scale,
     * angel and offset; the right ear uses the right-hand fields; both share cheek width, standard
     * paint size and bitmap size.
     */
    private void startMakeupDispImageTask()
    {
        APLEarringInfo eInfo = this.eInfo;
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        if (eInfo == null || m_sessionClosed || m_processParamInfo == null) {
            return;
        }

        APLEarringEngine engine = APLEarringEngine.createEarringEngine();
        if (engine == null) {
            return;
        }

        APLPoint earringAnchor = eInfo.getLeftEarringAnchor();
        Matrix leftEar_matrix = engine.getEarringMatrix(earringAnchor, aInfo.getParamInfo().getScale(), aInfo.getParamInfo().getAngel(), APLPoint.createWith(aInfo.getParamInfo().getOffsetX(), aInfo.getParamInfo().getOffsetY()), eInfo.getCheekWidth(), aInfo.getParamInfo().getStandardPaintSize(), APLPoint.createWith(earringImage.getWidth(), earringImage.getHeight()));

        earringAnchor = eInfo.getRightEarringAnchor();
        Matrix rightEar_matrix = engine.getEarringMatrix(earringAnchor, aInfo.getParamInfo().getRightScale(), aInfo.getParamInfo().getRightAngle(), APLPoint.createWith(aInfo.getParamInfo().getROffsetX(), aInfo.getParamInfo().getROffsetY()), eInfo.getCheekWidth(), aInfo.getParamInfo().getStandardPaintSize(), APLPoint.createWith(earringImage.getWidth(), earringImage.getHeight()));
        boolean isLeftEarringVisual = aInfo.getParamInfo().getLeftVisible();
        boolean isRightEarringVisual = aInfo.getParamInfo().getRightVisible();

        Bitmap earring = this.earringImage;
        // The source is resampled into a fresh bitmap on every render, so each edit draws onto the
        // unedited source instead of stacking on the previous result.
        Bitmap srcImage = m_displayImageSrc.resample2JavaBmp(null);
        Bitmap result = engine.renderEarring(srcImage, earring, leftEar_matrix, rightEar_matrix, isLeftEarringVisual, isRightEarringVisual);

        m_displayImageResult.copyBitmap(result);
        srcImage.recycle();
        // The engine may return the source bitmap itself; it is recycled just above, so the result
        // is recycled only when it is a different bitmap.
        if (result != srcImage) {
            result.recycle();
        }
    }

    /**
     * Order: bump the dirty version, signal begin, render, record the display version, signal end.
     * Because rendering is synchronous, the versions are equal again on return, even when the
     * render returned early.
     */
    private void startProcessMakeupWithMakeDirty()
    {
        if(m_dirtyChangeVersion.isDeprecated()){
            return;
        }
        m_dirtyChangeVersion.increaseVersion();
        notifyBeginProcess();
        this.startMakeupDispImageTask();
        m_dispResultChangeVersion = m_dirtyChangeVersion.copy();
        notifyEndProcess();
    }

    /**
     * Reading the current action builds the undo manager on first use.
     */
    private APLEarringActionInfo getCurEarringActionInfo()
    {
        return (APLEarringActionInfo)(this.getUndoRedoMgr().getCurrentActionInfo());
    }

    @Override
    public String getCurrentTemplateIdentity() {
        return this.getCurrentAccessoryMakeupItem().getTemplateIdentity();
    }

    /**
     * Types other than LEFT and RIGHT fall through and return 0.
     */
    @Override
    public float getCurrentScale(APLMakeupPublic.APLEarringAreaType type) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        float value = 0;
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            value = aInfo.getParamInfo().getScale();
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            value = aInfo.getParamInfo().getRightScale();
        }
        return value;
    }

    /**
     * Types other than LEFT and RIGHT return 0.
     */
    @Override
    public float getCurrentAngle(APLMakeupPublic.APLEarringAreaType type) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        float value = 0;
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            value = aInfo.getParamInfo().getAngel();
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            value = aInfo.getParamInfo().getRightAngle();
        }
        return value;
    }

    /**
     * Maps the bitmap bounds through a matrix built from the default scale, angle and offset
     * constants, with the paint size taken from the item's stored parameters, not the edited ones.
     * Types other than LEFT and RIGHT get the unmapped bounds (0, 0, width, height).
     */
    @Override
    public RectF getOriginalRect(APLMakeupPublic.APLEarringAreaType type) {
        APLEarringEngine engine = APLEarringEngine.createEarringEngine();
        APLEarringInfo eInfo = this.eInfo;
        APLMakeupTwiceAccessoryItem item = this.getCurrentAccessoryMakeupItem();
        APLPoint earringAnchor;
        RectF value = new RectF(0, 0, earringImage.getWidth(), earringImage.getHeight());
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            earringAnchor = eInfo.getLeftEarringAnchor();
            engine.getEarringMatrix(earringAnchor, APLMakeupParamInfo.DFScale, APLMakeupParamInfo.DFAngle, APLPoint.createWith(APLMakeupParamInfo.DFMOffsetX, APLMakeupParamInfo.DFMOffsetY), eInfo.getCheekWidth(), item.getParamInfo().getStandardPaintSize(), APLPoint.createWith(earringImage.getWidth(), earringImage.getHeight())).mapRect(value);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            earringAnchor = eInfo.getRightEarringAnchor();
            engine.getEarringMatrix(earringAnchor, APLMakeupParamInfo.DFScale, APLMakeupParamInfo.DFAngle, APLPoint.createWith(APLMakeupParamInfo.DFMOffsetX, APLMakeupParamInfo.DFMOffsetY), eInfo.getCheekWidth(), item.getParamInfo().getStandardPaintSize(), APLPoint.createWith(earringImage.getWidth(), earringImage.getHeight())).mapRect(value);
        }

        return new RectF(value);
    }

    /**
     * Like getOriginalRect but with the current action's scale, angle and offset for the chosen
     * ear; other types return the unmapped bitmap bounds.
     */
    @Override
    public RectF getCurrentRect(APLMakeupPublic.APLEarringAreaType type) {
        APLEarringEngine engine = APLEarringEngine.createEarringEngine();
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        APLEarringInfo eInfo = this.eInfo;
        APLPoint earringAnchor;
        RectF value = new RectF(0, 0, earringImage.getWidth(), earringImage.getHeight());
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            earringAnchor = eInfo.getLeftEarringAnchor();
            engine.getEarringMatrix(earringAnchor, aInfo.getParamInfo().getScale(), aInfo.getParamInfo().getAngel(), APLPoint.createWith(aInfo.getParamInfo().getOffsetX(), aInfo.getParamInfo().getOffsetY()), eInfo.getCheekWidth(), aInfo.getParamInfo().getStandardPaintSize(), APLPoint.createWith(earringImage.getWidth(), earringImage.getHeight())).mapRect(value);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            earringAnchor = eInfo.getRightEarringAnchor();
            engine.getEarringMatrix(earringAnchor, aInfo.getParamInfo().getRightScale(), aInfo.getParamInfo().getRightAngle(), APLPoint.createWith(aInfo.getParamInfo().getROffsetX(), aInfo.getParamInfo().getROffsetY()), eInfo.getCheekWidth(), aInfo.getParamInfo().getStandardPaintSize(), APLPoint.createWith(earringImage.getWidth(), earringImage.getHeight())).mapRect(value);
        }

        return new RectF(value);
    }

    /**
     * Returns the result without going through the recycler delegate; after commit or rollback it
     * is null.
     */
    @Override
    public RawImage getPureImageResultNoWait()
    {
        return m_displayImageResult;
    }

    /**
     * When a recycler delegate is present, the result is passed through getPerfectResult before it
     * is returned.
     */
    @Override
    public RawImage getDisplayImageResultNoWait()
    {
        if(m_imgRecyclerDelegate != null) {
            return m_imgRecyclerDelegate.getPerfectResult(m_displayImageResult);
        }
        return m_displayImageResult;
    }

    /**
     * adjust must run before releaseRef, because releaseRef nulls the parameter info that adjust
     * reads. Setting the closed flag first also stops any further rendering.
     */
    @Override
    public void commit() {
        if(m_sessionClosed){
            return;
        }
        m_sessionClosed = true;
        this.adjust();
        this.releaseRef();
    }

    /**
     * Unlike commit, it has no early return. The result is nulled before releaseRef runs, so
     * releaseRef does not recycle it a second time.
     */
    @Override
    public void rollback() {
        m_sessionClosed = true;
        if(m_imgRecyclerDelegate != null){
            if(m_displayImageResult != null){
                m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
            }
        }
        m_displayImageResult = null;
        this.releaseUndoData();
        this.releaseRef();
    }

    /**
     * The first call builds the manager from the current item's parameters.
     */
    @Override
    public APLUndoRedo getUndoRedo() {
        return this.getUndoRedoMgr();
    }

    /**
     * The manager has already moved to the earlier action, so re-rendering shows it.
     */
    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curUndoRedoInfo, APLUndoRedoMgr.APLUndoActionInfo undoneInfo, boolean isPartOfAll) {
        this.startProcessMakeupWithMakeDirty();
    }

    /**
     * Re-renders with the action info the manager now holds after the redo.
     */
    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curUndoRedoInfo, APLUndoRedoMgr.APLUndoActionInfo redoneInfo, boolean isPartOfAll) {
        this.startProcessMakeupWithMakeDirty();
    }

    /**
     * Re-renders with the starting parameters the manager is reset to.
     */
    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curUndoRedoInfo) {
        this.startProcessMakeupWithMakeDirty();
    }

    /**
     * Scaling multiplies: a left scale of 1.2 with scale 0.5 becomes 0.6. Any type other than LEFT
     * or RIGHT scales both ears in one pushed action, so a single undo reverts both. Always
     * returns true.
     */
    @Override
    public boolean scale(APLMakeupPublic.APLEarringAreaType type, float scale) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        APLMakeupTwiceAccessoryParamInfo paramInfo = aInfo.getParamInfo();
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            paramInfo = paramInfo.cloneWithScale(paramInfo.getScale() * scale);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            paramInfo = paramInfo.cloneWithRightScale(paramInfo.getRightScale() * scale);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else {
            paramInfo = paramInfo.cloneWithScale(paramInfo.getScale() * scale).cloneWithRightScale(paramInfo.getRightScale() * scale);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        }

        this.startProcessMakeupWithMakeDirty();

        return true;
    }

    /**
     * Angles add: a left angle of 10 rotated by 5 becomes 15; other types rotate both ears with
     * one pushed action.
     */
    @Override
    public boolean rotate(APLMakeupPublic.APLEarringAreaType type, float angle) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        APLMakeupTwiceAccessoryParamInfo paramInfo = aInfo.getParamInfo();
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            paramInfo = paramInfo.cloneWithAngle(paramInfo.getAngel() + angle);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            paramInfo = paramInfo.cloneWithRightAngle(paramInfo.getRightAngle() + angle);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else {
            paramInfo = paramInfo.cloneWithAngle(paramInfo.getAngel() + angle).cloneWithRightAngle(paramInfo.getRightAngle() + angle);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        }

        this.startProcessMakeupWithMakeDirty();

        return true;
    }

    /**
     * Adds the angle and multiplies the scale in one pushed action, so a single undo reverts both
     * changes; other types change both ears.
     */
    @Override
    public boolean rotate(APLMakeupPublic.APLEarringAreaType type, float angle, float scale) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        APLMakeupTwiceAccessoryParamInfo paramInfo = aInfo.getParamInfo();
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            paramInfo = paramInfo.cloneWithAngle(paramInfo.getAngel() + angle)
                    .cloneWithScale(paramInfo.getScale() * scale);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            paramInfo = paramInfo.cloneWithRightAngle(paramInfo.getRightAngle() + angle)
                    .cloneWithRightScale(paramInfo.getRightScale() * scale);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else {
            paramInfo = paramInfo.cloneWithAngle(paramInfo.getAngel() + angle)
                    .cloneWithScale(paramInfo.getScale() * scale)
                    .cloneWithRightAngle(paramInfo.getRightAngle() + angle)
                    .cloneWithRightScale(paramInfo.getRightScale() * scale);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        }

        this.startProcessMakeupWithMakeDirty();

        return true;
    }

    /**
     * Offsets add: a left offset of (3, 4) moved by (2, -1) becomes (5, 3). Other types move both
     * ears by the same delta in one action.
     */
    @Override
    public boolean translate(APLMakeupPublic.APLEarringAreaType type, float offsetX, float offsetY) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        APLMakeupTwiceAccessoryParamInfo paramInfo = aInfo.getParamInfo();
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            paramInfo = paramInfo.cloneWithOffset(paramInfo.getOffsetX() + offsetX, paramInfo.getOffsetY() + offsetY);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            paramInfo = paramInfo.cloneWithRightOffset(paramInfo.getROffsetX() + offsetX, paramInfo.getROffsetY() + offsetY);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else {
            paramInfo = paramInfo.cloneWithOffset(paramInfo.getOffsetX() + offsetX, paramInfo.getOffsetY() + offsetY)
                    .cloneWithRightOffset(paramInfo.getROffsetX() + offsetX, paramInfo.getROffsetY() + offsetY);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        }

        this.startProcessMakeupWithMakeDirty();

        return true;
    }

    /**
     * Stores visibility as the negation, so hide(LEFT, true) sets left visible to false; other
     * types change both ears. Each call pushes an undo step even when the value does not change.
     */
    @Override
    public boolean hide(APLMakeupPublic.APLEarringAreaType type, boolean is_hide) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        APLMakeupTwiceAccessoryParamInfo paramInfo = aInfo.getParamInfo();
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            paramInfo = paramInfo.cloneWithLeftVisible(!is_hide);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            paramInfo = paramInfo.cloneWithRightVisible(!is_hide);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        } else {
            paramInfo = paramInfo.cloneWithLeftVisible(!is_hide)
                    .cloneWithRightVisible(!is_hide);
            aInfo = aInfo.cloneWithParamInfo(paramInfo);
            this.getUndoRedoMgr().pushActionInfo(aInfo);
        }

        this.startProcessMakeupWithMakeDirty();

        return true;
    }

    /**
     * Returns the current visibility, so true means the earring on that ear is shown and can be
     * hidden; other types return false.
     */
    @Override
    public boolean canHide(APLMakeupPublic.APLEarringAreaType type) {
        APLEarringActionInfo aInfo = this.getCurEarringActionInfo();
        boolean value = false;
        if (type == APLMakeupPublic.APLEarringAreaType.LEFT) {
            value = aInfo.getParamInfo().getLeftVisible();
        } else if (type == APLMakeupPublic.APLEarringAreaType.RIGHT) {
            value = aInfo.getParamInfo().getRightVisible();
        }
        return value;
    }

    @Override
    public boolean isNormalTemplate() {
        return this.getCurrentAccessoryMakeupItem().isNormalTemplate();
    }

    @Override
    public boolean isClosed() {
        return (this.m_sessionClosed);
    }

    /**
     * Hands the current edit to the receiver but, unlike commit, leaves the session open and keeps
     * its images.
     */
    @Override
    public void doAdjust() {
        this.adjust();
    }

    /**
     * May be the earring-free image produced by constructSrcImageWithoutEarring instead of the
     * original reference.
     */
    @Override
    public RawImage getDisplaySrcImage() {
        return m_displayImageSrc;
    }

    /**
     * Releases on garbage collection; after an earlier commit or rollback, the repeated releaseRef
     * finds the delegate null and skips recycling.
     */
    @Override
    protected void finalize() throws Throwable {
        this.releaseUndoData();
        this.releaseRef();
        super.finalize();
    }

    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate()
    {
        if(m_delegate != null){
            return m_delegate.get();
        }
        return null;
    }

    /**
     * Held weakly; the caller must keep the delegate alive to receive begin and end events.
     */
    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate){
        m_delegate = new WeakReference<>(delegate);
    }

    /**
     * Reports failure at once after release. Otherwise it bumps the dirty version and starts an
     * asynchronous makeup process on the current display source, with the earring item swapped for
     * a copy using the empty template identity. The dirty checker receives both versions and
     * checks at process start.
     */
    public void constructSrcImageWithoutEarring(final APLMakeupPublic.ImageResultCallback completion)
    {
        if(m_dirtyChangeVersion.isDeprecated()){
            completion.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
            return;
        }
        m_dirtyChangeVersion.increaseVersion();
        APLMakeupTwiceAccessoryItem accessoryMakeupItem = this.getCurrentAccessoryMakeupItem();
        APLMakeupItem blankItem = accessoryMakeupItem.cloneWithTemplateIdentity(accessoryMakeupItem.getEmptyTemplateIdentity());
        APLProcessParamInfo processParamInfo = this.m_processParamInfo.cloneWithReplaceCurFaceMakeupItem(blankItem, blankItem.itemType());
        APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith(this.m_dirtyChangeVersion, this.m_dispResultChangeVersion);
        dirtyChecker.setCheckAtProccessBeginning(true);
        RecycleRawImgMgr recycleRawImgMgr = null;
        if(m_imgRecyclerDelegate != null){
            recycleRawImgMgr = m_imgRecyclerDelegate.getImgRecyclerProvider();
        }
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(this.m_displayImageSrc, recycleRawImgMgr, m_processEngineProvider, processParamInfo, m_midResultInfoProvider, dirtyChecker, new APLMakeupProcessMgr.MakeupResultListener() {
            @Override
            public void completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultRawImage, APLProcessSourceDirtyChecker dirtyChecker) {
                // The display version catches up to the dirty version whatever the result type.
                APLMakeupEarringAdjustSessionImpl.this.m_dispResultChangeVersion.updateChangeVersion(APLMakeupEarringAdjustSessionImpl.this.m_dirtyChangeVersion);
                if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success && resultRawImage != null) {
                    RawImage oldSrc = APLMakeupEarringAdjustSessionImpl.this.m_displayImageSrc;
                    // The old source is recycled only if the recycler and parameter info still
                    // exist, the new image is different, and the old one is not the parameter
                    // info's reference image.
                    if (m_imgRecyclerDelegate != null && m_processParamInfo != null && oldSrc != resultRawImage
                            && oldSrc != m_processParamInfo.sourceReferImageModel()) {
                        m_imgRecyclerDelegate.recycleImage(oldSrc);
                    }
                    APLMakeupEarringAdjustSessionImpl.this.m_displayImageSrc = resultRawImage;
                }
                if (completion != null) {
                    // A null result image is replaced by the current display source, so the
                    // callback always gets a non-null image when one exists.
                    completion.completion(resultType, resultRawImage == null ? APLMakeupEarringAdjustSessionImpl.this.m_displayImageSrc : resultRawImage);
                }

            }
        });
    }

    /**
     * Returns the live bitmap, which releaseRef recycles and clears.
     */
    @Override
    public Bitmap getOriginalEarringImage()
    {
        return earringImage;
    }


    /**
     * adjust calls it with this session and a newly cloned item holding the current earring
     * parameters.
     */
    public interface APLMakeupEarringAdjustSessionImplParamReceiver{
        //执行最终的调整数据交互
        void doAdjustEarring(APLMakeupEarringAdjustSessionImpl session, APLMakeupTwiceAccessoryItem accessoryItem);
    }
}
