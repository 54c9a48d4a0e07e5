/*
 * Runs an Android camera through the legacy Camera API on a dedicated HandlerThread and reports
 * back to the main thread through a handler that holds the manager weakly. Public calls post
 * request codes to the camera thread, such as open, preview, capture, focus and parameter updates.
 * The camera thread answers with notify codes that update the shared m_parameters cache and call
 * the NotificationListener. Opening runs as a chain: startPreview, then OPEN_CAMERA, then
 * CHECK_MIRRORENGINE, which waits for the engine, then CAMERA_BE_OPENED, where defaults are
 * applied, then START_PREV_CAMERA, then CAMERA_BE_PREVIEWED. Each preview frame goes from
 * onPreviewFrame into MirrorEngine; when processing finishes, a main-thread message puts the
 * result into the GL view and hands the previous image back to the engine. A bit-flag word tracks
 * capture state, and stopPreview blocks its caller until the camera thread has released the
 * camera.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.CameraProfile;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.aisg.selfextui.GLBaseView;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

final public class CameraManager {
	/**
	 * Bit in m_nPreviewCaptureFlag. takePicture sets it and CAMERA_PHOTO_TOOK_MSG clears it; while
	 * it is set, isCanPreview returns false.
	 */
	final private static int IN_TAKINGPHOTO_MASK = 0x01;
	/**
	 * Set by setIsPreviewAfterCapture(false). When set, onPictureTaken posts RELEASE_CAMERA
	 * instead of continuing preview, and together with PHOTO_TOOK_MASK it blocks further previews.
	 */
	final private static int DONT_CONTINUE_MASK = 0x80;
	/**
	 * Set when a capture completes. It only affects isCanPreview when DONT_CONTINUE_MASK is also
	 * set.
	 */
	final private static int PHOTO_TOOK_MASK = 0x10000000;

	/**
	 * Request codes 1 to 12 are posted to m_cameraThreadHandler and handled on the camera thread.
	 */
	final private static int OPEN_CAMERA = 1;
	final private static int RELEASE_CAMERA = 2;
	final private static int START_PREV_CAMERA = 3;
	final private static int RECYCLE_PREV_DATA = 4;
	final private static int CHECK_MIRRORENGINE = 5;
	final private static int UPDATE_PARAMETERS = 6;
	final private static int TAKE_PICTURE = 7;
	final private static int EXECUTE_AUTO_FOCUS = 8;
	final private static int CANCEL_AUTO_FOCUS = 9;
	final private static int AUTO_FOCUS_NOTIFY = 10;
	final private static int SET_DISP_ORIENT = 11;
	final private static int PREVIEWED_TRY_AF = 12;

	/**
	 * Codes from 101 up are posted to m_notifyHandler and handled in handleNotifyMsgInUIThread,
	 * except RELEASEPREVIEW, which goes to the camera thread.
	 */
	final private static int ENGINE_CREATE_SUCCESS = 103;
	final private static int OUTLINE_DATA_LOAD_OK = 105;
	final private static int PARAMETERS_UPDATE_RESP = 106;
	final private static int CAMERA_OPEN_FAILED_MSG = 107;
	final private static int CAMERA_PREVIEW_FAILED_MSG = 108;
	final private static int CAMERA_BE_CLOSED_MSG = 109;
	final private static int CAMERA_PHOTO_TOOK_MSG = 110;

	final private static int CAMERA_BE_OPENED = 101;
	final private static int CAMERA_BE_PREVIEWED = 102;
	final private static int CAMERA_CONTINUE_PREVIEW = 111;

	final private static int SAVESTYLE_CALLBACK_MSG = 300;

	final private static int UPDATE_SHOWINGIMG_MSG = 301;
	final private static int UPDATE_DIAGNOSIS_RESULT = 302;
	
	final private static int RELEASEPREVIEW = 303;

	/**
	 * Cached camera parameters, where null means a fresh read is needed. It is cleared on a camera
	 * switch, by takePicture (the wrapper takes the object) and by an update response without
	 * parameters. startPreview uses null to ask the camera thread to fetch parameters.
	 */
	private Camera.Parameters m_parameters;

	/**
	 * Used both as a ReentrantLock, which the camera thread holds while clearing caches after a
	 * close, and as a monitor for wait/notify between stopPreview, RELEASE_CAMERA and
	 * waitCameraThreadClosed.
	 */
	final private ReentrantLock m_fnObjCloseLock = new ReentrantLock();
	/**
	 * Id of the last camera opened with usable parameters; -1 before any successful open, so the
	 * first startPreview always fetches parameters.
	 */
	private int m_lastCameraId = -1;
	private int m_desiredPrvWidth;
	private int m_desiredPrvHeight;

	private GLBaseView mGLBaseView;
	private SkinAnalysisListener m_analysisListener;
	private PriListenerClass m_listenerObj = new PriListenerClass();
	private NotificationListener m_delegate;

	private MirrorEngine.OnRecorderListener mOnRecorderListener;
	private MirrorEngine.OnFaceTracingListener mOnFaceTracingListener;

	/**
	 * These fields are volatile because both the camera thread and the main thread read and write
	 * them.
	 */
	private volatile int m_nPreviewCaptureFlag = 0;
	private volatile int m_nDisplayDegree = 0;
	private volatile MirrorEngine mMirrorEngine = null;
	private volatile UDWrapper mOLModelData = null;
	/**
	 * Starts true and becomes false only when START_PREV_CAMERA succeeds. While true,
	 * onPreviewFrame skips engine processing and takeRawImg2View destroys the images it picks up.
	 */
	private volatile boolean m_bCameraBeClosed = true;
	/**
	 * Reset on every cameraOpened, so the first frame drawn after each open fires
	 * previewDataShowed and one delayed autofocus.
	 */
	private boolean m_bPreviewDataShowOk;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mHorizontalPosY; //position Y of the split line.

	///////////////////////////////////////////////////////////////////////
	private final MainNotifyHandler m_notifyHandler = new MainNotifyHandler(this);

	/**
	 * Every camera request goes through this handler, so calls on the Camera object are serialised
	 * on one background thread.
	 */
	final private CameraThreadHandler m_cameraThreadHandler;

	/**
	 * The HandlerThread is started here, and its Looper is quit only in destroy.
	 */
	private CameraManager() {
		HandlerThread handlerThread = new HandlerThread(CameraThreadHandler.class.getSimpleName());
		handlerThread.start();

		m_cameraThreadHandler = new CameraThreadHandler(handlerThread.getLooper());
	}

	/**
	 * Runs on the main thread for CAMERA_BE_OPENED and CAMERA_CONTINUE_PREVIEW. Cached parameters
	 * for the same camera are kept and defaults are not reapplied. Otherwise it takes parameters
	 * from the message or reads them from the camera, and only then applies defaults.
	 */
	private void cameraOpened(Object paramObj) {
		int cameraId = PriCameraHolder.instance().getCurrentCameraId();
		if (m_lastCameraId != cameraId) {
			m_parameters = null;
		}
		m_bPreviewDataShowOk = false;

		boolean bOpenOK = false;
		Camera camera = PriCameraHolder.instance().getCurrentCamera();

		if (camera != null && m_parameters == null) {
			if (null != paramObj && paramObj instanceof Camera.Parameters) {
				m_parameters = (Camera.Parameters) paramObj;
			}
			if (null == m_parameters) {
				m_parameters = getCameraParameters(camera);
			}
			if (null != m_parameters) {
				bOpenOK = true;
			}
		}

		if (null != m_delegate) {
			m_delegate.cameraOpened(cameraId);
			// For the items for being unsupported.......
			ArrayList<APLMakeupItemType> exceptMakeupItems = new ArrayList<APLMakeupItemType>();
			// These two item types are excluded on each open. On the CAMERA_BE_OPENED path,
			// CHECK_MIRRORENGINE posts only after mMirrorEngine is set, so the engine exists here.
			exceptMakeupItems.add(APLMakeupItemType.APLMakeupItemType_DeBlemish);
			exceptMakeupItems.add(APLMakeupItemType.APLMakeupItemType_EyebrowRemoval);
			mMirrorEngine.setExceptMakeupItems(exceptMakeupItems);
		}
		// Defaults are applied only when parameters were freshly obtained. The delegate can then
		// change the same m_parameters object in cameraParamSetting before it is posted below.
		if (bOpenOK) {
			m_lastCameraId = cameraId;
			paramDefaultSet();
			if (null != m_delegate) {
				m_delegate.cameraParamSetting();
			}
		}
		if (m_cameraThreadHandler != null) {
			// The message carries m_parameters even when it is null. START_PREV_CAMERA ignores a
			// null object, so neither a preview nor a failure notice follows.
			Message msg = m_cameraThreadHandler.obtainMessage(START_PREV_CAMERA, m_parameters);
			m_cameraThreadHandler.sendMessage(msg);
		}
	}

	/**
	 * Replaces the cache with the parameters the camera thread read back after the preview
	 * started.
	 */
	private void cameraPreviewed(Camera.Parameters paramObj) {
		m_parameters = paramObj;
		if (null != m_delegate) {
			m_delegate.cameraPreviewed();
		}
	}

    /**
     * Exceptions are swallowed so that a rejected orientation cannot abort the message being
     * handled.
     */
    private static void changeCameraDisplayOri(Camera camera, int degrees) {
       try {
            camera.setDisplayOrientation(degrees);
        }catch (Exception e) {

       }
    }

	/*
	 * 指定视图，与属性，创建资源并初始化。
	 * */
	public static CameraManager createWith(GLBaseView pView, int[] pro) {
		// Returns null for a missing view or context, or when called off the main thread. The
		// thread check compares the main Looper's thread with the current one.
		if (null == pView || null == pView.getContext()) {
			return null;
		}
		Thread curThread = Thread.currentThread();
		Looper looper = Looper.getMainLooper();
		if (null == looper || looper.getThread() != curThread) {
			return null;
		}
		CameraManager result = new CameraManager();
		result.initMember(pView, pro);
		return result;
	}

	/**
	 * Results with a null image or null face info are dropped.
	 */
	private void diagnosisNotify(RawImage rawImg, FaceInfo info) {
		if (null != m_analysisListener && null != rawImg && null != info) {
			m_analysisListener.onResultNotify(rawImg, info);
		}
	}

	/*
	 * 返回前摄像头或后摄像头的ID
	 * */
	public static int getCameraId(boolean pIsFront) {
		return pIsFront ? PriCameraHolder.instance().getFrontCameraId() : PriCameraHolder.instance().getBackCameraId();
	}

	/*
	 * 获取当前摄像头信息
	 * */
	public static Camera.CameraInfo[] getCameraInfo() {
		return PriCameraHolder.instance().getCameraInfo();
	}

	/**
	 * Retries about every 10 ms and gives up once 100 ms have passed, returning null. The time
	 * check sits in finally, so an interrupted sleep still counts toward the limit.
	 */
	private static Camera.Parameters getCameraParameters(Camera camera) {
		long startT = System.currentTimeMillis();
		Camera.Parameters result = null;
		while (true) {
			try {
				result = camera.getParameters();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			if (null != result) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (System.currentTimeMillis() - startT >= 100) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Main-thread dispatcher for the notify codes; codes it does not list are ignored.
	 */
	private void handleNotifyMsgInUIThread(Message msgObj) {
		switch (msgObj.what) {
			case CAMERA_BE_OPENED:
				cameraOpened(msgObj.obj);
				break;
			case CAMERA_BE_PREVIEWED:
				if (null != msgObj.obj) {
					Camera.Parameters params = (Camera.Parameters) msgObj.obj;
					cameraPreviewed(params);
				}
				break;
			// onPictureTaken posts CAMERA_PHOTO_TOOK_MSG ahead of this message on the same queue,
			// so IN_TAKINGPHOTO_MASK is already cleared here. Non-null params go into the cache
			// first so that cameraOpened keeps them and skips defaults.
			case CAMERA_CONTINUE_PREVIEW:
				if (isCanPreview()) {
					Camera camera = PriCameraHolder.instance().getCurrentCamera();
					if (null != camera) {
						Camera.Parameters params = null;
						if (null != msgObj.obj && msgObj.obj instanceof Camera.Parameters) {
							params = (Camera.Parameters) msgObj.obj;
							m_parameters = params;
						}
						cameraOpened(msgObj.obj);
					}
				}
				break;
			// Listeners are attached before the engine is published to mMirrorEngine, so once
			// CHECK_MIRRORENGINE sees the field set, the engine is already wired.
			case ENGINE_CREATE_SUCCESS:
				if (null != msgObj.obj && msgObj.obj instanceof MirrorEngine) {
					MirrorEngine ime = (MirrorEngine) msgObj.obj;
					ime.setShowProcessListener(m_listenerObj);
					ime.setOnRecorderListener(mOnRecorderListener);
					ime.setOnFaceTracingListener(mOnFaceTracingListener);
					mMirrorEngine = ime;
				}
				break;
			case OUTLINE_DATA_LOAD_OK:
				if (null != msgObj.obj && msgObj.obj instanceof UDWrapper) {
					mOLModelData = (UDWrapper) msgObj.obj;
				}
				break;
			// A null object, for example when no camera exists or the parameter text was empty,
			// clears the cache, so the next startPreview asks for a fresh read. arg1 is the value
			// passed to updateCameraParameters.
			case PARAMETERS_UPDATE_RESP:
				if (null != msgObj.obj && msgObj.obj instanceof Camera.Parameters) {
					m_parameters = (Camera.Parameters) msgObj.obj;
				} else {
					m_parameters = null;
				}
				if (null != m_delegate) {
					m_delegate.updateParamsResp(msgObj.arg1);
				}
				break;
			case CAMERA_OPEN_FAILED_MSG: {
				if (null != m_delegate) {
					m_delegate.failedResult(NotificationListener.CameraFailedType.CAMERA_OPEN_FAILED, msgObj.arg1, msgObj.arg2);
				}
				break;
			}
			case CAMERA_PREVIEW_FAILED_MSG: {
				if (null != m_delegate) {
					m_delegate.failedResult(NotificationListener.CameraFailedType.CAMERA_PREVIEW_FAILED, msgObj.arg1, msgObj.arg2);
				}
				break;
			}
			case CAMERA_BE_CLOSED_MSG: {
				if (null != msgObj.obj && msgObj.obj instanceof CameraClosedCallback) {
					final CameraClosedCallback theCallback = (CameraClosedCallback) msgObj.obj;
					theCallback.cameraClosed();
				}
				break;
			}
			// Example: flags 0x81 (taking a photo plus don't continue) become 0x10000080, and
			// isCanPreview then returns false.
			case CAMERA_PHOTO_TOOK_MSG: {
				m_nPreviewCaptureFlag &= (~IN_TAKINGPHOTO_MASK);
				m_nPreviewCaptureFlag |= PHOTO_TOOK_MASK;
				break;
			}
			case AUTO_FOCUS_NOTIFY: {
				if (null != msgObj.obj && msgObj.obj instanceof CMAutoFocusCallback) {
					final CMAutoFocusCallback theCallback = (CMAutoFocusCallback) msgObj.obj;
					theCallback.onAutoFocus(msgObj.arg1 > 0);
				}
				break;
			}
			case SAVESTYLE_CALLBACK_MSG: {
				if (null != msgObj.obj) {
					SaveStylePriMsg theMsgObj = (SaveStylePriMsg) msgObj.obj;
					// Success is reported whenever style data is non-null.
					theMsgObj.callback.completion(null == theMsgObj.styleData ? false : true, theMsgObj.styleData);
				}
				break;
			}
			case UPDATE_SHOWINGIMG_MSG: { // 驱动视图更新纹理+开启下一次操作
				takeRawImg2View();
				break;
			}
			case UPDATE_DIAGNOSIS_RESULT: {
				if (null != msgObj.obj && msgObj.obj instanceof SkinAnalysisSource) {
					SkinAnalysisSource theSId = (SkinAnalysisSource) msgObj.obj;
					diagnosisNotify(theSId.getSrcImg(), theSId.getInfo());
				}
				break;
			}
		}
	}

	// Main thread
	private void initMember(GLBaseView view, int[] pro) {
		// Wires the view's draw-end callback to m_listenerObj and caches the screen size, which
		// paramDefaultSet uses when no preview size was requested.
		mGLBaseView = view;
		mGLBaseView.forVideoShow();
		mGLBaseView.setOnDrawEndListener(m_listenerObj);
		mGLBaseView.setMinShowType(GLImageView.GLIVMinShowType.FITOUT);
		Context context = view.getContext();
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;

		/* 加载资源数据并创建引擎 */
		new Thread() {
			// Loads the outline resource and then creates the engine off the main thread. Both
			// results reach their fields only through main-thread messages. If the resource is
			// null, mOLModelData stays null, and initMirEngine and setFaceTracking then do
			// nothing. If an exception is thrown, mMirrorEngine stays null and CHECK_MIRRORENGINE
			// keeps re-posting itself every 10 ms.
			public void run() {
				try {
					APLMakeupAppProvide.APLResContentProvider resProvider = APLMakeupConfig.sharedInstance().resContentProvider;
					UDWrapper udWrapper = null;
					if (null != resProvider) {
						udWrapper = resProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT);
					}
					if (null != udWrapper) {
						Message msgObj = m_notifyHandler.obtainMessage(OUTLINE_DATA_LOAD_OK, udWrapper);
						m_notifyHandler.sendMessage(msgObj);
					}
					// Make the MirrorEngine work in child thread.
					MirrorEngine ime = MirrorEngine.createSelf();
					Message msgObj = m_notifyHandler.obtainMessage(ENGINE_CREATE_SUCCESS, ime);
					m_notifyHandler.sendMessage(msgObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * False while a capture is running, or once a capture has finished with don't-continue set.
	 * For example, flags 0x80 allow a preview, while 0x10000080 do not.
	 */
	private boolean isCanPreview() {
		boolean isIn = (m_nPreviewCaptureFlag & IN_TAKINGPHOTO_MASK) != 0;
		return (!isIn && null != m_cameraThreadHandler && !((m_nPreviewCaptureFlag & DONT_CONTINUE_MASK) != 0 && (m_nPreviewCaptureFlag & PHOTO_TOOK_MASK) != 0));
	}

	/**
	 * A null supported list counts as unsupported.
	 */
	private static boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/**
	 * The picture size is chosen first, and its aspect ratio then drives the preview size, so
	 * preview framing follows capture framing.
	 */
	private void paramDefaultSet() {
		if (m_parameters.getMaxNumFocusAreas() > 0 && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, m_parameters.getSupportedFocusModes())) {
			m_parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		m_parameters.setRecordingHint(false);
		if (m_parameters.isVideoStabilizationSupported()) {
			m_parameters.setVideoStabilization(false);
		}

		CameraSettings.setPreviewFrameRate(m_parameters);

		int pWidth = m_desiredPrvWidth;
		double ratio;
		/* 设置预览帧大小 */
		if (m_desiredPrvWidth > 0 && m_desiredPrvHeight > 0) {
			ratio = (double) m_desiredPrvWidth / m_desiredPrvHeight;
		} else {
			if (mScreenWidth > 0 && mScreenHeight > 0) {
				ratio = (double) mScreenHeight / mScreenWidth;
			} else {
				ratio = 1.3333333333333333;
			}
			pWidth = 1440;
		}
		CameraSettings.initialCameraPictureSize(pWidth, ratio, m_parameters);

		// The picture size is read back because CameraSettings may have picked a different
		// supported size. For example, 1440x1080 sets a ratio of about 1.333 for the preview.
		Camera.Size size = m_parameters.getPictureSize();
		if (size.width > 0 && size.height > 0) {
			ratio = (double) size.width / size.height;
		}

		CameraSettings.initialCameraPreviewSize(pWidth, ratio, m_parameters);

		// JPEG quality steps down from HIGH to MEDIUM to LOW on each exception. If LOW also fails,
		// the loop ends and the quality is left unchanged.
		int cameraId = PriCameraHolder.instance().getCurrentCameraId();
		int quality = CameraProfile.QUALITY_HIGH;
		while (true) {
			try {
				m_parameters.setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(cameraId, quality));
			} catch (Exception e) {
				if (quality == CameraProfile.QUALITY_HIGH) {
					quality = CameraProfile.QUALITY_MEDIUM;
					continue;
				} else if (quality == CameraProfile.QUALITY_MEDIUM) {
					quality = CameraProfile.QUALITY_LOW;
					continue;
				}
			}
			break;
		}
	}

	/**
	 * Retries about every 10 ms for 100 ms; if every attempt throws, it gives up without
	 * reporting.
	 */
	private static void setCameraParameters(Camera camera, Camera.Parameters parameters) {
		long startT = System.currentTimeMillis();
		while (true) {
			try {
				camera.setParameters(parameters);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(10);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (System.currentTimeMillis() - startT >= 100) {
					break;
				}
			}
		}
	}

	// / 拾取图像数据，并显示于视图
	private void takeRawImg2View() {
		// Runs when UPDATE_SHOWINGIMG_MSG arrives. An image of the same size and orientation only
		// updates the texture, and any other image rebinds the view. In both cases the previously
		// shown image goes back to the engine's queue. Exceptions are ignored, and elapsed time is
		// still reported.
		long algoStartTime = System.currentTimeMillis();
		try {
			RawImage rawImg = mMirrorEngine.pickupRawImage();
			if (null != rawImg) {
				if (m_bCameraBeClosed) {
					rawImg.destroyData();
				} else {
					RawImage pre = mGLBaseView.RawImageObj();
					if (null == pre) {
						mGLBaseView.setImageObj(rawImg, null);
					} else {
						if (pre.imageHeight() == rawImg.imageHeight() && pre.imageWidth() == rawImg.imageWidth() && pre.getOrientation() == rawImg.getOrientation()) {
							mGLBaseView.updateForeTexture(rawImg, 0);
						} else {
							mGLBaseView.setImageObj(rawImg, null);
						}
					}
					if (null != pre) {
						mMirrorEngine.pushRawImg2Queue(pre);
					}
				}
			}
		} catch (Exception e) {}
		if (null != mOnFaceTracingListener) {
			long algoEndTime = System.currentTimeMillis();
			mOnFaceTracingListener.onAlgorithmTime(5, (algoEndTime - algoStartTime));
		}
	}

	// Waits while the camera thread still holds the close lock.
	private void waitCameraThreadClosed() {
		// Used by destroy so the Looper is not quit while RELEASE_CAMERA is still clearing caches.
		// It re-checks the lock after each wait of up to 100 ms.
		boolean bRst = m_fnObjCloseLock.isLocked();
		while (bRst) {
			synchronized (m_fnObjCloseLock) {
				if (!m_fnObjCloseLock.isLocked()) {
					break;
				}
				try {
					m_fnObjCloseLock.wait(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bRst = m_fnObjCloseLock.isLocked();
		}
	}

	/**
	 * The result reaches the callback on the main thread through AUTO_FOCUS_NOTIFY.
	 */
	public void cameraAutoFocus(CMAutoFocusCallback callback) {
		if (null != m_cameraThreadHandler) {
			final Message msgObj = m_cameraThreadHandler.obtainMessage(EXECUTE_AUTO_FOCUS, callback);
			m_cameraThreadHandler.sendMessage(msgObj);
		}
	}

	/**
	 * May return null, for example while a capture holds the parameters or before the first open.
	 */
	public Camera.Parameters cameraParameters() {
		return m_parameters;
	}

	public void cancelAutoFocus() {
		if (null != m_cameraThreadHandler) {
			m_cameraThreadHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
		}
	}

	/**
	 * Routed through the main handler so it runs cameraOpened on the main thread, under the same
	 * isCanPreview check as the post-capture path.
	 */
	public void continuePreview(Camera.Parameters params) {
		Message msg = m_notifyHandler.obtainMessage(CAMERA_CONTINUE_PREVIEW, params);
		m_notifyHandler.sendMessage(msg);
	}

	/**
	 * Waits for any cache clearing first and then quits the camera Looper, which drops its pending
	 * requests. The engine, outline data and view are released after that. Clearing the notify
	 * handler's reference turns notify messages still queued into no-ops.
	 */
	public void destroy() {
		waitCameraThreadClosed();
		if (null != m_cameraThreadHandler) {
			m_cameraThreadHandler.getLooper().quit();
		}

		m_parameters = null;
		if (mMirrorEngine != null) {
			mMirrorEngine.recycle();
			mMirrorEngine.setOnFaceTracingListener(null);
			mMirrorEngine.setOnRecorderListener(null);
			mMirrorEngine.setShowProcessListener(null);
			mMirrorEngine = null;
		}
		if (null != mOLModelData) {
			mOLModelData.recycle();
			mOLModelData = null;
		}

		mOnRecorderListener = null;
		mOnFaceTracingListener = null;
		m_delegate = null;
		if (mGLBaseView != null) {
			RawImage root = mGLBaseView.RawImageObj();
			if (null != root) {
				root.destroyData();
			}
			mGLBaseView.setOnDrawEndListener(null);
			mGLBaseView.recycleData();
			mGLBaseView = null;
		}
		m_listenerObj = null;
		m_notifyHandler.clear();
		m_analysisListener = null;
	}

	/*
	 * 垃圾收集时被调用
	 * */
	@Override
	protected void finalize() throws Throwable {
		try {
			// Errors from destroy are printed so that super.finalize still runs.
			destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finalize();
	}

	public UserData getOutlinePriData() {
		if (null != mOLModelData) {
			return mOLModelData.getUserData();
		}
		return null;
	}

	/*
	 * 获取美妆实例对象
	 * */
	public MirrorEngine mirrorEngine() {
		return mMirrorEngine;
	}

	/**
	 * Same view setup as initMember, but the cached screen size is not refreshed.
	 */
	public void replaceGLBaseView(GLBaseView view) {
		mGLBaseView = view;
		mGLBaseView.forVideoShow();
		mGLBaseView.setOnDrawEndListener(m_listenerObj);
		mGLBaseView.setMinShowType(GLImageView.GLIVMinShowType.FITOUT);
	}

	public void resetRenderView() {
		// The clearing runs on the camera thread, in order with other camera requests.
		m_cameraThreadHandler.sendEmptyMessage(RELEASEPREVIEW);
	}

	/**
	 * Runs synchronously on the caller's thread and returns null without an engine or items.
	 */
	public byte[] saveMakeupItems2JSON() {
		if (null != mMirrorEngine) {
			MakeupItemDictionary curItems = mMirrorEngine.cloneCurMakeupItems();
			if (null != curItems) {
				return APLStyleSaver.saveStyleWithMakeupItems(curItems);
			}
		}
		return null;
	}

	/*
	 * 保存风格，
	 * - [fnCallback]：保存后的风格数据，将在这个回调返回。
	 * */
	public void saveStyleWithCompletion(APLMakeupPublic.SaveStyleCallback fnCallback) {
		// Must be called on the main thread. The items are taken on the caller's thread, and the
		// encoding runs on a new thread. A weak reference lets the manager be collected meanwhile,
		// in which case the callback is never invoked.
		DebugAssert.debug_MainThreadCall_Assert();
		if (null != fnCallback) {
			if (null == mMirrorEngine) {
				fnCallback.completion(false, null);
				return;
			}
			final APLMakeupPublic.SaveStyleCallback fnCallBack = fnCallback;
			final MakeupItemDictionary fnItems = mMirrorEngine.cloneCurMakeupItems();
			final WeakReference<CameraManager> fnWS = new WeakReference<CameraManager>(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] styleData = APLStyleSaver.saveStyleWithMakeupItems(fnItems);
					CameraManager fnSelf = fnWS.get();
					if (null != fnSelf) {
						SaveStylePriMsg msgObj = new SaveStylePriMsg();
						msgObj.callback = fnCallBack;
						msgObj.styleData = styleData;
						final Message handlerMsg = fnSelf.m_notifyHandler.obtainMessage(SAVESTYLE_CALLBACK_MSG, msgObj);
						fnSelf.m_notifyHandler.sendMessage(handlerMsg);
					}
					fnItems.clear();
					fnWS.clear();
				}
			}).start();
		}
	}

	public void setCameraDisplayOrientation(int degree) {
        // The degree is also stored in m_nDisplayDegree, and CHECK_MIRRORENGINE reapplies it on
        // each later open when it is non-zero.
        Message msg = m_cameraThreadHandler.obtainMessage(SET_DISP_ORIENT, degree, 0);
        m_cameraThreadHandler.sendMessage(msg);
	}

	// 设置预览需要得到的帧尺寸（宽，为：预览需要得到的 宽高比）。
	// 应当在初始化后，startPreview前调用。
	public void setDesiredPreviewSize(int width, int height) {
		m_desiredPrvWidth = width;
		m_desiredPrvHeight = height;
	}

	/*
	 * 重置人脸识别器
	 * */
	public void setFaceTracking(APLLiveFaceTracking apllLiveFaceTracking) {
		// Does nothing until both the engine and the outline data have been delivered.
		if (null != mMirrorEngine && null != mOLModelData) {
			mMirrorEngine.updateFaceTracker(apllLiveFaceTracking, mOLModelData.getUserData(), mGLBaseView.getContext());
		}
	}
	
	public void setHorizontalSplitPos(int posY) {
		mHorizontalPosY = posY;
	}

	/**
	 * Only toggles DONT_CONTINUE_MASK and leaves the other flag bits as they are.
	 */
	public void setIsPreviewAfterCapture(boolean value) {
		if (value) {
			m_nPreviewCaptureFlag &= ~(DONT_CONTINUE_MASK);
		} else {
			m_nPreviewCaptureFlag |= (DONT_CONTINUE_MASK);
		}
	}

	public void setNotificationListener(NotificationListener listener) {
		m_delegate = listener;
	}

	/*
	 * 视频处理监听者
	 * - 注意:实现回调时绝不能写阻塞线程的操作！
	 * */
	public void setOnFaceTracingListener(MirrorEngine.OnFaceTracingListener theListener) {
		// Also pushed to an existing engine; an engine created later receives it in
		// ENGINE_CREATE_SUCCESS.
		mOnFaceTracingListener = theListener;
		if (null != mMirrorEngine) {
			mMirrorEngine.setOnFaceTracingListener(mOnFaceTracingListener);
		}
	}

	public void setOnRecorderListener(MirrorEngine.OnRecorderListener onRecorderListener) {
		mOnRecorderListener = onRecorderListener;
		if (null != mMirrorEngine) {
			mMirrorEngine.setOnRecorderListener(mOnRecorderListener);
		}
	}

	public void setSkinAnalysisListener(SkinAnalysisListener listener) {
		m_analysisListener = listener;
	}

	/**
	 * arg1 is the camera id. arg2 is 1 when the camera thread must read parameters, because none
	 * are cached or the camera changed. For example, switching from camera 0 to camera 1 drops the
	 * cache and sends 1.
	 */
	public void startPreview(int pCameraId) {
		if (isCanPreview()) {
			if (pCameraId != m_lastCameraId) {
				m_parameters = null;
			}
			boolean bIsOpen = (m_parameters == null);
			if (bIsOpen) {
				final Message msgObj = m_cameraThreadHandler.obtainMessage(OPEN_CAMERA, pCameraId, 1);
				m_cameraThreadHandler.sendMessage(msgObj);
			} else {
				final Message msgObj = m_cameraThreadHandler.obtainMessage(OPEN_CAMERA, pCameraId, 0);
				m_cameraThreadHandler.sendMessage(msgObj);
			}
		}
	}

	public void stopPreview(CameraClosedCallback callback) {
		// Set first so frames already in flight stop reaching the engine before the camera is
		// released.
		m_bCameraBeClosed = true;
		if (null != m_cameraThreadHandler) {
			// Blocks the caller until RELEASE_CAMERA notifies after closing the camera. If the
			// message could not be queued, it does not wait. The callback runs later on the main
			// thread.
			synchronized (m_fnObjCloseLock) {
				boolean rst = m_cameraThreadHandler.sendEmptyMessage(RELEASE_CAMERA);
				if (rst) {
					try {
						m_fnObjCloseLock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (null != callback) {
				Message msgObj = m_notifyHandler.obtainMessage(CAMERA_BE_CLOSED_MSG, callback);
				m_notifyHandler.sendMessage(msgObj);
			}
		}
	}

	public boolean takePicture(final TakePictureCallback callback, Location pLoc, int pOrientation) {
		// Returns false without cached parameters. Because the cache is handed to the wrapper
		// below, a second call fails until a continued preview restores it.
		if (null == callback || null == m_cameraThreadHandler || null == m_parameters) {
			return false;
		}
		m_nPreviewCaptureFlag |= IN_TAKINGPHOTO_MASK;
		PriTakePictureWrapper ptPicWrapper = new PriTakePictureWrapper();
		ptPicWrapper.mCallback = callback;
		ptPicWrapper.mLoc = pLoc;
		ptPicWrapper.mOrientation = pOrientation;
		ptPicWrapper.mParameters = m_parameters;
		m_parameters = null;
		Message msg = m_cameraThreadHandler.obtainMessage(TAKE_PICTURE, ptPicWrapper);
		m_cameraThreadHandler.sendMessage(msg);
		return true;
	}

	// Main thread
	public RawImage takePreview() {
		// Returns a copy of the frame currently shown and then stops the preview without a
		// callback. It returns null off the main thread or when no frame exists.
		Thread curThread = Thread.currentThread();
		Looper looper = Looper.getMainLooper();
		if (null == looper || looper.getThread() != curThread) {
			return null;
		}
		if (null == mGLBaseView) {
			return null;
		}
		RawImage current = mGLBaseView.RawImageObj();
		if (null != current) {
			RawImage result = new RawImage();
			result.copyDataFrom(current);
			stopPreview(null);
			return result;
		}
		return null;
	}

	public void updateCameraParameters(int pDisOri) {
		// Parameters travel as flattened text, which the camera thread applies onto freshly read
		// parameters. A null cache sends empty text, and the reply then carries no parameters.
		StringBuilder parasTxtStrB = new StringBuilder();
		try {
			if (m_parameters != null) {
				String parasTxt = m_parameters.flatten();
				if (null != parasTxt) {
					parasTxtStrB.append(parasTxt);
				}
			}

			Message msg = m_cameraThreadHandler.obtainMessage(UPDATE_PARAMETERS, pDisOri, 0, parasTxtStrB);
			m_cameraThreadHandler.sendMessage(msg);
		} catch (Exception e) {
		}
	}

	/**
	 * Implements every Camera callback this class registers. m_prvBufDataList, the preview size
	 * and the pending capture state are used only from its methods.
	 */
	private class CameraThreadHandler extends Handler implements Camera.PreviewCallback, Camera.ShutterCallback, Camera.PictureCallback, Camera.AutoFocusCallback {
		private int mPreviewWidth;
		private int mPreviewHeight;
		private SurfaceTexture mSurfaceTexture;
		/**
		 * Two reused buffers of width*height*3/2 bytes each; for example, a 640x480 preview needs
		 * 460800 bytes per buffer.
		 */
		private ArrayList<byte[]> m_prvBufDataList;

		/**
		 * Non-null while a capture is pending; OPEN_CAMERA requests are skipped during that time.
		 */
		private PriTakePictureWrapper m_takePictureWrapper = null;
		private CMAutoFocusCallback m_cmAutoFocusCallback = null;

		CameraThreadHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Front camera: (orientation - rotation + 360) % 360; back camera: (orientation +
		 * rotation) % 360. For example, front 270 with 90 gives 180, and back 90 with 90 gives
		 * 180. A rotation of -1 or missing info gives 0, and an invalid camera id returns the
		 * input unchanged.
		 */
		private int checkRotationParameter(int pOrientation) {
			int rotation = pOrientation;
			PriCameraHolder cameraHolder = PriCameraHolder.instance();
			if (null != cameraHolder) {
				int cameraId = cameraHolder.getCurrentCameraId();
				if (cameraId < 0 || (cameraId >= cameraHolder.getNumberOfCameras())) {
					return rotation;
				}
				if (rotation != -1) {
					Camera.CameraInfo info = cameraHolder.getCameraInfo()[cameraId];
					if (info != null) {
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							rotation = (info.orientation - rotation + 360) % 360;
						} else { // back-facing camera
							rotation = (info.orientation + rotation) % 360;
						}
						return rotation;
					}
				}
				rotation = 0;
			}
			return rotation;
		}

		/**
		 * Detaches the displayed image and returns it to the engine, then uninitialises the engine
		 * and releases the SurfaceTexture. The field is nulled in finally so the next preview
		 * creates a new texture.
		 */
		private void clearCacheAfterClosed() {
			// Clear last cached image.
			MirrorEngine theEngine = mMirrorEngine; // Avoid time lag.
			try {
				// Clear showing raw image cache.
				RawImage rawCache = mGLBaseView.RawImageObj();
				if (null != rawCache && null != theEngine) {
					mGLBaseView.clearImageObj();
					theEngine.pushRawImg2Queue(rawCache);
				}
			} catch (Exception e) {}

			// Clear MirrorEngine inner parameters.
			try {
				if (null != theEngine) {
					theEngine.unInitInCameraClosed();
				}
				if (null != mSurfaceTexture) {
					mSurfaceTexture.release();
				}
			} catch (Exception e) {} finally {
				mSurfaceTexture = null;
			}
		}

		/**
		 * Preview callbacks are removed before release so no frame arrives after the buffers are
		 * dropped. A pending capture is discarded.
		 */
		private void closeCamera(PriCameraHolder cameraHolder) {
			try {
				if (null != cameraHolder.getCurrentCamera()) {
					enablePreviewCallback(cameraHolder.getCurrentCamera(), false);
				}
				if (null != m_prvBufDataList && m_prvBufDataList.size() > 0) {
					m_prvBufDataList.clear();
				}
				m_prvBufDataList = null;
				cameraHolder.release();
			} catch (Exception e) {}
			m_takePictureWrapper = null;
		}

		private void enablePreviewCallback(final Camera camera, final boolean isEnable) {
			if (isEnable) {
				// Parameters are read back after they were applied, so the buffer size matches the
				// preview size the camera accepted. The stored preview size later gates
				// onPreviewFrame and RECYCLE_PREV_DATA.
				Camera.Parameters parameters = CameraManager.getCameraParameters(camera);
				if (null == parameters) {
					return;
				}
				Camera.Size vSize = parameters.getPreviewSize();
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (null == m_prvBufDataList) {
						m_prvBufDataList = new ArrayList<byte[]>();
					}
					int nPufLen = vSize.width * vSize.height * 3 / 2;

					// Buffers that are too small are discarded, while larger ones are reused, so
					// switching to a smaller preview allocates nothing.
					if (m_prvBufDataList.size() > 0 && m_prvBufDataList.get(0).length < nPufLen) {
						m_prvBufDataList.clear();
					}
					if (m_prvBufDataList.size() == 0) {
						m_prvBufDataList.add(new byte[nPufLen]);
						m_prvBufDataList.add(new byte[nPufLen]);
					}
					for (byte[] b : m_prvBufDataList) {
						camera.addCallbackBuffer(b);
					}
					camera.setPreviewCallbackWithBuffer(this);
				} else {
					camera.setPreviewCallback(this);
				}
				mPreviewWidth = vSize.width;
				mPreviewHeight = vSize.height;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					camera.setPreviewCallbackWithBuffer(null);
				} else {
					camera.setPreviewCallback(null);
				}
				mPreviewWidth = 0;
				mPreviewHeight = 0;
			}
		}

		private void initMirEngine() {
			// Without loaded outline data, the engine is not initialised for this open.
			if (null != mOLModelData && null != mGLBaseView) {
				mMirrorEngine.initInCameraOpened(new Spotlight(), mOLModelData.getUserData(), mGLBaseView.getContext());
			}
		}

		private void recyclePrevData(Camera camera, byte[] pPreviewData) {
			/* 归还回调缓存，等待下一帧的到来。 */
			if (null == camera || null == pPreviewData) {
				return;
			}
			try {
				camera.addCallbackBuffer(pPreviewData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Order: texture, parameters, callback buffers, texture binding, then start. Any exception
		 * releases the texture and returns false, which leads to a preview-failed notice.
		 */
		private boolean startPreview(Camera camera, Object paramObj) {
			if (paramObj instanceof Camera.Parameters) {
				Camera.Parameters parameters = (Camera.Parameters) paramObj;
				try {
					if (null == mSurfaceTexture) {
						mSurfaceTexture = new SurfaceTexture(1);
					}
					CameraManager.setCameraParameters(camera, parameters);
					enablePreviewCallback(camera, true);
					camera.setPreviewTexture(mSurfaceTexture);
					camera.startPreview();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					if (null != mSurfaceTexture) {
						mSurfaceTexture.release();
					}
					mSurfaceTexture = null;
					return false;
				}
			} else {
				return false;
			}
		}

		private void takePicture(PriTakePictureWrapper pTakePictureWrapper) {
			// Without a camera, a null JPEG is reported at once so the callback and the flag
			// updates still complete.
			Camera camera = PriCameraHolder.instance().getCurrentCamera();
			if (null == camera && null != pTakePictureWrapper) {
				m_takePictureWrapper = pTakePictureWrapper;
				m_takePictureWrapper.mParameters = null;
				onPictureTaken(null, null);
				return;
			}
			if (null == camera || null == pTakePictureWrapper || null == pTakePictureWrapper.mParameters) {
				return;
			}
			// Preview callbacks stop before capture. Rotation and GPS go into the parameters the
			// wrapper carries, which are applied before taking the picture.
			enablePreviewCallback(camera, false);
			int orientation = checkRotationParameter(pTakePictureWrapper.mOrientation);
			pTakePictureWrapper.mParameters.setRotation(orientation);
			CameraSettings.setGpsParameters(pTakePictureWrapper.mParameters, pTakePictureWrapper.mLoc);

			CameraManager.setCameraParameters(camera, pTakePictureWrapper.mParameters);

			boolean exceptionFlag = false;
			m_takePictureWrapper = pTakePictureWrapper;
			try {
				if (null != mMirrorEngine) {
					mMirrorEngine.savePrevParamForCapture();
				}
				camera.takePicture(this, null, null, this);
			} catch (Exception e) {
				exceptionFlag = true;
			}
			// A failed capture start takes the same null-JPEG path with parameters cleared, so the
			// continued preview reads fresh ones.
			if (exceptionFlag) {
				m_takePictureWrapper.mParameters = null;
				onPictureTaken(null, null);
			}
		}

		@Override
		public void handleMessage(Message msgObj) {
			// Every request here needs the camera holder, and if it is null the request is
			// dropped.
			PriCameraHolder cameraHolder = PriCameraHolder.instance();
			if (null == cameraHolder) {
				return;
			}
			switch (msgObj.what) {
				case OPEN_CAMERA:
					boolean bCameraOpened = false;
					try {
						// The break inside the try still runs finally with bCameraOpened false, so
						// a request skipped during a capture is also reported as an open failure.
						if (null != m_takePictureWrapper) {
							break;
						} else if (cameraHolder.open(cameraHolder.checkCameraId(msgObj.arg1))) {
							sendMessage(obtainMessage(CHECK_MIRRORENGINE, 0, msgObj.arg2));
							bCameraOpened = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (!bCameraOpened) {
							Message notifyMsgObj = m_notifyHandler.obtainMessage(CAMERA_OPEN_FAILED_MSG, msgObj.arg1, 0);
							m_notifyHandler.sendMessage(notifyMsgObj);
						}
					}
					break;
				// Re-posts itself every 10 ms until mMirrorEngine is set, carrying arg2 along.
				case CHECK_MIRRORENGINE: {
					Camera camera = cameraHolder.getCurrentCamera();
					if (null != camera) {
						if (null == mMirrorEngine) {
							sendMessageDelayed(obtainMessage(msgObj.what, 0, msgObj.arg2), 10);
							break;
						} else {
							if (0 != m_nDisplayDegree) {
                                changeCameraDisplayOri(camera, m_nDisplayDegree);
							}

							Camera.Parameters params = null;
							if (msgObj.arg2 != 0) {
								params = CameraManager.getCameraParameters(camera);
							}
							Message notifyMsgObj = m_notifyHandler.obtainMessage(CAMERA_BE_OPENED, 0, 0, params);
							m_notifyHandler.sendMessage(notifyMsgObj);
							// The engine is initialised right after CAMERA_BE_OPENED is posted.
							// The START_PREV_CAMERA that cameraOpened sends queues behind this
							// handler call, so initialisation finishes before the preview starts.
							initMirEngine(); // 开启引擎
						}
					}
					break;
				}
				case START_PREV_CAMERA: {
					if (null != msgObj.obj) {
						final Camera camera = cameraHolder.getCurrentCamera();
						if (startPreview(camera, msgObj.obj)) {
							// This is the only place that marks the camera open for frame
							// processing.
							m_bCameraBeClosed = false;
							Camera.Parameters params = CameraManager.getCameraParameters(camera);
							Message notifyMsgObj = m_notifyHandler.obtainMessage(CAMERA_BE_PREVIEWED, params);
							m_notifyHandler.sendMessage(notifyMsgObj);
						} else {
							m_bCameraBeClosed = true;
							int cameraId = cameraHolder.getCurrentCameraId();
							Message notifyMsgObj = m_notifyHandler.obtainMessage(CAMERA_PREVIEW_FAILED_MSG, cameraId, 0);
							m_notifyHandler.sendMessage(notifyMsgObj);
						}
					}
					break;
				}
				case RECYCLE_PREV_DATA:
					if (null == msgObj.obj || !(msgObj.obj instanceof byte[])) {
						break;
					}
					byte[] buffer = (byte[]) msgObj.obj;
					// Buffers sized for a previous preview size are not given back to the camera.
					if (msgObj.arg1 != mPreviewWidth || msgObj.arg2 != mPreviewHeight) {
						break;
					}
					recyclePrevData(cameraHolder.getCurrentCamera(), buffer);
					break;
				case UPDATE_PARAMETERS: {
					if (msgObj.obj != null && msgObj.obj instanceof StringBuilder) {
						Camera.Parameters params = null;
						StringBuilder textB = (StringBuilder) msgObj.obj;
						String paramTxt = textB.toString();
						final Camera camera = cameraHolder.getCurrentCamera();
						// Empty text or a missing camera leaves params null, which the main thread
						// treats as a cleared cache.
						if (null != camera && null != paramTxt && paramTxt.length() > 0) {
							params = CameraManager.getCameraParameters(camera);
							if (null != params) {
								params.unflatten(paramTxt);

								CameraManager.setCameraParameters(camera, params);
								params = CameraManager.getCameraParameters(camera);
							}
						}
						// The shared builder is emptied once consumed.
						textB.delete(0, textB.length());
						Message updateMsgObj = m_notifyHandler.obtainMessage(PARAMETERS_UPDATE_RESP, msgObj.arg1, msgObj.arg2, params);
						m_notifyHandler.sendMessage(updateMsgObj);
					}
					break;
				}
				case TAKE_PICTURE: {
					takePicture((PriTakePictureWrapper) msgObj.obj);
					break;
				}
				case UPDATE_SHOWINGIMG_MSG: {
					takeRawImg2View();
					break;
				}
				case RELEASE_CAMERA: // Call [stopPreview] function
					closeCamera(cameraHolder);
					// Notified after the camera is released, which wakes stopPreview. The lock
					// stays held through cache clearing so waitCameraThreadClosed keeps waiting,
					// and the second notify wakes it once the lock is released.
					synchronized (m_fnObjCloseLock) {
						m_fnObjCloseLock.lock();
						m_fnObjCloseLock.notifyAll();
					}
					clearCacheAfterClosed();
					m_fnObjCloseLock.unlock();
					synchronized (m_fnObjCloseLock) {
						m_fnObjCloseLock.notifyAll();
					}
					break;
				case SET_DISP_ORIENT: {
					m_nDisplayDegree = msgObj.arg1;
					final Camera camera = cameraHolder.getCurrentCamera();
					if (null != camera) {
						CameraManager.changeCameraDisplayOri(camera, m_nDisplayDegree);
					}
					break;
				}
				case EXECUTE_AUTO_FOCUS: {
					Camera camera = cameraHolder.getCurrentCamera();
					// The callback is stored first so that the failure paths below still report
					// false to it through onAutoFocus.
					m_cmAutoFocusCallback = (CMAutoFocusCallback) msgObj.obj;
					if (null != camera && mSurfaceTexture != null) {
						try {
							camera.autoFocus(this);
						} catch (Exception e) {
							onAutoFocus(false, camera);
						}
					} else {
						onAutoFocus(false, camera);
					}
					break;
				}
				case PREVIEWED_TRY_AF: {
					Camera camera = cameraHolder.getCurrentCamera();
					// Runs one focus pass after the first frame is shown, unless a caller's focus
					// request is pending.
					if (null != camera && null == m_cmAutoFocusCallback) {
						Camera.Parameters params = CameraManager.getCameraParameters(camera);
						if (null != params) {
							if (CameraManager.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes())) {
								try {
									camera.cancelAutoFocus();
									camera.autoFocus(null);
								} catch (Exception e) {}
							}
						}
					}
				}
					break;
				case CANCEL_AUTO_FOCUS: {
					Camera camera = cameraHolder.getCurrentCamera();
					if (null != camera) {
						try {
							camera.cancelAutoFocus();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case RELEASEPREVIEW: {  // 重置该视图
					clearCacheAfterClosed();
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Forwards the result once and then clears the callback, so later focus events without
			// a new request are ignored.
			if (null != m_cmAutoFocusCallback) {
				Message msgObj = m_notifyHandler.obtainMessage(AUTO_FOCUS_NOTIFY, success ? 1 : 0, 0, m_cmAutoFocusCallback);
				m_notifyHandler.sendMessage(msgObj);
				m_cmAutoFocusCallback = null;
			}
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Posted first so the capture flags are updated before any continue message is
			// handled. param is null when there is no callback, and the continued preview then
			// reads fresh parameters.
			m_notifyHandler.sendEmptyMessage(CAMERA_PHOTO_TOOK_MSG);
			Camera.Parameters param = (null != m_takePictureWrapper && null != m_takePictureWrapper.mCallback) ? m_takePictureWrapper.mParameters : null;
			if (null != m_takePictureWrapper && null != m_takePictureWrapper.mCallback) {
				m_takePictureWrapper.mCallback.onJpegData(data, param);
			}
			m_takePictureWrapper = null;
			if (!((m_nPreviewCaptureFlag & DONT_CONTINUE_MASK) != 0)) {
				final Message msgObj = m_notifyHandler.obtainMessage(CAMERA_CONTINUE_PREVIEW, param);
				m_notifyHandler.sendMessage(msgObj);
			} else {
				sendEmptyMessage(RELEASE_CAMERA);
			}
		}

		@Override
		public void onPreviewFrame(byte[] pPreviewData, Camera camera) {

			// Timing is reported to the face-tracing listener at the start and the end of each
			// frame.
			long algoStartTime = System.currentTimeMillis();

			if (null != mOnFaceTracingListener) {
				mOnFaceTracingListener.onAlgorithmTime(6, algoStartTime);
			}
			// Frames are processed only with a known preview size and an open camera; the buffer
			// is returned below either way.
			if (mPreviewWidth > 0 && mPreviewHeight > 0 && !m_bCameraBeClosed) {
				try {
					// The buffer is returned to the camera after processing.
					mMirrorEngine.processPreview(pPreviewData, mPreviewWidth, mPreviewHeight, 2050, (PriCameraHolder.instance().getCurrentCameraId() == PriCameraHolder.instance().getFrontCameraId()), mHorizontalPosY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			recyclePrevData(camera, pPreviewData);

			if (null != mOnFaceTracingListener) {
				long algoEndTime = System.currentTimeMillis();
				mOnFaceTracingListener.onAlgorithmTime(7, (algoEndTime - algoStartTime));
			}
		}

		@Override
		public void onShutter() {
			// Forwards the shutter event only while a capture with a callback is pending.
			if (null != m_takePictureWrapper && null != m_takePictureWrapper.mCallback) {
				m_takePictureWrapper.mCallback.onShutter();
			}
		}
	}

	/**
	 * Created in the constructor, which createWith runs on the main thread, so its messages run
	 * there. The weak reference keeps queued messages from holding the manager.
	 */
	private static class MainNotifyHandler extends Handler {
		private final WeakReference<CameraManager> mOwner;

		MainNotifyHandler(CameraManager owner) {
			mOwner = new WeakReference<CameraManager>(owner);
		}

		private void clear() {
			mOwner.clear();
		}

		@Override
		public void handleMessage(Message msgObj) {
			CameraManager theOwn = mOwner.get();
			if (null != theOwn) {
				theOwn.handleNotifyMsgInUIThread(msgObj);
			}
		}
	}

	public static interface CMAutoFocusCallback {
		void onAutoFocus(boolean success);
	}

	public static interface CameraClosedCallback {
		void cameraClosed();
	}

	/**
	 * Its methods are invoked from the main-thread notify handling or from the view's draw-end
	 * callback.
	 */
	public static interface NotificationListener {
        public static enum CameraFailedType {
            CAMERA_OPEN_FAILED, CAMERA_PREVIEW_FAILED
        }

        // Must be main thread
        void cameraOpened(int pCameraId);

        // Camera already set default parameters,and here can reset
        // parameters.what.next call it [startPreView] on main thread
        void cameraParamSetting();

        // Must be main thread
        void cameraPreviewed();

        /**
         * cameraId comes from arg1. Both senders in this class pass 0 as the code.
         */
        void failedResult(CameraFailedType type, int cameraId, int code);

        void previewDataShowed();

        /**
         * 动态设置更改应用即时
         */
        void updateParamsResp(int arg);
    }

    public static interface SkinAnalysisListener {
        void onResultNotify(RawImage rawImg, FaceInfo info);
    }

    public static interface TakePictureCallback {
        void onJpegData(byte[] data, Camera.Parameters params);

        void onShutter();
    }

    /**
     * Bridges engine and view callbacks into the handlers, so view updates and notices run on the
     * main thread and focus runs on the camera thread.
     */
    private class PriListenerClass implements MirrorEngine.ShowProcessListener, GLImageView.OnDrawEndListener // Handled
                                                                                                             // via
                                                                                                             // message
                                                                                                             // queue.
    {
        private void previewedTryAutoFocus() {
            m_cameraThreadHandler.sendEmptyMessageDelayed(PREVIEWED_TRY_AF, 100);
        }

        @Override
        public GLBaseView getLivePresentView() {
            return mGLBaseView;
        }

        @Override
        public void onDrawEnd() {
            // Fires once per open, when the first frame has been drawn.
            if (null != mGLBaseView && null != mGLBaseView.RawImageObj() && !m_bPreviewDataShowOk && null != m_delegate) {
                m_delegate.previewDataShowed();
                m_bPreviewDataShowOk = true;
                previewedTryAutoFocus();
            }
        }

        @Override
        public void onProcessFinished() {
            m_notifyHandler.sendEmptyMessage(UPDATE_SHOWINGIMG_MSG);
        }

        @Override
        public void onSkinAnalysis(RawImage rawImg, FaceInfo info) {
            // The image and info are wrapped so that both reach the main thread in one message.
            SkinAnalysisSource theResult = new SkinAnalysisSource(rawImg, info);
            final Message msgObj = m_notifyHandler.obtainMessage(UPDATE_DIAGNOSIS_RESULT, 0, 0, theResult);
            m_notifyHandler.sendMessage(msgObj);
        }
    }

    /**
     * Moves the capture parameters, callback, location and orientation from takePicture to the
     * camera thread.
     */
    private class PriTakePictureWrapper { // 拍照的辅助类
        Camera.Parameters mParameters;
        TakePictureCallback mCallback;
        Location mLoc;
        int mOrientation;
    }

    private static class SaveStylePriMsg {
        APLMakeupPublic.SaveStyleCallback callback;
        byte[] styleData;
    }

    private class SkinAnalysisSource {
        private RawImage img;
        private FaceInfo info;

        SkinAnalysisSource(RawImage rawImg, FaceInfo info) {
            img = rawImg;
            this.info = info;
        }

        public FaceInfo getInfo() {
            return info;
        }

        public RawImage getSrcImg() {
            return img;
        }
    }
}
