/*
 * Runs face makeup rendering and real-hair mask generation on a worker thread through one lazily
 * created singleton, and reports each outcome back through a Handler on the thread that submitted
 * the work. startMakeupWith and startGenerateRealHairMask check their arguments, pack them into a
 * job object, wrap it in an EntityDataObj tagged with a message type, and queue it on
 * m_procThread. The worker listener uses that tag to pick processMakeup or processGenerateRHMask,
 * which store a result type in the job (plus an image for makeup) and post it to m_MTHandler under
 * the same tag. handleNotifyMsgInUIThread re-checks the dirty checker, calls the listener,
 * recycles pooled images and clears the job's references. The native flawless-face engine pointer
 * is shared by the worker's init and uninit hooks and by detectSoftskinMask, and is guarded by the
 * instance lock.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import android.os.Handler;
import android.os.Message;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.ProcessThread;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic.APLProcessResultType;
import arcsoft.pssg.aplmakeupprocess.api.CGSize;
import arcsoft.pssg.aplmakeupprocess.info.APLAdjustPointsRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLBaseMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLOriginalRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepBronzer;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepContour;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepEarring;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepEyecolorConcealer;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepFacePaint;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepFlawlessFace;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepHairDecoration;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepImgFreckle;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepMoleRemove;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepRealHair;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepTextureStick;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepWig;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepWrinkleReduction;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPointsMaskGenerateStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLOriginalMaskGenerateStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.MaskGenerateStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.MaskInfoWrap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Obtained only through sharedInstance, because the constructor is private.
 */
public class APLMakeupProcessMgr {
	/**
	 * Each tag is used both as EntityDataObj.m_nType on the worker side and as Message.what on the
	 * handler side, so a job comes back under the same tag it was queued with.
	 */
	private static final int MAKEUPPROCESS_MAKEUP = 1000;
	private static final int MAKEUPPROCESS_NEWRHMASK = 1001;

	/**
	 * Writes the mask's two dimensions into maskSize, which detectSoftskinMask reads as indexes 0
	 * and 1. A false return means no mask can be built. obj is the flawless-face engine pointer.
	 */
	private static native boolean getSkinMaskInfo(RawImage im, int[] rect, int angle, float[] shape, int[] maskSize, long obj);
	/**
	 * Fills im_mask, a gray image that must already be sized from the values getSkinMaskInfo
	 * reported.
	 */
	private static native void doSkinMask(RawImage im, int[] rect, int angle, float[] shape, RawImage im_mask, long obj);
	/**
	 * Returns a native handle. initEngine and destroyEngine treat 0 as "no engine".
	 */
	private static native long createFlfEngine();
	private static native void destroyFlfEngine(long obj);

	/**
	 * completion runs on the handler's thread for queued jobs. It runs directly on the caller's
	 * thread when a start method rejects its arguments or finds the mask already ready.
	 */
	public static interface MakeupResultListener {
		public void completion(APLProcessResultType resultType, RawImage resultImage, APLProcessSourceDirtyChecker processSourceDirtyChecker);
	}

	/**
	 * volatile so that the double-checked locking in sharedInstance publishes an instance whose
	 * worker thread has already been started.
	 */
	private static volatile APLMakeupProcessMgr s_instance = null;

	private ProcessThread m_procThread;
	/**
	 * Created lazily by createMTHandler before the first job is queued. The worker thread posts
	 * every result through it.
	 */
	private MainThreadHandler m_MTHandler = null;
	/**
	 * 0 means no engine. It changes only inside synchronized methods, and it is passed to the
	 * flawless-face steps and to the native skin-mask calls.
	 */
	private long mFlawlessFaceEnginePtr;

	/**
	 * The envelope put on the worker queue. m_nType must match the class of m_classObj; otherwise
	 * processData skips the job and no completion is ever sent.
	 */
	private static class EntityDataObj {

		int m_nType;
		Object m_classObj;
	}

	/**
	 * Carries the inputs from startMakeupWith to the worker, and carries mResultType and
	 * mResultRawImg back to the handler thread.
	 */
	private static class MakeupDataObj {

		MakeupResultListener callback;
		RawImage m_srcImg;
		RawImage mResultRawImg;
		APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider;
		APLProcessParamInfo processParamInfo;
		APLProcessSourceDirtyChecker processSourceDirtyChecker;
		APLProcessResultType mResultType;
		APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider;
		RecycleRawImgMgr cacheRawImgMgr;

		/**
		 * Called after the listener has run, so that the job object no longer holds the images,
		 * providers or callback.
		 */
		private void releaseRef() {
			m_srcImg = null;
			callback = null;
			processEngineProvider = null;
			processParamInfo = null;
			midResultInfoProvider = null;
			processSourceDirtyChecker = null;
			mResultRawImg = null;
			cacheRawImgMgr = null;
		}
	}

	private static class GeneratePaintMaskObj {

		MakeupResultListener callback;
		RawImage m_srcImg;
		APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider;
		APLPaintMaskInfo paintMaskInfo;
		APLPaintFaceInfo paintFaceInfo;
		APLProcessSourceDirtyChecker processSourceDirtyChecker;
		APLProcessResultType mResultType;
		int faceSessionId;         //imageData's session

		private void releaseRef() {
			m_srcImg = null;
			callback = null;
			processEngineProvider = null;
			processSourceDirtyChecker = null;
			paintMaskInfo = null;
			paintFaceInfo = null;
		}
	}

	/**
	 * Job for real-hair mask generation. Only a result type flows back, and the listener always
	 * receives a null image for this job.
	 */
	private static class GenerateRHMaskObj {

		MakeupResultListener callback;
		RawImage m_srcImg;
		APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider;
		APLRealHairMaskInfo realHairMaskInfo;
		APLRealHairFaceInfo realHairFaceInfo;
		APLProcessSourceDirtyChecker processSourceDirtyChecker;
		APLProcessResultType mResultType;
		/**
		 * Passed to retainEngine to select the real-hair engine. startGenerateRealHairMask rejects
		 * 0.
		 */
		int faceSessionId;         //imageData's session

		private void releaseRef() {
			m_srcImg = null;
			callback = null;
			processEngineProvider = null;
			processSourceDirtyChecker = null;
			realHairMaskInfo = null;
			realHairFaceInfo = null;
		}
	}

	/**
	 * Holds the manager through a WeakReference. If the manager has been collected, the message is
	 * dropped and no callback fires.
	 */
	private static class MainThreadHandler extends Handler {

		private WeakReference<APLMakeupProcessMgr> mOwner;

		MainThreadHandler(APLMakeupProcessMgr owner) {
			mOwner = new WeakReference<APLMakeupProcessMgr>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			APLMakeupProcessMgr peerObj = mOwner.get();
			if (peerObj != null) {
				peerObj.handleNotifyMsgInUIThread(msg);
			}
		}
	}

	/**
	 * An inner class so that it can reach the enclosing instance's processing methods, engine
	 * pointer and handler.
	 */
	private class MPMThreadProcessListener extends ProcessThread.ProcessListener {

		@Override
		public void processData(Object obj) {
			// The cast is unconditional, so anything queued that is not an EntityDataObj throws
			// ClassCastException.
			EntityDataObj data = (EntityDataObj) obj;
			int type = data.m_nType;
			if (type == APLMakeupProcessMgr.MAKEUPPROCESS_MAKEUP) {
				Object dataObj = data.m_classObj;
				if (dataObj != null && dataObj instanceof APLMakeupProcessMgr.MakeupDataObj) {
					APLMakeupProcessMgr.MakeupDataObj makeupDataObj = (APLMakeupProcessMgr.MakeupDataObj) dataObj;
					// On an exception the job is still posted as Fail, so the listener always gets
					// a completion. processMakeup clears mResultRawImg before doing any work, so
					// such a failure carries no image.
					try {
						processMakeup(makeupDataObj);
					} catch (Exception e) {
						DebugAssert.debug_outputException(e);
						makeupDataObj.mResultType = APLProcessResultType.APLProcessResultType_Fail;
						Message msg = m_MTHandler.obtainMessage(APLMakeupProcessMgr.MAKEUPPROCESS_MAKEUP, makeupDataObj);
						m_MTHandler.sendMessage(msg);
					}
				}
			} else if (type == APLMakeupProcessMgr.MAKEUPPROCESS_NEWRHMASK) {
				Object dataObj = data.m_classObj;
				if (dataObj != null && dataObj instanceof APLMakeupProcessMgr.GenerateRHMaskObj) {
					APLMakeupProcessMgr.GenerateRHMaskObj generateRHMaskObj = (APLMakeupProcessMgr.GenerateRHMaskObj) dataObj;
					try {
						processGenerateRHMask(generateRHMaskObj);
					} catch (Exception e) {
						generateRHMaskObj.mResultType = APLProcessResultType.APLProcessResultType_Fail;
						Message msg = m_MTHandler.obtainMessage(APLMakeupProcessMgr.MAKEUPPROCESS_NEWRHMASK, generateRHMaskObj);
						m_MTHandler.sendMessage(msg);
					}
				}
			}
		}

		/**
		 * The engine's lifetime follows the worker's init and uninit hooks. detectSoftskinMask can
		 * also create it on demand.
		 */
		@Override
		public void initThreadVariant() {
			initEngine();
		}

		@Override
		public void uninitThreadVariant() {
			destroyEngine();
		}

	}

	private APLMakeupProcessMgr() {
	}

	/**
	 * Does nothing until sharedInstance has created the instance. After that it forwards to the
	 * worker's unInitVariant.
	 */
	public static void cleanMemory() {
		if (s_instance != null) {
			if (s_instance.m_procThread != null) {
				APLMakeupProcessMgr apmp = s_instance;
				if (apmp != null) {
					apmp.m_procThread.unInitVariant();
				}
			}
		}
	}

	/**
	 * Both start methods call this before queuing, so the worker always finds m_MTHandler set. The
	 * assertion matters because a Handler built with no Looper argument binds to the calling
	 * thread's Looper.
	 */
	private void createMTHandler() {
		DebugAssert.debug_MainThreadCall_Assert();
		if (m_MTHandler == null) {
			m_MTHandler = new MainThreadHandler(this);
		}
	}

	/**
	 * Shares the instance lock with initEngine and detectSoftskinMask, so the pointer cannot be
	 * freed during a native skin-mask call. It is reset to 0 so a repeated call is a no-op and
	 * initEngine can create a new engine later.
	 */
	private synchronized void destroyEngine() {
		if (mFlawlessFaceEnginePtr != 0) {
			destroyFlfEngine(mFlawlessFaceEnginePtr);
			mFlawlessFaceEnginePtr = 0;
		}
	}

	private void handleNotifyMsgInUIThread(Message msg) {
		int type = msg.what;
		if (type == APLMakeupProcessMgr.MAKEUPPROCESS_MAKEUP) {
			Object dataObj = msg.obj;
			if (dataObj != null && dataObj instanceof APLMakeupProcessMgr.MakeupDataObj) {
				APLMakeupProcessMgr.MakeupDataObj makeupDataObj = (APLMakeupProcessMgr.MakeupDataObj) dataObj;
				APLProcessResultType tryResultType = makeupDataObj.mResultType;
				RawImage tryResultRawImg = makeupDataObj.mResultRawImg;
				// Only a Success result is checked again. If the source has changed since
				// processing began, the result becomes Abort and its image goes back to the pool.
				// The image is not pooled when it is m_srcImg itself, which happens when no step
				// produced a new image.
				if (tryResultType == APLProcessResultType.APLProcessResultType_Success) {
					APLProcessSourceDirtyChecker processSourceDirtyChecker = makeupDataObj.processSourceDirtyChecker;
					if (processSourceDirtyChecker != null && processSourceDirtyChecker.isDirtyOfProccessBeginning(false)) {
						tryResultType = APLProcessResultType.APLProcessResultType_Abort;
						if (makeupDataObj.cacheRawImgMgr != null && tryResultRawImg != makeupDataObj.m_srcImg) {
							makeupDataObj.cacheRawImgMgr.pushRawImage(tryResultRawImg);
						}
						tryResultRawImg = null;
					}
				}
				// startMakeupWith guarantees callback is non-null. The listener receives null for
				// the image on Fail or Abort.
				makeupDataObj.callback.completion(tryResultType, tryResultRawImg, makeupDataObj.processSourceDirtyChecker);
				// The pool is emptied only after the listener has run. processMakeup already
				// removed the delivered image from the pool, so that image is not freed here.
				if (makeupDataObj.cacheRawImgMgr != null) {
					makeupDataObj.cacheRawImgMgr.destroyPoolObjects();
				}
				makeupDataObj.releaseRef();
				// Clearing msg.obj keeps the Message from holding the job.
				msg.obj = null;
			}
		} else if (type == APLMakeupProcessMgr.MAKEUPPROCESS_NEWRHMASK) {
			Object dataObj = msg.obj;
			if (dataObj != null && dataObj instanceof APLMakeupProcessMgr.GenerateRHMaskObj) {
				APLMakeupProcessMgr.GenerateRHMaskObj generateRHMaskObj = (APLMakeupProcessMgr.GenerateRHMaskObj) dataObj;
				APLProcessResultType tryResultType = generateRHMaskObj.mResultType;
				APLProcessSourceDirtyChecker processSourceDirtyChecker = generateRHMaskObj.processSourceDirtyChecker;
				// Unlike the makeup branch, any dirty state turns every result type into Abort,
				// even Fail, and it uses isDirty rather than the process-beginning check.
				if (processSourceDirtyChecker != null && processSourceDirtyChecker.isDirty()) {
					tryResultType = APLProcessResultType.APLProcessResultType_Abort;
				}
				generateRHMaskObj.callback.completion(tryResultType, null, generateRHMaskObj.processSourceDirtyChecker);
				generateRHMaskObj.releaseRef();
				msg.obj = null;
			}
		}
	}

	/**
	 * Called exactly once from sharedInstance, before the instance is published.
	 */
	private void init() {
		m_procThread = new ProcessThread(new MPMThreadProcessListener());
		m_procThread.start();
	}

	/**
	 * Idempotent: an engine is created only while the pointer is 0.
	 */
	private synchronized void initEngine() {
		if (mFlawlessFaceEnginePtr == 0) {
			mFlawlessFaceEnginePtr = createFlfEngine();
		}
	}

	/**
	 * Loops one mask generation per pass until realHairMaskInfo reports its mask ready (Success),
	 * the checker turns dirty (Abort), or something is missing or a generate call returns null
	 * (Fail). The outcome is always posted to the handler.
	 */
	private void processGenerateRHMask(APLMakeupProcessMgr.GenerateRHMaskObj generateRHMaskObj) {
		APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider = generateRHMaskObj.processEngineProvider;
		APLBaseMaskInfo realHairMaskInfo = generateRHMaskObj.realHairMaskInfo;
		APLRealHairFaceInfo realHairFaceInfo = generateRHMaskObj.realHairFaceInfo;
		APLProcessSourceDirtyChecker processSourceDirtyChecker = generateRHMaskObj.processSourceDirtyChecker;
		int faceSessionId = generateRHMaskObj.faceSessionId;
		APLProcessResultType resultType = APLProcessResultType.APLProcessResultType_Fail;
		// Fail is stored before any work, so every break after the first two checks reports Fail.
		generateRHMaskObj.mResultType = resultType;
		// Retained lazily on the first pass and reused across passes. It is released once after
		// the loop.
		APLRealHairEngine realHairEngine = null;
		while (true) {
			if (realHairMaskInfo.isMaskReady()) {
				resultType = APLProcessResultType.APLProcessResultType_Success;
				break;
			}
			if (processSourceDirtyChecker != null && processSourceDirtyChecker.isDirty()) {
				resultType = APLProcessResultType.APLProcessResultType_Abort;
				break;
			}
			if (realHairEngine == null) {
				if (processEngineProvider != null) {
					realHairEngine = (APLRealHairEngine) processEngineProvider.retainEngine(faceSessionId, APLProcessStep.APLMakeupProcessEngineProvider.REAL_HAIR);
				}
				if (realHairEngine == null) {
					DebugAssert.debug_NSParameterAssert(false);
					break;
				}
			}
			MaskGenerateStep maskGenerateStep = null;
			APLBaseMaskInfo retainInfo = null;
			// An original mask info is generated directly from the face info.
			if (realHairMaskInfo instanceof APLOriginalRealHairMaskInfo) {
				retainInfo = realHairMaskInfo;
				maskGenerateStep = APLOriginalMaskGenerateStep.createWith(realHairEngine, realHairFaceInfo);
			} else if (realHairMaskInfo instanceof APLAdjustPointsRealHairMaskInfo) {
				// Adjust-points info is built in stages. Each pass takes the earliest stage not
				// yet done, and the wrap receives the ready stage just before it, if there is one.
				MaskInfoWrap<APLRealHairMaskInfo> earliestUnDoneMaskInfoPair = new MaskInfoWrap<>();
				retainInfo = ((APLAdjustPointsRealHairMaskInfo) realHairMaskInfo).getEarliestUnDoneMaskInfo(earliestUnDoneMaskInfoPair);
				if (retainInfo == null) {
					DebugAssert.debug_NSParameterAssert(false);
					break;
				}
				maskGenerateStep = APLAdjustPointsMaskGenerateStep.createWith(realHairEngine);
				realHairEngine.setFaceInfo(realHairFaceInfo);
				APLRealHairMaskInfo readyInfo = earliestUnDoneMaskInfoPair.readyMaskInfo;
				if (readyInfo != null) {
					DebugAssert.debug_NSParameterAssert(readyInfo.isMaskReady());
					// Seeds the engine with the preceding ready mask, so each stage builds on the
					// previous one.
					realHairEngine.setMaskImageModel(readyInfo.getMaskImageModel());
				}
			}
			// Info of neither subtype cannot be generated, so the loop ends with Fail.
			if (maskGenerateStep == null) {
				break;
			}
			// A non-null image means progress was made, so the loop goes back to check
			// isMaskReady. A null image ends the loop with Fail. The step is recycled on both
			// paths.
			RawImage newMaskImage = maskGenerateStep.generate(retainInfo);
			if (newMaskImage != null) {
				maskGenerateStep.recycle();
				continue;
			} else {
				maskGenerateStep.recycle();
				break;
			}
		}//while(true)
		if (realHairEngine != null) {
			realHairEngine.releaseRef();
		}
		generateRHMaskObj.mResultType = resultType;
		Message msg = m_MTHandler.obtainMessage(APLMakeupProcessMgr.MAKEUPPROCESS_NEWRHMASK, generateRHMaskObj);
		m_MTHandler.sendMessage(msg);
	}

	/**
	 * Builds an ordered chain of makeup steps and feeds each step's output into the next. The
	 * outcome is posted as Success with the final image, or as Fail or Abort with no image.
	 */
	private void processMakeup(APLMakeupProcessMgr.MakeupDataObj makeupDataObj) {
		RawImage srcImg = makeupDataObj.m_srcImg;
		APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider = makeupDataObj.processEngineProvider;
		APLProcessParamInfo processParamInfo = makeupDataObj.processParamInfo;
		APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider = makeupDataObj.midResultInfoProvider;
		APLProcessSourceDirtyChecker processSourceDirtyChecker = makeupDataObj.processSourceDirtyChecker;
		RecycleRawImgMgr cacheRawImgMgr = makeupDataObj.cacheRawImgMgr;
		APLProcessResultType tryResultType = APLProcessResultType.APLProcessResultType_Fail;
		makeupDataObj.mResultType = tryResultType;
		makeupDataObj.mResultRawImg = null;
		APLProcessStep.PSResultImageModel retModel = null;
		RawImage lastValidImg = null;
		// If the checker already holds a result, no step runs. Success is reported with
		// lastValidImg still null, so the listener gets Success with a null image.
		if (processSourceDirtyChecker != null && processSourceDirtyChecker.isResultReady()) {
			tryResultType = APLProcessResultType.APLProcessResultType_Success;
		} else if (processSourceDirtyChecker != null && processSourceDirtyChecker.isDirtyOfProccessBeginning(true)) {
			tryResultType = APLProcessResultType.APLProcessResultType_Abort;
		} else {
			// ppi is processParamInfo rescaled to the source image's size, or the same object when
			// the sizes already match.
			APLProcessParamInfo ppi = APLMakeupProcessMgr.transferProcessParamInfo(processParamInfo, new CGSize(srcImg.imageWidth(), srcImg.imageHeight()));
			// Steps run in the order they are added to this list.
			ArrayList<APLProcessStep> tryProcStepArray = new ArrayList<APLProcessStep>();
			APLProcessStepWig processStepWig = APLProcessStepWig.createWith(ppi, midResultInfoProvider, processEngineProvider, processSourceDirtyChecker, cacheRawImgMgr);
			// Earring, hair decoration, bronzer and wrinkle reduction are added in both cases,
			// after the wig step when there is one.
			if (processStepWig == null || !processStepWig.isHasMidResult()) {  //when has wig, ignore excluding face makeup items
				// This first flawless-face pass receives the mid-result provider and the dirty
				// checker. The second pass, built below with false, gets null for both.
				APLProcessStepFlawlessFace processStepSbFlawlessFace = APLProcessStepFlawlessFace.createWith(ppi, processEngineProvider, true, midResultInfoProvider, processSourceDirtyChecker, cacheRawImgMgr);
				if (processStepSbFlawlessFace != null) {
					processStepSbFlawlessFace.setFlfEngine(mFlawlessFaceEnginePtr);
					tryProcStepArray.add(processStepSbFlawlessFace);
				}

				APLProcessStepRealHair processRealHair = APLProcessStepRealHair.createWith(processParamInfo, processEngineProvider, cacheRawImgMgr);
				if (processRealHair != null) {
					tryProcStepArray.add(processRealHair);
				}

				APLProcessStepMoleRemove processStepMoleRemover = APLProcessStepMoleRemove.createWith(ppi, processEngineProvider, cacheRawImgMgr);
				if (processStepMoleRemover != null) {
					tryProcStepArray.add(processStepMoleRemover);
				}

				APLProcessStepFlawlessFace processStepFlawlessFace = APLProcessStepFlawlessFace.createWith(ppi, processEngineProvider, false, null, null, cacheRawImgMgr);
				if (processStepFlawlessFace != null) {
					processStepFlawlessFace.setFlfEngine(mFlawlessFaceEnginePtr);
					tryProcStepArray.add(processStepFlawlessFace);
				}

				APLProcessStepContour processStepContour = APLProcessStepContour.createWith(ppi, processEngineProvider, cacheRawImgMgr);
				if (processStepContour != null) {
					tryProcStepArray.add(processStepContour);
				}

				APLProcessStepEyecolorConcealer processStepEyecolorConcealer = APLProcessStepEyecolorConcealer.createWith(ppi, processEngineProvider, cacheRawImgMgr);
				if (processStepEyecolorConcealer != null) {
					tryProcStepArray.add(processStepEyecolorConcealer);
				}

				APLProcessStepFacePaint processStepFacePaint = APLProcessStepFacePaint.createWith(ppi, processEngineProvider, cacheRawImgMgr);
				if (processStepFacePaint != null) {
					tryProcStepArray.add(processStepFacePaint);
				}

				APLProcessStepImgFreckle processStepImgFreckle = APLProcessStepImgFreckle.createWith(ppi, processEngineProvider, cacheRawImgMgr);
				if (processStepImgFreckle != null) {
					tryProcStepArray.add(processStepImgFreckle);
				}

				APLProcessStepTextureStick processStepTextureStick = APLProcessStepTextureStick.createWith(ppi, processEngineProvider, cacheRawImgMgr);
				if (processStepTextureStick != null) {
					tryProcStepArray.add(processStepTextureStick);
				}
			}
			if (processStepWig != null) {
				tryProcStepArray.add(processStepWig);
			}

			APLProcessStepEarring processEarring = APLProcessStepEarring.createWith(ppi, processEngineProvider, cacheRawImgMgr);
			if (processEarring != null) {
				tryProcStepArray.add(processEarring);
			}
			APLProcessStepHairDecoration processHairDeco = APLProcessStepHairDecoration.createWith(ppi, processEngineProvider, cacheRawImgMgr);
			if (processHairDeco != null) {
				tryProcStepArray.add(processHairDeco);
			}
			APLProcessStepBronzer processBronzer = APLProcessStepBronzer.createWith(ppi, processEngineProvider, cacheRawImgMgr);
			if (processBronzer != null) {
				tryProcStepArray.add(processBronzer);
			}
			APLProcessStepWrinkleReduction processStepWrinkle = APLProcessStepWrinkleReduction.createStepWith(ppi, processEngineProvider, cacheRawImgMgr);
			if (processStepWrinkle != null) {
				tryProcStepArray.add(processStepWrinkle);
			}

			// Set when the checker reports a result ready partway through the chain. lastValidImg
			// then stays null.
			boolean iterateEnd = false;
			{
				// Every step writes into the one shared retModel. When imgData is still null after
				// a step, the previous input carries forward. If the list is empty, the loop never
				// runs and the result stays Fail.
				RawImage currentInputImg = srcImg;
				retModel = new APLProcessStep.PSResultImageModel();
				retModel.imgData = null;
				Iterator<APLProcessStep> it = tryProcStepArray.iterator();
				while (it.hasNext()) {
					APLProcessStep processStep = it.next();
					{
						if (processSourceDirtyChecker == null) {
							String tipsInfoString = processStep.getStepDescription();
							if (tipsInfoString != null && APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
								DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("processStep: %s, Enter==>>>>>", tipsInfoString));
							}
						}
						// A step returning false stops the chain with Fail.
						boolean flag = processStep.processResultImageModel(retModel, currentInputImg);
						if (!flag) {
							tryResultType = APLProcessResultType.APLProcessResultType_Fail;
							break;
						}
						if (processSourceDirtyChecker == null) {
							String tipsInfoString = processStep.getStepDescription();
							if (tipsInfoString != null && APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
								DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("processStep: %s, Leave==<<<<<", tipsInfoString));
							}
						}
						// Checked after each step, so a change to the source stops the chain
						// before the next step runs.
						if (processSourceDirtyChecker != null && processSourceDirtyChecker.isDirtyOfProccessBeginning(false)) {
							tryResultType = APLProcessResultType.APLProcessResultType_Abort;
							break;
						}
						if (processSourceDirtyChecker != null && processSourceDirtyChecker.isResultReady()) {
							tryResultType = APLProcessResultType.APLProcessResultType_Success;
							iterateEnd = true;
							break;
						}

						currentInputImg = (retModel.imgData != null ? retModel.imgData : currentInputImg);
						// Success is set only after a step completes, so it survives the loop only
						// if every step ran.
						tryResultType = APLProcessResultType.APLProcessResultType_Success;
					}
				}//for
				if (tryResultType == APLProcessResultType.APLProcessResultType_Success) {
					if (!iterateEnd) {
						// For example, if no step ever set imgData, the final image is srcImg
						// itself. handleNotifyMsgInUIThread avoids pooling it in that case.
						lastValidImg = (retModel.imgData != null ? retModel.imgData : currentInputImg);
					}
				}
			}
		}
		if (cacheRawImgMgr != null) {
			if (retModel != null && retModel.imgData != null && retModel.imgData != lastValidImg && retModel.imgData != srcImg) { //為了複用內存，事無巨細，對所有非最後一個流程的destImg的內存都抓出來，供下一個流程使用
				cacheRawImgMgr.pushRawImage(retModel.imgData);
			}
		}
		// lastValidImg is set only on this Success path, so on Fail or Abort nothing is delivered.
		if (tryResultType == APLProcessResultType.APLProcessResultType_Success) {
			if (cacheRawImgMgr != null) {                                            //確保最終的destImg在釋放緩存池內存時，不會自己回收自己
				cacheRawImgMgr.removeObject(lastValidImg);
			}
		} else {
			if (cacheRawImgMgr != null) {
				cacheRawImgMgr.pushRawImage(lastValidImg);
				lastValidImg = null;
			}
		}
		makeupDataObj.mResultType = tryResultType;
		makeupDataObj.mResultRawImg = lastValidImg;
		Message msg = m_MTHandler.obtainMessage(APLMakeupProcessMgr.MAKEUPPROCESS_MAKEUP, makeupDataObj);
		m_MTHandler.sendMessage(msg);
	}

	/**
	 * Double-checked locking: init starts the worker before s_instance is assigned, so no caller
	 * sees an instance without its thread.
	 */
	public static APLMakeupProcessMgr sharedInstance() {
		if (s_instance == null) {
			synchronized (APLMakeupProcessMgr.class) {
				if (s_instance == null) {
					APLMakeupProcessMgr temp = new APLMakeupProcessMgr();
					temp.init();
					s_instance = temp;
				}
			}
		}
		return s_instance;
	}

	/**
	 * Returns paramInfo unchanged when tarSize equals its reference size. Otherwise it returns a
	 * clone transferred to tarSize; for example, reference 1000x800 with a 500x400 source yields a
	 * clone at 500x400.
	 */
	private static APLProcessParamInfo transferProcessParamInfo(APLProcessParamInfo paramInfo, CGSize tarSize) {
		CGSize referImageSize = paramInfo.referImageSize();
		DebugAssert.debug_NSParameterAssert(!CGSize.CGSizeZero.equals(tarSize));
		DebugAssert.debug_NSParameterAssert(!CGSize.CGSizeZero.equals(referImageSize));
		if (tarSize != null && tarSize.equals(referImageSize)) {
			return paramInfo;
		} else {
			return paramInfo.cloneWithTransferToImageSize(tarSize);
		}
	}

	/**
	 * Runs synchronously on the caller's thread, not the worker, and holds the instance lock for
	 * the whole native call. Returns null for any null argument or when no mask can be built.
	 */
	public synchronized RawImage detectSoftskinMask(RawImage src_img, APLFaceModel firstFaceModel, APLFaceOutline face_outline) {
		if (src_img == null || firstFaceModel == null || face_outline == null) {
			return null;
		}
		// The worker may not have created the engine yet, so it is created here if needed.
		initEngine();
		// Rect order is left, top, right, bottom.
		int face_rect[] = {firstFaceModel.getFaceRect().left, firstFaceModel.getFaceRect().top, firstFaceModel.getFaceRect().right,
				firstFaceModel.getFaceRect().bottom};
		int roll_degree = firstFaceModel.getRollDegree();
		float face_shape[] = face_outline.getAllKeyPoints();
		int[] iMaskSize = new int[2];
		//获取mask
		boolean bg = getSkinMaskInfo(src_img, face_rect, roll_degree, face_shape, iMaskSize, mFlawlessFaceEnginePtr);
		if (!bg) {
			return null;
		}
		// Sized from the two values getSkinMaskInfo wrote, so doSkinMask writes into a buffer of
		// the expected size.
		RawImage maskRawImage = RawImage.createBy(iMaskSize[0], iMaskSize[1], RawImage.IMAGE_DATA_FMT_GRAY);
		doSkinMask(src_img, face_rect, roll_degree, face_shape, maskRawImage, mFlawlessFaceEnginePtr);
		return maskRawImage;
	}

	/**
	 * Queues generation of the real-hair mask for one face session. The mask is held in
	 * realHairMaskInfo, and the listener only receives the outcome.
	 */
	public void startGenerateRealHairMask(RawImage srcImg,
						APLRealHairMaskInfo realHairMaskInfo, int faceSessionId,
						APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
						APLRealHairFaceInfo realHairFaceInfo,
						APLProcessSourceDirtyChecker processSourceDirtyChecker,
						APLMakeupProcessMgr.MakeupResultListener callback) {

        // With no listener there is no way to report anything, so the call just returns.
        if (callback == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        if (realHairMaskInfo == null || srcImg == null || faceSessionId == 0 || realHairFaceInfo == null) {
        	DebugAssert.debug_NSParameterAssert(false);
			callback.completion(APLProcessResultType.APLProcessResultType_Fail, null, processSourceDirtyChecker);
			return;
		}

        // An already-ready mask completes at once with Success on the caller's thread, without
        // queuing.
        if (realHairMaskInfo.isMaskReady()) {
            callback.completion(APLProcessResultType.APLProcessResultType_Success, null, processSourceDirtyChecker);
            return;
		}

		// The handler must exist before the job is queued, because the worker posts to it.
		createMTHandler();
		GenerateRHMaskObj generateRHMaskObj = new GenerateRHMaskObj();
		generateRHMaskObj.m_srcImg = srcImg;
		generateRHMaskObj.processEngineProvider = processEngineProvider;
		generateRHMaskObj.realHairMaskInfo = realHairMaskInfo;
		generateRHMaskObj.realHairFaceInfo = realHairFaceInfo;
		generateRHMaskObj.processSourceDirtyChecker = processSourceDirtyChecker;
		generateRHMaskObj.callback = callback;
		generateRHMaskObj.faceSessionId = faceSessionId;

		EntityDataObj entityDataObj = new EntityDataObj();
		entityDataObj.m_nType = MAKEUPPROCESS_NEWRHMASK;
		entityDataObj.m_classObj = generateRHMaskObj;
		m_procThread.addData(entityDataObj);
	}
	/**
	 * Queues one makeup render of srcImg. srcImg, processParamInfo and callback are required; the
	 * pool, providers and dirty checker may be null.
	 */
	public void startMakeupWith(RawImage srcImg,
								RecycleRawImgMgr cacheRawImgMgr,
								APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
								APLProcessParamInfo processParamInfo,
								APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
								APLProcessSourceDirtyChecker processSourceDirtyChecker,
								APLMakeupProcessMgr.MakeupResultListener callback) {
		if (callback == null) {
			DebugAssert.debug_NSParameterAssert(false);
			return;
		}
		// Missing inputs are reported as Fail synchronously, on the caller's thread.
		if (srcImg == null || processParamInfo == null) {
			DebugAssert.debug_NSParameterAssert(false);
			callback.completion(APLProcessResultType.APLProcessResultType_Fail, null, processSourceDirtyChecker);
			return;
		}
		createMTHandler();
		MakeupDataObj makeupDataObj = new MakeupDataObj();
		makeupDataObj.m_srcImg = srcImg;
		makeupDataObj.mResultRawImg = null;
		makeupDataObj.processEngineProvider = processEngineProvider;
		makeupDataObj.processParamInfo = processParamInfo;
		makeupDataObj.midResultInfoProvider = midResultInfoProvider;
		makeupDataObj.processSourceDirtyChecker = processSourceDirtyChecker;
		makeupDataObj.callback = callback;
		makeupDataObj.cacheRawImgMgr = cacheRawImgMgr;
		EntityDataObj entityDataObj = new EntityDataObj();
		entityDataObj.m_nType = MAKEUPPROCESS_MAKEUP;
		entityDataObj.m_classObj = makeupDataObj;
		m_procThread.addData(entityDataObj);
	}
}
