/*
 * Runs interactive wig-editing sessions on one face. A session is built through a subclass
 * createWith, which calls baseInitWith to load the current wig control points and set up a
 * hair-piece engine on the display image. Each accepted touch move asks the engine for new control
 * points, stores them, bumps a dirty version and starts an asynchronous render through the shared
 * APLMakeupProcessMgr. The result callback records which version was shown, swaps in the new image
 * and tells the delegate. commit passes changed control points to the param receiver and then
 * drops all references; destroy drops them without reporting.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Point;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLHairPieceEngine;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepWig;

import java.lang.ref.WeakReference;

public class APLMakeupWigSessionImpl {
    // Ignores touch movements of at most one pixel on both axes.
    private static boolean isOffsetValid(int x, int y) {
        // For example, offsets (1,-1) and (0,0) return false, while (2,0) and (0,-3) return true.
        return Math.abs(x) > 1 || Math.abs(y) > 1;
    }

    /**
     * Called from commit only when the edited control points differ from the ones the session
     * started with.
     */
    public interface APLMakeupWigAdjustSessionParamReceiver
    {
        public void wigAdjustSession(APLMakeupWigAdjustSession session, APLWigControlPointsInfo adjustCtrlPts);
    }

    /**
     * Shared base of the pan, zoom and point-adjust sessions. It holds the engine, the version
     * pair used to detect stale renders, and the weakly held delegate and receiver.
     */
    public static class APLMakeupWigAdjustSession
        implements
                APLMakeupPublic.APLMakeupFaceEditSession
    {
        private RawImage            m_displayImageSrc;
        protected APLHairPieceEngine m_hairPieceEngine;

        /**
         * Incremented on every accepted edit and marked deprecated on release. Once deprecated,
         * startProcessMakeupWithMakeDirty does nothing.
         */
        private APLChangeVersion m_dirtyChangeVersion;
        private APLChangeVersion m_dispResultChangeVersion; //Last get or drawn image version;

        private APLProcessParamInfo        m_processParamInfo;
        protected APLWigControlPointsInfo m_curWigControlPointsInfo;

        private APLProcessStep.APLMakeupProcessEngineProvider   m_processEngineProvider;
        private MakeupImgRecyclerDelegate       m_imgRecyclerDelegate;
        private APLMidResultInfo.APLMidResultInfoProvider           m_midResultInfoProvider;

        private ProcessTaskRsltCallback         m_processTaskRsltCallback;

        /**
         * Held weakly so the session does not keep its listeners alive. delegate() and
         * paramReceiver() return null when a listener was never set or has been collected.
         */
        private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;
        private WeakReference<APLMakeupWigAdjustSessionParamReceiver>   m_paramReceiver;

        /**
         * Gates the delegate's begin and end callbacks. They fire only when enterProcess or
         * leaveProcess returns true.
         */
        private APLProcessRunningSession    m_processRunningSession;
        /**
         * Set by the first commit or destroy, so that later calls to either one do nothing.
         */
        private boolean                 m_sessionClosed;

        protected APLMakeupWigAdjustSession() {
        }

        public void setParamReceiver(APLMakeupWigAdjustSessionParamReceiver receiver) {
            m_paramReceiver = new WeakReference<APLMakeupWigAdjustSessionParamReceiver>(receiver);
        }

        private APLMakeupWigAdjustSessionParamReceiver paramReceiver() {
            return m_paramReceiver == null ? null : m_paramReceiver.get();
        }

        /**
         * Returns false when processParamInfo or the recycler is null, or when the engine cannot
         * be initialised. The createWith factories then return null.
         */
        protected boolean baseInitWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider
                , APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider
            , APLProcessParamInfo processParamInfo, MakeupImgRecyclerDelegate imgRecyclerProvider) {

            if(processParamInfo == null || imgRecyclerProvider == null)
            {
                return false;
            }

            m_processParamInfo = processParamInfo;
            m_processEngineProvider = processEngineProvider;
            // Must follow the assignment above, because getOriginalWigControlPointsInfo asserts
            // and reads m_processParamInfo.
            m_curWigControlPointsInfo = getOriginalWigControlPointsInfo();

            m_imgRecyclerDelegate = imgRecyclerProvider;
            // Must be set before initHairPieceEngine, which passes this image to the engine.
            m_displayImageSrc = processParamInfo.sourceReferImageModel();
            m_dirtyChangeVersion = new APLChangeVersion();
            // The displayed version starts as a copy of the dirty version, so both counters begin
            // equal.
            m_dispResultChangeVersion = m_dirtyChangeVersion.copy();
            m_midResultInfoProvider = midResultInfoProvider;
            m_processRunningSession = new APLProcessRunningSession();

            if (!initHairPieceEngine()) {
                return false;
            }
            return true;
        }

        /**
         * Marking the version deprecated first stops any further render requests. The engine gets
         * releaseRef before its field is cleared.
         */
        private void releaseRef()
        {
            m_dirtyChangeVersion.markDeprecated();
            if (m_hairPieceEngine != null) {
                m_hairPieceEngine.releaseRef();
            }
            m_hairPieceEngine = null;
            m_displayImageSrc = null;

            m_midResultInfoProvider = null;
            m_processParamInfo = null;
            m_processEngineProvider = null;

            m_curWigControlPointsInfo = null;

            m_imgRecyclerDelegate = null;
        }

        @Override
        protected void finalize() {
            try {
                m_dirtyChangeVersion.markDeprecated();
                super.finalize();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        private APLWigControlPointsInfo getOriginalWigControlPointsInfo() {
            DebugAssert.debug_NSParameterAssert(m_processParamInfo != null);
            return m_processParamInfo.getCurFaceMakeupInfo().getWigControlPointsInfo();
        }

        /**
         * The engine is kept only when initInputParamOfWigEngine succeeds. On failure it is
         * released at once, and the method returns false.
         */
        private boolean initHairPieceEngine() {
            APLHairPieceEngine engine = APLHairPieceEngine.createWith();
            APLProcessFaceParamInfo curFaceParamInfo = m_processParamInfo.getCurFaceParamInfo();
            if (APLProcessStepWig.initInputParamOfWigEngine(engine, curFaceParamInfo, m_displayImageSrc, true)) {
                m_hairPieceEngine = engine;
            } else {
                if (engine != null) {
                    engine.releaseRef();
                }
            }

            return (m_hairPieceEngine != null);
        }

        @Override
        public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate) {
            m_delegate = new WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate>(delegate);
        }

        private APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate() {
            return m_delegate == null ? null : m_delegate.get();
        }

        /**
         * With no current info, a new one is built from the points alone. Otherwise the existing
         * info is cloned with the points replaced.
         */
        void buildCurWigControlPointsInfoWithControlPoints(int[] controlPoints) {
            if (m_curWigControlPointsInfo == null) {
                m_curWigControlPointsInfo = APLWigControlPointsInfo.createWith(controlPoints, null);
            } else {
                m_curWigControlPointsInfo = m_curWigControlPointsInfo.cloneWithControlPoints(controlPoints);
            }
        }

        /**
         * Paired with notifyEndProcess, which the result callback calls once per completed task.
         */
        private void notifyBeginProcess() {
            if (m_processRunningSession.enterProcess()) {
                APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = delegate();
                if (delegate != null) {
                    delegate.beginProccessOfMakeupFaceEditSession(this);
                }
            }
        }

        private  void notifyEndProcess() {

            if (m_processRunningSession.leaveProcess()) {
                APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = delegate();
                if (delegate != null) {
                    delegate.endProccessOfMakeupFaceEditSession(this);
                }
            }
        }

        public int[] getCurWigEngineCtrlPts() {
            return m_hairPieceEngine != null ? m_hairPieceEngine.getHairControlPoints() : null;
        }

        /**
         * The version is bumped before the task starts, so the dirty checker built in
         * startMakeupDispImageTask sees the new edit.
         */
        protected void startProcessMakeupWithMakeDirty() {
            if (m_dirtyChangeVersion.isDeprecated()) {
                return;
            }
            m_dirtyChangeVersion.increaseVersion();

            notifyBeginProcess();
            startMakeupDispImageTask();
        }

        /**
         * Renders a copy of the session's parameters with the current wig points substituted. The
         * stored m_processParamInfo is not changed, so commit can still compare against the
         * original points.
         */
        private void startMakeupDispImageTask() {
            APLProcessParamInfo curParamInfo = null;
            if (m_curWigControlPointsInfo != null) {
                curParamInfo = m_processParamInfo.cloneWithReplaceCurFaceWigControlPointsInfo(m_curWigControlPointsInfo);
            } else {
                DebugAssert.debug_NSParameterAssert(false);
                curParamInfo = m_processParamInfo;
            }

            // Created once and reused for every task of this session.
            if (m_processTaskRsltCallback == null) {
                m_processTaskRsltCallback = new ProcessTaskRsltCallback(this);
            }

            // Carries both the session's dirty version and its last displayed version to the
            // process manager.
            APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
            dirtyChecker.setCheckAtProccessBeginning(true);

            // When no recycler is set, the manager is given a null recycler.
            RecycleRawImgMgr takenImgRecyclerMgr = m_imgRecyclerDelegate != null ? m_imgRecyclerDelegate.getImgRecyclerProvider() : null;
            APLMakeupProcessMgr.sharedInstance().startMakeupWith(m_displayImageSrc, takenImgRecyclerMgr
                    , m_processEngineProvider, curParamInfo, m_midResultInfoProvider
                        , dirtyChecker, m_processTaskRsltCallback);

        }

        /**
         * Holds its owner weakly, so a pending render does not keep a closed session alive. If the
         * owner has been collected, the result is dropped.
         */
        private static class ProcessTaskRsltCallback
            implements APLMakeupProcessMgr.MakeupResultListener
        {
            private WeakReference<APLMakeupWigAdjustSession> m_Owner;

            private ProcessTaskRsltCallback(APLMakeupWigAdjustSession owner) {
                m_Owner = new WeakReference<APLMakeupWigAdjustSession>(owner);
            }
            @Override
            public void completion(APLMakeupPublic.APLProcessResultType type, RawImage img, APLProcessSourceDirtyChecker dirtyChecker) {
                DebugAssert.debug_MainThreadCall_Assert();

                APLMakeupWigAdjustSession owner = m_Owner.get();
                if (owner == null) {
                    return;
                }

                // Records the version this task was started with as the last displayed one.
                if (owner.m_dispResultChangeVersion != null && dirtyChecker != null) {
                    owner.m_dispResultChangeVersion.updateChangeVersion(dirtyChecker.getCurDoVersion());
                }
                // Only a successful result with an image replaces the buffer. The delegate
                // notification and notifyEndProcess still run for every outcome.
                if (type == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success && img != null) {
                    owner.swapResultBuffer(img);
                }
                APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = owner.delegate();
                if (delegate != null) {
                    delegate.didChangedResultImageOfMakeupFaceEditSession(owner);
                }
                owner.notifyEndProcess();
            }
        }
        @Override
        public RawImage getDisplayImageResultNoWait() {
            // Returns the recycler's current result, or null once releaseRef has cleared the
            // recycler.
            return m_imgRecyclerDelegate != null ? m_imgRecyclerDelegate.getCurResultImage() : null;
        }
        private void swapResultBuffer(RawImage imgResult) {
            if (m_imgRecyclerDelegate != null) {
                m_imgRecyclerDelegate.swapResultImage(imgResult);
            }
        }
        @Override
        public RawImage getPureImageResultNoWait() {
            return getDisplayImageResultNoWait();
        }

        /**
         * Must run on the main thread. Only the first call has any effect; later calls return
         * without doing anything.
         */
        public void commit() {

            DebugAssert.debug_MainThreadCall_Assert();

            if (m_sessionClosed) {
                return;
            }
            m_sessionClosed = true;

            // The receiver is told only when the points actually changed. For example, a pan whose
            // moves were all rejected leaves no change to report.
            if (m_curWigControlPointsInfo != null && !m_curWigControlPointsInfo.isSameControlPoints(getOriginalWigControlPointsInfo())) {
                APLMakeupWigAdjustSessionParamReceiver paramReceiver = paramReceiver();
                if (paramReceiver != null) {
                    paramReceiver.wigAdjustSession(this, m_curWigControlPointsInfo);
                }
            }

            // Runs whether or not the receiver was called, so the session cannot render after
            // commit.
            releaseRef();
        }

        /**
         * Ends the session without reporting anything to the receiver. It is also used by the
         * factories when the engine rejects the first touch.
         */
        public void destroy() {
            if (!m_sessionClosed) {
                m_sessionClosed = true;
                releaseRef();
            }
        }
    }

    /**
     * Moves the whole hair piece by the distance between each accepted touch and the last accepted
     * one.
     */
    public static class APLMakeupWigPanHairSessionImpl
        extends APLMakeupWigAdjustSession
        implements
                APLMakeupPublic.APLMakeupWigPanHairSession
    {
        /**
         * A single Point reused for every move, overwritten in place on each call.
         */
        private Point m_ptOffset;
        private int m_xLastTouch;
        private int m_yLastTouch;
        private APLMakeupWigPanHairSessionImpl(){
            m_ptOffset = new Point();
        }
        /**
         * Returns null if base initialisation fails. A null ptLastTouch leaves the last touch at
         * (0,0), so the first move is measured from the origin.
         */
        public static APLMakeupWigPanHairSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider
                , APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider
            , APLProcessParamInfo processParamInfo
            , MakeupImgRecyclerDelegate imgRecyclerProvider
            , Point ptLastTouch) {

            APLMakeupWigPanHairSessionImpl impl = new APLMakeupWigPanHairSessionImpl();
            boolean initResult = impl.baseInitWith(processEngineProvider, midResultInfoProvider, processParamInfo, imgRecyclerProvider);
            if (initResult) {

                if (ptLastTouch != null) {
                impl.m_xLastTouch = ptLastTouch.x;
                impl.m_yLastTouch = ptLastTouch.y;
                }
            } else {
                impl = null;
            }

            return impl;
        }

        @Override
        public void panHairWithMove(Point ptCurrentHairTouchLoc) {
            // For example, a last touch of (100,200) and a current touch of (103,199) give an
            // offset of (3,-1), which passes the threshold.
            m_ptOffset.set(ptCurrentHairTouchLoc.x - m_xLastTouch, ptCurrentHairTouchLoc.y - m_yLastTouch);
            if (APLMakeupWigSessionImpl.isOffsetValid(m_ptOffset.x, m_ptOffset.y)) {
                int[] controlPoints = m_hairPieceEngine.panHairWithOffset(m_ptOffset);
                if (controlPoints != null) {
                    // The last touch is advanced only when the engine returns points. A rejected
                    // move therefore adds to the offset of the next one.
                    m_xLastTouch = ptCurrentHairTouchLoc.x;
                    m_yLastTouch = ptCurrentHairTouchLoc.y;
                    buildCurWigControlPointsInfoWithControlPoints(controlPoints);
                    startProcessMakeupWithMakeDirty();
                }
            }
        }

        @Override
        public void commitWithPanZoomDispRect(RectF rcPanZoomDisp) {
            if (m_curWigControlPointsInfo != null) {
                m_curWigControlPointsInfo = m_curWigControlPointsInfo.cloneWithPanZoomDispRect(rcPanZoomDisp);
            }
            super.commit();
        };
    }

    /**
     * Drives a two-finger zoom. The engine is primed with both touches at creation, and each later
     * move of one finger goes to zoomHairMove.
     */
    public static class APLMakeupWigZoomHairSessionImpl
            extends APLMakeupWigAdjustSession
            implements
                APLMakeupPublic.APLMakeupWigZoomHairSession
    {
        private Point m_ptLastTouch;

        private APLMakeupWigZoomHairSessionImpl(){
        }

        public static APLMakeupWigZoomHairSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider
                , APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider
                , APLProcessParamInfo processParamInfo, MakeupImgRecyclerDelegate imgRecyclerProvider
            , Point ptFirstTouch, Point ptSecondTouch) {
            APLMakeupWigZoomHairSessionImpl impl = new APLMakeupWigZoomHairSessionImpl();
            if ( !impl.baseInitWith(processEngineProvider, midResultInfoProvider, processParamInfo, imgRecyclerProvider) ) {
                impl = null;
            } else if ( !impl.m_hairPieceEngine.zoomHairTouch(ptSecondTouch, ptFirstTouch) ) {
                impl.destroy();
                impl = null;
            } else {
                // Copied so that later in-place updates to m_ptLastTouch never change the caller's
                // Point.
                impl.m_ptLastTouch = new Point(ptFirstTouch);
            }

            return impl;
        }

        @Override
        public void zoomMoveWithTouchPoint(Point ptCurrent) {
            // The distance is measured from the last accepted touch. For example, a move from
            // (50,50) to (51,51) is ignored.
            if (APLMakeupWigSessionImpl.isOffsetValid(ptCurrent.x - m_ptLastTouch.x, ptCurrent.y - m_ptLastTouch.y)) {
                int[] controlPoints = m_hairPieceEngine.zoomHairMove(ptCurrent);
                if (controlPoints != null) {
                    m_ptLastTouch.set(ptCurrent.x, ptCurrent.y);
                    buildCurWigControlPointsInfoWithControlPoints(controlPoints);
                    startProcessMakeupWithMakeDirty();
                }
            }
        }

        @Override
        public void commitWithPanZoomDispRect(RectF rcPanZoomDisp) {
            if (m_curWigControlPointsInfo != null) {
                m_curWigControlPointsInfo = m_curWigControlPointsInfo.cloneWithPanZoomDispRect(rcPanZoomDisp);
            }
            super.commit();
        }
    }

    /**
     * Drags a single control point. The engine receives a Down state at creation, Move on each
     * accepted move, and Up on commit.
     */
    public static class APLMakeupWigAdjustPointSessionImpl
            extends APLMakeupWigAdjustSession
            implements
                APLMakeupPublic.APLMakeupWigAdjustPointSession {
        private Point m_ptLastTouch;
        private APLMakeupWigAdjustPointSessionImpl() {
        }
        public static APLMakeupWigAdjustPointSessionImpl createWith(APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider
                , APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider
                , APLProcessParamInfo processParamInfo
                , MakeupImgRecyclerDelegate imgRecyclerProvider
                , Point ptCurrentHairTouchLoc) {
            APLMakeupWigAdjustPointSessionImpl impl = new APLMakeupWigAdjustPointSessionImpl();
            if ( !impl.baseInitWith(processEngineProvider, midResultInfoProvider, processParamInfo, imgRecyclerProvider) ) {
                impl = null;
            } else if ( impl.m_hairPieceEngine.adjustHairWithPoint(ptCurrentHairTouchLoc, APLHairPieceEngine.APLHairPieceEngineFingerState.APLHairPieceEngineFingerState_Down) == null ) {
                impl.destroy();
                impl = null;
            } else {
                impl.m_ptLastTouch = new Point(ptCurrentHairTouchLoc);
            }

            return impl;
        }

        @Override
        public void moveTouchPoint(Point ptCurrent) {
            if (APLMakeupWigSessionImpl.isOffsetValid(ptCurrent.x - m_ptLastTouch.x, ptCurrent.y - m_ptLastTouch.y)) {
                // As with pan and zoom, the last touch advances only when the engine returns new
                // points.
                int[] controlPoints = m_hairPieceEngine.adjustHairWithPoint(ptCurrent, APLHairPieceEngine.APLHairPieceEngineFingerState.APLHairPieceEngineFingerState_Move);
                if (controlPoints != null) {
                    m_ptLastTouch.set(ptCurrent.x, ptCurrent.y);
                    buildCurWigControlPointsInfoWithControlPoints(controlPoints);
                    startProcessMakeupWithMakeDirty();
                }
            }
        };

        @Override
        public void commit() {
            // Ends the gesture with an Up state at the zero point. This must happen before
            // super.commit, whose releaseRef drops the engine.
            if (m_hairPieceEngine != null) {
                m_hairPieceEngine.adjustHairWithPoint(APLMakeupPublic.CGPointZero, APLHairPieceEngine.APLHairPieceEngineFingerState.APLHairPieceEngineFingerState_UP);
            }
            super.commit();
        }
    }
}
