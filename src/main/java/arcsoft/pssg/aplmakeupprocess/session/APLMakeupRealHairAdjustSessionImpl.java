/*
 * Runs an editing session that adjusts the real-hair mask of one face and renders a preview image
 * after each change. buildRealHairSession creates the session, generates the first mask and only
 * then hands the session to the caller. Each brush stroke, undo, redo or reset goes through
 * startProcessMakeupWithMakeDirty: it raises the dirty version, regenerates the mask through
 * APLMakeupProcessMgr, then renders the display image, and ProcessTaskRsltCallback stores that
 * image and notifies the delegate. The two change versions are shared with the process manager
 * through a dirty checker. commit hands a changed mask to the param receiver and closes the
 * session, while rollback closes it without handing anything back.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLAdjustPointsRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLBaseMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustSessionParamReceiver;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The session is also its undo manager's delegate and the engine provider passed as this to the
 * process manager, so undo steps and engine requests both come back here.
 */
public class APLMakeupRealHairAdjustSessionImpl implements APLMakeupPublic.APLMakeupRealHairAdjustSession,
        APLUndoRedoMgr.APLUndoRedoDelegate,
        APLProcessStep.APLMakeupProcessEngineProvider {
  /**
   * Read only when getUndoRedoMgr first creates the manager, so a value set after that is not
   * applied to the existing manager.
   */
  private int m_maxUndoStep;
  private APLUndoRedoMgr m_undoRedoMgr;
  private RawImage m_displayImageSrc;    //当前的 待美化处理图片
  private RawImage m_displayImageResult;//当前的 结果图
  private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate>
          m_delegate;    //setDelegate 设置的回调
  //脏处理模块相关
  private APLChangeVersion m_dirtyChangeVersion;    //脏记录版本控制
  /**
   * Starts equal to the dirty version and is moved to the version a finished render was run for;
   * both versions go into every dirty checker.
   */
  private APLChangeVersion m_dispResultChangeVersion;
  private APLProcessRunningSession
          m_processRunningSession;    //用于判断 当前session  是否正在处理脏数据。
  private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
  private ProcessTaskRsltCallback m_processTaskRsltCallback;    //防止 多次创建
  private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
  /**
   * Set only when retainEngine creates an engine itself; read and cleared only under
   * synchronized(this).
   */
  private APLRealHairEngine m_realHairEngine = null;

  private boolean m_sessionClosed; //rollback,commit执行之后，值为true ,代表当前的session不可操作

  private WeakReference<APLAdjustSessionParamReceiver<APLMakeupRealHairAdjustSessionImpl,
          APLRealHairMaskInfo>> m_paramReceiver;    //回写 realHairMaskInfo

  private APLRealHairFaceInfo m_realHairFaceInfo;

  private APLProcessParamInfo m_processParamInfo;

  private APLMakeupRealHairAdjustSessionImpl() {

  }

  /**
   * The callback gets the session only after the first mask generation succeeds, otherwise null.
   * It runs before the first render starts, so a delegate set inside it already receives the begin
   * notification.
   */
  public static void buildRealHairSession(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
          final MakeupImgRecyclerDelegate imgRecyclerDelegate, APLProcessParamInfo processParamInfo,
          APLRealHairFaceInfo realHairFaceInfo, APLMakeupPublic.RealHairAdjustSessionCallback cb) {
    // Without a callback the session is not created at all.
    if (cb == null) {
      DebugAssert.debug_NSParameterAssert(false);
      return;
    }
    final APLMakeupRealHairAdjustSessionImpl session = createWith(processEngineProvider, processParamInfo,
            realHairFaceInfo, imgRecyclerDelegate);

    if (session == null) {
      cb.completion(null);
      return;
    }
    session.startGenerateRealHairMaskWithCompletion(new GenerateResultCallBack() {
      @Override
      public void callback(APLMakeupPublic.APLProcessResultType resultType)
      {
        if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
          cb.completion(session);
          session.startProcessMakeupWithMakeDirty();    //触发一次 美化处理
        } else {
          cb.completion(null);
        }
      }
    });
  }

  /**
   * Returns null only when processParamInfo is null; the undo manager is created later, on first
   * use.
   */
  private static APLMakeupRealHairAdjustSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
          APLProcessParamInfo processParamInfo, APLRealHairFaceInfo realHairFaceInfo,
          MakeupImgRecyclerDelegate imgRecyclerDelegate) {
    if (processParamInfo == null) return null;
    APLMakeupRealHairAdjustSessionImpl retSession = new APLMakeupRealHairAdjustSessionImpl();
    retSession.m_processEngineProvider = processEngineProvider;
    retSession.m_processParamInfo = processParamInfo;
    retSession.m_realHairFaceInfo = realHairFaceInfo;
    retSession.m_imgRecyclerDelegate = imgRecyclerDelegate;
    retSession.m_displayImageSrc = processParamInfo.sourceReferImageModel();
    retSession.m_dirtyChangeVersion = new APLChangeVersion();
    retSession.m_dispResultChangeVersion = retSession.m_dirtyChangeVersion.copy();    //版本号 复制而来
    // The result starts as the source image itself, so recycleResultImage skips it until a render
    // swaps in another image.
    retSession.m_displayImageResult = retSession.m_displayImageSrc;
    retSession.m_processRunningSession = new APLProcessRunningSession();
    retSession.m_maxUndoStep = 30;    //默认为30

    return retSession;
  }

  private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate() {

    return m_delegate != null ? m_delegate.get() : null;
  }

  /**
   * Skips a null result and the case where the result is the source image, so the source is never
   * handed to the recycler. Clearing the field makes a second call do nothing.
   */
  private void recycleResultImage() {

    if (m_imgRecyclerDelegate == null || m_displayImageResult == null
            || m_displayImageResult == m_displayImageSrc) return;
    m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
    m_displayImageResult = null;
  }

  /**
   * Recycles every undo entry except the first, which came from the process parameters, and except
   * curMaskInfo, compared with APLMakeupItem.whetherSameObject. With null, every non-first entry
   * is recycled. The cast assumes every entry is an APLRealHairMaskInfo.
   */
  private void releaseMaskData(APLRealHairMaskInfo curMaskInfo) {
    //处理  undoInfo中的数据
    ArrayList<APLUndoRedoMgr.APLUndoActionInfo> allUndoAction = m_undoRedoMgr.getActionsExceptFirst();
    if (allUndoAction != null) {
      for (APLUndoRedoMgr.APLUndoActionInfo oneUndoInfo : allUndoAction) {
        if (APLMakeupItem.whetherSameObject(oneUndoInfo, curMaskInfo) == false) {
          ((APLRealHairMaskInfo) oneUndoInfo).recycle();
        }
      }
    }
    m_undoRedoMgr.clearAllRef();        //清除引用关系
  }

  private void releaseRef() {
    // Marked first, so startProcessMakeupWithMakeDirty and retainEngine stop before the fields
    // below are cleared.
    m_dirtyChangeVersion.markDeprecated();
    synchronized (this) {    //防止和retainEngine发生冲突。
      if (m_realHairEngine != null) m_realHairEngine.releaseRef();
      m_realHairEngine = null;
    }
    m_processEngineProvider = null;
    m_processParamInfo = null;
    m_realHairFaceInfo = null;
    m_displayImageSrc = null;
    m_displayImageResult = null;
    m_imgRecyclerDelegate = null;
  }

  //根据当前的 mask 信息生成 realHair mask，完成后回调
  private void startGenerateRealHairMaskWithCompletion(GenerateResultCallBack cb) {
    DebugAssert.debug_NSParameterAssert(cb != null);
    // The checker records both versions at start, so the process manager can tell whether a newer
    // change has made this work stale.
    APLProcessSourceDirtyChecker sourceChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion,
            m_dispResultChangeVersion);
    APLProcessParamInfo realProcessParamInfo = m_processParamInfo;
    APLMakeupProcessMgr.MakeupResultListener resultListner = new NewMaskMakeupResultListener(cb);
    APLMakeupProcessMgr.sharedInstance()
            .startGenerateRealHairMask(m_displayImageSrc, getCurRealHairMaskInfo(),
                    realProcessParamInfo.getCurFaceParamInfo().faceSessionId(), this, m_realHairFaceInfo,
                    sourceChecker, resultListner);
  }

  private void startMakeupDispImageTask() {
    // Renders with a copy of the parameters that carries the current undo entry as the face's
    // real-hair mask.
    APLProcessParamInfo realProcessParamInfo = m_processParamInfo.cloneWithReplaceCurFaceRealHairMaskInfo(
            getCurRealHairMaskInfo());
    APLProcessSourceDirtyChecker sourceChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion,
            m_dispResultChangeVersion);
    // Created once and reused for every render; it holds the session only weakly.
    if (m_processTaskRsltCallback == null) m_processTaskRsltCallback = new ProcessTaskRsltCallback(this);
    RecycleRawImgMgr imgRecycler = null;
    if (m_imgRecyclerDelegate != null) {
      imgRecycler = m_imgRecyclerDelegate.getImgRecyclerProvider();
    }
    APLMakeupProcessMgr.sharedInstance()
            .startMakeupWith(m_displayImageSrc, imgRecycler, this, realProcessParamInfo, null, sourceChecker,
                    m_processTaskRsltCallback);
  }

  private void startProcessMakeupWithMakeDirty() {
    // After releaseRef the version is deprecated, so closed sessions start no work.
    if (m_dirtyChangeVersion.isDeprecated()) return;
    // Raised before the checker is built, so any task still running with an older version counts
    // as stale.
    m_dirtyChangeVersion.increaseVersion();
    notifyBeginProcess();//回调
    WeakReference<APLMakeupRealHairAdjustSessionImpl> weakSelf = new WeakReference<>(this);
    // Failed mask generation ends the process here. On success the render's callback ends it, so
    // every begin is followed by one end notification.
    startGenerateRealHairMaskWithCompletion(new GenerateResultCallBack() {
      @Override
      public void callback(APLMakeupPublic.APLProcessResultType resultType)
      {
        APLMakeupRealHairAdjustSessionImpl selfRef = weakSelf.get();
        if (selfRef == null) return;
        if (resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
          selfRef.startMakeupDispImageTask();
        } else {
          selfRef.notifyEndProcess();    //回调
        }
      }
    });
  }

  /**
   * The previous result is not recycled here.
   */
  private void swapResultBuffer(RawImage result) {
    m_displayImageResult = result;
  }

  @Override
  public void addAdjustPoints(int adjustPoints[], APLAdjustPenType penType, float adjustVal) {
    DebugAssert.debug_MainThreadCall_Assert();

    // A null source image means releaseRef has run, so a closed session refuses new strokes.
    if (adjustPoints == null || penType == APLAdjustPenType.APLAdjustPenType_Unknown || m_displayImageSrc == null) {
      DebugAssert.debug_NSParameterAssert(false);
      return;
    }
    APLBaseMaskInfo referBaseMaskInfo = getCurRealHairMaskInfo();        //为空也能处理
    // The new entry links to the dependent masks of the current entry, so each stroke builds on
    // the earlier ones. With no current entry it starts a fresh chain.
    APLAdjustPointsRealHairMaskInfo orgPointMaskInfo = APLAdjustPointsRealHairMaskInfo
            .createWith(adjustPoints, penType, adjustVal,
                    referBaseMaskInfo != null ? referBaseMaskInfo.getDependentMaskInfosLink() : null);
    // Pushing makes the stroke the current entry, which the regeneration below reads.
    getUndoRedoMgr().pushActionInfo(orgPointMaskInfo);
    //重新生成 mask 并处理显示图片
    startProcessMakeupWithMakeDirty();    //成功则调用delegate回调
  }

  @Override
  public void commit(APLMakeupPublic.APLMakeupRealHairAdjustSession.CommitCallback cb) {
    DebugAssert.debug_MainThreadCall_Assert();
    if (cb == null) {
      DebugAssert.debug_NSParameterAssert(false);
      return;
    }
    // A session closed by an earlier commit or rollback reports false at once.
    if (m_sessionClosed == true) {//session 已经不可使用
      cb.completion(false);
      return;
    }

    WeakReference<APLMakeupRealHairAdjustSessionImpl> weakSelf = new WeakReference<>(this);
    startGenerateRealHairMaskWithCompletion(new GenerateResultCallBack() {
      @Override
      public void callback(APLMakeupPublic.APLProcessResultType resultType)
      {
        APLMakeupRealHairAdjustSessionImpl selfRef = weakSelf.get();
        if (selfRef != null) {
          // The preview is recycled on every outcome, since the session is closing.
          selfRef.recycleResultImage();
        }
        if (selfRef != null && resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
          APLRealHairMaskInfo curMaskInfo = selfRef.getCurRealHairMaskInfo();
          // The mask goes back only when the undo manager can reset, meaning something changed
          // since the start, and makeClean returns true. The other entries are then recycled, but
          // curMaskInfo is kept because the receiver now holds it.
          if (selfRef.isMaskInfoChanged() && curMaskInfo != null && curMaskInfo.makeClean()) {
            APLAdjustSessionParamReceiver paramReceiver = null;
            if (selfRef.m_paramReceiver != null) paramReceiver = selfRef.m_paramReceiver.get();
            if (paramReceiver != null)
              paramReceiver.adjustSession(selfRef, curMaskInfo, APLType.REALHAIR);
            selfRef.releaseMaskData(curMaskInfo);    //删除redo,undo中的数据
          }
        }
        if (selfRef != null) {

          selfRef.m_sessionClosed = true;
          selfRef.releaseMaskData(null);
          selfRef.releaseRef();
        }

        // Runs even if the session was already collected, so the caller always hears back.
        cb.completion(resultType != APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success ? false : true);
      }
    });
  }

  @Override
  protected void finalize() throws Throwable {
    //处理  undoInfo中的数据
    releaseMaskData(null);
    releaseRef();
    super.finalize();
  }

  /**
   * The current undo entry is the first entry, taken from the process parameters, until a stroke
   * is pushed.
   */
  public APLRealHairMaskInfo getCurRealHairMaskInfo() {
    return (APLRealHairMaskInfo) getUndoRedoMgr().getCurrentActionInfo();
  }

  @Override
  public RawImage getDisplayImageResultNoWait() {
    DebugAssert.debug_MainThreadCall_Assert();
    // When a recycler delegate exists, it may substitute the image it returns for the raw result.
    return m_imgRecyclerDelegate != null ? m_imgRecyclerDelegate.getPerfectResult(
            m_displayImageResult) : m_displayImageResult;
  }

  @Override
  public RawImage getPureImageResultNoWait() {
    return m_displayImageResult;
  }

  @Override
  public APLUndoRedo getUndoRedo() {
    DebugAssert.debug_MainThreadCall_Assert();
    return getUndoRedoMgr();
  }

  /**
   * Created lazily and seeded with the current face's real-hair mask as the first entry and the
   * max step count set at that moment. Setting this as delegate routes undo, redo and reset back
   * into a new render.
   */
  public APLUndoRedoMgr getUndoRedoMgr() {
    if (m_undoRedoMgr == null) {
      m_undoRedoMgr = APLUndoRedoMgr
              .createWith(m_processParamInfo.getCurFaceMakeupInfo().realHairMaskInfo(), m_maxUndoStep);
      DebugAssert.debug_NSParameterAssert(m_undoRedoMgr != null);
      m_undoRedoMgr.setDelegate(this);
    }
    return m_undoRedoMgr;
  }

  /**
   * A mask counts as changed exactly when the undo manager can reset to its first entry.
   */
  public boolean isMaskInfoChanged() {
    APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
    return undoRedoMgr != null ? undoRedoMgr.canReset() : false;
  }

  public void notifyBeginProcess() {
    // The delegate is told only when enterProcess reports true; notifyEndProcess does the same
    // with leaveProcess.
    if (m_processRunningSession.enterProcess()) {
      APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
      if (delegate != null) {
        delegate.beginProccessOfMakeupFaceEditSession(this);
      }
    }
  }

  public void notifyEndProcess() {
    if (m_processRunningSession.leaveProcess()) {
      APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
      if (delegate != null) {
        delegate.endProccessOfMakeupFaceEditSession(this);
      }
    }
  }

  /**
   * Undo, redo and reset all re-run the full mask and render pipeline for the new current entry.
   */
  @Override
  public void redoWithCurActionInfo(APLUndoRedoMgr undoRedo, APLUndoRedoMgr.APLUndoActionInfo curActionInfo,
          APLUndoRedoMgr.APLUndoActionInfo optActionInfo, boolean canMerge) {
    startProcessMakeupWithMakeDirty();
  }

  @Override
  public void resetWithCurActionInfo(APLUndoRedoMgr undoRedo, APLUndoRedoMgr.APLUndoActionInfo newCurInfo) {
    startProcessMakeupWithMakeDirty();
  }

  @Override
  public APLBaseEngine retainEngine(int faceSessionId, int engineType) {
    APLRealHairEngine retEngine = null;
    synchronized (this) {
      if (m_dirtyChangeVersion.isDeprecated() == false) {
        retEngine = m_realHairEngine;
        if (retEngine == null) {
          //优先使用 provider 提供的 engine，不保存在当前 session 中
          if (m_processEngineProvider != null) {
            retEngine = (APLRealHairEngine) m_processEngineProvider.retainEngine(faceSessionId, APLProcessStep.APLMakeupProcessEngineProvider.REAL_HAIR);
          }
          if (retEngine == null) {
            DebugAssert.debug_NSParameterAssert(m_processParamInfo.getCurFaceParamInfo().faceSessionId() == faceSessionId);
            retEngine = APLRealHairEngine.createWith(m_displayImageSrc);
            if (retEngine != null) {
              m_realHairEngine = retEngine;
              retEngine.retainRef();
            }
          }
        } else {
          retEngine.retainRef();
        }
      }
    }
    return retEngine;
  }

  @Override
  public void rollback() {
    DebugAssert.debug_MainThreadCall_Assert();
    m_sessionClosed = true;
    releaseMaskData(null);
    recycleResultImage();
    releaseRef();
  }

  @Override
  public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate) {
    // Held weakly, so the caller must keep the delegate alive for callbacks to arrive.
    m_delegate = new WeakReference<>(delegate);
  }

  public void setParamReceiver(APLAdjustSessionParamReceiver<APLMakeupRealHairAdjustSessionImpl,
          APLRealHairMaskInfo> adjustSessionParamReceiver) {
    m_paramReceiver = new WeakReference<>(adjustSessionParamReceiver);
  }

  @Override
  public void setUndoMaxStep(int maxUndoStep) {
    m_maxUndoStep = maxUndoStep;
  }

  @Override
  public void undoWithCurActionInfo(APLUndoRedoMgr undoRedo, APLUndoRedoMgr.APLUndoActionInfo curActionInfo,
          APLUndoRedoMgr.APLUndoActionInfo optActionInfo, boolean canMerge) {
    startProcessMakeupWithMakeDirty();
  }

  /**
   * Static and weakly bound, so a pending render does not keep the session alive; if the session
   * is gone, the result is dropped.
   */
  private static class ProcessTaskRsltCallback implements APLMakeupProcessMgr.MakeupResultListener {
    private WeakReference<APLMakeupRealHairAdjustSessionImpl> m_Owner;

    private ProcessTaskRsltCallback(APLMakeupRealHairAdjustSessionImpl owner) {
      m_Owner = new WeakReference<>(owner);
    }

    @Override
    public void completion(
            APLMakeupPublic.APLProcessResultType resultType,
            RawImage rsltImage,
            APLProcessSourceDirtyChecker dirtyChecker
    ) {
      DebugAssert.debug_MainThreadCall_Assert();
      APLMakeupRealHairAdjustSessionImpl self = m_Owner.get();
      if (self == null) return;
      // The displayed version moves forward to the version this task ran for even when the render
      // failed.
      if (self.m_dispResultChangeVersion != null && dirtyChecker != null) {    //可重复执行
        self.m_dispResultChangeVersion.updateChangeVersion(dirtyChecker.getCurDoVersion());
      }
      // The image is swapped in only for a successful, non-null result while the source image
      // still exists, since releaseRef clears it.
      if (self.m_displayImageSrc != null
              && resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success
              && rsltImage != null) {
        self.swapResultBuffer(rsltImage);    //置换 显示图片
      }
      APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = self.getDelegate();
      // The delegate hears of a change even on failure, and the end notification always follows.
      if (delegate != null) delegate.didChangedResultImageOfMakeupFaceEditSession(self);
      self.notifyEndProcess();
    }
  }

  private interface GenerateResultCallBack {
    void callback(APLMakeupPublic.APLProcessResultType resultType);
  }

  /**
   * Inner class that forwards only the result type; the image and the dirty checker are ignored.
   */
  private class NewMaskMakeupResultListener implements APLMakeupProcessMgr.MakeupResultListener {
    private GenerateResultCallBack m_listner;

    private NewMaskMakeupResultListener(GenerateResultCallBack listener) {
      m_listner = listener;
    }

    @Override
    public void completion(
            APLMakeupPublic.APLProcessResultType resultType,
            RawImage rsltImage,
            APLProcessSourceDirtyChecker dirtyChecker
    ) {
      if (m_listner != null) {
        m_listner.callback(resultType);
      }
    }
  }

}
