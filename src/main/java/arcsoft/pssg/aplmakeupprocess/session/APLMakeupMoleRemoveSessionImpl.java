/*
 * Keeps a mole-removal editing session: each added point becomes a new undo/redo state, and every
 * change of state starts an asynchronous render of the display image. addMoleRemovePoint and the
 * undo, redo and reset callbacks all go through startProcessMakeupWithMakeDirty. That method bumps
 * the dirty version, notifies the delegate that processing began, and submits a task to
 * APLMakeupProcessMgr with a checker built from the dirty and display versions.
 * ProcessTaskRsltCallback then records the finished version, swaps in the result and notifies the
 * delegate. commit passes changed item infos to the param receiver, while rollback recycles the
 * result and clears the undo data. Both end in releaseRef, which deprecates the dirty version so
 * no further renders start; calls are expected on the main thread.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Point;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMoleRemoveActionInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLMakeupMoleRemoveSessionImpl implements APLMakeupPublic.APLMakeupMoleRemoveSession, APLUndoRedoMgr.APLUndoRedoDelegate {

    /**
     * Receives the mole remove item infos when the session is committed with changes.
     */
    public interface APLMakeupMoleRemoveSessionImplParamReceiver{
        /**
         * Gets the session itself and the item infos of the current undo state, including points
         * that existed before the session began.
         */
        void doMoleRemove(APLMakeupMoleRemoveSessionImpl session ,ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos);
    }

    //sub class
    private static class ProcessTaskRsltCallback implements APLMakeupProcessMgr.MakeupResultListener{
        /**
         * Weak so that a pending render does not keep the session alive; once it is collected,
         * completion returns without touching anything.
         */
        private WeakReference<APLMakeupMoleRemoveSessionImpl> m_Owner;
        //interface
        @Override
        public void completion(APLMakeupPublic.APLProcessResultType rsltType, RawImage rstImg, APLProcessSourceDirtyChecker dirtyChecker) {
            DebugAssert.debug_MainThreadCall_Assert();
            APLMakeupMoleRemoveSessionImpl session = m_Owner.get();
            if (session == null){
                return;
            }

            // Records which edit version this result was rendered for; commit compares it with the
            // dirty version to tell whether the shown image is stale.
            if (session.m_dispResultChangeVersion != null){
                if (dirtyChecker != null){
                    session.m_dispResultChangeVersion.updateChangeVersion(dirtyChecker.getCurDoVersion());
                }
            }

            // maybe nil ,for errorCode.
            if (session.m_displayImageSrc != null){
                // Only a successful non-null image replaces the result, so a failed render keeps
                // the previous image. The delegate and end notifications still fire, keeping begin
                // and end paired. After releaseRef the source is null, so late results are
                // dropped.
                if (rsltType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success && rstImg != null){
                    session.swapResultBuffer(rstImg);
                }
            }

            APLMakeupPublic.APLMakeupFaceEditSessionDelegate tmpDelegate = session.getDelegate();
            if (tmpDelegate != null){
                tmpDelegate.didChangedResultImageOfMakeupFaceEditSession(session);
            }
            session.notifyEndProcess();
        }

        //private method
        private ProcessTaskRsltCallback(APLMakeupMoleRemoveSessionImpl session){
            m_Owner = new WeakReference<APLMakeupMoleRemoveSessionImpl>(session);
        }
    }

    //static
    public static APLMakeupMoleRemoveSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
                                                        APLMidResultInfo.APLMidResultInfoProvider processMidResultInfoProvider,
                                                        APLProcessParamInfo procParamInfo,
                                                        MakeupImgRecyclerDelegate makeupImgRecyclerDelegate){
        // Returns null without param info, because the undo manager seeds itself from it and every
        // render clones it.
        if (procParamInfo == null) {
            return null;
        }
        APLMakeupMoleRemoveSessionImpl newInstance = new APLMakeupMoleRemoveSessionImpl();
        newInstance.m_processEngineProvider = processEngineProvider;
        newInstance.m_processParamInfo = procParamInfo;
        newInstance.m_imgRecyclerDelegate = makeupImgRecyclerDelegate;
        newInstance.m_midResultInfoProvider = processMidResultInfoProvider;
        // Until the first successful render, the result is the same object as the source image.
        newInstance.m_displayImageSrc = procParamInfo.sourceReferImageModel();
        newInstance.m_dirtyChangeVersion = new APLChangeVersion();
        // Starting the display version as a copy makes both versions equal, so an unedited session
        // counts as up to date.
        newInstance.m_dispResultChangeVersion = newInstance.m_dirtyChangeVersion.copy();
        newInstance.m_displayImageResult = newInstance.m_displayImageSrc;
        newInstance.m_processRunningSession = new APLProcessRunningSession();

        // Read only when the undo manager is lazily created, so setUndoMaxStep matters only if
        // called before the first getUndoRedo or addMoleRemovePoint.
        newInstance.m_maxUndoStep = 30;
        return newInstance;
    }

    //public method
    //APLMakeupMoleRemoveSession interface
    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate){
        // Weak reference; notifications are skipped once the delegate has been collected.
        m_delegate = new WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate>(delegate);
    }

    @Override
    public APLUndoRedo getUndoRedo(){
        DebugAssert.debug_MainThreadCall_Assert();
        return getUndoRedoMgr();
    }

    @Override
    public void setUndoMaxStep(int maxSteps){
        m_maxUndoStep = maxSteps;
    }

    @Override
    public RawImage getPureImageResultNoWait(){
        // Returns the raw result without the recycler's substitution; this is the source image
        // before any render and null after the session closes.
        return m_displayImageResult;
    }

    @Override
    public RawImage getDisplayImageResultNoWait(){
        if (m_imgRecyclerDelegate != null){
            // The recycler delegate may hand back a different image to show for this result.
            return m_imgRecyclerDelegate.getPerfectResult(m_displayImageResult);
        }
        return m_displayImageResult;
    }

    @Override
    public void commit(){
        DebugAssert.debug_MainThreadCall_Assert();
        // A second commit is a no-op.
        if (m_sessionClosed) {
            return;
        }
        m_sessionClosed = true;

        APLMoleRemoveActionInfo theActionInfo = getCurMoleRemoveActionInfo();
        // canReset is used as the test for whether the current state differs from the initial one;
        // unchanged sessions hand nothing over.
        if (isEditInfoChanged() && theActionInfo != null){
            APLMakeupMoleRemoveSessionImplParamReceiver paramReceiver = paramReceiver();
            if (paramReceiver != null){
                // Unequal versions mean a newer edit has not finished rendering. For example,
                // dirty at 3 and display at 2 means the shown image lacks the last point, so it is
                // recycled and cleared instead of being kept.
                if (m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion() ){
                    if (m_imgRecyclerDelegate != null && m_displayImageResult != null){
                        m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
                    }
                    m_displayImageResult = null;
                }
                paramReceiver.doMoleRemove(this,   theActionInfo.itemInfos());
            }
        }

        // Runs whether or not anything was handed over, so the session cannot start further
        // renders.
        releaseRef();
    }

    @Override
    public void rollback(){
        DebugAssert.debug_MainThreadCall_Assert();
        // Unlike commit, there is no closed guard here.
        m_sessionClosed = true;
        if (m_imgRecyclerDelegate != null && m_displayImageResult != null) {
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
        }
        releaseUndoData();
        releaseRef();
    }

    @Override
    protected void finalize() throws Throwable{
        releaseUndoData();
        releaseRef();
        super.finalize();
    }

    @Override
    public void addMoleRemovePoint(Point ptCenter ,  int diameterPx){
        DebugAssert.debug_MainThreadCall_Assert();

        // The current action info comes from the undo manager, which is created on first use.
        APLMoleRemoveActionInfo theActionInfo = getCurMoleRemoveActionInfo();
        if (theActionInfo == null){
            return;
        }
        APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo itemInfo =
                APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo.createWith(ptCenter, diameterPx);
        // A cloned action info with the extra point is pushed rather than the current one being
        // changed, so undo can return to the previous list.
        APLMoleRemoveActionInfo actionInfo = theActionInfo.cloneWithAddItemInfo(itemInfo);
        if (actionInfo != null){
            getUndoRedoMgr().pushActionInfo(actionInfo);
            // The render is started here explicitly; the undo delegate callbacks cover only undo,
            // redo and reset.
            startProcessMakeupWithMakeDirty();
        }
    }

    //APLUndoRedoDelegate interface
    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, APLUndoRedoMgr.APLUndoActionInfo removedTopActionInfo, boolean actionStackEmpty) {
        //notify for update UI
        startProcessMakeupWithMakeDirty();
    }

    /**
     * Undo, redo and reset each re-render for whatever state is now current.
     */
    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, APLUndoRedoMgr.APLUndoActionInfo newPushActionInfo, boolean actionStackFull) {
        startProcessMakeupWithMakeDirty();
    }

    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo) {
        startProcessMakeupWithMakeDirty();
    }

    //curMoleRemove
    private APLMoleRemoveActionInfo getCurMoleRemoveActionInfo(){
        // The cast relies on every state in the manager being an APLMoleRemoveActionInfo: the
        // initial one and every pushed one are created as that type here.
        APLMoleRemoveActionInfo theActionInfo = (APLMoleRemoveActionInfo)getUndoRedoMgr().getCurrentActionInfo();
        return theActionInfo;
    }

    public void setParamReceiver(APLMakeupMoleRemoveSessionImplParamReceiver receiver) {
        // Weak; commit hands nothing over if the receiver has been collected.
        m_paramReceiver = new WeakReference<>(receiver);
    }

     //Private method
    private APLMakeupMoleRemoveSessionImplParamReceiver paramReceiver(){
        return m_paramReceiver != null? m_paramReceiver.get() : null;
    }

    //undoRedo
    public APLUndoRedoMgr getUndoRedoMgr(){
        // Created lazily and seeded with a new list holding the face's existing mole-remove items,
        // or an empty list when the face has none. Later pushes therefore never alter the item's
        // own list.
        if (m_undoRedoMgr == null){
            //init undoRedoMgr
            APLMakeupItem makeupItem = m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_MoleRemove);
            ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> initMoleRemoveItemInfos = null;
            if (makeupItem != null){
                APLMakeupMoleRemoveItem moleRemoveItem = (APLMakeupMoleRemoveItem)makeupItem;
                final ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> moleRemoveItemInfos = moleRemoveItem.itemInfos();
                initMoleRemoveItemInfos = new ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> (moleRemoveItemInfos);
            }
            if (initMoleRemoveItemInfos == null){
                initMoleRemoveItemInfos = new ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> ();
            }
            APLMoleRemoveActionInfo initInfo = APLMoleRemoveActionInfo.createWith(initMoleRemoveItemInfos);
            APLUndoRedoMgr newMgr = APLUndoRedoMgr.createWith(initInfo , m_maxUndoStep);
            DebugAssert.debug_NSParameterAssert(newMgr != null);
            m_undoRedoMgr = newMgr;
            // Registers this session so undo, redo and reset call back into the undo, redo and
            // reset delegate methods above.
            m_undoRedoMgr.setDelegate(this);
        }
        return m_undoRedoMgr;
    }

    private void swapResultBuffer(RawImage newResultImg){
        m_displayImageResult = newResultImg;
    }

    private void releaseRef(){
        // Deprecating the dirty version makes startProcessMakeupWithMakeDirty return early from
        // now on.
        m_dirtyChangeVersion.markDeprecated();
        m_processEngineProvider = null;
        m_processParamInfo = null;
        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_imgRecyclerDelegate = null;
        m_midResultInfoProvider = null;
    }

    private void releaseUndoData(){
        // the undo manager is created lazily and may not exist yet
        if (m_undoRedoMgr != null){
            m_undoRedoMgr.clearAllRef();
        }
    }

    private void startProcessMakeupWithMakeDirty(){
        // After commit or rollback, undo steps or new points no longer trigger renders.
        if (m_dirtyChangeVersion.isDeprecated()){
            return ;
        }
        // The version is increased before the task is built, so the checker created for this
        // request carries the newer version.
        m_dirtyChangeVersion.increaseVersion();
        notifyBeginProcess();
        startMakeupDispImageTask();
    }

    private void startMakeupDispImageTask(){
        APLMoleRemoveActionInfo theActionInfo =  getCurMoleRemoveActionInfo();
        if (theActionInfo == null){
            return ;
        }
        // The action info is read first, but nothing is submitted once the session is closed.
        if (m_sessionClosed){
            return;
        }
        if (m_processParamInfo == null){
            return ;
        }
        //make processParamInfo
        APLMakeupItem makeupItem = APLMakeupParamFactory.sharedInstance().createMoleRemoveItemWithItemInfos(theActionInfo.itemInfos());
        APLProcessParamInfo curProcessParamInfo = m_processParamInfo.cloneWithReplaceCurFaceMakeupItem(makeupItem, makeupItem.itemType());

        APLProcessSourceDirtyChecker imgChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
        // Asks the checker to test the versions when processing begins as well.
        imgChecker.setCheckAtProccessBeginning(true);

        //has result change callback
        if (m_processTaskRsltCallback == null){
            // One callback object is created and reused for every render of this session.
            m_processTaskRsltCallback = new ProcessTaskRsltCallback(this);
        }

        RecycleRawImgMgr imgRecycler = null;
        if (m_imgRecyclerDelegate != null){
            imgRecycler  = m_imgRecyclerDelegate.getImgRecyclerProvider();
        }
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(m_displayImageSrc , imgRecycler,
                m_processEngineProvider,  curProcessParamInfo, m_midResultInfoProvider,  imgChecker,
                m_processTaskRsltCallback);
    }

    //UI notification
    private void notifyBeginProcess(){
        // The begin notification fires only when enterProcess returns true; the matching end comes
        // from leaveProcess in notifyEndProcess, which the render callback calls.
        if (m_processRunningSession.enterProcess()){
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate tmpDelegate = getDelegate();
            if (tmpDelegate != null){
                tmpDelegate.beginProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    private void notifyEndProcess(){
        if (m_processRunningSession.leaveProcess()){
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate tmpDelegate = getDelegate();
            if (tmpDelegate != null){
                tmpDelegate.endProccessOfMakeupFaceEditSession(this);
            }
        }
    }

    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate(){
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate tmpDelegate =
                m_delegate != null ? m_delegate.get() : null;
        return tmpDelegate;
    }

    private boolean isEditInfoChanged(){
        // True when the current undo state can be reset to the initial one, which commit takes as
        // the edits having changed.
        return getUndoRedoMgr().canReset();
    }

    private APLMakeupMoleRemoveSessionImpl(){
        // Instances come only from createWith, which fills in every field this class reads.
        m_sessionClosed = false;
    }

    //private member
    private RawImage m_displayImageSrc;
    /**
     * Holds the source image, a rendered result or null after the session closes.
     */
    private RawImage m_displayImageResult;
    //weak
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;
    private WeakReference<APLMakeupMoleRemoveSessionImplParamReceiver> m_paramReceiver;
    /**
     * Supplies the recycler passed to renders, substitutes the image returned for display, and
     * takes back images on commit and rollback.
     */
    private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;
    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private APLProcessParamInfo m_processParamInfo;
    //res
    private APLUndoRedoMgr m_undoRedoMgr;
    //inner
    private int m_maxUndoStep;
    /**
     * Increased for each requested render; compared with m_dispResultChangeVersion to tell whether
     * the shown result is current.
     */
    private APLChangeVersion m_dirtyChangeVersion;
    /**
     * Updated from the checker when a render completes.
     */
    private APLChangeVersion m_dispResultChangeVersion;
    /**
     * Set by commit and rollback; blocks new render tasks and repeated commits.
     */
    private boolean m_sessionClosed;
    private ProcessTaskRsltCallback m_processTaskRsltCallback;

    /**
     * Tracks entry into and exit from processing so begin and end notifications are raised only
     * when it allows.
     */
    private APLProcessRunningSession m_processRunningSession;
}
