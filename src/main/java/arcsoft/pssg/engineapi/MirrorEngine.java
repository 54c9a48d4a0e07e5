/*
 * Runs a live camera beautify pipeline. Each preview frame is copied into a pooled RawImage, which
 * is mirrored, rotated and brightness-adjusted, then paired with a pooled FaceInfo and passed
 * through worker threads. RHMaskProcessor routes frames after face detection.
 * LiveFlawlessProcessor applies contour, bronzer, concealer, flawless and live filter work.
 * GLAlgorithmProcessor runs real hair, 2D sticker, 3D face paint and recording on a GL context
 * shared with the display view, guided by bits in each entity's nDoAlgMask; finished frames go to
 * the view as a texture or wait in the render queue for pickupRawImage. initInCameraOpened must
 * run before processPreview, and recording state passes between caller and GL thread through bits
 * of m_lVariantSavedFlag.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.opengl.GLES10;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.aisg.selfextui.GLBaseView;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.filter.APLLiveFilterHandler;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;
import arcsoft.pssg.engineapi.ProcessThread.RequestEntity;
import arcsoft.pssg.media.APLSysRecorder;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLContext;

public class MirrorEngine {
	private BriContrast mBriContrast;

	/**
	 * Pool of spare FaceInfo objects, pre-filled with three by initInCameraOpened; createReqEntity
	 * takes from the head and grows it by one when empty, and recycleFaceInfo returns reset
	 * entries.
	 */
	private final ArrayList<FaceInfo> mFaceInfoQueue = new ArrayList<>();
	/**
	 * Finished frames that produced no GL texture, in arrival order; postToRender appends,
	 * pickupRawImage takes the oldest and cleanRenderQueue frees them all, each under this list's
	 * monitor.
	 */
	private final ArrayList<ProcessThread.RequestEntity> mRenderQueue = new ArrayList<>();
	/**
	 * Free RawImage buffers for reuse, bounded to three entries. m_nRawImgCount counts images made
	 * by rawImgFromPoolBy, capped at four; it is lowered when a copy fails or a queued render
	 * entry is destroyed, and zeroed by cleanRawImgQueue.
	 */
	private final BlockingDeque<RawImage> mRawImgQueue = new LinkedBlockingDeque<>(3);
	private volatile int m_nRawImgCount;
	private APLLiveFaceTracking mDetector;
	private RHMaskProcessor mRHMaskProcessor;
	private volatile LiveFlawlessProcessor mFlawlessProcessor;
    volatile GLAlgorithmProcessor mGLAlgProcessor;

	private volatile ShowProcessListener m_showProcessListener;
	private volatile OnFaceTracingListener mOnFaceTracingListener;

	/**
	 * Clockwise rotation set on each copied frame; together with mbPresentMirror it picks the
	 * mirror mode in copyData2RawImg.
	 */
	private volatile int mCWRotateDegree = 270;
	private volatile boolean mbPresentMirror = true;

	/**
	 * Recording handshake bits shared by the caller and the GL thread: 1 means a recording just
	 * started and the GL thread has not taken it up, 4 means frames are being marked for
	 * recording, 2 means stopRecord asked to end. startRecordMS sets 1, prepareGLAlgProcessor
	 * turns 1 into 4, and doRecord clears 2 and 4 when the recording ends.
	 */
	private final AtomicLong m_lVariantSavedFlag = new AtomicLong(0);

	private static final int ASVL_PAF_NV12 = 0x801;
	public static final int ASVL_PAF_NV21 = 0x802;
	public interface ShowProcessListener{
		GLBaseView getLivePresentView();
		void onProcessFinished();
		void onSkinAnalysis(RawImage image, FaceInfo data );
	}

	public interface OnFaceTracingListener {
		void onFaceTracing(FaceInfo data, int imageWidth, int imageHeight);
		void onAlgorithmTime(int stage, long time);
	}

	/**
	 * Selects which half of a contour item convertContourParam reads: only ConvertTypeLight picks
	 * the light templates, and any other value, None included, picks the shadow ones.
	 */
	public enum ConvertType {
		ConvertTypeNone(0),
		ConvertTypeLight( 1 ),
		ConvertTypeShadow( 2 );
		final int val;
		ConvertType(int _val)				{	val=_val;		}
	}

	/**
	 * Current makeup and beautify settings read by all three worker threads; it is also the
	 * monitor prepareGLAlgProcessor locks so its two calling threads cannot both create a GL
	 * processor.
	 */
	final FlawlessParams m_aplFlawlessParam = new FlawlessParams(0);
	private CompareModeContext m_compModeContext;
	private volatile OnRecorderListener mOnRecorderListener;
	private volatile FaceInfo m_lastFaceInfo;
	private volatile boolean m_bDrawOLFPtsInFlf;
	/**
	 * Set on camera open so processPreview queues the first frame twice.
	 */
	private volatile boolean m_bFirstFramePrevData;

	/**
	 * Face data of the last frame the GL thread finished, written by updatePreviewFaceInfo.
	 */
	private volatile FaceInfo m_previewFaceInfo;
	private volatile boolean m_bDoSkinAnalysis;
	private volatile boolean m_bfp3dMultiSample;


	static {
		// Native libraries load once when the class is initialised; any Throwable,
		// UnsatisfiedLinkError included, is printed and swallowed, so class loading still
		// succeeds.
		try {
			APLMakeupConfig.loadRelatedSoLib();
			System.loadLibrary("ArcSoftSpotlight3DStickerFaceShape");
			System.loadLibrary("arcsoft_mirror");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private MirrorEngine(){
		mBriContrast = new BriContrast();
	}

	/**
	 * The constructor is private, so this factory is the only way to get an engine; each call
	 * makes an independent instance with its own pools and parameter object.
	 */
	public static MirrorEngine createSelf(){
		return new MirrorEngine();
	}

	public FaceInfo getPreviewFaceInfo(){
		return m_previewFaceInfo;
	}
	public MakeupItemDictionary cloneCurMakeupItems(){
		return m_aplFlawlessParam.cloneCurMakeupItems();
	}

	/**
	 * 创建美妆参数操作类
	 * @param aplItemType 美妆类型
	 * @return 返回对应的操作类
	 */
	public APLMakeupItemEditSession createMakeupItemEditSessionByItemType(APLMakeupItemType aplItemType) {
		return APLMakeupParamFactory.createMakeupEditSessionBy(aplItemType,m_aplFlawlessParam);
	}

	public RawImage getPreviewRawImage() {
		return m_showProcessListener.getLivePresentView().RawImageObj();
	}

	public void initInCameraOpened(APLLiveFaceTracking detector, UserData userData, Context context) {
		// Guarded by mRHMaskProcessor, so a second call before unInitInCameraClosed does nothing;
		// the pools, cached params, first-frame flag and preview face data are reset only on the
		// first call.
		if( null == mRHMaskProcessor ){
			updateFaceTracker( detector, userData, context );

			// Three FaceInfo objects are ready so the first frames need not allocate;
			// createReqEntity adds more on demand.
			mFaceInfoQueue.add(new FaceInfo());
			mFaceInfoQueue.add(new FaceInfo());
			mFaceInfoQueue.add(new FaceInfo());

            mRawImgQueue.clear();
            m_nRawImgCount = 0;

			m_lastFaceInfo = null;
			m_lVariantSavedFlag.set(0);
			m_aplFlawlessParam.clearCacheMakeupParam();

			// Both constructors start their threads at once; the GL thread is not made here but
			// lazily by prepareGLAlgProcessor when the first frame leaves the detection stage.
			mRHMaskProcessor = new RHMaskProcessor();
			mFlawlessProcessor = new LiveFlawlessProcessor();

			m_bFirstFramePrevData = true;
			m_previewFaceInfo = null;
		}
	}

	public void updateFaceTracker( APLLiveFaceTracking detector, UserData userData, Context context ){
		// The old tracker is uninitialised before the new one is initialised with mode 0; detector
		// must be non-null or init throws NullPointerException.
		APLLiveFaceTracking oldDetector = mDetector;
		if(null != oldDetector)
			oldDetector.uninit();

		mDetector = detector;
		mDetector.init(0, context, userData );
	}

	public void unInitInCameraClosed(){

		// Threads are finished in the order frames flow through them (detection stage, beautify,
		// GL) before the tracker, face data and pools they use are released.
		if( null != mRHMaskProcessor ) {
			mRHMaskProcessor.finish();
			mRHMaskProcessor = null;
		}
		if( null != mFlawlessProcessor ) {
			mFlawlessProcessor.finish();
			mFlawlessProcessor = null;
		}
        if( null != mGLAlgProcessor ) {
            mGLAlgProcessor.finish();
            mGLAlgProcessor = null;
        }

		if (mDetector != null) {
			mDetector.uninit();
			mDetector = null;
		}
		if (m_lastFaceInfo != null) {
			m_lastFaceInfo.recycle();
			m_lastFaceInfo = null;
		}
		if (m_previewFaceInfo != null) {
			m_previewFaceInfo.recycle();
			m_previewFaceInfo = null;
		}

		// false aborts a running recording rather than finishing it, and no finish callback is
		// sent.
		releaseRecord(false);
		cleanCacheQueue();
		m_aplFlawlessParam.clearCacheMakeupParam();
	}

	public void recycle(){

		// Releases engine-wide objects that outlive a camera session; per-session threads and
		// pools are released by unInitInCameraClosed.
		if( null != mBriContrast ) {
			mBriContrast.recycle();
			mBriContrast = null;
		}

		m_aplFlawlessParam.destroy();

		if( null != m_compModeContext ){
			m_compModeContext.recycle();
			m_compModeContext = null;
		}
		filterHandler.destroyBehavior();
	}

	@Override
	protected void finalize() {
        // Runs recycle when the collector reclaims the engine; errors from super.finalize are
        // printed and ignored.
        recycle();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public RawImage pickupRawImage() {
		// Takes the oldest frame from the render queue, returns its FaceInfo to the pool and hands
		// the RawImage to the caller, or returns null when the queue is empty. pushRawImg2Queue is
		// the public method that puts an image back into the free queue.
		RequestEntity req = null;
		synchronized (mRenderQueue) {
			if( mRenderQueue.size() > 0 )
				req = mRenderQueue.remove(0);
		}

		if( null != req ){
			recycleFaceInfo(req);
			return req.rawImg;
		}

		return null;
	}

	public void setOnFaceTracingListener(OnFaceTracingListener listener) {
		mOnFaceTracingListener = listener;
	}

	public void setOnRecorderListener( OnRecorderListener listener ){
		mOnRecorderListener = listener;
	}

	public void setShowProcessListener( ShowProcessListener showProcessListener ){
		m_showProcessListener = showProcessListener;
	}

	public void setOrientation( boolean mirror, int rotate ) {
		// Read at copy time, so a change applies from the next frame copied; rotate also picks the
		// mirror mode, where 90 or 270 select mode 2 and anything else mode 1.
		mCWRotateDegree = rotate;
		mbPresentMirror = mirror;
	}

	public void setRHGLOrImgBuffer( boolean glOrImgBuffer ){
		// true lets real hair produce a GL texture; false has it write into the image buffer, and
		// GLAlgorithmProcessor.postResult then sends the frame back through the beautify thread
		// once more.
		m_aplFlawlessParam.m_bRHTexOrImgBuffer = glOrImgBuffer;
	}

	/**
	 * 启动录屏
	 * @param videoPath 视频保存路径
	 * @param videoWidth 分辨率宽
	 * @param videoHeight 分辨率高
	 * @param duration 视频时长(秒)
	 * @param videoBitRate 比特率
	 * @param dataMirror 是否需要镜像数据
	 * @param bWithAudio 录制声音
	 * @return 启动成功返回true，否则false
	 */
	public boolean startRecord( String videoPath, int videoWidth, int videoHeight, long duration, int videoBitRate
			, boolean dataMirror, boolean bWithAudio )
	{
		// Seconds become milliseconds; a 15 second limit is passed on as 15000.
		return startRecordMS( videoPath, videoWidth, videoHeight, duration * 1000, videoBitRate,
				dataMirror, bWithAudio );
	}

	/**
	 * 启动录屏
	 * @param videoPath 视频保存路径
	 * @param videoWidth 分辨率宽
	 * @param videoHeight 分辨率高
	 * @param duration 视频时长(毫秒)
	 * @param videoBitRate 比特率
	 * @param dataMirror 是否需要镜像数据
	 * @param bWithAudio 录制声音
	 * @return 启动成功返回true，否则false
	 */
	public boolean startRecordMS( String videoPath, int videoWidth, int videoHeight, long duration, int videoBitRate
			, boolean dataMirror, boolean bWithAudio )
	{
		boolean bRet = false;
		// Only one recording at a time: while the recorder runs this returns false and leaves the
		// flags untouched.
		if( !m_sysApiRecorder.isRecording() ) {
			// 预览镜像时,录像数据不再镜像
            dataMirror = !mbPresentMirror && dataMirror;
			bRet = m_sysApiRecorder.prepareEncoder(videoPath, videoWidth, videoHeight, duration, videoBitRate,
					dataMirror, bWithAudio);
			if( bRet ) {
				// Clears stop (2) and in-progress (4) and sets started (1); a leftover value of 6
				// becomes 1. The GL thread takes this up in prepareGLAlgProcessor.
				m_lVariantSavedFlag.set( (m_lVariantSavedFlag.get() & ~6) | 1 );
				m_sysApiRecorder.start();
			}
		}
		return bRet;
	}

	/**
	 * 通知结束录制
	 */
	public void stopRecord() {
		// Only raises bit 2; the GL thread sees it in doRecord on its next recorded frame, drains
		// the encoder to the end and releases it there, so the recording ends asynchronously.
		if( m_sysApiRecorder.isRecording() ) {
			m_lVariantSavedFlag.set( m_lVariantSavedFlag.get() | 2 );
		}
	}

	/**
	 * 释放Recorder
	 */
    private void releaseRecord( boolean bSendFinishMsg ){
        // isRecording is read before the encoder is released because the finish callback depends
        // on the state at entry. The only caller passing true is doRecord after a final drain, and
        // the listener then gets remaining -1 as the end signal.
        boolean bIsRecording = m_sysApiRecorder.isRecording();
        if( bIsRecording && !bSendFinishMsg ) {
            m_sysApiRecorder.abortRecord();
        }
        m_sysApiRecorder.releaseEncoder();

        if (bIsRecording && mOnRecorderListener != null && bSendFinishMsg ) {
            mOnRecorderListener.onRecorder(m_sysApiRecorder.getDurationMs(), -1, null );
        }
    }
	void savePrevParamForCapture(){
		m_aplFlawlessParam.savePrevParameter();
	}

	void getFP3DParameter( LiveGLAlgThread.FP3DParameter parameter, RawImage image){
		if( null != parameter ) {
			m_aplFlawlessParam.getFP3DParams(parameter);
		}
	}

	void getFreckleParameter( LiveGLAlgThread.FP3DParameter parameter, RawImage image){
		if( null != parameter ) {
			m_aplFlawlessParam.getFreckleParam(parameter);
		}
	}

	String get2dStickerParameter( ){
		return m_aplFlawlessParam.get2dSticherParam();
	}

	public APLMakeupAppProvide.APLStyleIdentity getCurStyleIdentity(){
		return m_aplFlawlessParam.currentStyleIdentity();
	}

	public boolean isComparing(){
		return null != m_compModeContext;
	}

	public void setStyle(APLMakeupAppProvide.APLStyleIdentity styleIdentity, boolean bBaseOnFlawless) {
		// Style changes are dropped while compare mode is active.
		if( !isComparing() ){
			changeStyleIdentity(styleIdentity, bBaseOnFlawless);
		}
	}

	public boolean beginCompareMode(APLMakeupAppProvide.APLStyleIdentity srcStyleIdentity) {
		DebugAssert.debug_MainThreadCall_Assert();
		// Compare mode starts only when not already comparing and the requested style differs from
		// the current one; the current items and style go into a CompareModeContext, then
		// srcStyleIdentity is applied on top of flawless. It returns false when no context could
		// be made because there were no current items.
		if (!isComparing() && !APLMakeupItem.whetherSameObject(srcStyleIdentity, m_aplFlawlessParam.currentStyleIdentity())) {

			m_compModeContext = CompareModeContext.createContext(m_aplFlawlessParam.getCurMakeupItems(),
					m_aplFlawlessParam.currentStyleIdentity());

			if (null != m_compModeContext) {
				changeStyleIdentity( srcStyleIdentity, true);
			}
			return  isComparing();
		}
		return false;
	}

	public void endCompareMode() {
		DebugAssert.debug_MainThreadCall_Assert();
		if( isComparing() ) {
			// Restores the items and style saved by beginCompareMode; setStyle calls made
			// meanwhile were ignored.
			m_aplFlawlessParam.replaceMakeupItems(m_compModeContext.m_srcMakeupItems,
					m_compModeContext.m_srcStyleId);
			m_compModeContext.recycle();
			m_compModeContext = null;
		}
	}

	private void changeStyleIdentity(APLMakeupAppProvide.APLStyleIdentity srcStyleIdentity, boolean bBaseOnFlawless) {
		m_aplFlawlessParam.parseStyle(srcStyleIdentity, bBaseOnFlawless);
	}

	public boolean isMakeuped(){
		return m_aplFlawlessParam.isDoMakeup();
	}

	public void mergeMBA( byte[] paramMBAData){
		m_aplFlawlessParam.mergeMBA(paramMBAData);
	}
	public boolean isDoFPaint3D(){
		// True when either 3D face paint or freckle work is on; prepareGLAlgProcessor uses it to
		// keep the GL stages active.
		return m_aplFlawlessParam.isDoFPaint3D() || m_aplFlawlessParam.isDoFreckle();
	}

	public boolean isDo2dSticker(){
		return m_aplFlawlessParam.isDo2DSticker();
	}

	public boolean isDoRealHair(){
		return m_aplFlawlessParam.isDoRealHair();
	}

    public void setFp3dMultiSample( boolean enable ){
        m_bfp3dMultiSample = enable;
        // The value is stored first so a GL processor created later by prepareGLAlgProcessor picks
        // it up; the field is read into a local because unInitInCameraClosed may null it from
        // another thread.
        GLAlgorithmProcessor glAlgProcessor = mGLAlgProcessor;
        if( null != glAlgProcessor )
            glAlgProcessor.setFp3dHighResTexture(m_bfp3dMultiSample);
    }

	public void setBrightness( int brightness )
	{
		// Locks the class object, the same lock copyData2RawImg holds around mBriContrast.process,
		// so a brightness change does not run in the middle of processing a frame.
		synchronized (BriContrast.class) {
			mBriContrast.setBrightness(brightness);
		}
	}

	private RawImage rawImgFromPoolBy( byte[] data, int imageWidth, int imageHeight, int format )
	{
		// poll returns null instead of waiting; a new RawImage is made only while fewer than four
		// exist. With all four in use this returns null and processPreview drops the frame.
		RawImage rawImage = mRawImgQueue.isEmpty() ? null : mRawImgQueue.poll();

		if( null == rawImage && m_nRawImgCount < 4 ) {
			rawImage = new RawImage();
			++m_nRawImgCount;
		}

		if( null != rawImage ){
			rawImage = copyData2RawImg( rawImage, data, imageWidth, imageHeight, format );
			// A failed copy has already destroyed the image, so it no longer counts toward the
			// cap.
			if( null == rawImage ){
                synchronized(mRawImgQueue ) {
                    --m_nRawImgCount;
                }
			}
		}

		return rawImage;
	}

	/**
	 * @param data 预览帧数据
	 * @param imageWidth 图像宽
	 * @param imageHeight 图像高
	 * @param format 0, ASVL_PAF_NV12 或 ASVL_PAF_NV21
	 */
	public void processPreview( byte[] data, int imageWidth, int imageHeight, int format, boolean bFrontCamera, int nSplitPosY) {
		// Copies and wraps the frame, runs face detection on the calling thread, then queues it to
		// the detection-stage thread. When no image or copy is available the frame is dropped, but
		// onProcessFinished still fires.
		RequestEntity entity = createReqEntityBy(data, imageWidth, imageHeight, format, bFrontCamera, nSplitPosY);

		if (null != entity) {
			if (m_bFirstFramePrevData) {
				m_bFirstFramePrevData = false;
				// The first frame after camera open is copied into a second entity queued ahead of
				// the real one; that duplicate skips makeFDOutline, so its FaceInfo is never
				// filled by detection.
				RequestEntity firstEntity = createReqEntityBy(data, imageWidth, imageHeight, format, bFrontCamera, nSplitPosY);
				if (null != firstEntity) {
					mRHMaskProcessor.addData(firstEntity);
				}
			}
			makeFDOutline(entity);
			mRHMaskProcessor.addData(entity);
		} else if( null != m_showProcessListener ) {
			m_showProcessListener.onProcessFinished();
		}
	}

	public void pushRawImg2Queue( RawImage rawImage ){
		if( null != rawImage ){
			mRawImgQueue.add(rawImage);
		}
	}

	private void recycleFaceInfo( RequestEntity entity ){
		// The FaceInfo is reset before pooling and detached from the entity so it cannot be
		// returned twice.
		if( null != entity.faceInfo ){
			entity.faceInfo.reset();
			synchronized (mFaceInfoQueue) {
				mFaceInfoQueue.add(entity.faceInfo);
			}
			entity.faceInfo = null;
		}
	}

    private void recycleReqEntity( RequestEntity entity ){
        // Returns both halves of an entity to their pools; the RawImage goes into mRawImgQueue,
        // which holds at most three.
        if (null != entity) {
            pushRawImg2Queue(entity.rawImg);
            entity.rawImg = null;
            recycleFaceInfo(entity);
        }
    }

	private RawImage copyData2RawImg(RawImage rawImage, byte[] data, int imageWidth, int imageHeight, int format) {
		// An image already holding data of another size is emptied first; a fresh image with zero
		// size skips this.
		if (rawImage.imageWidth() > 0 && rawImage.imageHeight() > 0
				&& (rawImage.imageWidth() != imageWidth
				|| rawImage.imageHeight() != imageHeight)) {
			rawImage.destroyData();
		}

		// 输入格式转换为存储格式
		int bStoreFormat;
		// Format 0 is treated like NV21 and gets store format 3, NV12 gets 4, and any other value
		// is passed on unchanged.
		switch (format) {
			case 0:
				bStoreFormat = 3;
				break;
			case ASVL_PAF_NV12:
				bStoreFormat = 4;
				break;
			case ASVL_PAF_NV21:
				bStoreFormat = 3;
				break;
			default:
				bStoreFormat = format;
				break;
		}
		// 镜像方式: 0 不镜像, 1 或 2 按旋转角选择
		int needRHCR = 0;
		// Example: a mirrored preview at the default 270 degrees gives mode 2, at 0 or 180 it
		// gives 1, and without mirroring it stays 0.
		if( mbPresentMirror ) {
			int rotate = mCWRotateDegree;
			needRHCR = (rotate == 90 || rotate == 270) ? 2 : 1;
		}
		if (!rawImage.copyDataWithMirror(data, imageWidth, imageHeight, bStoreFormat, needRHCR)) {
			rawImage.destroyData();
			rawImage = null;
		} else {
			// Orientation is set only after a successful copy, and brightness and contrast are
			// then applied in place under the lock setBrightness uses.
			rawImage.setOrientation(mCWRotateDegree, false, false);
			synchronized (BriContrast.class) {
				mBriContrast.process(rawImage);
			}
		}

		return rawImage;
	}

	private ProcessThread.RequestEntity createReqEntityBy( byte[] data, int imageWidth, int imageHeight, int format
			, boolean bFrontCamera, int nSplitPosY )
	{
		// When no entity is made the image goes back to the free queue; a null image is ignored
		// there.
		RawImage rawImage = rawImgFromPoolBy( data, imageWidth, imageHeight, format );
		ProcessThread.RequestEntity entity = createReqEntity(rawImage, bFrontCamera, nSplitPosY);
		if( null == entity ){
			pushRawImg2Queue(rawImage);
		}

		return entity;
	}

	private ProcessThread.RequestEntity createReqEntity(RawImage rawImage, boolean bFrontCamera, int nSplitPosY) {
		RequestEntity entity = null;
		if( null == rawImage ){
			return entity;
		}

		try
		{
			RequestEntity req = new RequestEntity();
			req.rawImg = rawImage;
			req.timestamp = System.currentTimeMillis();
			req.bFrontCamera = bFrontCamera;
			req.nSplitPosY = nSplitPosY;

			synchronized (mFaceInfoQueue) {
				// An empty pool grows by one rather than failing, so only the image pool limits
				// frames in flight.
				if (mFaceInfoQueue.isEmpty()) {
					mFaceInfoQueue.add(new FaceInfo());
				}
				req.faceInfo = mFaceInfoQueue.remove(0);
			}

			entity = req;
		}
		catch( Exception e )
		{
		}

		return entity;
	}

	/**
	 * Smooths jitter: when new face data is within tolerance of the last kept result it is
	 * replaced by that result, otherwise it becomes the new reference. Tolerance is 16, or 5 when
	 * both sides are below 1024; a 1280x720 frame uses 16 because its width is not below 1024.
	 */
	private void faceInfoCompare(RequestEntity req) {
		if( null != req.faceInfo )
		{
			if( null == m_lastFaceInfo )
			{
				m_lastFaceInfo = new FaceInfo();
				m_lastFaceInfo.copyFrom( req.faceInfo );
			}
			else
			{
				int nDefVal = 16;
				if( req.rawImg.imageWidth() < 1024 && req.rawImg.imageHeight() < 1024 ) {
					nDefVal = 5;
				}

				if( FaceInfo.approximateEqual( req.faceInfo, m_lastFaceInfo, nDefVal ) ){
					req.faceInfo.copyFrom( m_lastFaceInfo );
				}else{
					m_lastFaceInfo.copyFrom(req.faceInfo);
				}
			}
		}
	}

	private void cleanCacheQueue() {

		cleanFaceInfoQueue();

		cleanRenderQueue();

		cleanRawImgQueue();
	}

	private void cleanFaceInfoQueue() {
		synchronized( mFaceInfoQueue ){
			FaceInfo faceInfo;
			while (mFaceInfoQueue.size() > 0) {
				faceInfo = mFaceInfoQueue.remove(0);
				if( null != faceInfo ){
					faceInfo.recycle();
				}
			}
		}
	}

	// 回收图像缓存
	private void cleanRawImgQueue() {
		RawImage raw;
		// poll stops at empty without blocking; the count is zeroed afterwards so the next session
		// may create up to four images again.
		while (!mRawImgQueue.isEmpty()) {
			raw = mRawImgQueue.poll();
			if( null != raw ){
				raw.destroyData();
			}
		}
        m_nRawImgCount = 0;
	}

	private void cleanRenderQueue() {
		RequestEntity req;
		synchronized( mRenderQueue ) {
			while (mRenderQueue.size() > 0) {
				req = mRenderQueue.remove(0);
				if( null != req ) {
					if (null != req.rawImg) {
                        // Each destroyed image lowers the count so rawImgFromPoolBy may make a
                        // replacement.
                        synchronized(mRawImgQueue) {
                            --m_nRawImgCount;
                        }
						req.rawImg.destroyData();
						req.rawImg = null;
					}
					if (null != req.faceInfo) {
						req.faceInfo.recycle();
						req.faceInfo = null;
					}
				}
			}
		}
	}

	private void postToRender( RequestEntity req ){
		synchronized( mRenderQueue ) {
			// The listener is called only after the queue lock is released.
			mRenderQueue.add(req);
		}
		if (null != m_showProcessListener) {
			m_showProcessListener.onProcessFinished();
		}
	}

	private boolean isDoFlf(){
		return m_aplFlawlessParam.isDoFlawlessFace();
	}

	private boolean isDoBronzer() {
		return m_aplFlawlessParam.isDoBronzer();
	}

	private boolean isDoConcealer() {
		return m_aplFlawlessParam.isDoConcealer();
	}

	private boolean isDoContour() {
		return m_aplFlawlessParam.isDoContour();
	}

	/**
	 * Builds one contour parameter from the light or shadow half of an item: for each area type
	 * the template is loaded from the shared cache according to item type (bronzer, eye-colour
	 * concealer, or contour light or shadow) and added with that area's colour and intensity when
	 * both exist. Returns null for a null item or an invalid half, and may return a parameter with
	 * no templates.
	 */
	public APLContourParameter convertContourParam(APLTwiceMultiTemplateColorImpl itemImpl, ConvertType type){

		if(null == itemImpl){
			return null;
		}
		boolean bLight = (type == ConvertType.ConvertTypeLight );

		if (!itemImpl.isValidItemParam(bLight)){
			return null;
		}

		APLContourParameter param = new APLContourParameter();
		APLLRUCacheObject.APLLRUCacheItemNewContourTemplate temp = null;
		for (APLItemsEditSessionInterface.APLMakeupContourAreaType areaType : itemImpl.areaTypeKeys(bLight)) {
			String templateId = itemImpl.templateIdentity(bLight, areaType);
			if( itemImpl.getItemType() == APLMakeupItemType.APLMakeupItemType_Bronzer ) {
				temp = APLProcessParamDataCache.sharedInstance()
						.loadBronzerTemplateDataByTemplateIdentity(areaType, templateId, itemImpl.extraTag());
			} else if (itemImpl.getItemType() == APLMakeupItemType.APLMakeupItemType_EyecolorConcealer) {
				APLLRUCacheObject.APLLRUCacheItemContourTemplate eyecolortemp = APLProcessParamDataCache.sharedInstance()
						.loadEyecolorConcealerLightTemplateDataByTemplateIdentity(areaType, templateId, itemImpl.extraTag());
				if(eyecolortemp != null){
					// The eye-colour concealer cache yields the older template kind, so its image,
					// mask and key points are rewrapped as the new kind with the final flag false.
					temp = APLLRUCacheObject.APLLRUCacheItemNewContourTemplate.createWith(eyecolortemp.templateImageModel(),eyecolortemp.maskImageModel(), eyecolortemp.keyPoints(), false);
				}
			}  else if (itemImpl.getItemType() == APLMakeupItemType.APLMakeupItemType_Contour) {
				if (bLight) {
					temp = APLProcessParamDataCache.sharedInstance()
							.loadContourLightTemplateDataByTemplateIdentity(areaType, templateId, itemImpl.extraTag());
				} else {
					temp = APLProcessParamDataCache.sharedInstance()
							.loadContourShadowTemplateDataByTemplateIdentity(areaType, templateId, itemImpl.extraTag());
				}
			}
			APLMakeupColorParamItemImpl colorItem = itemImpl.colorParamItem(bLight, areaType);
			if( null != temp && null != colorItem ){
				param.addTemplate( temp.templateImageModel(), temp.maskImageModel(), temp.keyPoints(), colorItem.getColorValue()
						, colorItem.getIntensity(), areaType );
			}
		}
		return param;
	}

	private void prepareGLAlgProcessor( RequestEntity req ){

		// Called by both the detection-stage and beautify threads. While real hair, face paint or
		// recording is active, recording frames get MASK_RECORD_FLAG; when none is active and the
		// GL thread last pushed its own texture, the view gets the plain frame with texture ids 0
		// and a null entry is queued to the GL thread.
		synchronized (m_aplFlawlessParam) {
			if (null == mGLAlgProcessor) {
                mGLAlgProcessor = new GLAlgorithmProcessor();
                mGLAlgProcessor.setFp3dHighResTexture(m_bfp3dMultiSample);
			}

			final boolean bDoRealHair = m_aplFlawlessParam.isDoRealHair();
			final boolean bRecording = m_sysApiRecorder.isRecording();

			if( bDoRealHair || isDoFPaint3D() || bRecording ) {
				if (bRecording) {
					long lVariantSavedFlag = m_lVariantSavedFlag.get();
					if ((lVariantSavedFlag & 1) == 1) {
						// compareAndSet lets only one of the two calling threads claim a fresh
						// start: 1 becomes 4, a null entry is queued to the GL thread and this
						// frame is the first marked for recording. A thread losing the race leaves
						// this frame unmarked.
						if (m_lVariantSavedFlag.compareAndSet(lVariantSavedFlag, (lVariantSavedFlag & ~1) | 4)) {
							mGLAlgProcessor.addData(null);
							req.nDoAlgMask |= MASK_RECORD_FLAG;
						}
					} else if ((lVariantSavedFlag & 4) == 4) {
						// After the start, every frame is marked until doRecord clears bit 4.
						req.nDoAlgMask |= MASK_RECORD_FLAG;
					}
				}
			} else {
				if (null != mGLAlgProcessor && mGLAlgProcessor.m_bUpdatedTexID) {
					mGLAlgProcessor.m_bUpdatedTexID = false;
					mGLAlgProcessor.addData(null);
					if (null != m_showProcessListener) {
						GLBaseView displayView = m_showProcessListener.getLivePresentView();
						if (null != displayView) {
							displayView.updateShareTexture(req.rawImg, 0, 0, false);
						}
					}
				}
			}
		}
	}

	private void makeFDOutline( RequestEntity req ){


		// The assignment stores whether makeup is on, which RHMaskProcessor.postResult later uses
		// to skip the beautify thread. Detection also runs when only skin analysis is on;
		// otherwise the listener gets the pooled FaceInfo untracked and no timing is reported.
		if ((req.bNeedMakeup = m_aplFlawlessParam.isDoMakeup()) || m_bDoSkinAnalysis ) {
			RawImage dataImage = req.rawImg;
			long start = System.currentTimeMillis();

			mDetector.process(dataImage, req.faceInfo);

			long detectEnd = System.currentTimeMillis();

			if (null != mOnFaceTracingListener) {
				mOnFaceTracingListener.onFaceTracing(req.faceInfo, req.rawImg.imageWidth(), req.rawImg.imageHeight());
				mOnFaceTracingListener.onAlgorithmTime(1, detectEnd - start);
			}
		}else{
			if( null != mOnFaceTracingListener ) {
				mOnFaceTracingListener.onFaceTracing(req.faceInfo, req.rawImg.imageWidth(), req.rawImg.imageHeight());
			}
		}
	}

	private EGLContext getImgViewContext(){
		// Returns the display view's EGL context, or null without a listener or view;
		// GLAlgorithmProcessor shares with it so textures it renders can be used by the view.
		EGLContext eglContext = null;
		if( null != m_showProcessListener ){
			GLBaseView displayView = m_showProcessListener.getLivePresentView();
			if( null != displayView ){
				eglContext = displayView.getCurGLContext();
			}
		}
		return eglContext;
	}

	public static void loadRelatedSoLib() {
	}

	public boolean isDoLiveFilter(){
		return filterHandler.isDoLiveFilter();
	}
	/**
	 * Used by the caller thread, which prepares, starts and asks to stop it, and by the GL thread,
	 * which draws into its surface, drains and releases it.
	 */
	private final APLSysRecorder m_sysApiRecorder = new APLSysRecorder();
	final APLLiveFilterHandler filterHandler =  APLLiveFilterHandler.createLiveFilter();

    public APLFilterPublic.APLFilterEditBehavior createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType filterType){
		return filterHandler.createEditBehaviorWithType(filterType);
    }

	/**
	 * Holds the makeup items and style in force when compare mode started; the items are held in a
	 * new MakeupItemDictionary built from the live ones.
	 */
	private static class CompareModeContext {

		private MakeupItemDictionary m_srcMakeupItems;
		private APLMakeupAppProvide.APLStyleIdentity m_srcStyleId;

		void recycle() {
			if( null != m_srcMakeupItems )
				m_srcMakeupItems.clear();
			m_srcMakeupItems = null;
			m_srcStyleId = null;

		}
		static CompareModeContext createContext( MakeupItemDictionary _srcItems, APLMakeupAppProvide.APLStyleIdentity _srcStyleId ){
			if( null == _srcItems ){
				return null;
			}
			CompareModeContext context = new CompareModeContext();
			context.m_srcMakeupItems = new MakeupItemDictionary(_srcItems);
			context.m_srcStyleId = _srcStyleId;
			return context;
		}
	}

	/**
	 * remaining is milliseconds left, 0 when the time limit is reached, or -1 after the encoder
	 * was released at the end; image is non-null only while remaining still equals the full
	 * duration and the frame had no GL texture.
	 */
	public interface OnRecorderListener {
		void onRecorder(long baseTotal, long remaining, RawImage image);
	}

	/**
	 * Shared base for the two CPU stages: clearResult returns an entity to the pools for reuse,
	 * while destroyEntity frees its native image data and FaceInfo outright.
	 */
	private class PriExtThread extends ProcessThread
	{
		@Override
		protected void clearResult(RequestEntity req) {
			recycleReqEntity(req);
		}

		@Override
		protected void destroyEntity( RequestEntity req ){
			if( null == req )
				return;

			if( null != req.rawImg ){
				req.rawImg.destroyData();
				req.rawImg = null;
			}
			if( null != req.faceInfo ){
				req.faceInfo.recycle();
				req.faceInfo = null;
			}
		}
	}

	private class RHMaskProcessor extends PriExtThread
	{
		/**
		 * Starts the thread as soon as it is built; initInCameraOpened makes one per camera
		 * session.
		 */
		public RHMaskProcessor()
		{
			super();
			start();
		}

		/**
		 * Runs skin analysis if on, then routes the frame. nDoAlgMask is cleared before
		 * prepareGLAlgProcessor may add the record bit, and frames with neither makeup nor a live
		 * filter skip the beautify thread and go straight to the GL thread.
		 */
		@Override
		protected void postResult( RequestEntity req )
		{
			if( m_bDoSkinAnalysis ) {
				doSkinDiagnosis(req);
			}
			req.nDoAlgMask = 0;
			prepareGLAlgProcessor( req );
			if( !req.bNeedMakeup && !filterHandler.isDoLiveFilter() ){
				mGLAlgProcessor.addData( req );
			}else {
				mFlawlessProcessor.addData( req );
			}
		}
	}

	// 美颜处理线程
	private class LiveFlawlessProcessor extends PriExtThread
	{
		LiveFlawlessProcessor()
		{
			super();
			start();
		}
		private ContourEngine mBronzerEngine;
		private ContourEngine mContourEngine;
		private FlawlessEngine m_flEngine = new FlawlessEngine( 0 );

		/**
		 * Applies effects in a fixed order on the frame's pixels: bronzer and concealer in one
		 * pass of the bronzer engine, with concealer as the light half and bronzer as the shadow
		 * half, then contour in its own engine, flawless beautify, and the live filter. Engines
		 * are made on first use and kept until finish; timing stage 8 covers only the flawless
		 * step.
		 */
		@Override
		protected void processData(RequestEntity req) {
			if( (isDoBronzer() || isDoConcealer())  && null != m_aplFlawlessParam ){
				if(mBronzerEngine == null){
					mBronzerEngine = new ContourEngine(true);
				}
				APLTwiceMultiTemplateColorImpl bronzerItemImpl = m_aplFlawlessParam.getBronzerItem();
				APLContourParameter bronzerParam = convertContourParam(bronzerItemImpl, ConvertType.ConvertTypeShadow);
				APLTwiceMultiTemplateColorImpl concealerItemImpl = m_aplFlawlessParam.getConcealerItem();
				APLContourParameter concealerParam = convertContourParam(concealerItemImpl, ConvertType.ConvertTypeLight);
				mBronzerEngine.processData( req.rawImg, req.faceInfo, concealerParam, bronzerParam);
			}

			if( isDoContour() && null!=m_aplFlawlessParam ){
				if(mContourEngine == null){
					mContourEngine = new ContourEngine(false);
				}
				APLTwiceMultiTemplateColorImpl _contourItemImpl = m_aplFlawlessParam.getContourItem();
				APLContourParameter shadowparam = convertContourParam(_contourItemImpl, ConvertType.ConvertTypeShadow);
				APLContourParameter lightparam = convertContourParam(_contourItemImpl, ConvertType.ConvertTypeLight);
				mContourEngine.processData( req.rawImg, req.faceInfo, lightparam, shadowparam);
			}

			long detectStart = System.currentTimeMillis();
			if( isDoFlf() ){
				// 将美颜参数同步到 native
				m_aplFlawlessParam.updateParam2Native();
				m_flEngine.processData( req.rawImg, req.faceInfo, m_aplFlawlessParam, m_bDrawOLFPtsInFlf, req.nSplitPosY, req.bFrontCamera );
			}
			long detectEnd = System.currentTimeMillis();

			if( null != mOnFaceTracingListener )
				mOnFaceTracingListener.onAlgorithmTime(8, detectEnd - detectStart);

			if(isDoLiveFilter()){
				filterHandler.processLivePixelBuffer(req.rawImg, true, null);
			}
		}

		@Override
		public void finish() {
			super.finish();
			if(null != mBronzerEngine){
				mBronzerEngine.destroy();
				mBronzerEngine = null;
			}
			if(null != m_flEngine) {
				m_flEngine.destroy();
				m_flEngine = null;
			}
			if(null != mContourEngine) {
				mContourEngine.destroy();
				mContourEngine = null;
			}

		}

		@Override
		protected void postResult(RequestEntity req) {

			// A frame that the GL thread sent back after real hair in image-buffer mode carries the
			// real hair bit; it is taken off, and the hair is not done again.
			boolean bRHDone = (req.nDoAlgMask & MASK_RH_FLAG) == MASK_RH_FLAG;
			req.nDoAlgMask &= ~MASK_RH_FLAG;
			prepareGLAlgProcessor( req );

			// The hair mask is built here, off the GL thread, at most once per frame; the real
			// hair bit then tells the GL thread to finish the hair. Timing stage 12 is the mask
			// step.
			if( !bRHDone && null != mGLAlgProcessor && m_aplFlawlessParam.isDoRealHair() ) {
				long start = System.currentTimeMillis();
				mGLAlgProcessor.otherThreadRHCreateMask(req);
				long end = System.currentTimeMillis();
				if (null != mOnFaceTracingListener) {
					mOnFaceTracingListener.onAlgorithmTime(12, end-start);
				}
				req.nDoAlgMask |= MASK_RH_FLAG;
			}

			// Face paint and 2D sticker bits are always set; the GL thread checks whether each
			// effect is actually on.
			req.nDoAlgMask |= MASK_FP3D_3DCAST_TEX_FLAG | MASK_MAKEUP_2DSTICKER_FLAG;
			mGLAlgProcessor.addData(req);
		}
	}

	/**
	 * These are the bits of nDoAlgMask that tell the GL thread which stages to run.
	 */
	private static final int MASK_RH_FLAG = 0x01;
	/**
	 * Each value is a distinct single bit so they combine with | and test with &; a real hair
	 * frame marked for recording carries 0x101.
	 */
	private static final int MASK_RECORD_FLAG = 0x100;
	private static final int MASK_FP3D_3DCAST_TEX_FLAG = 0x10;
	private static final int MASK_MAKEUP_2DSTICKER_FLAG= 0x1000;
	
	// 实时特效 GL 处理线程
	public class GLAlgorithmProcessor extends LiveGLAlgThread
	{
		/**
		 * Milliseconds left in the current recording, kept between frames so doRecord can tell
		 * when the 100 ms bucket changes.
		 */
		private long m_lRemainingTime;
		private APLRealHairParameter m_rhParam;
        private FP3DParameter m_parameter;
        private FP3DParameter m_freckleParameter;
		/**
		 * Set during onDrawFrame when a stage left its result in the GL texture; postResult and
		 * doRecord read it for the same frame.
		 */
		private boolean m_bTexIdValid;
		/**
		 * Tells prepareGLAlgProcessor that the view shows this thread's texture, so it must switch
		 * back to plain frames once all GL effects are off.
		 */
		volatile boolean m_bUpdatedTexID = false;
		/**
		 * True when onDrawFrame drew the frame to the encoder surface; postResult then calls
		 * doRecord.
		 */
		private boolean m_bRecordRenderOK;

		@Override
		protected boolean isMakeup2DSticker() {
			return m_aplFlawlessParam.isDo2DSticker();
		}

		@Override
		protected boolean isMakeupRealHair() {
			return m_aplFlawlessParam.isDoRealHair();
		}

		@Override
		protected boolean isMakeupFP3D(){
			return  isDoFaceshape() || isDoFreckle();
		}

		public GLAlgorithmProcessor()
		{
			super();
			// Starts the thread at once; prepareGLAlgProcessor creates this processor lazily.
			start();
		}

		@Override
		public void finish() {
			super.finish();
            if (null != m_parameter) {
                m_parameter.clear();
                m_parameter = null;
            }
            if( null != m_freckleParameter ){
				m_freckleParameter.clear();
				m_freckleParameter = null;
			}
			if (null != m_rhParam) {

				m_rhParam.clear();
				m_rhParam = null;
			}
		}

		@Override
		protected final boolean  isNeedGLContext(RequestEntity req) {
			// A context is needed when a flagged stage has its effect on, or a record-flagged
			// frame arrives while the recorder runs; mask 0x1010 with only the 2D sticker on
			// returns true through the sticker check.
			boolean bNeedGLContext = false;

			if( (req.nDoAlgMask & MASK_FP3D_3DCAST_TEX_FLAG) == MASK_FP3D_3DCAST_TEX_FLAG ) {
				bNeedGLContext = isMakeupFP3D();
			}
			if( !bNeedGLContext && (req.nDoAlgMask & MASK_RH_FLAG) == MASK_RH_FLAG ) {
				bNeedGLContext = isMakeupRealHair();
			}
			if( !bNeedGLContext && (req.nDoAlgMask & MASK_MAKEUP_2DSTICKER_FLAG) == MASK_MAKEUP_2DSTICKER_FLAG ) {
				bNeedGLContext = isMakeup2DSticker();
			}
			if( !bNeedGLContext && (req.nDoAlgMask & MASK_RECORD_FLAG) == MASK_RECORD_FLAG ) {
				bNeedGLContext = m_sysApiRecorder.isRecording();
			}

			return bNeedGLContext;
		}

		@Override
		protected void clearResult(RequestEntity req) {
			recycleReqEntity(req);
		}

		@Override
		protected void onDrawFrame(RequestEntity req)
		{
			// Stages run in the fixed order real hair, 2D sticker, face paint, each only when its
			// bit is set, and any of them may mark the texture valid. When real hair yields a
			// texture and faces were found, handleRealhairResult is called before sticker or face
			// paint when either is on.
			m_bTexIdValid = false;
			if ((req.nDoAlgMask & MASK_RH_FLAG) == MASK_RH_FLAG) {
				doRealHair(req);
				if( null != req.faceInfo.getFaces() && req.faceInfo.getFaces().length > 0 && m_bTexIdValid){
					if( isDo2dSticker() || isDoFPaint3D() ){
						handleRealhairResult(req.rawImg);
					}
				}
			}

			if ((req.nDoAlgMask & MASK_MAKEUP_2DSTICKER_FLAG) == MASK_MAKEUP_2DSTICKER_FLAG) {
				do2DSticker(req);
			}

			if ((req.nDoAlgMask & MASK_FP3D_3DCAST_TEX_FLAG) == MASK_FP3D_3DCAST_TEX_FLAG) {
				doFacePaint3D(req);
			}

			m_bRecordRenderOK = false;
			// A recordable frame is drawn to the encoder from the GL texture when one exists,
			// otherwise from the raw image. If the recorder stopped meanwhile, the entity is
			// recycled here; its rawImg becomes null, so postResult returns at its first check.
			if( isCanRecord(req) ) {
				if (m_sysApiRecorder.isRecording()) {
					RawImage dataImg = null;
					int nTexId = 0;
					if( m_bTexIdValid ) {
						nTexId = getTextureID();
					}
					else{
						dataImg = req.rawImg;
					}
					drawToSurface( nTexId, dataImg, m_sysApiRecorder.isDataMirror() );
					m_bRecordRenderOK = true;
				}
				else{
					m_bTexIdValid = false;
					recycleReqEntity( req );
				}
			}
		}

		private boolean isCanRecord(RequestEntity req) {
			// A real hair frame in image-buffer mode is not recorded on this pass; it returns
			// through the beautify thread and is recorded on its second pass.
			boolean bCan = (req.nDoAlgMask & MASK_RECORD_FLAG) == MASK_RECORD_FLAG;
			if( bCan && (req.nDoAlgMask & MASK_RH_FLAG) == MASK_RH_FLAG ){
				bCan = m_aplFlawlessParam.m_bRHTexOrImgBuffer;
			}
			return bCan;
		}

		@Override
		protected void postResult(RequestEntity req)
		{
			if( null == req || null == req.rawImg ){
				return;
			}
			// The encoder is drained here for a frame onDrawFrame drew.
			if( m_bRecordRenderOK ) {
				doRecord(req);
				m_bRecordRenderOK = false;
			}
			// The mask is saved and cleared before routing, so a frame sent back to the beautify
			// thread carries only the bit set below.
			int nDoAlg = req.nDoAlgMask;
			req.nDoAlgMask = 0;
			boolean reuseTex = (nDoAlg & MASK_RH_FLAG) == MASK_RH_FLAG;
			// When no texture was produced, there are three routes. A real hair frame in
			// image-buffer mode goes back to the beautify thread with only the real hair bit. A
			// real hair frame whose effect is now off goes back to the pools. Anything else is
			// posted for pickupRawImage.
			if( m_bTexIdValid){
				// updateTex2View puts the frame's image and face data back into the pools itself.
				updateTex2View(req,reuseTex);
				m_bTexIdValid = false;
			}else{
				if (reuseTex && !m_aplFlawlessParam.m_bRHTexOrImgBuffer) {
					LiveFlawlessProcessor flawlessProcessor = mFlawlessProcessor;
					if (null != flawlessProcessor) {
						req.nDoAlgMask = MASK_RH_FLAG;
						flawlessProcessor.addData(req);
					} else {
						recycleReqEntity(req);
					}
				} else if (reuseTex && !isMakeupRealHair()) {
					updatePreviewFaceInfo( req );
					recycleReqEntity(req);
				} else {
					postToRender(req);
					updatePreviewFaceInfo( req );
				}
			}
		}

        @Override
        public boolean isDoFaceshape() {
			return		m_aplFlawlessParam.isDoFPaint3D();
        }

		@Override
		public boolean isDoFreckle(){
			return m_aplFlawlessParam.isDoFreckle();
		}

        private void doRealHair(RequestEntity req) {
			// m_rhParam is filled from the settings each frame and cleared afterwards. Success in
			// texture mode marks the texture valid, and in image-buffer mode the result stays in
			// the frame's pixels; a missing colour image counts as failure, and on failure in
			// texture mode the plain frame is pushed to the view with texture ids 0.
			if( null == m_rhParam ) {
                m_rhParam = new APLRealHairParameter();
            }
			m_aplFlawlessParam.getRealHairParams(m_rhParam);
			long start = System.currentTimeMillis();
			boolean glOrImgBuffer = m_aplFlawlessParam.m_bRHTexOrImgBuffer;
			if( null!= m_rhParam.colorImage && realHairMakeup(req.rawImg,glOrImgBuffer, req.faceInfo, m_rhParam) ) {
				m_bTexIdValid = glOrImgBuffer;
			}else if( glOrImgBuffer && null != m_showProcessListener ){
				GLBaseView displayView = m_showProcessListener.getLivePresentView();
				if( null != displayView ){
					displayView.updateShareTexture(req.rawImg, 0, 0, false);
				}
			}
			long end = System.currentTimeMillis();
			if( null != mOnFaceTracingListener ) {
				mOnFaceTracingListener.onAlgorithmTime(4, end - start);
			}
			m_rhParam.clear();
        }

		private void do2DSticker( RequestEntity req ){
			// Runs only when a sticker parameter is set; the path is the disk cache directory plus
			// the parameter with ".ini" removed, so "abc.ini" becomes that directory plus "abc".
			final String stkParam = m_aplFlawlessParam.get2dSticherParam();
			if( !TextUtils.isEmpty(stkParam) ) {
				long start = System.currentTimeMillis();
				String filePath = APLDiskDataCache.getFileDirPath() + stkParam.replace(".ini", "");
				if( spotlight2dSticker( req.rawImg, req.faceInfo, filePath, true ) ){
					m_bTexIdValid = true;
				}
				if (null != mOnFaceTracingListener) {
					long end = System.currentTimeMillis();
					mOnFaceTracingListener.onAlgorithmTime(13, end - start);
				}
			}
		}

        private void doFacePaint3D(RequestEntity req){
            // Both parameter objects are reused across frames, filled from the settings each frame
            // and cleared afterwards; the native call runs when either has a valid image.
            boolean texAvailable;
            if (null == m_parameter) {
                m_parameter = new FP3DParameter();
            }
			if( null == m_freckleParameter ){
				m_freckleParameter = new FP3DParameter();
			}

            getFP3DParameter(m_parameter,req.rawImg);
			getFreckleParameter( m_freckleParameter, req.rawImg );
            texAvailable = m_parameter.hasValidImage() || m_freckleParameter.hasValidImage();
            if( texAvailable ) {
				long start = System.currentTimeMillis();
				if (fp3dMakeup(req.rawImg, req.faceInfo, m_parameter, m_freckleParameter, true )) {
					m_bTexIdValid = true;
				}
				if (null != mOnFaceTracingListener) {
					long end = System.currentTimeMillis();
					mOnFaceTracingListener.onAlgorithmTime(3,end - start);
				}
			}
			m_parameter.clear();
			m_freckleParameter.clear();
        }

		private void doRecord(RequestEntity req) {

			// Ends the recording when the frame is at least the duration past the encoder start
			// time, or when stopRecord set bit 2. Before the encoder reports a start time, the
			// remaining time is reset to the full duration. Timing stage 9 covers the whole step.
			long start = System.currentTimeMillis();

			final long videoDuration = m_sysApiRecorder.getDurationMs();

			final long startTime = m_sysApiRecorder.getStartTimeMs();
			boolean bEndRecord = false;
			if (startTime != 0) {
				long baseTotal = req.timestamp - startTime;
				if (baseTotal >= videoDuration) {
					bEndRecord = true;
				}
			} else {
				m_lRemainingTime = videoDuration;
			}
			// 录满时长结束,区别于主动停止
			final boolean bTimeUp = bEndRecord;
			if (!bEndRecord) {
				long savedFlag = m_lVariantSavedFlag.get();
				bEndRecord = ((savedFlag & 2) == 2);
			}

			RawImage reacordSignalImg = null;
			m_sysApiRecorder.drainEncoder(bEndRecord);

			long newStart = m_sysApiRecorder.getStartTimeMs();
			if (bTimeUp) {
				if (null != mOnRecorderListener) {
					mOnRecorderListener.onRecorder(videoDuration, 0, null);
				}
			} else {
				if (newStart != 0) {
					// Remaining time is tracked in 100 ms buckets rounded up: for a 15000 ms
					// recording, 14950 ms is bucket 150 and 14890 ms is 149, so the listener hears
					// once per bucket change and on frames at the full duration.
					long prevSec = (m_lRemainingTime + 99) / 100;
					if (req.timestamp >= newStart) {
						m_lRemainingTime = (videoDuration - (req.timestamp - newStart));
					}
					long newSec = (m_lRemainingTime + 99) / 100;
					if ((m_lRemainingTime == videoDuration) && !m_bTexIdValid) {
						reacordSignalImg = req.rawImg;
					}
					if ((m_lRemainingTime == videoDuration) || (prevSec != newSec)) {
						if (null != mOnRecorderListener) {
							mOnRecorderListener.onRecorder(videoDuration, m_lRemainingTime, reacordSignalImg);
						}
					}
				}
			}

			// Ending clears the stop and in-progress bits, releases the encoder with a finish
			// callback of remaining -1, calls clearQueue and queues a null entry.
			if( bEndRecord ) {
				long savedFlag = m_lVariantSavedFlag.get();
				m_lVariantSavedFlag.set( savedFlag & ~6 );
				releaseRecord( true );
				clearQueue();
				addData(null);
			}

			long end = System.currentTimeMillis();
			if (null != mOnFaceTracingListener) {
				mOnFaceTracingListener.onAlgorithmTime(9, end- start);
			}
		}

		private void updateTex2View( RequestEntity req, boolean resueTex ){
			// glFinish blocks until this thread's GL commands complete, so the view gets a
			// finished texture. updateShareTexture returns a texture id that becomes this thread's
			// unless the frame reused the real hair texture.
			long start = System.currentTimeMillis();

			RawImage displayRaw = null;
			if( null != m_showProcessListener ) {
				GLBaseView displayView = m_showProcessListener.getLivePresentView();
				if (null != displayView) {
                    displayRaw = displayView.RawImageObj();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
						GLES10.glFinish();
					}
					RawImage srcImg = req.rawImg;
					int nTextureID = displayView.updateShareTexture(srcImg, getTextureID(), get2dStickerTextureID(), resueTex);
					if (!resueTex) {
						reassignTexId(nTextureID);
					}
					// After the swap, if the view kept srcImg, the image it showed before goes
					// back to the pool; otherwise srcImg goes back.
					if( displayView.RawImageObj() != srcImg ){
                        displayRaw = srcImg;
					}
					m_bUpdatedTexID = true;
				}
			}
			updatePreviewFaceInfo(req);
			long end = System.currentTimeMillis();
			if (null != mOnFaceTracingListener) {
				mOnFaceTracingListener.onAlgorithmTime(10, end-start);
			}

			// Without a listener or view, the frame's own image is pooled.
			if( null == displayRaw ){
				displayRaw = req.rawImg;
			}

			recycleFaceInfo(req);
			pushRawImg2Queue(displayRaw);
		}

		private void updatePreviewFaceInfo( RequestEntity req ) {
			// The shared FaceInfo is made once and overwritten per finished frame; it is reset
			// when there is no face data or the copy fails.
			if( null==m_previewFaceInfo){
				m_previewFaceInfo = new FaceInfo();
			}
			if( null==req.faceInfo || !m_previewFaceInfo.copyFrom( req.faceInfo )) {
				m_previewFaceInfo.reset();
			}
		}

		@Override
		protected Surface getWndSurface() {
			// While recording, the GL thread renders into the encoder's input surface; otherwise
			// the base class surface is used.
			return m_sysApiRecorder.isRecording() ? m_sysApiRecorder.getEncodeSurface() :  super.getWndSurface();
		}

		@Override
		protected EGLContext getSharedContext() {
			EGLContext shareEGLContext = getImgViewContext();
			// Falls back to the base class context when the view has none.
			return null == shareEGLContext ? super.getSharedContext() : shareEGLContext;
		}
	}

	private boolean doSkinDiagnosis(RequestEntity req) {
		ShowProcessListener listener = m_showProcessListener;
		// Forwards only frames with an image and detected face data; it runs on the
		// detection-stage thread.
		if( m_bDoSkinAnalysis && null != listener && null != req.rawImg && null != req.faceInfo && null != req.faceInfo.getFaces() ) {
			listener.onSkinAnalysis(req.rawImg, req.faceInfo);
		}
		return false;
	}

    public void startLiveSkinDiagnosis() {
        // Once set, makeFDOutline runs detection on every frame even without makeup.
        if( !m_bDoSkinAnalysis ) {
            m_bDoSkinAnalysis = true;
        }
    }

    public void setMakeupParamsChangedListener( MakeupParamsChangedListener listener ){
		m_aplFlawlessParam.m_listerParamsChanged = listener;
	}

    public interface MakeupParamsChangedListener
    {
		void liveMakeupParamsChanged();
	}

    public void setDrawOutlinePts( boolean bDraw ){
        // Outline point drawing is honoured only when the config outputs assert messages;
        // otherwise it is forced off.
        if( APLMakeupConfig.sharedInstance().isOutputAssertMsg() ){
            m_bDrawOLFPtsInFlf = bDraw;
        }else{
            m_bDrawOLFPtsInFlf = false;
        }
    }

    public void setExceptMakeupItems( ArrayList<APLMakeupItemType> exceptItems )
    {
		m_aplFlawlessParam.setExceptMakeupItems(exceptItems);
    }
}
