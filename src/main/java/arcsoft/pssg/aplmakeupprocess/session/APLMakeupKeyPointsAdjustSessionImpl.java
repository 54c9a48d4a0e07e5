/*
 * Runs a key-point editing session on the main thread. Each new set of display key points yields a
 * cloned face outline, bumps a dirty version and submits a makeup render through the shared
 * process manager. The render result comes back through a callback that holds the session only
 * weakly; it records which version it served and swaps in the new display image. The delegate
 * hears when processing begins, when a result arrives and when processing ends. commit hands a
 * changed outline to the param receiver, rollback recycles the current image, and both then drop
 * the session's references.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;

import java.lang.ref.WeakReference;

public class APLMakeupKeyPointsAdjustSessionImpl implements APLMakeupPublic.APLMakeupKeyPointsAdjustSession
{
	/**
	 * Weak, so the session does not keep the receiver alive; commit skips reporting once it has
	 * been collected.
	 */
	private WeakReference<APLMakeupKeyPointsAdjustSessionParamReceiver> m_paramReceiver;

    /**
     * Held weakly like the receiver; a collected delegate simply gets no notifications.
     */
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;

    // 主线程执行
    private boolean m_sessionClosed;
    private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    /**
     * Source image renders start from; releaseRef nulls it, and the callback then stops swapping
     * in results.
     */
    private RawImage m_displayImageSrc;

    private APLFaceOutline m_curFaceOutline; // 主线程

    // 用户编辑过程中，destImage的最新版本，只在主线程创建和刷新，供UI读取使用
    private RawImage m_displayImageResult;

    /**
     * Bumped for each edit; commit compares it with the result version to tell whether the shown
     * image matches the latest edit.
     */
    private APLChangeVersion m_dirtyChangeVersion; // 在主线程 创建和刷新
    // displayImageResult的最新版本，只在主线程记录
    private APLChangeVersion m_dispResultChangeVersion; // 在主线程 创建和刷新

    /**
     * Its enterProcess and leaveProcess results decide whether begin and end notifications reach
     * the delegate.
     */
    private APLProcessRunningSession m_processRunningSession;
    /**
     * Created on the first render and reused for every later one.
     */
    private ProcessTaskRsltCallback m_processTaskRsltCallback;

    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private APLProcessParamInfo m_processParamInfo;

	private APLMakeupKeyPointsAdjustSessionImpl()
	{
	}

	/**
	 * Returns null only without param info; the engine provider and recycler delegate are stored
	 * unchecked, the outline starts as the current face's own outline, and the result version
	 * starts as a copy of the dirty version.
	 */
	public static APLMakeupKeyPointsAdjustSessionImpl createWith( APLProcessStep.APLMakeupProcessEngineProvider engineProvider,
                                                                  APLProcessParamInfo processParamInfo,
                                                                  MakeupImgRecyclerDelegate imgRecyclerDelegate )
	{
	    if( processParamInfo == null )
        {
            return null;
        }

	    APLMakeupKeyPointsAdjustSessionImpl retObj = new APLMakeupKeyPointsAdjustSessionImpl();

        retObj.m_processEngineProvider = engineProvider;
        retObj.m_processParamInfo = processParamInfo;
        retObj.m_curFaceOutline = processParamInfo.getCurFaceMakeupInfo().faceOutline();
        retObj.m_imgRecyclerDelegate = imgRecyclerDelegate;

        retObj.m_displayImageSrc = processParamInfo.sourceReferImageModel();
        retObj.m_dirtyChangeVersion = new APLChangeVersion();
        retObj.m_dispResultChangeVersion = retObj.m_dirtyChangeVersion.copy();
        retObj.m_processRunningSession = new APLProcessRunningSession();

        return retObj;
	}

    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate()
    {
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate outDelegate = null;
        if( m_delegate != null )
        {
            outDelegate = m_delegate.get();
        }
        return outDelegate;
    }

    /**
     * The delegate hears about it only when enterProcess reports true.
     */
    private void notifyBeginProcess()
    {
        boolean res = m_processRunningSession.enterProcess();
        if( res )
        {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = delegate();
            if( delegate != null )
            {
                delegate.beginProccessOfMakeupFaceEditSession( this );
            }
        }
    }

    private void notifyEndProcess()
    {
        boolean endProcess = m_processRunningSession.leaveProcess();

        if( endProcess )
        {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = delegate();
            if( delegate != null )
            {
                delegate.endProccessOfMakeupFaceEditSession( this );
            }
        }
    }

    /**
     * Deprecates the dirty version first, so later edits stop submitting renders, then drops the
     * engine, parameter, image and outline references.
     */
    private void releaseRef()
    {
        m_dirtyChangeVersion.markDeprecated();
        m_processEngineProvider = null;
        m_processParamInfo = null;
        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_curFaceOutline = null;
        m_imgRecyclerDelegate = null;
    }

    /**
     * Called only from the render callback, which asserts the main thread.
     */
    private void swapResultBuffer( RawImage newImage )
    {
        m_displayImageResult = newImage;
    }

	// 开始渲染过程，渲染好图像后通过回调返回
    private void startMakeupDispImageTask()
    {
        // Renders from a copy of the params carrying the edited outline, which leaves
        // m_processParamInfo unchanged as the baseline commit compares against.
        APLProcessParamInfo processParamInfo;
        if( m_curFaceOutline != null )
        {
            processParamInfo = m_processParamInfo.cloneWithReplaceCurFaceOutline( m_curFaceOutline );
        }
        else
        {
            // setDisplayKeyPoints returns early without an outline, so this debug-asserted path
            // renders with the unedited params.
            processParamInfo = m_processParamInfo;
            DebugAssert.debug_NSParameterAssert( false );
        }

        // The checker pairs the dirty and result versions and is set to check them when processing
        // starts; completion later reads its current-do version.
        APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith( m_dirtyChangeVersion, m_dispResultChangeVersion );
        dirtyChecker.setCheckAtProccessBeginning( true );
        if( m_processTaskRsltCallback == null )
        {
            m_processTaskRsltCallback = new ProcessTaskRsltCallback( this );
        }

        // Without a recycler delegate the manager gets a null recycle manager.
        RecycleRawImgMgr recycleRawImgMgr = null;
        MakeupImgRecyclerDelegate imgRecyclerDelegate = m_imgRecyclerDelegate;
        if( imgRecyclerDelegate != null )
        {
            recycleRawImgMgr = imgRecyclerDelegate.getImgRecyclerProvider();
        }
        // The rendered image is delivered to m_processTaskRsltCallback.completion.
        APLMakeupProcessMgr.sharedInstance().startMakeupWith( m_displayImageSrc, recycleRawImgMgr, m_processEngineProvider, processParamInfo, null, dirtyChecker, m_processTaskRsltCallback );
    }

    /**
     * Refuses to submit once releaseRef or finalize has deprecated the version.
     */
    private void startProcessMakeupWithMakeDirty()
    {
        if( m_dirtyChangeVersion.isDeprecated() )
        {
            return;
        }

        // 脏版本号 + 1
        m_dirtyChangeVersion.increaseVersion();	// 增加图像脏版本号
        // Begin is notified before submitting, so it comes ahead of the end notice sent from
        // completion.
        notifyBeginProcess();

        // 提交处理请求
        startMakeupDispImageTask();
    }

    /**
     * Holds its owner weakly, so a pending render does not keep a dropped session alive;
     * completion then returns early.
     */
    private static class ProcessTaskRsltCallback implements APLMakeupProcessMgr.MakeupResultListener
    {
        private ProcessTaskRsltCallback( APLMakeupKeyPointsAdjustSessionImpl owner )
        {
            m_Owner = new WeakReference<APLMakeupKeyPointsAdjustSessionImpl>( owner );
        }
        private WeakReference< APLMakeupKeyPointsAdjustSessionImpl > m_Owner;

        @Override
        public void completion( APLMakeupPublic.APLProcessResultType result, RawImage dispRsltImage, APLProcessSourceDirtyChecker dirtyChecker )
        {
            DebugAssert.debug_MainThreadCall_Assert();

            // 当前任务已经 终止了
            APLMakeupKeyPointsAdjustSessionImpl owner = m_Owner.get();
            if( owner == null )
            {
                return;
            }

            // 获取当前任务执行过程中用到的资源版本，暂且假定所有的资源其版本是一致的
            if( owner.m_dispResultChangeVersion != null && dirtyChecker != null )
            {
                // Advances the result version whatever the result type; for example, after three
                // edits the dirty version is 3, and a completion carrying 2 leaves commit seeing 3
                // ≠ 2.
                owner.m_dispResultChangeVersion.updateChangeVersion( dirtyChecker.getCurDoVersion() );
            }

            // 仅当会话仍有效且结果成功时更新显示图像
            if( owner.m_displayImageSrc != null
                    && result == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success && dispRsltImage != null )
            {
                // A null source means releaseRef has run, so results arriving after commit or
                // rollback are not shown.
                owner.swapResultBuffer( dispRsltImage );
            }

            // The delegate is told even when no new image was swapped in.
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = owner.delegate();
            if( delegate != null )
            {
                delegate.didChangedResultImageOfMakeupFaceEditSession( owner );
            }
            // Pairs with the notifyBeginProcess of the edit that submitted this render.
            owner.notifyEndProcess();
        }
    }

    //---------------------------------------------------------------
    // 公共接口
    //---------------------------------------------------------------


    // 重置界面 关键点
    @Override
    public void setDisplayKeyPoints( int[] pntsXY )
    {
        // Without an outline the call is ignored and nothing renders.
        if( m_curFaceOutline == null )
        {
            return;
        }
        // Clones rather than mutating, because m_curFaceOutline may still be the same object as
        // the outline in m_processParamInfo that commit compares against.
        APLFaceOutline newFaceOutline = m_curFaceOutline.cloneWithDisplayKeyPoints( pntsXY );
        // A null clone leaves the current outline and display unchanged.
        if( newFaceOutline == null )
        {
            return;
        }

        m_curFaceOutline = newFaceOutline;
        // Each accepted change submits its own render.
        startProcessMakeupWithMakeDirty();
    }

    // 获取界面 关键点
    @Override
    public int[] getDisplayKeyPoints()
    {
        if( m_curFaceOutline == null )
        {
            return null;
        }

        // Read from the edited outline, so it reflects the latest accepted setDisplayKeyPoints.
        return m_curFaceOutline.getDisplayKeyPoints();
    }

    // 获取界面 图像
    @Override
    public RawImage getDisplayImageResultNoWait()
    {
        // With a recycler delegate the raw result passes through getPerfectResult;
        // getPureImageResultNoWait returns it without that step.
        if( m_imgRecyclerDelegate != null )
        {
            return m_imgRecyclerDelegate.getPerfectResult( m_displayImageResult );
        }

        return m_displayImageResult;
    }

    // 获取界面 图像
    @Override
    public RawImage getPureImageResultNoWait()
    {
        return m_displayImageResult;
    }

    // 提交 输出供主程序 直接更新
    @Override
    public void commit()
    {
        // Main thread only; the first call closes the session and later calls return at once.
        DebugAssert.debug_MainThreadCall_Assert();
        if( m_sessionClosed )
        {
            return;
        }
        m_sessionClosed = true;

        // Reports only when the outline differs from the one the session started with; an
        // unchanged outline just releases references.
        if( m_curFaceOutline != null  && !m_curFaceOutline.equals( m_processParamInfo.getCurFaceMakeupInfo().faceOutline() ) )
        {
            APLMakeupKeyPointsAdjustSessionParamReceiver paramReceiver = null;
            if( m_paramReceiver != null )
            {
                paramReceiver = m_paramReceiver.get();
            }
            if( paramReceiver != null )
            {
                // Differing versions mean the shown image is not from the latest edit; it goes
                // back to the recycler, so the receiver reading this session finds no result
                // image.
                if( m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion() )
                {
                    // 此时，m_displayImageResult还未合入结果图中，需要放回缓存
                    if( m_imgRecyclerDelegate != null && m_displayImageResult != null )
                    {
                        m_imgRecyclerDelegate.recycleImage( m_displayImageResult );
                    }
                    m_displayImageResult = null;	// 已经回收，不应再保留此引用
                }
                // Called before releaseRef, so the receiver can still read the session's params
                // and images.
                paramReceiver.keyPointsAdjustSession( this, m_curFaceOutline );
            }
        }
        // Runs on every first commit, whether or not the receiver was told.
        releaseRef();
    }

    // 放弃 不进行合入等
    @Override
    public void rollback()
    {
        // Unlike commit, it does not check m_sessionClosed, and it recycles any current result
        // without reporting the outline.
        DebugAssert.debug_MainThreadCall_Assert();
        m_sessionClosed = true;

        // 需要将 当前图像回收
        if( m_imgRecyclerDelegate != null && m_displayImageResult != null )
        {
            m_imgRecyclerDelegate.recycleImage( m_displayImageResult );
        }

        releaseRef();
    }

    @Override
    public void setDelegate( APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate )
    {
        // A null delegate still gets wrapped, and delegate() then returns null.
        m_delegate = new WeakReference<>( delegate );
    }
    public void setParamReceiver( APLMakeupKeyPointsAdjustSessionParamReceiver paramReceiver )
    {
        // Must be set before commit for a changed outline to be reported.
        m_paramReceiver = new WeakReference<>( paramReceiver );
    }

    @Override
    protected void finalize()
    {
        // Marks the version deprecated as releaseRef does, for sessions collected without commit
        // or rollback.
        m_dirtyChangeVersion.markDeprecated();
        try
        {
            super.finalize();

        }
        catch( Throwable e )
        {
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------
    // 内部使用协议
    //---------------------------------------------------------------
    public interface APLMakeupKeyPointsAdjustSessionParamReceiver
    {
        /**
         * Gets the session and its edited outline from commit, only when the outline changed and
         * the receiver is still reachable.
         */
        public void keyPointsAdjustSession( APLMakeupKeyPointsAdjustSessionImpl paramsAdjustSession, APLFaceOutline faceOutline );
    }

}
