/*
 * Runs one photo makeup editing session. It holds the display source image, the per-face editing
 * sessions and the current displayed result, and re-runs makeup whenever an edit marks the state
 * dirty. Every edit goes through makeDirty, which bumps a dirty version counter and then either
 * resets the result, when no face has makeup, or starts a process task. That task is satisfied by
 * a supplied image, by a disk-cached result for the current face and style, or by the shared
 * process manager; its completion swaps in the new result and advances the displayed version.
 * Paint and paint-pro layers are applied over the pure makeup result when it is read, and
 * background-thread results come back through a main-thread Handler that holds only a weak
 * reference to the session.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLHairPieceEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.CGSize;
import arcsoft.pssg.aplmakeupprocess.background.APLBackgroundProcessSessionImpl;
import arcsoft.pssg.aplmakeupprocess.cache.APLResultImageDiskCache;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultChangeContext;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.process.APLFaceDetection;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the public session interface and also the delegate roles used by face sessions,
 * process steps, the background session and the paint-pro session, so all of those call back into
 * this one object.
 */
public class APLMakeupSessionImpl
        implements APLMakeupPublic.APLMakeupSession, APLMakeupFaceSessionImpl.APLMakeupFaceSessionDelegate,
        APLProcessStep.APLMakeupProcessEngineProvider, APLBackgroundProcessSessionImpl.APLBackgroundProcessResultUpdater,
        APLPaintProSessionImpl.APLMakeupPaintProSessionImplParamReceiver
{
    /**
     * Incremented by every makeDirty call. cleanMemory marks it deprecated, and after that
     * makeDirty, both engine retain methods, updateBackgroundProcessResult and reprocessEditor do
     * nothing.
     */
    private APLChangeVersion m_dirtyChangeVersion;
    /**
     * Version of the edit state that m_displayImageResult reflects. The result counts as valid
     * only while this equals m_dirtyChangeVersion.
     */
    private APLChangeVersion m_dispResultChangeVersion;
    private APLMakeupAppProvide.APLPhotoSource m_photoSource;
    private String m_sampleId;      //may be null
    private ArrayList<APLMakeupFaceSessionImpl> m_faceSessions;
    /**
     * Stays -1 until a face is added. It indexes m_faceSessions and the list built by
     * getAllFaceParamInfos, which use the same order.
     */
    private int m_curFaceIndex;

    private RawImage m_displayImageSrc;
    /**
     * Starts as the very same object as m_displayImageSrc. swapResultImage replaces the reference,
     * and cleanMemory destroys both.
     */
    private RawImage m_displayImageResult;
    private APLMidResultMgr m_displayMidResultMgr;
    private RecycleRawImgMgr m_recycledImgMgr;

    private APLResultImageDiskCache m_rsltImgDiskCache;

    /**
     * Completion callbacks waiting for a result, keyed by the dirty version that was current when
     * they registered. Created lazily.
     */
    private SparseArray<APLMakeupPublic.ImageResultCallback> m_resultImgDoneNotify;
    private ProcessTaskRsltCallback m_processTaskRsltCallback;
    /**
     * Begin and End notifications are sent only when enterProcess or leaveProcess return true,
     * which keeps them paired across overlapping tasks.
     */
    private APLProcessRunningSession m_processRunningSession;

    private APLSamplePhotoWigControlPointsInfoMgr m_samplePhotoWigControlPointsInfoMgr;

    /**
     * Hair engines are created lazily and reference-counted. Every access to them is guarded by
     * this object's monitor.
     */
    private APLRealHairEngine m_realHairEngine;
    private APLHairPieceEngine m_hairPieceEngine;

    private APLBackgroundProcessSessionImpl bgSession;
    /**
     * At most one paint session per paint type. Entries are created by getPaintSession and emptied
     * by releasePaint.
     */
    private Map<APLPaintType, APLPaintSessionImpl> m_paintList;
    private APLPaintProSessionImpl paintProSession;

    private APLMakeupPublic.MakeupNotifyListener m_makeupNotifyListener;

    /**
     * Instances come only from createWith, which fills in every other field.
     */
    private APLMakeupSessionImpl(){
        m_paintList = new HashMap<>();
    }

    /**
     * Returns null, with a debug assert, when the source is null. Must run on the main thread: the
     * no-argument Handler constructor binds the handler to the calling thread's Looper, and every
     * later result is delivered there.
     */
    public static APLMakeupSessionImpl createWith(RawImage displayImageSrc, APLMakeupAppProvide.APLPhotoSource photoSource,
                                                  String sampleId){
        if(displayImageSrc == null){
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        APLMakeupSessionImpl pSession = new APLMakeupSessionImpl();
        pSession.m_displayImageSrc = displayImageSrc;
        pSession.m_photoSource = photoSource;
        pSession.m_sampleId = sampleId;
        pSession.m_faceSessions = new ArrayList<>();
        pSession.m_curFaceIndex = -1;
        DebugAssert.debug_MainThreadCall_Assert();
        pSession.m_MTHandler = new MainThreadHandler(pSession);

        APLChangeVersion dirtyChV = new APLChangeVersion();
        pSession.m_dirtyChangeVersion = dirtyChV;
        // The result version is a copy, so the two counters can diverge. Because they start equal,
        // the untouched source counts as a valid result from the start.
        pSession.m_dispResultChangeVersion = dirtyChV.copy();

        // Before any makeup is applied, the displayed result is the source object itself.
        pSession.m_displayImageResult = pSession.m_displayImageSrc;
        pSession.m_displayMidResultMgr = new APLMidResultMgr();
        pSession.m_processRunningSession = new APLProcessRunningSession();

        if(sampleId != null){
            // The wig control-point manager exists only for sample photos. Otherwise
            // getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession returns null.
            pSession.m_samplePhotoWigControlPointsInfoMgr = APLSamplePhotoWigControlPointsInfoMgr.createWith(sampleId);
        }

        pSession.m_recycledImgMgr = new RecycleRawImgMgr(displayImageSrc, pSession.m_displayMidResultMgr);
        pSession.m_rsltImgDiskCache = APLResultImageDiskCache.createWith(pSession);
        return pSession;
    }

    @Override
    public APLMakeupAppProvide.APLPhotoSource getPhotoSource() {
        return m_photoSource;
    }
    @Override
    public String getSampleId(){
        return m_sampleId;
    }

    /**
     * Fills the face list once and returns true only if a current face ends up set. curFace is a
     * position in the input array, but rejected sources are skipped, so list indices can shift.
     * For example, with sources [A,B,C], curFace 2 and B rejected, A goes to 0, C goes to 1 and
     * m_curFaceIndex becomes 1. If the chosen source is rejected, or curFace matches no position,
     * the first accepted face becomes current.
     */
    public boolean initFaceSources(APLMakeupPublic.APLFaceSource[] faceSources, int curFace) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(faceSources == null || curFace >= faceSources.length){
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }
        // A second call on an already populated session returns false and changes nothing.
        if(m_faceSessions.size() != 0){
            return false;
        }

        boolean bRlt = false;
        for(int i=0;i<faceSources.length;i++){
            int curIndex = addFaceSource(faceSources[i]);
            if(curIndex == -1){
                continue;
            }
            if(i == curFace){
                m_curFaceIndex = curIndex;
            }
        }
        if(m_curFaceIndex == -1 && m_faceSessions.size() > 0){
            m_curFaceIndex = 0;
        }
        bRlt = (m_curFaceIndex != -1);
        return bRlt;
    }

    @Override
    public int getCurrentFaceIndex() {
        DebugAssert.debug_MainThreadCall_Assert();
        return m_curFaceIndex;
    }

    @Override
    public void setCurrentFaceIndex(int index) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(index >= getFaceCount()){
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        int preFaceIndex = m_curFaceIndex;
        if(m_curFaceIndex == index){
            return;
        }
        m_curFaceIndex = index;

        boolean bNeedMakeup = false;
        APLMidResultChangeContext chgCxt = new APLMidResultChangeContext();
        // The loop stops at the first hair-wearing face that is either the previous or the new
        // current face, and that case drops the wig previous-image mid result. For example, with a
        // wig only on face 2 and a switch from 0 to 1, bNeedMakeup becomes true but the context
        // keeps its default.
        for(int i = 0; i < m_faceSessions.size(); i++) {
            APLMakeupFaceSessionImpl faceSession = m_faceSessions.get(i);
            APLFaceMakeupInfo faceMakeupInfo = faceSession.getCurrentFaceMakeupInfo();
            APLMakeupHairItem hair = (APLMakeupHairItem) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Hair);
            if(hair == null){
                continue;
            }
            if(hair.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None){
                continue;
            }
            bNeedMakeup = true;
            if(i == preFaceIndex || i == m_curFaceIndex){
                chgCxt.m_reserveCurWigPrevImageMidResult = false;  //create new prevImageMidResult
                break;
            }
        }
        if(bNeedMakeup){
            makeDirty(null, null, chgCxt);
        }
    }

    @Override
    public APLMakeupPublic.APLMakeupFaceSession getCurrentFaceSession() {
        DebugAssert.debug_MainThreadCall_Assert();
        return getFaceSessionAtIndex(getCurrentFaceIndex());
    }

    @Override
    public RawImage getCurResultImage() {
        return getDisplayImageResultNoWait(true);
    }

    @Override
    public RawImage getDisplayImageSrc() {
        return m_displayImageSrc;
    }

    @Override
    public RawImage getDisplayImageResultNoWait(boolean ignoreDirty) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(!ignoreDirty && !isDisplayImageResultValid()){
            return null;
        }
        RawImage rawImage = m_displayImageResult;
        rawImage = doAllPaint(rawImage, true);  //reserve pureMakeupResult
        return rawImage;
    }

    @Override
    public void getDisplayImageResultWithCompletion(APLMakeupPublic.ImageResultCallback fnCallback) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(fnCallback == null){
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        RawImage rawImg = getDisplayImageResultNoWait(false);
        if(rawImg != null){
            fnCallback.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, rawImg);
            return;
        }
        if(m_resultImgDoneNotify == null){
            m_resultImgDoneNotify = new SparseArray<>();
        }
        // SparseArray.put replaces any callback already stored under the same version, so an
        // earlier one is chained in first.
        final APLMakeupPublic.ImageResultCallback prevCb = m_resultImgDoneNotify.get(m_dirtyChangeVersion.curVersion());
        final APLMakeupPublic.ImageResultCallback newCb = fnCallback;
        if(prevCb != null){
            fnCallback = new APLMakeupPublic.ImageResultCallback() {
                @Override
                public void completion(APLMakeupPublic.APLProcessResultType rsltType, RawImage rawImage) {
                    prevCb.completion(rsltType, rawImage);
                    newCb.completion(rsltType, rawImage);
                }
            };
        }
        m_resultImgDoneNotify.put(m_dirtyChangeVersion.curVersion(), fnCallback);
    }

    @Override
    public RawImage getDisplayImageResultWithRate(float fRate) {
        DebugAssert.debug_MainThreadCall_Assert();
        RawImage rawImgSrc = getDisplayImageResultNoWait(true);
        RawImage imgSrc = m_displayImageSrc;
        if(rawImgSrc == null || imgSrc == null){
            return imgSrc;
        }
        RawImage src = rawImgSrc.cloneRawImg();
        // The painted image may be a separate object. Once cloned it is destroyed, but the stored
        // result must survive.
        if(rawImgSrc != m_displayImageResult){
            rawImgSrc.destroyData();
        }
        if(src == null){
            return imgSrc;
        }
        float fMaxRate = 1.0f;
        float fMinRate = 0.0f;
        float fAlpha = Math.min(fMaxRate, Math.max(fMinRate, fRate));
        boolean bRlt = src.mixRawImageByRawImage(imgSrc, fAlpha);
        if(!bRlt){
            src.destroyData();
            return imgSrc;
        }
        return src;
    }

    @Override
    public void processLargeImage(RawImage rawImage, APLMakeupPublic.ImageResultCallback fnCallback) {
        if(rawImage == null || rawImage.imageWidth() == 0 || rawImage.imageHeight() == 0){
            if(fnCallback != null){
                fnCallback.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
            }
            return;
        }
        APLProcessParamInfo paramInfo = createProcessParamInfoWithCurFace();
        RawImage makeupSrc = rawImage;
        // With matting, the background-processed image replaces the input, and the input is
        // destroyed when a different object came back.
        if(bgSession != null && bgSession.hasMatting()){
            makeupSrc = bgSession.getProcessBackgroundWith(rawImage);
            if(makeupSrc != rawImage){
                rawImage.destroyData();
            }
        }
        final RecycleRawImgMgr fnCacheRawImgMgr = new RecycleRawImgMgr(makeupSrc, null);
        APLMakeupProcessMgr.MakeupResultListener mkeupRsltLsr = new APLMakeupProcessMgr.MakeupResultListener() {
            @Override
            public void completion(APLMakeupPublic.APLProcessResultType procRsltType, RawImage resultImage, APLProcessSourceDirtyChecker procInfo) {
                DebugAssert.debug_MainThreadCall_Assert();
                // bReserveOrigin is false because resultImage is destroyed as soon as the callback
                // returns.
                doAllPaint(resultImage, false);  //no need reserveOrigin
                if(fnCallback != null) {
                    fnCallback.completion(procRsltType, resultImage);
                }
                RawImage srcImage = fnCacheRawImgMgr.getSrcImage();
                if(srcImage != null){
                    srcImage.destroyData();
                }
                fnCacheRawImgMgr.destroySelf();
                if(resultImage != null){
                    resultImage.destroyData();
                }
            }
        };
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(makeupSrc, fnCacheRawImgMgr, this, paramInfo,
                null, null, mkeupRsltLsr);
    }

    @Override
    public int getFaceCount() {
        DebugAssert.debug_MainThreadCall_Assert();
        return m_faceSessions.size();
    }

    @Override
    public Rect getFaceRectAtIndex(int index) {
        DebugAssert.debug_MainThreadCall_Assert();
        // Indices past the end give null.
        if(index >= m_faceSessions.size()){
            return null;
        }
        return m_faceSessions.get(index).getFaceRect();
    }

    @Override
    public APLMakeupPublic.APLMakeupFaceSession getFaceSessionAtIndex(int index) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(index >= m_faceSessions.size() || index < 0){
            return null;
        }
        APLMakeupFaceSessionImpl faceSession = m_faceSessions.get(index);
        return faceSession;
    }

    @Override
    public boolean needDetectFace() {
        DebugAssert.debug_MainThreadCall_Assert();
        return m_faceSessions.size() == 0;
    }

    /**
     * Holds the session weakly so a pending task does not keep it alive. If the session has gone,
     * the result image is destroyed.
     */
    private static class ProcessTaskRsltCallback
            implements APLMakeupProcessMgr.MakeupResultListener
    {
        private WeakReference<APLMakeupSessionImpl> m_Owner;
        private ProcessTaskRsltCallback(APLMakeupSessionImpl pSession){
            m_Owner = new WeakReference<>(pSession);
        }

        /**
         * Records the version the task processed, swaps in the result on success, notifies
         * listeners and writes to the disk cache unless bSkipSave is set. It then releases waiters
         * up to that version and leaves the running session. bSkipSave is true when the image
         * itself came from the disk cache.
         */
        private void v2Completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultImage,
                                  APLProcessSourceDirtyChecker procInfo, boolean bSkipSave)
        {
            DebugAssert.debug_MainThreadCall_Assert();

            APLMakeupSessionImpl pSession = m_Owner.get();
            if(pSession == null){
                if(resultImage != null){
                    resultImage.destroyData();
                }
                return;
            }
            // The displayed version is advanced before the result type is checked, so
            // isDisplayImageResultValid reflects the version this task finished.
            if(pSession.m_dispResultChangeVersion != null && procInfo != null){
                pSession.m_dispResultChangeVersion.updateChangeVersion(procInfo.getCurDoVersion());
            }

            RawImage notifyImg = null;
            if(pSession.m_displayImageSrc != null && resultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success){
                if(resultImage != null){
                    pSession.swapResultImage(resultImage);
                }
                // On success with a null image, the previous stored result is what gets reported
                // to waiters.
                notifyImg = pSession.m_displayImageResult;
                pSession.notifyListener("APLMakeupSessionDidChangeDispResultImageNotification", pSession);
                // Saving must follow the swap and the version update, because
                // saveCurFaceStyleRsltImg reads getPureResultNoWait(false), which returns null
                // unless the versions match.
                if(!bSkipSave){
                    pSession.saveCurFaceStyleRsltImg();
                }
            }
            int curDoVersion = procInfo.getCurDoVersion().curVersion();
            pSession.resultImgNotification(curDoVersion, resultType, notifyImg);
            // Pairs with the Begin notification sent by startMakeupDispImageTask.
            if(pSession.m_processRunningSession.leaveProcess()){
                pSession.notifyListener("APLMakeupSessionEndProcessDispResultImageNotification", pSession);
            }
        }

        @Override
        public void completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultImage, APLProcessSourceDirtyChecker procInfo) {
            v2Completion(resultType, resultImage, procInfo, false);
        }
    }

    /**
     * Handles one disk-cache lookup. It either adopts the cached image or falls back to full
     * processing with the same dirty checker, and it drops its references when done, so each
     * instance is used once.
     */
    private static class RIDCRsltImgCallbackImpl
            implements APLResultImageDiskCache.RIDCRsltImgCallback
    {
        private WeakReference<APLMakeupSessionImpl> m_Owner;
        private APLProcessSourceDirtyChecker m_proSrcDirtyChecker;
        private RIDCRsltImgCallbackImpl(APLMakeupSessionImpl pSession,
                                        APLProcessSourceDirtyChecker proSrcDirtyChecker){
            m_Owner = new WeakReference<>(pSession);
            m_proSrcDirtyChecker = proSrcDirtyChecker;
            DebugAssert.debug_NSParameterAssert(proSrcDirtyChecker != null);
        }

        @Override
        public void completion(int faceSessionId, APLMakeupAppProvide.APLStyleIdentity styleIdentity,
                               APLMakeupPublic.APLProcessResultType resultType, RawImage resultImage)
        {
            DebugAssert.debug_MainThreadCall_Assert();

            boolean bNeedContinue = true;
            APLMakeupSessionImpl pSession = m_Owner.get();
            if(pSession == null){
                if(resultImage != null){
                    resultImage.destroyData();
                }
                m_proSrcDirtyChecker = null;
                return;
            }
            do {
                // A cached image is used only if the cache lookup succeeded and the current face
                // and style are still the ones it was requested for. Style identity is compared by
                // reference. A cached image that no longer matches is destroyed.
                if (resultType != APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success) {
                    break;
                }
                APLMakeupFaceSessionImpl curFaceSession = (APLMakeupFaceSessionImpl) pSession.getCurrentFaceSession();
                if (curFaceSession == null || curFaceSession.faceSessionId() != faceSessionId || curFaceSession.getCurStyleIdentity() != styleIdentity) {
                    resultImage.destroyData();
                    break;
                }
                bNeedContinue = false;
                // bSkipSave is true because the image was just read from the cache.
                pSession.m_processTaskRsltCallback.v2Completion(resultType, resultImage, m_proSrcDirtyChecker, true);
            }while(false);

            // Fallback path, taken when the cache missed or no longer matches.
            do {
                if (!bNeedContinue) {
                    break;
                }
                // When the checker is missing or reports dirty, nothing is processed. The running
                // session is still left, so Begin and End notifications stay paired.
                if (m_proSrcDirtyChecker == null || m_proSrcDirtyChecker.isDirty()) {
                    if (m_proSrcDirtyChecker != null && pSession.m_processRunningSession.leaveProcess()) {
                        pSession.notifyListener("APLMakeupSessionEndProcessDispResultImageNotification", pSession);
                    }
                    break;
                }

                // Runs the full pipeline under the same checker that was created when the task
                // started.
                pSession.toDoMakeupWith(m_proSrcDirtyChecker);
            }while(false);

            m_proSrcDirtyChecker = null;
            m_Owner.clear();
        }
    }

    /**
     * Stores the unpainted current result in the disk cache, keyed by face session id and style
     * identity. Nothing is saved for a stale result, a missing face or an original-style identity.
     * The except list holds the other faces' ids and is null when there is only one face.
     */
    private void saveCurFaceStyleRsltImg(){
        do {
            if(!isDisplayImageResultValid() || m_rsltImgDiskCache == null){
                break;
            }
            RawImage curRsltImg = getPureResultNoWait(false);
            APLMakeupFaceSessionImpl curFaceSession = (APLMakeupFaceSessionImpl)getCurrentFaceSession();
            if(curRsltImg == null || curFaceSession == null){
                break;
            }
            APLMakeupAppProvide.APLStyleIdentity curStyleIdentity = curFaceSession.getCurStyleIdentity();
            if(curStyleIdentity == null || curStyleIdentity.isOriginalStyleIdentity()){
                break;
            }
            int[] exceptIDs = makeFaceSessionIds(true);
            m_rsltImgDiskCache.saveResultImg(curFaceSession.faceSessionId(), curStyleIdentity, exceptIDs, curRsltImg);
        }while(false);
    }

    /**
     * Runs the shared process manager on the current makeup source, using the session recycler and
     * mid-result manager. Completion goes to m_processTaskRsltCallback.
     */
    private void toDoMakeupWith(final APLProcessSourceDirtyChecker proSrcDirtyChecker) {

        APLProcessParamInfo paramInfo = createProcessParamInfoWithCurFace();
        RawImage makeupSrc = getMakeupImageSource();
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(makeupSrc, m_recycledImgMgr, this, paramInfo,
                m_displayMidResultMgr, proSrcDirtyChecker, m_processTaskRsltCallback);
    }

    /**
     * The dirty checker snapshots both version counters when the task starts. There are three
     * paths: a supplied image the size of the source becomes the result directly; a cached image
     * is requested for a non-original style when m_bKeyPtsOrRhMaskModified is false; otherwise
     * full processing runs.
     */
    private void startMakeupDispImageTask(RawImage rawImage) {
        final APLProcessSourceDirtyChecker proSrcDirtyChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
        if(m_processRunningSession.enterProcess()){
            notifyListener("APLMakeupSessionBeginProcessDispResultImageNotification", this);
        }

        if(m_processTaskRsltCallback == null) {
            m_processTaskRsltCallback = new ProcessTaskRsltCallback(this);
        }

        // Purges stale cache files for the current face before any lookup when its context reports
        // m_bKeyPtsOrRhMaskModified.
        styleCachedResultImgProcessByContext();
        // Only an exact size match is accepted. For example, a 1080x1440 image against a 1080x1440
        // source is adopted, while 540x720 is ignored and processing runs.
        if(rawImage != null && m_displayImageSrc != null
           && rawImage.imageHeight() == m_displayImageSrc.imageHeight()
           && rawImage.imageWidth() == m_displayImageSrc.imageWidth())
        {
            m_processTaskRsltCallback.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, rawImage, proSrcDirtyChecker);
            return;
        }

        APLMakeupFaceSessionImpl curFaceSession = (APLMakeupFaceSessionImpl)getCurrentFaceSession();
        do{
            if(m_rsltImgDiskCache == null || curFaceSession == null){
                break;
            }
            APLMakeupAppProvide.APLStyleIdentity curStyleIdentity = curFaceSession.getCurStyleIdentity();
            if(curStyleIdentity == null || curStyleIdentity.isOriginalStyleIdentity()){
                break;
            }
            APLMidResultChangeContext chgCxt = curFaceSession.getCurFaceMakeupMidRsltContext();
            // When this flag is set, the cache is skipped and full processing runs.
            if(chgCxt == null || chgCxt.m_bKeyPtsOrRhMaskModified){
                break;
            }
            RIDCRsltImgCallbackImpl ridcRsltImgCb = new RIDCRsltImgCallbackImpl(this, proSrcDirtyChecker);
            m_rsltImgDiskCache.getResultImgWithCallback(curFaceSession.faceSessionId(), curStyleIdentity, ridcRsltImgCb);
            return;
        }while(false);

        toDoMakeupWith(proSrcDirtyChecker);
    }

    /**
     * Every edit passes through here. An edit from a face session that is not the current one
     * flags both contexts as modified and drops the wig previous-image mid result. The editor's
     * skin reservation is copied from chgCxt, or set to false when chgCxt is null.
     */
    private void makeDirty(APLMakeupFaceSessionImpl facePlateEditorSession, RawImage rawImage, APLMidResultChangeContext chgCxt) {
        // After cleanMemory, edits are ignored.
        if(m_dirtyChangeVersion.isDeprecated()){
            return;
        }
        if(facePlateEditorSession != null){
            APLMakeupFaceSessionImpl curFacePlateSession = (APLMakeupFaceSessionImpl) getCurrentFaceSession();
            if(curFacePlateSession != facePlateEditorSession && curFacePlateSession != null){
                APLMidResultChangeContext chgCxt_tmp = facePlateEditorSession.getCurFaceMakeupMidRsltContext();
                if(chgCxt_tmp != null){
                    chgCxt_tmp.m_bKeyPtsOrRhMaskModified = true;
                    chgCxt_tmp.m_reserveCurWigPrevImageMidResult = false;
                    if(chgCxt == null){
                        chgCxt_tmp.m_reserveSkinMidResult = false;
                    }else{
                        chgCxt_tmp.m_reserveSkinMidResult = chgCxt.m_reserveSkinMidResult;
                    }
                }
                if(chgCxt != null){
                    chgCxt.m_bKeyPtsOrRhMaskModified = true;
                    chgCxt.m_reserveCurWigPrevImageMidResult = false;
                }
            }
        }
        // The version is bumped before either branch, so a result computed for the old state no
        // longer counts as valid.
        m_dirtyChangeVersion.increaseVersion();
        // With no makeup on any face, no task is needed. The result becomes the makeup source, and
        // the versions are aligned at once.
        if(!isMakeuped()){  //no makeup data
            styleCachedResultImgProcessByContext();
            m_displayMidResultMgr.makeDirty(null,  m_dirtyChangeVersion.curVersion());
            m_displayImageResult = getMakeupImageSource();
            // A copy, so later increments do not move the result version too.
            m_dispResultChangeVersion = m_dirtyChangeVersion.copy();
            notifyListener("APLMakeupSessionDidChangeDispResultImageNotification", this);
            return;
        }
        m_displayMidResultMgr.makeDirty(chgCxt, m_dirtyChangeVersion.curVersion());
        startMakeupDispImageTask(rawImage);
    }
    /**
     * True as soon as any face session reports makeup. Null entries are skipped.
     */
    private boolean isMakeuped(){
        for(int i=0;i<m_faceSessions.size(); i++) {
            APLMakeupFaceSessionImpl faceSession = m_faceSessions.get(i);
            if (faceSession == null) {
                continue;
            }
            if (faceSession.isMakeuped()) {
                return true;
            }
        }
        return false;
    }

    private boolean isDisplayImageResultValid(){
        return m_dirtyChangeVersion.equals(m_dispResultChangeVersion);
    }

    /**
     * Fires every waiter whose key, in absolute value, is at most the finished version. For
     * example, with waiters at 3, 5 and 7 and forVersion 5, the callbacks for 5 and 3 run and 7
     * keeps waiting. SparseArray keeps keys in ascending order, so walking doneKeys backwards
     * fires higher versions first. Every fired callback gets the same painted image.
     */
    private void resultImgNotification(int forVersion, APLMakeupPublic.APLProcessResultType rsltType, RawImage resultImage){
        if(m_resultImgDoneNotify == null){
            return;
        }
        int size = m_resultImgDoneNotify.size();
        if(size == 0){
            return;
        }
        resultImage = doAllPaint(resultImage, true);
        // Absolute values are taken in long, so negating Integer.MIN_VALUE cannot overflow.
        long reserveMinVersion = forVersion;
        if(reserveMinVersion < 0){
            reserveMinVersion = -reserveMinVersion;
        }
        // Keys are collected first, because deleting while indexing with keyAt would shift the
        // indices.
        ArrayList<Integer> doneKeys = new ArrayList<>();
        for(int i=0; i < size; i++){
            int mKey = m_resultImgDoneNotify.keyAt(i);
            long mKeyC = mKey;
            if(mKeyC < 0){
                mKeyC = -mKeyC;
            }
            if(reserveMinVersion >= mKeyC){
                doneKeys.add(mKey);
            }else{
                continue;
            }
        }
        for(int i=doneKeys.size()-1;i >= 0; i--){
            int startVersion = doneKeys.get(i);
            APLMakeupPublic.ImageResultCallback fnCb = m_resultImgDoneNotify.get(startVersion);
            m_resultImgDoneNotify.delete(startVersion);
            if(fnCb != null){
                fnCb.completion(rsltType, resultImage);
            }
        }
    }

    //main thread messages
    private static class PriMSGDataWrapper{
        APLMakeupPublic.APLProcessResultType m_rsltType;
        public Object m_listenerObj;
        public Object m_dataObj;
    }
    /**
     * Message codes that select the branch in handleNotifyMsgInUIThread.
     */
    private static final int MAKEUPSESSION_FACEDETECT = 1000;
    private static final int MAKEUPSESSION_ADDFACE = 1001;
    private static final int MAKEUPSESSION_SAVESTYLE = 1002;
    /**
     * Holds the session weakly so queued messages do not keep it alive. After clearWeakRef,
     * incoming messages are dropped.
     */
    private static class MainThreadHandler extends Handler{
        private WeakReference<APLMakeupSessionImpl> mOwner;
        MainThreadHandler(APLMakeupSessionImpl session){
            super();
            mOwner = new WeakReference<APLMakeupSessionImpl>(session);
        }
        void clearWeakRef(){
            mOwner.clear();
        }
        @Override
        public void handleMessage(Message msg) {
            APLMakeupSessionImpl owner = mOwner.get();
            if(owner != null){
                owner.handleNotifyMsgInUIThread(msg);
            }
        }
    }
    private MainThreadHandler m_MTHandler;
    private void handleNotifyMsgInUIThread(Message msg){
        switch (msg.what){
            // The face is accepted only if the result is Success, the payload is a face source and
            // addFaceSource accepts it. The finally block calls the callback even after an
            // exception, with index -1 on failure.
            case MAKEUPSESSION_ADDFACE:{ //addFace
                if(msg.obj == null || !(msg.obj instanceof PriMSGDataWrapper)){
                    break;
                }
                PriMSGDataWrapper dataWrapper = (PriMSGDataWrapper) msg.obj;
                APLMakeupPublic.APLFaceSource addFaceSource = null;
                int addFaceIndex = -1;
                try {
                    do{
                        if(dataWrapper.m_rsltType != APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success){
                            break;
                        }
                        if(dataWrapper.m_dataObj instanceof APLMakeupPublic.APLFaceSource){
                            addFaceSource = (APLMakeupPublic.APLFaceSource) dataWrapper.m_dataObj;
                            addFaceIndex = addFaceSource(addFaceSource);
                        }
                        if(addFaceIndex != -1){
                            break;
                        }

                        dataWrapper.m_rsltType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;
                    }while(false);
                }catch (Exception e){
                    e.printStackTrace();
                    dataWrapper.m_rsltType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;
                }finally {
                    APLMakeupPublic.AddFaceCallback cb = (APLMakeupPublic.AddFaceCallback) dataWrapper.m_listenerObj;
                    cb.completion(dataWrapper.m_rsltType, addFaceIndex);
                }
                break;
            }
            // The detected list is copied into an array, and initFaceSources makes the first
            // accepted face current. The finally block always calls the callback.
            case MAKEUPSESSION_FACEDETECT:{
                if(msg.obj == null || !(msg.obj instanceof PriMSGDataWrapper)){
                    break;
                }
                PriMSGDataWrapper dataWrapper = (PriMSGDataWrapper) msg.obj;
                try {
                    do {
                        if(dataWrapper.m_rsltType != APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success){
                            break;
                        }
                        if(!(dataWrapper.m_dataObj instanceof ArrayList)){
                            dataWrapper.m_rsltType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;
                            break;
                        }
                        @SuppressWarnings("unchecked")
                        ArrayList<APLMakeupPublic.APLFaceSource> faceSourceList = (ArrayList<APLMakeupPublic.APLFaceSource>) dataWrapper.m_dataObj;
                        APLMakeupPublic.APLFaceSource[] fcs = new APLMakeupPublic.APLFaceSource[faceSourceList.size()];
                        for(int i=0;i<faceSourceList.size();i++){
                            fcs[i] = faceSourceList.get(i);
                        }
                        initFaceSources(fcs, 0);
                    }while(false);
                }catch (Exception e){
                    e.printStackTrace();
                    dataWrapper.m_rsltType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;
                }finally {
                    APLMakeupPublic.DetectFaceCallback cb = (APLMakeupPublic.DetectFaceCallback)dataWrapper.m_listenerObj;
                    cb.completion(dataWrapper.m_rsltType);
                }
                break;
            }
            // Success means a non-empty serialized byte array. An exception inside the callback is
            // printed and swallowed.
            case MAKEUPSESSION_SAVESTYLE:{
                if(msg.obj == null || !(msg.obj instanceof PriMSGDataWrapper)){
                    break;
                }
                PriMSGDataWrapper dataWrapper = (PriMSGDataWrapper) msg.obj;
                try{
                    byte[]    bySaveStyleInfo = (byte[])dataWrapper.m_dataObj;
                    boolean   bSuccess = bySaveStyleInfo != null && bySaveStyleInfo.length > 0;
                    ((APLMakeupPublic.SaveStyleCallback)dataWrapper.m_listenerObj).completion(bSuccess, bySaveStyleInfo);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                break;
            }
        }
    }

    private void notifyListener(String notification, Object other){
        if(m_makeupNotifyListener != null){
            m_makeupNotifyListener.notification(notification, other);
        }
    }

    @Override
    public void setNotificationListener(APLMakeupPublic.MakeupNotifyListener listener) {
        m_makeupNotifyListener = listener;
    }

    /**
     * Runs cleanMemory when the object is collected. Any Throwable is swallowed so super.finalize
     * still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try{
            cleanMemory();
        }catch (Throwable tms){}
        super.finalize();
    }

    /**
     * Marking the version deprecated comes first, so edits and engine retains stop before anything
     * is torn down. Images, mid results, the recycler, cache files, face sessions, paint,
     * background and engines are then released. The engines are released under the same monitor
     * used by the retain methods.
     */
    private void cleanMemory(){
        m_dirtyChangeVersion.markDeprecated();
        if(m_displayImageSrc != null) {
            m_displayImageSrc.destroyData();
        }
        if(m_displayImageResult != null){
            m_displayImageResult.destroyData();
        }
        m_displayMidResultMgr.releaseMidResult();
        m_recycledImgMgr.destroySelf();
        if(m_rsltImgDiskCache != null){
            int[] exceptIDs = makeFaceSessionIds(false);
            // The except list holds every face session id here, since false includes the current
            // face.
            m_rsltImgDiskCache.syncRemoveCacheFiles(exceptIDs);
            m_rsltImgDiskCache.destroy();
        }
        if(m_faceSessions != null){
            for (APLMakeupFaceSessionImpl mItem : m_faceSessions) {
                if (mItem != null) {
                    mItem.recycle();
                }
            }
            m_faceSessions.clear();
        }
        releasePaint();
        releaseBackground();
        synchronized (this){
            if(m_realHairEngine != null) {
                m_realHairEngine.releaseRef();
                m_realHairEngine = null;
            }
            if(m_hairPieceEngine != null){
                m_hairPieceEngine.releaseRef();
                m_hairPieceEngine = null;
            }
        }
        if(m_resultImgDoneNotify != null){
            m_resultImgDoneNotify.clear();
        }
        // Cleared last, so messages arriving after teardown never reach this session.
        m_MTHandler.clearWeakRef();
    }

    private void releaseBackground(){
        if(bgSession != null){
            bgSession.releaseBackgroundContext();
            bgSession = null;
        }
    }

    private void releasePaint(){
        // Each entry is released and then removed through the iterator, which leaves the map
        // empty.
        for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it = m_paintList.entrySet().iterator(); it.hasNext();){
            Map.Entry<APLPaintType, APLPaintSessionImpl> item = it.next();
            APLPaintSessionImpl paintSession = item.getValue();
            if(paintSession != null){
                paintSession.release();
            }
            it.remove();
        }

        if(paintProSession != null){
            paintProSession.releaseData();
            paintProSession = null;
        }
    }

    @Override
    public void swapResultImage(RawImage rawImage) {
        m_displayImageResult = rawImage;
    }

    /**
     * One entry per face in list order, so m_curFaceIndex indexes this list too.
     */
    private ArrayList<APLProcessFaceParamInfo> getAllFaceParamInfos(){
        ArrayList<APLProcessFaceParamInfo> allFaceParamInfo = new ArrayList<>();
        for (APLMakeupFaceSessionImpl mItem : m_faceSessions) {
            APLFaceMakeupInfo faceMakeupInfo = mItem.getCurrentFaceMakeupInfo();
            APLProcessFaceParamInfo faceParamItem = APLProcessFaceParamInfo.createWith(mItem.faceSessionId(), mItem.faceModel(), faceMakeupInfo);
            allFaceParamInfo.add(faceParamItem);
        }
        return allFaceParamInfo;
    }
    private APLProcessParamInfo createProcessParamInfoWithCurFace(){
        // The size is always the display source's size, even when the makeup source is the
        // background result.
        CGSize tmpSize = new CGSize(m_displayImageSrc.imageWidth(), m_displayImageSrc.imageHeight());
        return APLProcessParamInfo.createWith(getMakeupImageSource(), tmpSize, getAllFaceParamInfos(), m_curFaceIndex);
    }
    /**
     * Once a background session exists, its result replaces the source as makeup input.
     */
    private RawImage getMakeupImageSource(){
        RawImage source = m_displayImageSrc;
        if(bgSession != null){
            source = bgSession.getDisplayImageResultWithoutWait();
        }
        return source;
    }
    /**
     * For example, with ids [10,11,12] and current index 1, true gives [10,12] and false gives
     * [10,11,12]. True with one face or none gives null.
     */
    private int[] makeFaceSessionIds(boolean bExceptCurFaceSession){
        int[] rlt = null;
        if(m_faceSessions == null || (bExceptCurFaceSession && m_faceSessions.size() <= 1)){
            return null;
        }
        ArrayList<Integer> faceSessionIdList = new ArrayList<>();
        for(int i=0;i<m_faceSessions.size();i++){
            if(bExceptCurFaceSession && (i == m_curFaceIndex)){
                continue;
            }
            APLMakeupFaceSessionImpl mItem = m_faceSessions.get(i);
            faceSessionIdList.add(mItem.faceSessionId());
        }
        rlt = new int[faceSessionIdList.size()];
        for(int i=0; i < faceSessionIdList.size(); i++){
            rlt[i] = faceSessionIdList.get(i);
        }
        return rlt;
    }

    @Override
    public void destroySelf() {
        cleanMemory();
        APLMakeupProcessMgr.cleanMemory();
    }

    @Override
    public void makeupAfterAdjust(APLMidResultChangeContext changeCxt, APLMakeupPublic.APLMakeupFaceEditSession faceEditorSession) {
        RawImage rawImage = null;
        if(faceEditorSession != null) {
            rawImage = faceEditorSession.getPureImageResultNoWait();
        }
        makeDirty(null, rawImage, changeCxt);
    }

    @Override
    public RawImage getPerfectResult(RawImage rawImage) {
        return doAllPaint(rawImage, true);
    }

    /**
     * Builds a preview on the validated pure result: paint-pro first, then each paint session in
     * the map's iteration order. The session for paintType uses doSessionPaint and the others use
     * doMakeupPaint.
     */
    public RawImage doCurrentPaint(APLPaintType paintType) {
        RawImage src = getPureResultNoWait(false);
        RawImage dstImage = null;
        //paint pro
        if(paintProSession != null){
            dstImage = doPaintPro(src, true);
        }
        //paint
        for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it = m_paintList.entrySet().iterator(); it.hasNext();){
            Map.Entry<APLPaintType, APLPaintSessionImpl> item = it.next();
            APLPaintType mPaintType = item.getKey();
            APLPaintSessionImpl paintSession = item.getValue();
            if(dstImage == null) {
                dstImage = src;
            }
            // bReserveOrigin is true only while dstImage is still the stored result, so that image
            // is not painted over. Once a step returns another image, later steps may work on it
            // directly.
            boolean bReserveOrigin = (dstImage == src);
            if(paintSession != null){
                if(mPaintType != paintType) {
                    dstImage = paintSession.doMakeupPaint(dstImage, bReserveOrigin);
                }else{
                    dstImage = paintSession.doSessionPaint(dstImage, bReserveOrigin);
                }
            }
        }
        return dstImage;
    }

    /**
     * Applies each paint session's makeup paint in sequence. Only the first step that still holds
     * src honours bReserveOrigin. With an empty map, src is returned unchanged.
     */
    private RawImage doPaint(RawImage src, boolean bReserveOrigin){
        if(src == null){
            return src;
        }
        RawImage rlt = null;
        for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it = m_paintList.entrySet().iterator(); it.hasNext();){
            Map.Entry<APLPaintType, APLPaintSessionImpl> item = it.next();
            APLPaintSessionImpl paintSession = item.getValue();
            if(rlt == null) {
                rlt = src;
            }
            if(paintSession != null){
                if(src != rlt) {
                    rlt = paintSession.doMakeupPaint(rlt, false);
                }else{
                    rlt = paintSession.doMakeupPaint(rlt, bReserveOrigin);
                }
            }
        }
        if(rlt == null){
            rlt = src;
        }
        return rlt;
    }

    private RawImage doPaintPro(RawImage src, boolean bReserveOrigin){
        if(src != null && paintProSession != null){
            src = paintProSession.applyPaintPro(src, bReserveOrigin);
        }
        return src;
    }

    /**
     * Applies paint-pro first, then the paint sessions. After paint-pro, false is passed on,
     * because doPaint then receives paint-pro's output instead of the caller's image.
     */
    private RawImage doAllPaint(RawImage pureMakeupImageResult, boolean bReserveOriginImg){
        if(pureMakeupImageResult == null){
            return pureMakeupImageResult;
        }
        if(paintProSession != null){
            pureMakeupImageResult = doPaintPro(pureMakeupImageResult, bReserveOriginImg);
            bReserveOriginImg = false;
        }
        return doPaint(pureMakeupImageResult, bReserveOriginImg);
    }

    @Override
    public RawImage getPureResultNoWait(boolean ignoreDirty) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(!ignoreDirty && !isDisplayImageResultValid()){
            return null;
        }
        return m_displayImageResult;
    }

    @Override
    public void makeupFaceSession(APLMakeupFaceSessionImpl facePlateEditorSession, APLMidResultChangeContext changeCxt) {
        makeDirty(facePlateEditorSession, null, changeCxt);
    }

    @Override
    public void threadSaveStyle(final MakeupItemDictionary makeupItemDictionary, final APLMakeupPublic.SaveStyleCallback fnCallback) {
        final WeakReference<APLMakeupSessionImpl> fnWS = new WeakReference<APLMakeupSessionImpl>(this);
        Thread tTask = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bySaveStyle = APLStyleSaver.saveStyleWithMakeupItems(makeupItemDictionary);
                APLMakeupSessionImpl owner = fnWS.get();
                if(owner != null){
                    PriMSGDataWrapper dataWrapper = new PriMSGDataWrapper();
                    dataWrapper.m_listenerObj = fnCallback;
                    dataWrapper.m_dataObj = bySaveStyle;
                    Message msg = owner.m_MTHandler.obtainMessage(MAKEUPSESSION_SAVESTYLE, dataWrapper);
                    owner.m_MTHandler.sendMessage(msg);
                }
            }
        });
        tTask.start();
    }

    @Override
    public void addFaceWith(Rect rect, final APLMakeupPublic.AddFaceCallback fnListener) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(fnListener == null){
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        final WeakReference<APLMakeupSessionImpl> fnWS = new WeakReference<APLMakeupSessionImpl>(this);
        APLFaceDetection.AddFaceResultListener lst = new APLFaceDetection.AddFaceResultListener() {
            @Override
            public void completion(APLMakeupPublic.APLProcessResultType rsltType, APLMakeupPublic.APLFaceSource face) {
                APLMakeupSessionImpl owner = fnWS.get();
                if(owner != null){
                    PriMSGDataWrapper dataWrapper = new PriMSGDataWrapper();
                    dataWrapper.m_listenerObj = fnListener;
                    dataWrapper.m_dataObj = face;
                    dataWrapper.m_rsltType = rsltType;
                    Message msg = owner.m_MTHandler.obtainMessage(MAKEUPSESSION_ADDFACE, dataWrapper);
                    owner.m_MTHandler.sendMessage(msg);
                }
            }
        };
        APLFaceDetection.sharedInstance().addFaceRect(rect, m_displayImageSrc, lst);
    }

    @Override
    public void detectFaceWithCompletion(final APLMakeupPublic.DetectFaceCallback fnListener) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(fnListener == null){
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        if(getFaceCount() > 0){
            // When faces already exist, Abort is posted instead of called directly, so the
            // callback never runs inside this call.
            m_MTHandler.post(new Runnable() {
                @Override
                public void run() {
                    fnListener.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Abort);
                }
            });
            return;
        }
        final WeakReference<APLMakeupSessionImpl> fnWS = new WeakReference<APLMakeupSessionImpl>(this);
        APLFaceDetection.FDResultListener lst = new APLFaceDetection.FDResultListener() {
            @Override
            public void completion(APLMakeupPublic.APLProcessResultType rsltType, ArrayList<APLMakeupPublic.APLFaceSource> faces) {
                APLMakeupSessionImpl owner = fnWS.get();
                if(owner != null){
                    PriMSGDataWrapper dataWrapper = new PriMSGDataWrapper();
                    dataWrapper.m_listenerObj = fnListener;
                    dataWrapper.m_dataObj = faces;
                    dataWrapper.m_rsltType = rsltType;
                    Message msg = owner.m_MTHandler.obtainMessage(MAKEUPSESSION_FACEDETECT, dataWrapper);
                    owner.m_MTHandler.sendMessage(msg);
                }
            }
        };
        APLFaceDetection.sharedInstance().detectFace(m_displayImageSrc, lst);
    }

    @Override
    public RawImage detectSoftskinMask() {
        ArrayList<APLProcessFaceParamInfo> faceParamInfos = getAllFaceParamInfos();
        int curFaceIndex = getCurrentFaceIndex();
        if(faceParamInfos == null || (faceParamInfos.size() <= 0) || (curFaceIndex >= faceParamInfos.size())){
            return null;
        }
        APLProcessFaceParamInfo curFaceInfo = faceParamInfos.get(curFaceIndex);
        return APLMakeupProcessMgr.sharedInstance().detectSoftskinMask(m_displayImageSrc, curFaceInfo.faceModel(), curFaceInfo.faceMakeupInfo().faceOutline());
    }

    @Override
    public APLProcessStep.APLMakeupProcessEngineProvider getProcessEngineProviderOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession) {
        return this;
    }
    @Override
    public APLProcessParamInfo getProcessParamInfoOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession) {
        return createProcessParamInfoWithCurFace();
    }
    @Override
    public APLMidResultInfo.APLMidResultInfoProvider getMidResultInfoProvider(APLMakeupFaceSessionImpl faceSession) {
        return m_displayMidResultMgr;
    }
    @Override
    public APLSamplePhotoWigControlPointsInfoMgr getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession) {
        return m_samplePhotoWigControlPointsInfoMgr;
    }

    @Override
    public RecycleRawImgMgr getImgRecyclerProvider() {
        return m_recycledImgMgr;
    }

    @Override
    public void recycleImage(RawImage img) {
        recycleRawImage(img);
    }

    @Override
    public void recycleRawImage(RawImage rawImage) {
        DebugAssert.debug_MainThreadCall_Assert();
        do{
            if(m_rsltImgDiskCache == null){
                break;
            }
            if(m_rsltImgDiskCache.isExistRawImg(rawImage)){
                return;
            }
        }while(false);

        if(m_recycledImgMgr == null  || m_displayImageResult == rawImage){
            return;
        }
        m_recycledImgMgr.pushRawImage(rawImage);
    }

    @Override
    public APLBackgroundProcessPublic.APLBackgroundProcessSession getBackgroundSession() {
        if(bgSession != null){
            return bgSession;
        }
        RawImage imgForBackground = RawImage.createBy(m_displayImageSrc.imageWidth(), m_displayImageSrc.imageHeight(), RawImage.IMAGE_DATA_FMT_ARGB);
        imgForBackground.copyDataFrom(m_displayImageSrc);
        bgSession = APLBackgroundProcessSessionImpl.createSessionWith(imgForBackground, m_recycledImgMgr);
        bgSession.setDelegate(this);
        return bgSession;
    }

    @Override
    public APLMakeupPublic.APLPaintSession retainPaintSession(APLPaintType paintType) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(APLPaintType.COLORCONCEALER != paintType && APLPaintType.HIGHLIGHT != paintType && APLPaintType.CONTOUR != paintType){
            return null;
        }
        return getPaintSession(paintType);
    }

    /**
     * Lazily creates one session per type from the current process parameters. It returns null,
     * without storing anything, if the parameters or the paint face info cannot be built.
     */
    private APLMakeupPublic.APLPaintSession getPaintSession(APLPaintType paintType){
        APLPaintSessionImpl paintSession = m_paintList.get(paintType);
        if(paintSession == null){
            APLProcessParamInfo processParamInfo = createProcessParamInfoWithCurFace();
            if(processParamInfo == null){
                return null;
            }
            APLPaintFaceInfo paintFaceInfo = processParamInfo.createPaintFaceInfo();
            if(paintFaceInfo == null){
                return null;
            }
            paintSession = APLPaintSessionImpl.createWith(processParamInfo.sourceReferImageModel(), paintFaceInfo, paintType);
            m_paintList.put(paintType, paintSession);
        }
        return paintSession;
    }

    @Override
    public boolean hasPaint() {
        if(m_paintList != null && !m_paintList.isEmpty()){
            for (Iterator<Map.Entry<APLPaintType, APLPaintSessionImpl>> it = m_paintList.entrySet().iterator(); it.hasNext();){
                Map.Entry<APLPaintType, APLPaintSessionImpl> item = it.next();
                APLPaintSessionImpl paintSession = item.getValue();
                if(paintSession == null) {
                    continue;
                }
                if(paintSession.hasValidAction()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void styleChanged() {
        releasePaint();
        APLMakeupFaceSessionImpl curFaceSession = (APLMakeupFaceSessionImpl) getCurrentFaceSession();
        do {
            if (curFaceSession == null || bgSession == null) {
                break;
            }
            curFaceSession.resetMidResultContext();
        }while(false);
    }

    @Override
    public APLMakeupPublic.APLPaintProSession getPaintProSession() {
        RawImage pureResult = getPureResultNoWait(true);
        pureResult = doPaint(pureResult, true);
        if(pureResult != m_displayImageSrc && pureResult != m_displayImageResult){
            //recycle
            recycleRawImage(pureResult);
        }
        if(paintProSession != null){
            paintProSession.updateImageSrc(pureResult);
            return paintProSession;
        }
        paintProSession = APLPaintProSessionImpl.createWith(pureResult, APLMakeupPublic.APLPaintProRenderType.APLPaintProRenderTypeMatte);
        paintProSession.setParamReceiver(this);
        return paintProSession;
    }

    @Override
    public void updateBackgroundProcessResult(RawImage curResult) {
        do {
            if (m_dirtyChangeVersion.isDeprecated()) {
                break;
            }
            APLMakeupFaceSessionImpl facePlateSession = (APLMakeupFaceSessionImpl) getCurrentFaceSession();
            if (facePlateSession == null) {
                break;
            }
            APLMidResultChangeContext changeCxt = facePlateSession.getCurFaceMakeupMidRsltContext();
            if(changeCxt != null){
                changeCxt.allReMakeup();
            }
            makeDirty(facePlateSession, null, changeCxt);
        }while (false);
    }

    @Override
    public void reprocessEditor(APLPaintProSessionImpl paintSession, RawImage outputImg) {
        do {
            if (m_dirtyChangeVersion.isDeprecated()) {
                break;
            }
            APLMakeupFaceSessionImpl facePlateSession = (APLMakeupFaceSessionImpl) getCurrentFaceSession();
            if(facePlateSession == null) {
                break;
            }
            APLMidResultChangeContext changeCxt = facePlateSession.getCurFaceMakeupMidRsltContext();
            if(changeCxt != null) {
                changeCxt.allReMakeup();
            }
            makeDirty(facePlateSession, null, changeCxt);
        }while(false);
    }

    @Override
    public APLBaseEngine retainEngine(int faceSessionId, int engineType) {
        APLBaseEngine rEngine = null;
        switch (engineType){
            case APLProcessStep.APLMakeupProcessEngineProvider.WIG:{ //hair piece
                rEngine = retainHairPieceEngine();
                break;
            }
            case APLProcessStep.APLMakeupProcessEngineProvider.REAL_HAIR:{ //real hair
                rEngine = retainRealHairEngineByFaceSessionId(faceSessionId);
                break;
            }
            default: {
                break;
            }
        }
        return rEngine;
    }

    @Override
    public int[] getCurWigEngineControlPts() {
        synchronized (this){
            if(m_hairPieceEngine == null) {
                return null;
            }
            return m_hairPieceEngine.getHairControlPoints();
        }
    }

    /**
     * One engine per session, created on first retain. Returns null once the session is
     * deprecated.
     */
    public APLHairPieceEngine retainHairPieceEngine(){
        synchronized (this) {
            APLHairPieceEngine rEngine = null;
            if (!m_dirtyChangeVersion.isDeprecated()) {
                if (m_hairPieceEngine == null) {
                    m_hairPieceEngine = APLHairPieceEngine.createWith();
                }
                rEngine = m_hairPieceEngine;
                if(rEngine != null) {
                    rEngine.retainRef();
                }
            }
            return rEngine;
        }
    }
    /**
     * Created from the makeup source at first retain. Later calls reuse it for every face session
     * id.
     */
    public APLRealHairEngine retainRealHairEngineByFaceSessionId(int faceSessionId){
        synchronized (this) {
            APLRealHairEngine rEngine = null;
            if (!m_dirtyChangeVersion.isDeprecated()) {
                if (m_realHairEngine == null) {
                    m_realHairEngine = APLRealHairEngine.createWith(getMakeupImageSource());
                }
                rEngine = m_realHairEngine;
                if (rEngine != null) {
                    rEngine.retainRef();
                }
            }
            return rEngine;
        }
    }

    /**
     * When the current face's context sets m_bKeyPtsOrRhMaskModified, its cached result files are
     * deleted asynchronously, passing the other faces' ids as exceptions.
     */
    private void styleCachedResultImgProcessByContext(){
        do{
            APLMakeupFaceSessionImpl curFaceSession = (APLMakeupFaceSessionImpl)getCurrentFaceSession();
            if(m_rsltImgDiskCache == null || curFaceSession == null){
                break;
            }

            APLMidResultChangeContext chgCxt = curFaceSession.getCurFaceMakeupMidRsltContext();
            if(chgCxt == null || !chgCxt.m_bKeyPtsOrRhMaskModified){
                break;
            }
            int[] excepts = makeFaceSessionIds(true);
            m_rsltImgDiskCache.asyncDeleteCacheFiles(curFaceSession.faceSessionId(), excepts);
        }while(false);
    }

    /**
     * Returns -1 for null sources or sources the configured validator rejects. Otherwise the new
     * face's cache files are cleared, the session is registered with this object as delegate, and
     * its list index is returned.
     */
    private int addFaceSource(APLMakeupPublic.APLFaceSource faceSource){
        APLMakeupAppProvide.APLMakeupDecideValidFaceConfig validFaceConfig = APLMakeupConfig.sharedInstance().decideValidFaceConfig;
        if(faceSource == null || (validFaceConfig != null && !validFaceConfig.isValidFace(faceSource))){
            return -1;
        }
        APLMakeupFaceSessionImpl faceSession = APLMakeupFaceSessionImpl.createWith(faceSource);
        if(faceSession == null){
            return -1;
        }
        if(m_rsltImgDiskCache != null){
            m_rsltImgDiskCache.asyncDeleteCacheFiles(faceSession.faceSessionId(), null);
        }
        faceSession.setDelegate(this);
        m_faceSessions.add(faceSession);
        return m_faceSessions.size()-1;
    }
}
