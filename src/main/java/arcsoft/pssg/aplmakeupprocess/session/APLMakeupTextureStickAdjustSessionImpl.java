/*
 * Lets a user move, scale and rotate one texture-stick template on a face, identified by
 * templateIdentity, and renders a preview after each edit. createWith builds the session and loads
 * the stick bitmap, its original rect and an affine matrix fitted to the face key points. Each
 * edit pushes a new action info into an undo/redo manager, which getUndoRedoMgr builds on first
 * use. With autoApply, or on undo, redo or reset, startProcessMakeupWithMakeDirty bumps the dirty
 * version and starts a render; its callback stores the image and records which version is now
 * shown. commit hands the final stick item to the param receiver through adjust, rollback gives
 * the preview back to the recycler, and both then call releaseRef, which marks the dirty version
 * deprecated so later render requests do nothing.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLTextureStickParameter;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLTextureStickActionInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.tool.APLAffineImageHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLCaculateTextureStickRectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLMakeupTextureStickAdjustSessionImpl implements APLMakeupPublic.APLMakeupTextureStickAdjustSession, APLUndoRedoMgr.APLUndoRedoDelegate
{

    /**
     * Hands the current edit to the param receiver without closing the session, and does nothing
     * once releaseRef has deprecated the dirty version. Bumping the version first marks any shown
     * preview as outdated, so the version comparison in adjust treats it as stale.
     */
    @Override
    public void doAdjust()
    {
        if ( ! m_dirtyChangeVersion.isDeprecated() )
        {
            m_dirtyChangeVersion.increaseVersion();
            adjust();
        }
    }

    @Override
    public boolean isClosed()
    {
        return m_sessionClosed;
    }

    @Override
    public APLUndoRedo getUndoRedo()
    {
        DebugAssert.debug_MainThreadCall_Assert();
        return getUndoRedoMgr();
    }

    /**
     * adjust must run before releaseRef, because it reads m_processParamInfo and the recycler, and
     * releaseRef clears both.
     */
    @Override
    public void commit()
    {
        //完成当前的会话。
        DebugAssert.debug_MainThreadCall_Assert();
        if (m_sessionClosed)
        {
            return;
        }
        m_sessionClosed = true;
        adjust();
        releaseRef();
    }
    /**
     * Discards the edit, so the param receiver is never told about it. releaseUndoData runs before
     * releaseRef because getUndoRedoMgr may still need m_processParamInfo, which releaseRef nulls.
     */
    @Override
    public void rollback()
    {
        DebugAssert.debug_MainThreadCall_Assert();
        m_sessionClosed = true;
        //放弃编辑状态，把未应用编辑时的编辑参数还原
        if ( null != m_imgRecyclerDelegate && null != m_displayImageResult )
        {
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
        }
        releaseUndoData();
        releaseRef();
    }
    /**
     * The delegate is held weakly, so the session does not keep it alive, and getDelegate returns
     * null once it is collected.
     */
    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate value)
    {
        m_delegate = new WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate>(value);
    }

    /**
     * Held weakly, like the delegate; if the receiver has been collected, adjust skips handing
     * over the item.
     */
    public void setParamReceiver(APLMakeupTextureStickAdjustSessionImplParamReceiver receiver)
    {
        m_paramReceiver = new WeakReference<APLMakeupTextureStickAdjustSessionImplParamReceiver>(receiver);
    }

    @Override
    public float getCurrentScale()
    {
        return getCurTextureStickActionInfo().itemInfo().getMakeupParamInfo().getScale();
    }

    @Override
    public float getCurrentAngle()
    {
        return getCurTextureStickActionInfo().itemInfo().getMakeupParamInfo().getAngel();
    }

    /**
     * Applies a relative rotation and scale as one undo step: the angle is added and the scale
     * multiplied. For example, angle 10 and scale 1.2 with delta 5 and scaleFactor 0.5 become
     * angle 15 and scale 0.6. Without autoApply the new state is only recorded and the preview
     * stays as it is.
     */
    @Override
    public void rotate(float delta, float scaleFactor, boolean autoApply)
    {
        APLMakeupTemplateInfo templateInfo = getCurTextureStickActionInfo().itemInfo();
        APLMakeupParamInfo templateMakeupParamInfo = APLMakeupParamInfo.createWithDefualtParam();
        if (templateInfo != null)
        {
            templateMakeupParamInfo = templateInfo.getMakeupParamInfo();
        }
        templateMakeupParamInfo = templateMakeupParamInfo.cloneWithAngle(templateMakeupParamInfo.getAngel() + delta);
        templateMakeupParamInfo = templateMakeupParamInfo.cloneWithScale(templateMakeupParamInfo.getScale() * scaleFactor);
        templateInfo = templateInfo.cloneWithParamInfo(templateMakeupParamInfo);

        APLTextureStickActionInfo newTextureStickActionInfo = getCurTextureStickActionInfo().cloneWithItemInfo(templateInfo);
        APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
        undoRedoMgr.pushActionInfo(newTextureStickActionInfo);
        if (autoApply)
        {
            startProcessMakeupWithMakeDirty();//修饰重新处理
        }
    }

    /**
     * The scale is multiplied by factor and is relative to the current scale, so factor 1 changes
     * nothing and factor 2 doubles the size. The step is pushed to the undo history whether or not
     * autoApply renders it.
     */
    @Override
    public void scale(float factor, boolean autoApply)
    {
        APLMakeupTemplateInfo templateInfo = getCurTextureStickActionInfo().itemInfo();
        APLMakeupParamInfo templateMakeupParamInfo = APLMakeupParamInfo.createWithDefualtParam();
        if (templateInfo != null)
        {
            templateMakeupParamInfo = templateInfo.getMakeupParamInfo();
        }
        templateMakeupParamInfo = templateMakeupParamInfo.cloneWithScale(templateMakeupParamInfo.getScale() * factor);
        templateInfo = templateInfo.cloneWithParamInfo(templateMakeupParamInfo);
        APLTextureStickActionInfo newTextureStickActionInfo = getCurTextureStickActionInfo().cloneWithItemInfo(templateInfo);
        APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
        undoRedoMgr.pushActionInfo(newTextureStickActionInfo);
        if (autoApply)
        {
            startProcessMakeupWithMakeDirty();//修饰重新处理
        }
    }

    /**
     * Moves the on-screen stick rect by the delta, maps it back through the affine matrix into
     * template coordinates, and stores the offset of its centre from the centre of stickOriRect.
     * The result replaces the stored offset rather than adding to it; the current offset is
     * already inside getCurrentStickRect.
     */
    @Override
    public void translate(float xDelta, float yDelta, boolean autoApply)
    {
        RectF curRect = getCurrentStickRect();
        Matrix matrix = new Matrix();
        matrix.postTranslate(xDelta, yDelta);
        RectF newRect = new RectF(curRect.left, curRect.top, curRect.right, curRect.bottom);
        matrix.mapRect(newRect);
        // The casts truncate toward zero, so an edge at 10.7 becomes 10.
        Rect rect = new Rect((int)newRect.left, (int)newRect.top, (int)newRect.right, (int)newRect.bottom);

        Rect realRect = APLAffineImageHelper.affineRectWithLeastSquareParam(affineMat, stickWidth, stickHeight, rect);

        // Example: a mapped centre of (130,90) and an original centre of (100,100) give an offset
        // of (30,-10).
        float rx = realRect.centerX() - stickOriRect.centerX();
        float ry = realRect.centerY() - stickOriRect.centerY();

        APLMakeupTemplateInfo templateInfo = getCurTextureStickActionInfo().itemInfo();
        APLMakeupParamInfo templateMakeupParamInfo = APLMakeupParamInfo.createWithDefualtParam();
        if (templateInfo != null)
        {
            templateMakeupParamInfo = templateInfo.getMakeupParamInfo();
        }
        templateMakeupParamInfo = templateMakeupParamInfo.cloneWithOffset(rx, ry);
        templateInfo = templateInfo.cloneWithParamInfo(templateMakeupParamInfo);
        APLTextureStickActionInfo newTextureStickActionInfo = getCurTextureStickActionInfo().cloneWithItemInfo(templateInfo);
        APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
        undoRedoMgr.pushActionInfo(newTextureStickActionInfo);
        if (autoApply)
        {
            startProcessMakeupWithMakeDirty();
        }
    }
    /**
     * Sets an absolute angle rather than adding to the current one; scale and offset are kept, and
     * the change is one undo step.
     */
    @Override
    public void rotate(float angle, boolean autoApply)
    {
        APLMakeupTemplateInfo templateInfo = getCurTextureStickActionInfo().itemInfo();
        APLMakeupParamInfo templateMakeupParamInfo = APLMakeupParamInfo.createWithDefualtParam();
        if (templateInfo != null)
        {
            templateMakeupParamInfo = templateInfo.getMakeupParamInfo();
        }

        RectF curRect = getCurrentStickRect();
        Matrix matrix = new Matrix();
        matrix.postRotate(templateMakeupParamInfo.getAngel() - angle, curRect.centerX(), curRect.centerY());
        RectF newRect = new RectF(curRect.left, curRect.top, curRect.right, curRect.bottom);
        matrix.mapRect(newRect);
        Rect rect = new Rect((int)newRect.left, (int)newRect.top, (int)newRect.right, (int)newRect.bottom);

        templateMakeupParamInfo = templateMakeupParamInfo.cloneWithAngle(angle);
        templateInfo = templateInfo.cloneWithParamInfo(templateMakeupParamInfo);
        APLTextureStickActionInfo newTextureStickActionInfo = getCurTextureStickActionInfo().cloneWithItemInfo(templateInfo);
        APLUndoRedoMgr undoRedoMgr = getUndoRedoMgr();
        undoRedoMgr.pushActionInfo(newTextureStickActionInfo);
        if (autoApply)
        {
            startProcessMakeupWithMakeDirty();
        }
    }

    /**
     * True only when the stick rect, moved by the delta and truncated to int, lies inside or on
     * the edges of the face rect. A rect that sticks out by even one pixel gives false.
     */
    @Override
    public boolean canTranslateTemplate(float xDelta, float yDelta)
    {
        RectF curRect = getCurrentStickRect();
        Matrix matrix = new Matrix();
        matrix.postTranslate(xDelta, yDelta);
        RectF newRect = new RectF(curRect.left, curRect.top, curRect.right, curRect.bottom);
        matrix.mapRect(newRect);
        Rect rect = new Rect((int)newRect.left, (int)newRect.top, (int)newRect.right, (int)newRect.bottom);

        boolean isRectInFaceRect = m_processParamInfo.getCurFaceParamInfo().faceModel().getFaceRect().contains(rect);
        if (isRectInFaceRect)
        {
            return true;
        }
        return false;
    }

    /**
     * The angle is applied as a rotation of the current rect about its centre. The rotated rect's
     * axis-aligned bounds are tested, and they grow with rotation: a 100x100 square turned by 45
     * degrees has bounds of about 141x141.
     */
    @Override
    public boolean canRotateTemplate(float angle)
    {
        RectF curRect = getCurrentStickRect();

        Matrix matrix = new Matrix();
        matrix.postRotate(angle, curRect.centerX(), curRect.centerY());
        RectF newRect = new RectF(curRect.left, curRect.top, curRect.right, curRect.bottom);
        matrix.mapRect(newRect);
        Rect rect = new Rect((int)newRect.left, (int)newRect.top, (int)newRect.right, (int)newRect.bottom);

        boolean isRectInFaceRect = m_processParamInfo.getCurFaceParamInfo().faceModel().getFaceRect().contains(rect);
        if (isRectInFaceRect)
        {
            return true;
        }
        return false;
    }

    /**
     * Uses the same containment test as the translate and rotate checks, applied to the current
     * rect scaled by factor about its centre.
     */
    @Override
    public boolean canScaleTemplate(float factor)
    {
        RectF curRect = getCurrentStickRect();
        Matrix matrix = new Matrix();
        // postScale pivots on the rect centre, so the rect grows or shrinks in place. For example,
        // (100,100,200,200) with factor 1.5 becomes (75,75,225,225).
        matrix.postScale(factor, factor, curRect.centerX(), curRect.centerY());
        RectF newRect = new RectF(curRect.left, curRect.top, curRect.right, curRect.bottom);
        matrix.mapRect(newRect);
        Rect rect = new Rect((int)newRect.left, (int)newRect.top, (int)newRect.right, (int)newRect.bottom);

        boolean isRectInFaceRect = m_processParamInfo.getCurFaceParamInfo().faceModel().getFaceRect().contains(rect);
        if (isRectInFaceRect)
        {
            return true;
        }
        return false;
    }

    /**
     * Runs the release steps that rollback uses when the object is collected, so the stick bitmap
     * gets recycled even if the session was never rolled back.
     */
    @Override
    protected void finalize() throws Throwable
    {
        releaseUndoData();
        releaseRef();

        super.finalize();
    }

    /**
     * The arguments are not read; the render uses whatever getCurTextureStickActionInfo returns
     * from the manager when it starts.
     */
    @Override
    public void undoWithCurActionInfo( arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr undoRedoMgr,
                                       APLUndoRedoMgr.APLUndoActionInfo oldActionInfo,
                                       APLUndoRedoMgr.APLUndoActionInfo newActionInfo,
                                       boolean pushAction)
    {
        startProcessMakeupWithMakeDirty();
    }

    /**
     * Re-renders from the manager's current action info, in the same way as undo.
     */
    @Override
    public void redoWithCurActionInfo(arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr undoRedoMgr,
                                      APLUndoRedoMgr.APLUndoActionInfo oldActionInfo,
                                      APLUndoRedoMgr.APLUndoActionInfo newActionInfo,
                                      boolean pushAction)
    {
        startProcessMakeupWithMakeDirty();
    }

    /**
     * Re-renders from the manager's current action info, in the same way as undo.
     */
    @Override
    public void resetWithCurActionInfo(arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr undoRedoMgr,
                                       APLUndoRedoMgr.APLUndoActionInfo actionInfo)
    {
        startProcessMakeupWithMakeDirty();
    }

    /**
     * Returns the latest preview without waiting for any render in progress; when a recycler
     * delegate exists, its getPerfectResult output is returned instead. This can be null after
     * adjust has dropped a stale preview.
     */
    @Override
    public RawImage getDisplayImageResultNoWait()
    {
        RawImage image = m_displayImageResult;
        if (m_imgRecyclerDelegate != null)
        {
            RawImage perfectImg = m_imgRecyclerDelegate.getPerfectResult(m_displayImageResult);
            image = perfectImg;
        }
        return image;
    }

    /**
     * Applies the same delegate pass to a given image; the without-template render uses it for its
     * callback.
     */
    public RawImage getDisplayImageResultNoWait(RawImage image)
    {
        if (m_imgRecyclerDelegate != null)
        {
            return m_imgRecyclerDelegate.getPerfectResult(image);
        }
        return image;
    }

    /**
     * Returns the stored preview without the delegate's pass; it stays the source image from
     * createWith until the first successful render.
     */
    @Override
    public RawImage getPureImageResultNoWait()
    {
        return m_displayImageResult;
    }

    /**
     * Built from the current scale and angle; getStickRect keeps the remaining parameters, such as
     * the offset, from the current param info. Returns null when no param info exists.
     */
    @Override
    public RectF getCurrentStickRect()
    {
        APLMakeupParamInfo templateParamInfo = getCurTextureStickActionInfo().itemInfo().getMakeupParamInfo();
        if (templateParamInfo != null)
        {
            return getStickRect(templateParamInfo.getScale(), templateParamInfo.getAngel());
        }
        return null;
    }

    /**
     * Renders the face with this session's template layer removed and passes the result only to
     * the callback; m_displayImageResult is not changed.
     */
    @Override
    public void getDisplayImageWithoutCurrentTemplate(final APLMakeupPublic.ImageResultCallback imageResultCallback)
    {
        APLTextureStickActionInfo curTextureStickActionInfo = getCurTextureStickActionInfo();
        if (curTextureStickActionInfo == null || m_sessionClosed || m_processParamInfo == null)
        {
            return;
        }
        APLMakeupMultiTemplateItem item = (APLMakeupMultiTemplateItem)m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
        APLMakeupItem targetItem = item.removeTemplateLayer(templateIdentity);
        APLProcessParamInfo modifiedParam = m_processParamInfo.cloneWithReplaceCurFaceMakeupItem( targetItem, targetItem.itemType() );
        // Records, before the bump below, whether an edit render was still outstanding, because
        // the bump can make that render obsolete.
        final boolean editRenderPending = m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion();
        m_dirtyChangeVersion.increaseVersion();//数据要保持同步脏更新，来保证结果图的唯一对应
        APLProcessSourceDirtyChecker checker =
                APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
        checker.setCheckAtProccessBeginning(true);//任务开始前检查，来取消这次使用意义不存在的任务
        RecycleRawImgMgr rawImageCache = m_imgRecyclerDelegate != null ? m_imgRecyclerDelegate.getImgRecyclerProvider() : null;
        APLMakeupProcessMgr.sharedInstance().startMakeupWith( m_displayImageSrc,
                                                              rawImageCache,
                                                              m_processEngineProvider,
                                                              modifiedParam,
                                                              m_midResultInfoProvider,
                                                              checker,
                             new APLMakeupProcessMgr.MakeupResultListener()
                             {
                                 @Override
                                 public void completion( APLMakeupPublic.APLProcessResultType result, RawImage image, APLProcessSourceDirtyChecker dataDirtyChecker )
                                 {
                                     m_dispResultChangeVersion.updateChangeVersion(m_dirtyChangeVersion);//保存结果图的数据更新值
                                     // Restarts the edit render that the bump may have cancelled,
                                     // so the preview still catches up with the latest edit.
                                     if (editRenderPending)
                                     {
                                         startProcessMakeupWithMakeDirty();
                                     }
                                     if (imageResultCallback != null)
                                     {
                                         // A null image falls back to the unprocessed source
                                         // image.
                                         RawImage dispImage = image != null ?
                                                 getDisplayImageResultNoWait(image) :
                                                 m_displayImageSrc;

                                         imageResultCallback.completion(result, dispImage);
                                     }
                                 }
                             });
    }

    @Override
    public boolean isNormalTemplate()
    {
        return getCurTextureStickActionInfo().itemInfo().isNormalTemplate();
    }

    /**
     * Maps the top-left and bottom-right corners of the original rect separately and builds the
     * rect from those two points only.
     */
    @Override
    public RectF getOriginalStickRect()
    {
        Rect stickRect = new Rect(stickOriRect);
        Point topLeftPoint = new Point(stickRect.left, stickRect.top);
        Point rightBottomPoint = new Point(stickRect.right, stickRect.bottom);

        Point realTopLeft = APLAffineImageHelper.affineCenterPointLeastSquareParam(affineMat, topLeftPoint);
        Point realRightBottom = APLAffineImageHelper.affineCenterPointLeastSquareParam(affineMat, rightBottomPoint);
        return new RectF(realTopLeft.x, realTopLeft.y, realRightBottom.x, realRightBottom.y);
    }

    /**
     * The RGBA stick cropped to stickOriRect. It is null if loading failed or after releaseRef has
     * recycled it.
     */
    @Override
    public Bitmap getOriginalStickImage()
    {
        return stickMaskImage;
    }

    @Override
    public String getCurrentStickTemplateIdentity()
    {
        return templateIdentity;
    }

    /**
     * Returns null only when processParamInfo is null. The undo manager is not built here; the
     * first call to getUndoRedoMgr builds it.
     */
    public static APLMakeupTextureStickAdjustSessionImpl createWith(final APLProcessStep.APLMakeupProcessEngineProvider engineProvider,
                                                                    final APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                                    final APLProcessParamInfo processParamInfo,
                                                                    final MakeupImgRecyclerDelegate imgRecyclerDelegate,
                                                                    String identity)
    {
        if (processParamInfo == null)
        {
            return null;
        }
        APLMakeupTextureStickAdjustSessionImpl session = new APLMakeupTextureStickAdjustSessionImpl();
        session.m_processEngineProvider = engineProvider;
        session.m_processParamInfo = processParamInfo;
        session.m_imgRecyclerDelegate = imgRecyclerDelegate;
        session.m_midResultInfoProvider = midResultInfoProvider;

        session.m_displayImageSrc = processParamInfo.sourceReferImageModel();
        session.m_dirtyChangeVersion = new APLChangeVersion();
        session.m_dispResultChangeVersion = session.m_dirtyChangeVersion.copy();//两者初始版本相同
        session.m_displayImageResult = session.m_displayImageSrc;

        session.m_processRunningSession = new APLProcessRunningSession();
        session.m_maxUndoStep = 30;//最大支持的Undo数
        session.templateIdentity = identity;

        // Must come after templateIdentity and m_processParamInfo are set, because loading looks
        // up the template by identity and reads the face key points.
        session.loadOriginalStickImageInfo();

        return session;
    }

    //=========================================================================================
    //++++++private methods
    //=========================================================================================
    //++++private get property
    private APLTextureStickActionInfo getCurTextureStickActionInfo()
    {
        return (APLTextureStickActionInfo)getUndoRedoMgr().getCurrentActionInfo();
    }
    /**
     * Builds the manager on first use, starting from the stick item's template info whose identity
     * equals templateIdentity, else the last entry. For example, a list [A,B,C] with identity "B"
     * picks B, and identity "X" picks C. With no list, a default template info for the item type
     * is used. The manager is given this session as delegate so undo, redo and reset trigger
     * re-renders.
     */
    private APLUndoRedoMgr getUndoRedoMgr()
    {
        if (m_undoRedoMgr == null)
        {
            ArrayList<APLMakeupTemplateInfo> templateInfoArray = null;
            APLMakeupMultiTemplateItem makeupItem = (APLMakeupMultiTemplateItem) m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
            if(makeupItem != null && makeupItem.getMakeupTemplateInfo() != null)
                templateInfoArray = makeupItem.getMakeupTemplateInfo();

            APLMakeupTemplateInfo makeupTemplateInfo;
            if (templateInfoArray != null) {
                makeupTemplateInfo = templateInfoArray.get(templateInfoArray.size() - 1);
                for (APLMakeupTemplateInfo info : templateInfoArray) {
                    if (info.getTemplateIdentity().equals(templateIdentity)) {
                        makeupTemplateInfo = info;
                        break;
                    }
                }
            } else
                makeupTemplateInfo = APLMakeupParamFactory.sharedInstance().createDefualtMakeupTemplateInfo(makeupItem.getItemType());

            m_undoRedoMgr = APLUndoRedoMgr.createWith(APLTextureStickActionInfo.createWith(makeupTemplateInfo), m_maxUndoStep);
            DebugAssert.debug_NSParameterAssert(m_undoRedoMgr != null);
            m_undoRedoMgr.setDelegate(this);
        }
        return m_undoRedoMgr;
    }
    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate()
    {
        if (m_delegate != null)
        {
            return m_delegate.get();
        }
        return null;
    }

    private APLMakeupTextureStickAdjustSessionImplParamReceiver paramReceiver()
    {
        if (m_paramReceiver != null)
        {
            return m_paramReceiver.get();
        }
        return null;
    }

    /**
     * Clones the current param info with scale and angle replaced and converts it to a screen rect
     * using stickOriRect and affineMat; every other parameter is kept.
     */
    private RectF getStickRect(float scale, float angle)
    {
        APLMakeupParamInfo paramInfo = getCurTextureStickActionInfo().itemInfo().getMakeupParamInfo().cloneWithScale(scale).cloneWithAngle(angle);
        return APLCaculateTextureStickRectHelper.getTextureStickRect(paramInfo, stickOriRect, affineMat);
    }

    /**
     * An edit counts as changed whenever the undo manager reports that it can reset.
     */
    private boolean isEditInfoChanged()
    {
        return getUndoRedoMgr().canReset();
    }
    //++++private method
    private void loadOriginalStickImageInfo()
    {
        String identity = getCurrentStickTemplateIdentity();
        APLLRUCacheObject.APLLRUCacheItemTextureStick2Template template =
                APLProcessParamDataCache.sharedInstance().loadTextureStick2TemplateDataByTemplateIdentity(identity, null);
        APLTextureStickParameter stickParameter = APLTextureStickParameter.createWith(template.configData(),
                                                                                      template.templateImageModel(),
                                                                                      template.maskImageModel());
        int width = stickParameter.getTemplateImage().imageWidth();
        int height = stickParameter.getTemplateImage().imageHeight();
        RawImage rgbaImage = RawImage.createBy(width, height, RawImage.IMAGE_DATA_FMT_RGBA);
        if (rgbaImage == null)
        {
            return;
        }
        //模板图与遮罩图合成为RGBA图
        if (!rgbaImage.combine2RGBAImageOfBGRImageAndGrayImage(stickParameter.getTemplateImage(), stickParameter.getMaskImage()))
        {
            rgbaImage.destroyData();
            return;
        }
        stickWidth = width;
        stickHeight = height;
        stickOriRect = stickParameter.getMaskRect();
        if (stickOriRect.equals(new Rect(0, 0, 0, 0)))
        {
            //未配置遮罩区域时，使用遮罩图的原始区域
            stickOriRect = stickParameter.getMaskImage().getRawImageOriginalMaskRect();
        }
        Bitmap bitmap = rgbaImage.resample2JavaBmp(width, height, stickOriRect);
        rgbaImage.destroyData();
        if (bitmap == null)
        {
            return;
        }
        stickMaskImage = bitmap;
        affineMat = APLCaculateTextureStickRectHelper.getTextureStickAffineMatrix(
                m_processParamInfo.getCurFaceParamInfo().faceMakeupInfo().faceOutline().getAllKeyPoints(),
                stickParameter.getTextureStickFeatures());
    }

    /**
     * The delegate hears about the start only when enterProcess returns true; the matching end
     * comes from notifyEndProcess in the render callback.
     */
    private void notifyBeginProcess()
    {
        //正确的顺序匹配，对称地启动
        final boolean isProcessInTimeline = m_processRunningSession.enterProcess();
        if ( isProcessInTimeline )
        {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
            if ( delegate != null )
            {
                delegate.beginProccessOfMakeupFaceEditSession(APLMakeupTextureStickAdjustSessionImpl.this);
            }
        }
    }

    /**
     * The delegate hears about the end only when leaveProcess returns true.
     */
    private void notifyEndProcess()
    {
        //正确的顺序匹配，对称地关闭
        final boolean isProcessInTimeline = m_processRunningSession.leaveProcess();
        if ( isProcessInTimeline )
        {
            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
            if ( delegate != null )
            {
                delegate.endProccessOfMakeupFaceEditSession(APLMakeupTextureStickAdjustSessionImpl.this);
            }
        }

    }

    /**
     * Does nothing after releaseRef has deprecated the version. The bump comes before the task so
     * that the dirty checker created for it carries the new version.
     */
    private void startProcessMakeupWithMakeDirty()
    {
        if ( ! m_dirtyChangeVersion.isDeprecated() )
        {
            m_dirtyChangeVersion.increaseVersion();
            notifyBeginProcess();
            startMakeupDispImageTask();
        }
    }

    /**
     * Renders from the source image with a param clone whose stick item has this template replaced
     * by the current action info. It returns without rendering once the session is closed or the
     * params are released.
     */
    private void startMakeupDispImageTask()
    {
        APLTextureStickActionInfo curTextureStickActionInfo = getCurTextureStickActionInfo();
        if (curTextureStickActionInfo == null || m_sessionClosed || m_processParamInfo == null)
        {
            return;
        }

        APLMakeupMultiTemplateItem templateItem = (APLMakeupMultiTemplateItem)m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
        APLMakeupMultiTemplateItem modifiedNewMakeupItem = templateItem.cloneTemplateWithInfo(curTextureStickActionInfo.itemInfo(), templateIdentity);

        APLProcessParamInfo modifiedParam = m_processParamInfo.cloneWithReplaceCurFaceMakeupItem( modifiedNewMakeupItem, modifiedNewMakeupItem.itemType() );
        APLProcessSourceDirtyChecker checker =
                APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
        checker.setCheckAtProccessBeginning(true);//任务开始前检查，来取消这次使用意义不存在的任务
        // One callback is created and reused for every render; it holds the session weakly, so
        // pending renders do not keep the session alive.
        if ( m_processTaskRsltCallback == null )
        {
            m_processTaskRsltCallback = new ProcessTaskRsltCallback(this);
        }
        RecycleRawImgMgr rawImageCache = m_imgRecyclerDelegate != null ? m_imgRecyclerDelegate.getImgRecyclerProvider() : null;
        APLMakeupProcessMgr.sharedInstance().startMakeupWith( m_displayImageSrc,
                                                              rawImageCache,
                                                              m_processEngineProvider,
                                                              modifiedParam,
                                                              m_midResultInfoProvider,
                                                              checker,
                                                              m_processTaskRsltCallback );
    }

    /**
     * Drops the undo history; it goes through getUndoRedoMgr, so it can build the manager if none
     * exists yet.
     */
    private void releaseUndoData()
    {
        getUndoRedoMgr().clearAllRef();
    }

    /**
     * Recycles the stick bitmap, deprecates the dirty version so that doAdjust and
     * startProcessMakeupWithMakeDirty do nothing from then on, and drops the image and provider
     * references.
     */
    private void releaseRef()
    {
        if (stickMaskImage != null && !stickMaskImage.isRecycled())
        {
            stickMaskImage.recycle();
            stickMaskImage = null;
        }

        m_dirtyChangeVersion.markDeprecated();

        m_processEngineProvider = null;

        m_processParamInfo = null;

        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_imgRecyclerDelegate = null;

        m_midResultInfoProvider = null;
    }
    /**
     * Returns without calling the receiver when nothing has been edited. When the shown preview
     * lags the latest edit, it is recycled and cleared before the receiver gets the stick item
     * with this template replaced. With no receiver, the preview is kept.
     */
    private void adjust()
    {
        APLTextureStickActionInfo curTextureStickActionInfo = getCurTextureStickActionInfo();

        if ( ! isEditInfoChanged() || curTextureStickActionInfo == null)
        {
            return;//未发生改动的话，跳过更新，交付结果
        }
        APLMakeupTextureStickAdjustSessionImplParamReceiver paramReceiver = paramReceiver();
        if (paramReceiver != null)
        {
            if ( m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion() )
            {
                //释放之前的结果
                if ( null != m_imgRecyclerDelegate && null != m_displayImageResult )
                {
                    m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
                }
                m_displayImageResult = null;
            }

            APLMakeupMultiTemplateItem templateItem = (APLMakeupMultiTemplateItem)m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
            APLMakeupMultiTemplateItem modifiedNewMakeupItem = templateItem.cloneTemplateWithInfo(curTextureStickActionInfo.itemInfo(), templateIdentity);
            paramReceiver.doAdjustTextureStick(this, modifiedNewMakeupItem);
        }
    }
    /**
     * Called only from the render callback, after a successful render with a non-null image.
     */
    private void swapResultBuffer( RawImage resultImage )
    {
        m_displayImageResult = resultImage;
    }
    //=========================================================================================
    //++++invoke by system
    //=========================================================================================

    public interface APLMakeupTextureStickAdjustSessionImplParamReceiver
    {
        /**
         * Receives the session and the stick item that carries the current edit; adjust calls it
         * from both commit and doAdjust.
         */
        void doAdjustTextureStick( APLMakeupTextureStickAdjustSessionImpl stickAdjustSession, APLMakeupMultiTemplateItem makeupItem  );
    };

    //=========================================================================================
    //+++++private class
    //=========================================================================================
    private static class ProcessTaskRsltCallback implements APLMakeupProcessMgr.MakeupResultListener
    {
        /**
         * Held weakly, so a queued render cannot keep a discarded session alive.
         */
        private WeakReference<APLMakeupTextureStickAdjustSessionImpl> m_Owner;

        private ProcessTaskRsltCallback(APLMakeupTextureStickAdjustSessionImpl owner)
        {
            this.m_Owner = new WeakReference<APLMakeupTextureStickAdjustSessionImpl>(owner);
        }

        /**
         * Records the rendered version, stores a successful image, tells the delegate, and then
         * closes the begin notification.
         */
        @Override
        public void completion( APLMakeupPublic.APLProcessResultType result, RawImage image, APLProcessSourceDirtyChecker dataDirtyChecker )
        {

            DebugAssert.debug_MainThreadCall_Assert();//此任务和删除等行为，都是主线程的，串行执行起始就是保证了对Process参数的同步修改。

            APLMakeupTextureStickAdjustSessionImpl thisSession = m_Owner.get();
            if (thisSession == null)//已经被销毁
            {
                return;
            }

            // Updated even when the render fails, so adjust and later comparisons know which edit
            // has been processed.
            if ( thisSession.m_dispResultChangeVersion != null &&  dataDirtyChecker != null )
            {
                thisSession.m_dispResultChangeVersion.updateChangeVersion( dataDirtyChecker.getCurDoVersion() );

            }

            // The source is null after releaseRef, so results arriving after commit or rollback
            // are not stored, though the delegate is still notified.
            if ( thisSession.m_displayImageSrc != null )
            {
                if ( result == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success )
                {
                    if (image != null)
                    {
                        thisSession.swapResultBuffer(image);
                    }
                }
            }

            APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = thisSession.getDelegate();
            if ( delegate != null )
            {
                delegate.didChangedResultImageOfMakeupFaceEditSession( thisSession );
            }

            // Runs on every path that reaches here, pairing with notifyBeginProcess.
            thisSession.notifyEndProcess();

        }
    }

    //=========================================================================================
    //++++private property _ data source
    //=========================================================================================
    private String templateIdentity;

    /**
     * Recycled and nulled by releaseRef.
     */
    private Bitmap stickMaskImage;
    /**
     * Mask area in template image coordinates; its centre is the origin that translate measures
     * the stored offset from.
     */
    private Rect stickOriRect;
    /**
     * Template image width, passed to the inverse affine mapping in translate.
     */
    private int stickWidth;
    /**
     * Template image height, passed to the inverse affine mapping in translate.
     */
    private int stickHeight;

    //=========================================================================================
    //++++private property _ helper data
    //=========================================================================================
    private ArrayList<Float> affineMat;

    //=========================================================================================
    //++++private property _ mgr
    //=========================================================================================
    private APLUndoRedoMgr m_undoRedoMgr;

    //=========================================================================================
    //++++private property
    //=========================================================================================
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;
    /**
     * Set by commit and rollback; once set, startMakeupDispImageTask and
     * getDisplayImageWithoutCurrentTemplate start no new renders.
     */
    private boolean m_sessionClosed;
    private APLProcessRunningSession m_processRunningSession;//会话处理的使用情况

    private WeakReference<APLMakeupTextureStickAdjustSessionImplParamReceiver> m_paramReceiver;

    /**
     * Passed to the undo manager when it is built; createWith sets it to 30.
     */
    private int m_maxUndoStep;

    /**
     * Base processing parameters, which edits clone rather than change; releaseRef nulls them.
     */
    private APLProcessParamInfo m_processParamInfo;
    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;

    /**
     * Every render starts from this image rather than from the previous result.
     */
    private RawImage m_displayImageSrc;
    /**
     * The latest preview; it starts as the source and is replaced by each successful render.
     */
    private RawImage m_displayImageResult;

    // 脏数据版本检测
    private APLChangeVersion m_dirtyChangeVersion;
    /**
     * Version of the last finished render; when it differs from m_dirtyChangeVersion, the preview
     * lags the latest edit.
     */
    private APLChangeVersion m_dispResultChangeVersion;

    private ProcessTaskRsltCallback m_processTaskRsltCallback;

    /**
     * Private, so instances come only from createWith, which fills the fields and loads the stick.
     */
    private APLMakeupTextureStickAdjustSessionImpl() {}
}
