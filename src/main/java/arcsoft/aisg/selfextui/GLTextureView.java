/*
 * Shows a RawImage in a TextureView with OpenGL ES 2.0, using a GLProducerThread that starts when
 * the surface texture becomes available. The UI thread works out the image-to-view and world
 * matrices with ShowFitRgnMgr and queues Runnables onto that thread. Those Runnables store the
 * matrices, tell LayerManager, clear to the background colour, let LayerManager render its layers
 * with GLRenderImpl, swap buffers, and post the draw-end listener to the UI thread. setImageObj,
 * updateShareTexture and updateForeTexture block the caller with wait/notify until their queued
 * task has run. An image set before any producer thread exists is kept and applied in
 * onSurfaceTextureAvailable.
 */
package arcsoft.aisg.selfextui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.TextureView;

import arcsoft.aisg.dataprovider.RawImage;

import javax.microedition.khronos.egl.EGLContext;

public class GLTextureView extends
		TextureView
		implements
		    TextureView.SurfaceTextureListener,
			GLProducerThread.GLThreadRunCallback,		
			ShowFitRgnMgr.FitRgnMgrCallback,			
			LayerManager.LayerDataProvider,
			GLBaseView
		{

	/**
	 * Volatile because queued tasks write it on the producer thread while callers read it on their
	 * own thread.
	 */
	private volatile RawImage m_rawImgObj;   //图像对象
	private Matrix m_img2ViewMatrix;		 //从图像到控件的矩阵
	private Matrix m_invertMatrix;  		 //反转矩阵
	/**
	 * Also the monitor for the caller/producer handshake in setPriImageObj.
	 */
	private final Rect m_SelectedFaceRect = new Rect();

	/**
	 * Set when an image arrives with no producer thread; onSurfaceTextureAvailable reads it and
	 * resets it.
	 */
	private boolean m_bNeedInitSetImg;

	private GLRenderImpl m_renderImpl;
	private int m_nVPWidth, m_nVPHeight;
	private GLProducerThread mProducerThread;

	private LayerManager m_layerManager;

	/**
	 * Set in contextCreated and cleared in destroyContext, so getCurGLContext returns null while
	 * no context is live.
	 */
	private volatile EGLContext m_usingGLContext;
	/**
	 * Packed ARGB; onDrawFrame unpacks it into the clear colour.
	 */
	private volatile int m_nBackgroundClr;
	private Runnable m_drawFrameRunnable;

	private GLImageView.OnDrawEndListener m_onDrawEndListener;
	/**
	 * Posted to the UI thread after each frame whose layers were drawn; waitProducerThreadEmpty
	 * also uses it as a monitor.
	 */
	private final Runnable m_drawEndNable = new Runnable() {

        @Override
        public void run() {
            if (m_onDrawEndListener != null) {
                m_onDrawEndListener.onDrawEnd();
            }
        }
    };

	private Matrix m_worldTransMatrix;

	private ShowFitRgnMgr m_showFitRgnMgr;
	//控件是否绘图是否需要图像
	private boolean m_bNoImageRender = true;

	static {
		try {
			GLImageView.loadRelatedSoLib();
		}
		catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
		
	public GLTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		extractSelfAttrs(context, attrs);
		initTexView(context);
	}

	private void extractSelfAttrs(Context cxt, AttributeSet attrs) {
		TypedArray a = cxt.obtainStyledAttributes(attrs, R.styleable.GLImageView);

		try {
			m_bNoImageRender = a.getBoolean(R.styleable.GLImageView_noimage_render, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Recycled in finally so the TypedArray is released even if reading the attribute
			// throws.
			a.recycle();
		}
	}

	/**
	 * Matrices are computed on the calling thread, with invertMat filled as an out parameter, but
	 * copied into the fields only inside the queued task, so the producer thread is the only
	 * writer of m_img2ViewMatrix and m_invertMatrix.
	 */
	private void assignMatrix2Render() {
		pickBackgroundColor();
		final Matrix invertMat = new Matrix();
		final Matrix toRenderMat = makeImg2ViewMatrix(invertMat);
		queueEvent(new Runnable() {

			@Override
			public void run() {
				// Created on first use and reused after that through set.
				if (m_img2ViewMatrix == null) {
					m_img2ViewMatrix = new Matrix(toRenderMat);
				}
				else {
					m_img2ViewMatrix.set(toRenderMat);
				}
				if (m_invertMatrix == null) {
					m_invertMatrix = new Matrix(invertMat);
				}
				else {
					m_invertMatrix.set(invertMat);
				}
				if (m_layerManager != null && m_rawImgObj != null)
					m_layerManager.notifyLayerPrepareRender(toRenderMat, m_img2ViewMatrix, m_invertMatrix, m_rawImgObj);
				doDrawFrame();
			}
			
		});
		
		
	}
	private void onDrawFrame() {
		boolean bClear = true;
		int nClrVal = m_nBackgroundClr;
		// Example: 0xFF3E3E40 gives red 0x3E/255 ≈ 0.243, green ≈ 0.243, blue 0x40/255 ≈ 0.251 and
		// alpha 1.0.
		float nRed = ((nClrVal >> 16) & 0xff) / 255.0f;
		float nGreen = ((nClrVal >> 8) & 0xff) / 255.0f;
		float nBlue = (nClrVal & 0xff) / 255.0f;
		float nAlpha = ((nClrVal >> 24) & 0xff) / 255.0f;

		//clear canvas
		if (!m_bNoImageRender && m_rawImgObj == null) {
			// Clearing to zero with bClear false leaves the surface transparent and skips layer
			// drawing and the draw-end callback.
			nRed = nGreen = nBlue = nAlpha = 0;
			bClear = false;
		}
		// Stencil and depth tests are switched off every frame, so the layers draw as plain 2D
		// over the cleared colour.
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glClearColor(nRed, nGreen, nBlue, nAlpha);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (bClear && m_renderImpl != null && m_layerManager != null) {
			drawSelf();
			uiThreadRun(m_drawEndNable);
		}

	}
	private void drawSelf() {
		m_layerManager.renderLayerWith(m_renderImpl);
	}
	
	//实现父类
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Moves a ColorDrawable background into m_nBackgroundClr before the first frame.
		pickBackgroundColor();
	}

	@Override
	protected void onAttachedToWindow() {
		// Registered on every attach because onDetachedFromWindow removes the listener again.
		setSurfaceTextureListener(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Runs the destroy callback itself, stopping the producer thread and zeroing the viewport,
		// before the listener is removed.
		onSurfaceTextureDestroyed(getSurfaceTexture());
		super.onDetachedFromWindow();
		setSurfaceTextureListener(null);
	}

	//接口实现
	//TextureView.SurfaceTextureListener
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		
		// The thread starts first, because every later step only queues work onto it.
		m_nVPWidth = width;
		m_nVPHeight = height;
		mProducerThread = new GLProducerThread(surface, this);
		mProducerThread.start();
		setViewPort(m_nVPWidth, m_nVPHeight);
		if (m_bNeedInitSetImg) {
			// Applies the image that setPriImageObj stored while no thread existed.
			setImageObj(m_rawImgObj, m_showFitRgnMgr.getActiveFaceRect());
			m_bNeedInitSetImg = false;
		}
		else {
			// A plain redraw is requested only when the matrix recalculation queued no render of
			// its own.
			if (!reCalcWorldMatrix2Show())
				requestRender();
		}
		// Blocks for at most 3 s, so the queued viewport, image and draw tasks have normally run
		// before this callback returns.
		waitProducerThreadEmpty();
		// If the thread has already stopped, the reference is dropped and queueEvent becomes a
		// no-op.
		if (mProducerThread.isStop())
			mProducerThread = null;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mProducerThread != null) {
			mProducerThread.finish();
			mProducerThread = null;
		}
		m_nVPWidth = m_nVPHeight = 0;
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
		m_nVPWidth = width;
		m_nVPHeight = height;
		if (mProducerThread != null) {
			// Queued before setViewPort, so the surface is rebuilt before the new viewport and
			// redraw are handled.
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mProducerThread.restructureSurface();
				}
			});
			setViewPort(m_nVPWidth, m_nVPHeight);
			if (!reCalcWorldMatrix2Show())
				requestRender();
		}
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	
	//GLThreadRunCallback
	@Override
	public void contextCreated(EGLContext curContext) {
		// GLRenderImpl is kept across contexts; renderCreate sets it up again for the new context,
		// and LayerManager updates its render textures.
		if (m_renderImpl == null)
    	{
    		m_renderImpl = new GLRenderImpl();
    	}
		m_renderImpl.renderCreate();
		if (m_layerManager != null) m_layerManager.updateRenderTexture();
		m_usingGLContext = curContext;
	}

	@Override
	public void destroyContext() {
		// Cleared first so getCurGLContext no longer hands out a context that is being torn down.
		m_usingGLContext = null;
		if (m_renderImpl != null)
		{
			m_renderImpl.renderDelRes();
			m_renderImpl.renderDestroy();
			m_renderImpl = null;
		}
		if (m_layerManager != null)
			m_layerManager.deviceLost();
	}

	//GLBaseView
	@Override
	public Matrix getWorldMatrix() {
		return m_worldTransMatrix;
	}

	@Override
	public EGLContext getCurGLContext() {
		return m_usingGLContext;
	}

	@Override
	public RawImage RawImageObj() {
		return m_rawImgObj;

	}

	@Override
	public void recycleData() {
		// Stops the thread and drops the image, listeners and managed resources; any Throwable is
		// only printed.
		try {
			if (mProducerThread != null) {
				mProducerThread.finish();
				mProducerThread = null;
			}
			m_rawImgObj = null;
			setSurfaceTextureListener(null);
			m_drawFrameRunnable = null;

			m_onDrawEndListener = null;

			if (m_showFitRgnMgr != null) m_showFitRgnMgr.recycle();
			if (m_layerManager != null) m_layerManager.recycle();

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Needs mProducerThread non-null. If the thread cannot draw yet or swapBuffers fails, the
	 * frame is queued again, so drawing retries until it succeeds.
	 */
	private void doDrawFrame() {
        if (mProducerThread.isCanDrawFrame())
        {
        	onDrawFrame();
        	if (!mProducerThread.swapBuffers()) {
        		requestRender();
        	}
        }
		else
		{
			requestRender();
		}
	}

    private void requestRender() {
		// Does nothing when no producer thread exists.
		queueEvent(m_drawFrameRunnable);
    }

    private void initTexView(Context cxt) {
		// Default clear colour until a ColorDrawable background is picked up.
		m_nBackgroundClr = 0xFF3E3E40;
		m_drawFrameRunnable = new Runnable() {
            @Override
            public void run() {
                doDrawFrame();
            }
        };

		m_worldTransMatrix = new Matrix();

		m_nVPWidth = m_nVPHeight = 0;
		m_showFitRgnMgr = new ShowFitRgnMgr(this);
		m_layerManager = new LayerManager(this);
    }

    private void setViewPort(final int nWidth, final int nHeight) {
		// glViewport and the LayerManager size update both run on the producer thread, where the
		// GL context is current.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				GLES20.glViewport(0, 0, nWidth, nHeight);
				m_layerManager.vpSizeChanged(nWidth, nHeight);
			}
		});
	}

  	private void pickBackgroundColor() {
    	//前景透明(本控件处理)
      	try {
      		// The colour moves into m_nBackgroundClr and the view background is removed, so later
      		// calls find no ColorDrawable and keep the stored colour.
      		Drawable bkgrndDrawble = getBackground();

      		if (bkgrndDrawble != null && bkgrndDrawble instanceof ColorDrawable) {
      			final int color = ((ColorDrawable) bkgrndDrawble).getColor();
				setBackgroundResource(0);
				m_nBackgroundClr = color;
      		}
      	}
      	catch (Throwable ex) {
      		ex.printStackTrace();
      	}
   	}
    
    private void queueEvent(Runnable newRun) {
    	if (mProducerThread != null) 
    		mProducerThread.addData(newRun);
    }

    /**
     * Synchronized on this, so image changes run one at a time. Callers hold m_SelectedFaceRect's
     * monitor while queuing, so the task's notify can only run once wait() has released it, and
     * the wakeup is not lost.
     */
    private synchronized void setPriImageObj(RawImage rawImg, final float[] f4TexCoord, boolean bNotifyImgChanged) {
		// setImageObj passes true, so a null image reapplies the current one; clearImageObj passes
		// false, so null really clears the image.
		if (bNotifyImgChanged && rawImg == null) rawImg = RawImageObj();
		// The face rect is copied before queuing and stays null when the rect is empty.
		Rect selFaceRgn = null;
		if (!m_SelectedFaceRect.isEmpty()) 
			selFaceRgn = new Rect(m_SelectedFaceRect);
		synchronized (m_SelectedFaceRect)
		{
			final RawImage curImgObj = rawImg; 
			queueEvent(new Runnable() {
				@Override
				public void run() {
					m_rawImgObj = curImgObj;
							
					if (m_layerManager != null) {
						m_layerManager.baseMapRawImgChanged(m_rawImgObj, true);
					}
					synchronized (m_SelectedFaceRect)
					{
						m_SelectedFaceRect.notify();
					}
				}
			
			});
			try {
				if (mProducerThread != null) {
					m_SelectedFaceRect.wait();
				}
				else {
					//否则在surfacetextureavailabe中处理
					m_rawImgObj = rawImg;
					// Only a non-null image marks a pending setup for onSurfaceTextureAvailable.
					if (m_rawImgObj != null) m_bNeedInitSetImg = true;
					else m_bNeedInitSetImg = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Runs in finally, so the fit region and world matrix are updated even if the wait
				// throws.
				initWhenImgChanged(f4TexCoord, selFaceRgn);
			}
	    }

	}
    
    private void initWhenImgChanged(float[] f4TexCoord, Rect showRectInImg) {
    	//缺省显示为人脸区域.
		m_showFitRgnMgr.setActiveFaceRect(showRectInImg);
		reCalcWorldMatrix2Show();
    }

	/**
	 * f4WorldInfo holds a uniform scale in [0] and x/y offsets in [1] and [2]. Example: scale 2
	 * and offset (10, -5) map image point (3, 4) to (16, 3). Returns true when a render was
	 * queued, which includes the no-image case that only clears; returns false when an image
	 * exists but calcScaleOffset fails, and callers then request a redraw themselves.
	 */
	private boolean reCalcWorldMatrix2Show()
	{
		
		m_worldTransMatrix.reset();
		float[] f4WorldInfo = new float[4];

		if (m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), f4WorldInfo))
		{
			m_worldTransMatrix.postScale(f4WorldInfo[0], f4WorldInfo[0]);
			m_worldTransMatrix.postTranslate(f4WorldInfo[1], f4WorldInfo[2]);
			assignMatrix2Render();
		}
		else
		{
			if (m_rawImgObj == null) {
				assignMatrix2Render();
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void forVideoShow() {
		if (m_layerManager != null) m_layerManager.forVideoShow();
	}

	@Override
	public void forStillImgShow() {
		if (m_layerManager != null) m_layerManager.forStillImgShow();
	}
	
	@Override
	public Matrix makeImg2ViewMatrix(Matrix invertMatrix) {
		return m_showFitRgnMgr.makeImg2ViewMatrix(invertMatrix);
	}

	@Override
	public int updateShareTexture(RawImage dstImg, int index,
			int virtualCameraId, boolean bSwitchTexture)  {
		// The index comes back unchanged when there is no image to share into.
		if (dstImg == null || m_rawImgObj == null)  return index;
		final RawImage imgSrc = dstImg;
		final boolean bNeedSwitch = bSwitchTexture;
		final int nShareId = index;
		class UpdateShareTexTask implements Runnable {
			/**
			 * Volatile because the producer thread writes it and the waiting caller reads it.
			 */
			private volatile int m_nRetShareTexId;
			public UpdateShareTexTask() {
				m_nRetShareTexId = 0;
			}
			@Override
			public void run() {
				// A size or orientation mismatch hands the caller's index back untouched and wakes
				// it at once.
				if (m_rawImgObj == null 
						|| m_rawImgObj.imageHeight() != imgSrc.imageHeight()
						|| m_rawImgObj.imageWidth() != imgSrc.imageWidth()
						|| m_rawImgObj.getOrientation() != imgSrc.getOrientation())  {
					m_nRetShareTexId = nShareId;
					synchronized (this) {
						notifyAll();
					}
					return;
				}
				BaseMapLayer baseLayer = null;
				if (m_layerManager != null) 
					baseLayer = (BaseMapLayer)m_layerManager.findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
				if (baseLayer != null) 
					m_nRetShareTexId = baseLayer.swapSharedTexture(nShareId, 0, bNeedSwitch);	
				else m_nRetShareTexId = nShareId;
				// The image is replaced, and a redraw done, only for a non-zero shared id; the
				// caller is woken before the redraw.
				if (nShareId != 0)
					m_rawImgObj = imgSrc;
				synchronized(this) {
					notifyAll();
				}
				if (nShareId != 0) {
					if (baseLayer != null)
						baseLayer.setRawImg(m_rawImgObj);
					doDrawFrame();
				}
			}
			
		}
		UpdateShareTexTask task = new UpdateShareTexTask();
		// The lock is held across queueing and wait so the task's notifyAll cannot come before
		// wait. With no producer thread nothing is queued and the method returns 0, the task's
		// initial value.
		synchronized (task) {
			queueEvent(task);
			try {
				if (mProducerThread != null) task.wait();
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		return task.m_nRetShareTexId;
	}

	@Override
	public int getCtrlHeight() {
		return m_nVPHeight;
	}

	@Override
	public int getCtrlWidth() {
		return m_nVPWidth;
	}
	
	private void uiThreadRun(Runnable task) {
		//传递回调函数
		Activity act = null;
		Context cxt;
		// Callbacks reach the UI thread only when the view's context is an Activity; otherwise the
		// task is dropped.
		if ((cxt = getContext()) != null && cxt instanceof Activity) {
			act = (Activity)cxt;
		}
		if (act != null ) {
			//确保运行在主线程
			try {
				act.runOnUiThread(task);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}

	private void waitProducerThreadEmpty() {
		//确保队列执行完毕
		synchronized (m_drawEndNable) {
			mProducerThread.addData(new Runnable() {

				@Override
				public void run() {
					synchronized (m_drawEndNable) {
						m_drawEndNable.notify();
					}
				}
			});
			try {
				m_drawEndNable.wait(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	////GLImageView ////
	@Override
	public synchronized void clearImageObj() {
		// The empty rect makes setPriImageObj pass no face region on.
		m_SelectedFaceRect.set(0, 0, 0, 0);
		setPriImageObj(null, null, false);
	}
	
	@Override
	public void setMinShowType(GLImageView.GLIVMinShowType newShowType) {
		// Recalculates only when setMinShowType returns true and an image is present.
		if (m_showFitRgnMgr != null  && m_showFitRgnMgr.setMinShowType(newShowType) && m_rawImgObj != null)
		{
			reCalcWorldMatrix2Show();
		}
	}

	@Override
	public void setOnDrawEndListener(GLImageView.OnDrawEndListener l) {
		m_onDrawEndListener = l;
	}

	@Override
	public Rect getShadowMargin() {
		return null;
	}

	@Override
	public RawImage getShadowRawImg() {
		return null;
	}

	@Override
	public RawImage getBackgroundRawImg() {
		return null;
	}

	@Override
	public void updateForeTexture(RawImage wantImg, int nTexSize) {
		// 更新前景纹理
		if (wantImg == m_rawImgObj) {
			refreshByRect(null);
		}
		else if (wantImg != null && nTexSize == 0 && m_rawImgObj != null) {
			final RawImage toSwitchImg = wantImg; //别名标记
			synchronized (wantImg)
			{
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (m_rawImgObj == null 
								|| m_rawImgObj.imageHeight() != toSwitchImg.imageHeight()
								|| m_rawImgObj.imageWidth() != toSwitchImg.imageWidth()
								|| m_rawImgObj.getOrientation() != toSwitchImg.getOrientation())  
						{
							synchronized (toSwitchImg) {
								toSwitchImg.notifyAll();
							}
							return;
						}
						// The caller is woken before the layer update and draw, so it does not
						// wait for rendering.
						m_rawImgObj = toSwitchImg;
						synchronized (toSwitchImg) {
							toSwitchImg.notifyAll();
						}
						BaseMapLayer baseLayer = null;
						if (m_layerManager != null) 
							baseLayer = (BaseMapLayer)m_layerManager.findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
						if (baseLayer != null) {
							baseLayer.swapSharedTexture(0, 0, false);
							baseLayer.setRawImg(m_rawImgObj);
						}
						doDrawFrame();
					}
				});
				try {
					if (mProducerThread != null) wantImg.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void refreshByRect(final Rect faceRect) {
		// Picks up the background colour again, then refreshes the base map texture and redraws on
		// the producer thread.
		pickBackgroundColor();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				GLIVLayer baseLayer = null;
				if (m_layerManager != null) {
					baseLayer = m_layerManager.findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
				}
				if (baseLayer != null) baseLayer.updateRenderTexture(null);
				doDrawFrame();
			}
		});
	}

	@Override
	public synchronized void setImageObj(RawImage rawImg, Rect faceRect) {
		// Copied under the instance lock before setPriImageObj reads it.
		if (faceRect != null) 
			m_SelectedFaceRect.set(faceRect);
		else m_SelectedFaceRect.set(0, 0, 0, 0);
		setPriImageObj(rawImg, null, true);
	}
}
