/*
 * Shows a RawImage in an OpenGL ES 2 surface and lets the user pan, pinch, double-tap and drag key
 * points over it, with a magnifier while dragging. The UI thread owns the world matrix. Each
 * change goes through assignMatrix2Render, which builds the image-to-view matrix and its inverse,
 * copies both into GL-thread fields with queueEvent and asks for a render. On the GL thread
 * drawFrame clears the dirty area to the background colour and has LayerManager draw every layer
 * through a GLRenderImpl. When an image is swapped, the caller blocks until the GL thread has
 * installed the new image. ShowFitRgnMgr turns the active face rect into scales and best-show
 * offsets, which gesture, fit and animation code feed back into the world matrix.
 */
package arcsoft.aisg.selfextui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import arcsoft.aisg.dataprovider.RawImage;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view is its own renderer and EGL context factory, and it serves as the callback for both
 * ShowFitRgnMgr and LayerManager, so those helpers read its matrices, size and image through the
 * methods below.
 */
public class GLImageView extends GLSurfaceView implements
		GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory, ShowFitRgnMgr.FitRgnMgrCallback, LayerManager.LayerDataProvider, GLBaseView
{
	/**
	 * Used as the attribute key in createContext's attribute list, paired with the value 2, to ask
	 * EGL for a version 2 client context.
	 */
	public static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Controls view-related behavior.
	 */
    private Rect m_ctrlDirtyRect;// current dirty rect, which may be a little larger than necessary
    /**
     * getShadowMargin hands out this same object, and setShadow updates it in place on the GL
     * thread, so readers always see the latest margins.
     */
    private final Rect m_shadowMargin=new Rect();
    /**
     * Volatile because setPriImageObj, updateForeTexture and UpdateShareTexTask replace it on the
     * GL thread while gesture and matrix code read it on the UI thread.
     */
    private volatile RawImage m_rawImgObj;// current image object
	/**
	 * Changed only by UI-thread code (gestures, animations, fit logic); makeImg2ViewMatrix builds
	 * the image-to-view matrix from it together with ShowFitRgnMgr.
	 */
	private Matrix m_worldTransMatrix;//2D transform Matrix, from horizontal image to OpenGL world
    /**
     * Written only inside GL-thread runnables. It stays null until the first assignMatrix2Render,
     * and while it is null drawFrame draws nothing when an image is set.
     */
    private Matrix m_img2ViewMatrix;//2D transform Matrix, from image to control, RenderThread use it
	/**
	 * Inverse of m_img2ViewMatrix, copied in the same GL-thread runnable so the pair always
	 * matches.
	 */
	private Matrix m_invertMatrix;//the inverted matrix, from control to image, RenderThread use it
	private ShowFitRgnMgr m_showFitRgnMgr;//manager show target rect logic
	private LayerManager m_layerManager;//manager layer logic
	private MagnifierLayer m_magnifierLayer;//magnifier layer object
    /**
     * Besides holding the pending face rect, this object is the monitor for setPriImageObj's
     * wait/notify handshake with the GL thread.
     */
    private final Rect m_SelectedFaceRect=new Rect();// 当前人脸的矩形区域, 即将显示矩形区域
    private GLRenderImpl m_renderImpl;
    /**
     * Volatile because it is written on the UI thread by pickBackgroundColor and read on the GL
     * thread every frame.
     */
    private volatile int m_nBackgroundClr;
    /**
     * Screen size is captured once in the constructor; getScreenCenterViewCoord uses it to find
     * where the screen centre falls inside this view.
     */
    private final int m_nScreenWidth;
    private final int m_nScreenHeight;
    private KeyPointAdjustListener m_kpAdjustListener;
    /**
     * UI-side copy keyed by key point id. The KeyPointsLayer keeps its own copy, which
     * setKeyPoints and movingKeyPointBy refresh on the GL thread.
     */
    private SparseArray<Point> m_opeKeyPoints;// key points which can be dragged, in image coordinates

	/**
	 * Controls animation-related behavior.
	 */
	private ValueAnimator m_lastUsedAnimator;// last running animator object
	/**
	 * While true, drawFrame renders nothing and onTouchEvent swallows events; it is set when an
	 * image or fit rect arrives before the view has a usable size.
	 */
	private volatile boolean m_bNeedCalcMatrix;// true -> need to re-calculate matrix

	/**
	 * Controls swapping between image data behavior.
	 */
	private float[] m_initScaleSCImgPos;// last status, the size is 3 or 6
	/**
	 * Consumed once: GLDrawEndTask runs the follow-up move after the first frame and then clears
	 * this flag together with m_initScaleSCImgPos.
	 */
	private boolean m_bAnimationExchange;// switch to the next image with animation
	private boolean m_kUseMultisampling;// Use multisampling in the buffer for anti-aliasing if available
    private MultiSampleConfigChooser m_MultiSampleChooser;

	/**
	 * Whether it is allowed to handle touch events.
	 */
	private boolean m_bProcessTouch = true;
	/**
	 * A single task object is posted to the UI thread after every drawn frame; it holds the view
	 * only weakly.
	 */
	private final GLDrawEndTask m_drawEndAction = new GLDrawEndTask(this);
	/**
	 * When false, drawFrame skips a frame entirely while no image is set; when true the background
	 * is still cleared.
	 */
	private boolean m_bNoImageRender = true;

	/**
	 * Load failures are printed and swallowed, so the class still initialises and any failure
	 * surfaces later at the first native call.
	 */
	static
	{
		try
		{
			RawImage.loadRelatedSoLib();
			System.loadLibrary("selfextui");
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public GLImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Must run before the multisampling test below, since it sets m_kUseMultisampling, the
		// background colour and the shadow data from XML attributes.
		extractSelfAttrs(context, attrs);
		initImgView(context);
		m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// GLSurfaceView needs the client version, config chooser and context factory set before
		// setRenderer, so this order cannot change.
		setEGLContextClientVersion(2);
		if (m_kUseMultisampling)
		{
			setEGLConfigChooser(m_MultiSampleChooser = new MultiSampleConfigChooser());
		}
		else
		{
			m_MultiSampleChooser = null;
			// Asks for 8-bit RGBA, no depth buffer and a 1-bit stencil buffer; drawSelf uses the
			// stencil to mask the magnifier area.
			setEGLConfigChooser(8, 8, 8, 8, 0, 1);
		}
		setEGLContextFactory(this);
		setRenderer(this);
		// Frames are drawn only after requestRender, which every GL-side runnable in this class
		// calls once it has marked m_ctrlDirtyRect.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Minimum display mode handed to ShowFitRgnMgr.setMinShowType; nativeInt carries the numeric
	 * code of each mode.
	 */
	public enum GLIVMinShowType
	{
		FITIN(0), // The image is displayed in
		FITOUT(1) // The image fills background
		;
		final int nativeInt;

		GLIVMinShowType(int val)
		{
			nativeInt = val;
		}
	}

	/**
	 * Used to get notified when newly processed frames are rendered to surfaces.
	 */
	public interface OnDrawEndListener
	{
		public void onDrawEnd();
	}

	/**
	 * Runs on the UI thread after each frame. It finishes a pending animated image exchange and
	 * then calls the draw-end listeners.
	 */
	private static class GLDrawEndTask implements Runnable
	{
		/**
		 * A weak reference, so a task still queued on the UI thread does not keep a discarded view
		 * alive; clear() drops it during recycleData.
		 */
		private WeakReference<GLImageView> m_owner;

		private void clear()
		{
			m_owner.clear();
		}

		@Override
		public void run()
		{
			GLImageView obj = m_owner.get();
			if (obj != null)
			{
				// With six cached values it animates to the second triple, which is the target
				// scale plus the image point for the screen centre; with three to five it fits the
				// active face rect instead.
				if (obj.m_bAnimationExchange && obj.m_initScaleSCImgPos != null)
				{
					int nLen = obj.m_initScaleSCImgPos.length;
					if (nLen >= 6)
						obj.animationShowTo(obj.m_initScaleSCImgPos[3], obj.m_initScaleSCImgPos[4],
								obj.m_initScaleSCImgPos[5]);
					else
						if (nLen >= 3)
							obj.showFitRect(obj.m_showFitRgnMgr.getActiveFaceRect());
					// Reset here so the exchange follow-up happens only on the first frame after
					// the new image is shown.
					obj.m_bAnimationExchange = false;
					obj.m_initScaleSCImgPos = null;
				}
				obj.drawEnd();
			}
		}

		private GLDrawEndTask(GLImageView obj)
		{
			m_owner = new WeakReference<GLImageView>(obj);
		}

	}

	/**
	 * Adds the magnifier area and the area around the given key point to the dirty rect
	 */
	private void addMagnifierKPRefreshArea(KeyPointsLayer keyPointsLayer, int nKeyPointId)
	{
		// Does nothing unless the magnifier is visible and both layers exist; the result only
		// grows m_ctrlDirtyRect.
		if (m_magnifierLayer == null || keyPointsLayer == null || !m_bDrawMagnifier)
			return;
		Rect magnifierRect = new Rect();
		Rect keyPointRect = new Rect();
		float[] viewPt = new float[2];
		m_magnifierLayer.getRefreshRect(magnifierRect);
		Point keyPoint = keyPointsLayer.getKeyPointBy(nKeyPointId);
		if (keyPoint != null)
		{
			viewPt[0] = keyPoint.x;
			viewPt[1] = keyPoint.y;
			m_img2ViewMatrix.mapPoints(viewPt);
			// The key point is mapped from image to view coordinates first because the layer's
			// refresh rect is measured around a view position.
			keyPointsLayer.getRefreshRect(viewPt[0], viewPt[1], keyPointRect);
		}
		// Rect.union ignores an empty rect, so when the key point is missing only the magnifier
		// area is added.
		m_ctrlDirtyRect.union(magnifierRect);
		m_ctrlDirtyRect.union(keyPointRect);
	}

	/**
	 * Moves to an absolute scale fScale with image point (xOffset, yOffset) at the screen centre.
	 * show2ScaleOffset chooses between animating and applying the result directly.
	 */
	private void animationShowTo(float fScale, float xOffset, float yOffset)
	{
		float []scaleOffset=new float[4];
		if(!calcCurrentScaleOffset(scaleOffset))
			return;
		// Converts the absolute target into a factor on the current scale; for example a current
		// scale of 2 and a target of 3 give 1.5.
		float xScale=fScale/scaleOffset[0];
		Matrix tempMatrix=makeImg2ViewMatrix(null);
		tempMatrix.postScale(xScale, xScale);
        int []curCtrlCenter=new int[2];
        getScreenCenterViewCoord(curCtrlCenter);
        scaleOffset[0]=xOffset;
        scaleOffset[1]=yOffset;
        tempMatrix.mapPoints(scaleOffset, 0, scaleOffset, 0, 1);
        // After scaling, the translation that moves the mapped image point onto the screen centre
        // inside this view.
        float xTran=curCtrlCenter[0]-scaleOffset[0];
        float yTran=curCtrlCenter[1]-scaleOffset[1];
        tempMatrix.postTranslate(xTran, yTran);//we think it should not need adjust
        // ShowFitRgnMgr's best-show correction for the trial matrix is added so the final position
        // respects the fitting bounds.
        PointF tempPt=m_showFitRgnMgr.calcOffsetForBestShowBy(tempMatrix, null);
        show2ScaleOffset(xScale, xTran+tempPt.x, yTran+tempPt.y);
	}

	private void assignMatrix2Render()
	{
		// Runs first so that a colour set through the view background since the last call reaches
		// the GL clear colour.
		pickBackgroundColor();//first pickup from current background(child view)
		final int nCtrlW = getWidth();
		final int nCtrlH = getHeight();
		final Matrix invertMatrix = new Matrix();
		// makeImg2ViewMatrix fills invertMatrix with the inverse; both are captured by the
		// runnable, so the GL thread gets a consistent pair.
		final Matrix toRenderMat = makeImg2ViewMatrix(invertMatrix);// not time consuming

		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
                // The GL-thread fields are only ever written here, on the GL thread, so rendering
                // never sees a matrix half-way through a UI-thread update.
                if(m_img2ViewMatrix==null)
                    m_img2ViewMatrix=new Matrix(toRenderMat);
                else
                    m_img2ViewMatrix.set(toRenderMat);
                if(m_invertMatrix==null)
                    m_invertMatrix=new Matrix(invertMatrix);
                else
                    m_invertMatrix.set(invertMatrix);
                if(m_layerManager!=null&&m_rawImgObj!=null)
                    m_layerManager.notifyLayerPrepareRender(toRenderMat,m_img2ViewMatrix,m_invertMatrix,m_rawImgObj);
                m_ctrlDirtyRect.set(0,0,nCtrlW,nCtrlH);
				requestRender();
			}
		});
		// Listeners are called on the calling thread right after queueing, so they may run before
		// the GL thread has applied the new matrices.
		matChanged();
	}

	/**
	 * Assigns world matrix according to m_initScaleSCImgPos or m_SelectedFaceRect if cache parameters exist
	 * 
	 * @return True if at least one matrix is assigned
	 */
	private boolean assignWorldMatrixByCacheParam()
	{
		// Slot 0 is the current scale from calcCurrentScaleOffset in the exchange branch, or the
		// fit factor and offsets from calcScaleOffset in the face branch.
		float[] idealValues = new float[4];
		if (m_bAnimationExchange && m_initScaleSCImgPos != null)
		{
			if(calcCurrentScaleOffset(idealValues))
			{
				// Ratio of the cached absolute scale to the current one; for example a cached 1.2
				// over a current 0.6 scales the world matrix by 2.
				float xScale=m_initScaleSCImgPos[0]/idealValues[0];
				m_worldTransMatrix.postScale(xScale,xScale);
				Matrix tempMatrix=makeImg2ViewMatrix(null);
				float[]curPointXYImgCtrl=new float[2];
				curPointXYImgCtrl[0]=m_initScaleSCImgPos[1];
				curPointXYImgCtrl[1]=m_initScaleSCImgPos[2];
				tempMatrix.mapPoints(curPointXYImgCtrl);
		        int []curCtrlCenter=new int[2];
		        getScreenCenterViewCoord(curCtrlCenter);
		        // Distance from the mapped cached image point to the screen centre; translating by
		        // it puts that image point at the centre.
		        curPointXYImgCtrl[0]=curCtrlCenter[0]-curPointXYImgCtrl[0];
		        curPointXYImgCtrl[1]=curCtrlCenter[1]-curPointXYImgCtrl[1];
				m_worldTransMatrix.postTranslate(curPointXYImgCtrl[0],curPointXYImgCtrl[1]);//we think it should not need adjust
				assignMatrix2Render();
				return true;
			}
		}
		else
		{
			if (m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), idealValues))
			{
				// Without a pending exchange, the world matrix is moved to fit the active face
				// rect using the computed factor and offsets.
				m_worldTransMatrix.postScale(idealValues[0], idealValues[0]);
				m_worldTransMatrix.postTranslate(idealValues[1], idealValues[2]);
				assignMatrix2Render();
				return true;
			}
		}

		// Returns false when the needed scale cannot be calculated yet, which leaves
		// m_bNeedCalcMatrix set for a later size change.
		return false;
	}

	/**
	 * Called when done dragging or when the user stops receiving scroll events
	 */
	private void autoAdjustShow()
	{
		// Works out where the image should settle after a gesture and either animates there or
		// snaps directly.
		float[] bestScale = new float[4];
		// get the global best value of scaleOffset
		if (!m_showFitRgnMgr.calcScaleOffset(null, bestScale))
		{
			return;
		}
		// the scale is relative to the current one and is never below 1 here
		float fScale = Math.max(1.0f, bestScale[0]);
		Matrix change2BestMatrix = makeImg2ViewMatrix(null);
		PointF best = m_showFitRgnMgr.calcOffsetForBestShowBy(change2BestMatrix, fScale);
		// if the displacement or the scale value is too large, the animation is required to adjust it back
		if (isDoAnimation(fScale, best.x, best.y))
		{
			Matrix initM = new Matrix(m_worldTransMatrix);
			AnimationValues begin = new AnimationValues(AnimationValues.ACTION_ZOOM, initM);
			begin.m_xOffset = 0.0f;
			begin.m_yOffset = 0.0f;
			begin.m_fScale = 1.0f;
			AnimationValues end = new AnimationValues(AnimationValues.ACTION_ZOOM, initM);
			end.m_xOffset = best.x;
			end.m_yOffset = best.y;
			end.m_fScale = fScale;
			startAnimation(begin, end);
		}
		// otherwise just set it back directly
		else
			if (fScale < 0.999f || fScale > 1.001f || Math.abs(best.x) >= 1.0f || Math.abs(best.y) >= 1.0f)
			{
				m_worldTransMatrix.postScale(fScale, fScale);
				m_worldTransMatrix.postTranslate(best.x, best.y);
				assignMatrix2Render();
			}
	}

	private boolean checkIfContextSupportsExtension(GL10 gl, String extension)
	{
		// Padding both sides with spaces makes only whole extension names match, so "GL_x" does
		// not match inside "GL_x_y".
		String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
		return extensions.indexOf(" " + extension + " ") >= 0;
	}

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    private int dip2px(float dp)
    {
        Context context = getContext();
        if (context != null)
        {
            float scal=context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel; for example 30 dp at density 2.0 gives (int)(60 + 0.5)
            // = 60.
            return (int)(dp * scal + 0.5f);
        }

        // Without a context the dp value is used as pixels unchanged.
        return (int)dp;
    }

    private void directAdjustKP(int selKeyPointId,int iPtX,int iPtY)
    {
        // setKeyPoints merges into the existing map, so passing a single entry moves just that key
        // point and leaves the others alone.
        SparseArray<Point> keyPointsArr=new SparseArray<Point>();
        keyPointsArr.put(selKeyPointId,new Point(iPtX,iPtY));
        setKeyPoints(keyPointsArr);
    }

	/**
	 * Called when the view size changed
	 */
	private void doWhenSizeChanged()
	{
		// A deferred matrix is computed now that the size may be valid; the flag is cleared only
		// after the assignment succeeds.
		if (m_bNeedCalcMatrix)
		{
			if (assignWorldMatrixByCacheParam())
			{
				m_bNeedCalcMatrix = false;
				requestRender();
			}
		}
		else
		{

			if (m_rawImgObj != null)
			{
				// To determine if you need to show at metric mode, the next image just set metric
				if (!m_bAnimationExchange || (m_initScaleSCImgPos == null || m_initScaleSCImgPos.length < 3))
				{
					// While a zoom animation is running, leave the matrix to it
					AnimationValues curAniValues = isAnimRunning() ? (AnimationValues) m_lastUsedAnimator.getAnimatedValue() : null;
					// While a zoom animation is running its updates own the matrix, so re-centring
					// is left to the animation.
					if (!isAnimRunning() || curAniValues == null || curAniValues.m_nAction != AnimationValues.ACTION_ZOOM)
					{
						Matrix img2ViewMatrix = makeImg2ViewMatrix(null);
						// For any other resize the image keeps its scale and is shifted to
						// ShowFitRgnMgr's best position for the new size.
						PointF center = m_showFitRgnMgr.calcOffsetForBestShowBy(img2ViewMatrix, null);
						m_worldTransMatrix.postTranslate(center.x, center.y);
						assignMatrix2Render();
					}
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// the following three methods are used to provide events for dependencies
	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Provides OnDrawEventListener for objects that use this class
	 */
	private CopyOnWriteArrayList<OnDrawEndListener> m_onDrawEndListeners;

	/**
	 * Calls back each listener after the completion of each drawFrame()
	 */
	private void drawEnd()
	{
		if (m_onDrawEndListeners != null)
		{
			// CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove
			// listeners inside its callback.
			for (OnDrawEndListener eachListener : m_onDrawEndListeners)
				eachListener.onDrawEnd();
		}
	}

	/**
	 * Extract self attributes
	 */
	private void extractSelfAttrs(Context context, AttributeSet attrs)
	{

		Drawable shadowImg=null;
		// The TypedArray is recycled in the finally block even when reading an attribute throws.
		TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.GLImageView);
		try
		{
			shadowImg=a.getDrawable(R.styleable.GLImageView_shadow_image);
			int left=a.getInteger(R.styleable.GLImageView_shadow_left, 0);//default 0
			int right=a.getInteger(R.styleable.GLImageView_shadow_right, 0);
			int top=a.getInteger(R.styleable.GLImageView_shadow_top,0);
			int bottom=a.getInteger(R.styleable.GLImageView_shadow_bottom, 0);
			m_shadowMargin.set(left, top, right, bottom);
			m_bProcessTouch=a.getBoolean(R.styleable.GLImageView_processTouch, true);//default true
			m_bNoImageRender=a.getBoolean(R.styleable.GLImageView_noimage_render,true);
			m_kUseMultisampling=a.getBoolean(R.styleable.GLImageView_use_multiSample,false);
			// The background colour falls back to the given default when the attribute is absent;
			// pickBackgroundColor may later replace it.
			m_nBackgroundClr=a.getColor(R.styleable.GLImageView_bg_color, 0xff3e3e40);
		}
		catch(Exception e)
		{
			shadowImg=null;
		}
		finally
		{
			a.recycle();
		}
		// Only a BitmapDrawable can become a shadow image; other drawable types are ignored.
		if(shadowImg!=null&&shadowImg instanceof BitmapDrawable)
		{
			m_shadowRawImg=RawImage.createBy(((BitmapDrawable)shadowImg).getBitmap());
		}
	}

	/**
	 * Obtains the coordinates that the view center of the current control's correspondence to screen.
	 * @param retCoordInCtrl An array of two numbers in which the coordinates will be stored
	 */
    private void getScreenCenterViewCoord(int []retCoordInCtrl)
    {
        // Example: a 1080x1920 screen with the view at screen (0, 200) gives (540 - 0, 960 - 200)
        // = (540, 760) inside the view.
        getLocationOnScreen(retCoordInCtrl);
        int centerX=m_nScreenWidth/2;
        int centerY=m_nScreenHeight/2;
        retCoordInCtrl[0]=centerX-retCoordInCtrl[0];
        retCoordInCtrl[1]=centerY-retCoordInCtrl[1];
    }

	/**
	 * 隐藏放大镜
	 * 
	 * @param e
	 */
	private void hideMagnifier(MotionEvent e)
	{
		// The view size is captured on the UI thread before the runnable is queued.
		final int nCtrlW = getWidth();
		final int nCtrlH = getHeight();
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs only if the magnifier is visible, so hiding it twice causes a single
				// redraw.
				if (m_bDrawMagnifier)
				{
					m_bDrawMagnifier = false;
					KeyPointsLayer curKeyPointsLayer = null;
					if (m_layerManager != null)
						curKeyPointsLayer = (KeyPointsLayer) m_layerManager.findLayerByType(GLIVLayer.KEYPOINTS_LAYER_TYPE);
					if (curKeyPointsLayer != null)
					{
						curKeyPointsLayer.clearSelectedID();
						// The layer gets a copy of the view matrix, so later changes to the
						// GL-thread field do not alter what it prepared.
						if (m_img2ViewMatrix != null && m_invertMatrix != null && m_rawImgObj != null)
							curKeyPointsLayer.renderPrepare(new Matrix(m_img2ViewMatrix),m_invertMatrix,m_rawImgObj);
					}
					m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
					requestRender();
				}
			}
		});
		// onEndDrag fires only when a key point drag actually began (lastValid), so callers must
		// use this before m_msInitParams.reset().
		if(m_msInitParams.isKeyPointMove()&&m_msInitParams.lastValid()&&m_kpAdjustListener!=null)
		{
			// During a key point move m_nSecondX holds the selected key point id, not a pointer
			// position.
			int nSelectedId=m_msInitParams.m_nSecondX;
			SparseArray<Point> tmpArr=m_opeKeyPoints;
			if(tmpArr!=null)
			{
				Point selKeyPoint=tmpArr.get(nSelectedId);
				if(selKeyPoint!=null)
					m_kpAdjustListener.onEndDrag(e, nSelectedId, selKeyPoint.x, selKeyPoint.y);
			}
		}
	}

    /**
     * 命中测试关键点列表
     * 
     * @param e
     */
    private void hitTestKeyPoints(MotionEvent e)
    {
        // Runs only at the start of a gesture, right after ACTION_DOWN has reset the action to
        // ACTION_NONE.
        if (m_msInitParams == null || m_msInitParams.whichAction() != AnimationValues.ACTION_NONE)
            return;
        if (m_opeKeyPoints != null && m_opeKeyPoints.size() > 0)
        {
            Matrix tempMatrix = makeImg2ViewMatrix(null);
            if (null == tempMatrix)
                return;

            int nKeyPointCount = m_opeKeyPoints.size();
            // The two arrays are filled only for non-null points, so their first nValidCount
            // entries line up by index.
            float[] keyPtArr = new float[nKeyPointCount * 2];
            int[] keyPtIDArr = new int[nKeyPointCount];
            int nValidCount = 0;
            for (int i = 0; i < nKeyPointCount; ++i)
            {
                Point eachValue = m_opeKeyPoints.valueAt(i);
                if (eachValue != null)
                {
                    keyPtArr[nValidCount * 2] = eachValue.x;
                    keyPtArr[nValidCount * 2 + 1] = eachValue.y;
                    keyPtIDArr[nValidCount] = m_opeKeyPoints.keyAt(i);
                    ++nValidCount;
                }
            }
            tempMatrix.mapPoints(keyPtArr, 0, keyPtArr, 0, nValidCount);
            // Hit radius: a candidate must lie within 30 dp on each axis and nearer than 30 dp in
            // straight-line distance.
            final int KeyPtPrecision = dip2px(30f);
            final int nXTargetIndex = 0;
            final int nYTargetIndex = 1;
            int nKeyPointId = -1;
            // Starts at the radius, so the loop keeps the nearest point strictly inside it.
            // Example at 60 px: a touch at (100,100) and a point at (140,130) give dx 40, dy 30,
            // distance 50, so that point is picked.
            double goodProductition = KeyPtPrecision;
            for (int i = 0, j = 0; i < nValidCount; ++i, j += 2)
            {
                float xDis = Math.abs(e.getX() - keyPtArr[j + nXTargetIndex]);
                float yDis = Math.abs(e.getY() - keyPtArr[j + nYTargetIndex]);
                if (xDis < KeyPtPrecision && yDis < KeyPtPrecision)
                {
                    double disDouble= Math.sqrt(xDis * xDis + yDis * yDis);
                    if (disDouble < goodProductition)
                    {
                        goodProductition = disDouble;
                        // This is an index into the compacted arrays; keyPtIDArr turns it into the
                        // real key point id below.
                        nKeyPointId = i;
                    }
                }
            }
            
            if(nKeyPointId>=0)
            {
                saveMSInitParams(AnimationValues.ACTION_MOVE_KEYPOINT, e);
                // m_initMatrix holds the image-to-view matrix here, not the world matrix;
                // movingKeyPointBy inverts it to map finger positions back to image coordinates.
                m_msInitParams.m_initMatrix.set(tempMatrix);
                m_msInitParams.m_nSecondX=m_msInitParams.m_nSecondY=keyPtIDArr[nKeyPointId];
                // m_fMaxScale and m_fMinScale hold the key point's view position during a key
                // point move, so the finger's grab offset can be kept.
                m_msInitParams.m_fMaxScale=keyPtArr[nKeyPointId*2+nXTargetIndex];
                m_msInitParams.m_fMinScale=keyPtArr[nKeyPointId*2+nYTargetIndex];
            }
        }
    }

	/**
	 * Lets the relevant components be initialized
	 */
	private void initImgView(Context context)
	{

		m_ctrlDirtyRect = new Rect();// 避免之后作为工作区域对象的操作可能会发生null引用问题，所以在此处提前new
		m_rawImgObj = null;// 将RawImage类对象初始化为null
		m_worldTransMatrix = new Matrix();
		m_img2ViewMatrix = null;
        m_invertMatrix=null;
		// Both managers get this view as their callback, which is why they are created before any
		// matrix or layer work.
		m_showFitRgnMgr = new ShowFitRgnMgr(this);
		m_layerManager = new LayerManager(this);
		// 放大镜相关处理
		m_kpAdjustListener=null;
		m_bDrawMagnifier = false;
		m_magnifierLayer = null;
		m_opeKeyPoints = null;
		m_bNeedCalcMatrix = false;
	}

    /**
     * Re-initialize after the image is replaced or removed
     *
     * @param scaleOffsetSelRect Scale and image position to show, at least three values, may be null
     * @param selRect Active face rect, may be null
     */
    private void initWhenImgChanged(float []scaleOffsetSelRect,Rect selRect)
    {
        // The face rect is the snapshot taken by setPriImageObj before it waited, so later writes
        // to m_SelectedFaceRect do not affect it.
        m_showFitRgnMgr.setActiveFaceRect(selRect);
        m_worldTransMatrix.reset();//回复初始状态
        m_initScaleSCImgPos=null;
        m_bAnimationExchange=false;
        if(scaleOffsetSelRect!=null&&scaleOffsetSelRect.length>=3)
        {
            // Copied so later changes to the caller's array cannot change the cached state.
            m_initScaleSCImgPos=Arrays.copyOf(scaleOffsetSelRect,scaleOffsetSelRect.length);
            m_bAnimationExchange=true;
        }
        // Set before trying, so drawing and touch handling stay blocked until a matrix has really
        // been assigned here or in doWhenSizeChanged.
        m_bNeedCalcMatrix=true;
        if(isCanAssignMatrix()&&assignWorldMatrixByCacheParam())
        {
        	m_bNeedCalcMatrix=false;
        }
        else//clear current show
        {
        	// When the image was removed, the empty state is still pushed to the GL thread so the
        	// old picture is replaced.
        	if(m_rawImgObj==null)
        		assignMatrix2Render();
        }
    }

	/**
	 * Whether it can assign world matrix correctly at present
	 * 
	 * @return True - can be assigned
	 */
	private boolean isCanAssignMatrix()
	{
		int nCurWidth = getWidth();
		int nCurHeight = getHeight();
		// A matrix can only be computed while the view is visible and laid out with a non-zero
		// size.
		return getVisibility() == View.VISIBLE && nCurWidth > 0 && nCurHeight > 0;
	}

	/**
	 * TEST whether it need to animate or not
	 */
	private static boolean isDoAnimation(float zoom, float xOffset, float yOffset)
	{
		zoom = Math.abs(zoom);
		xOffset = Math.abs(xOffset);
		yOffset = Math.abs(yOffset);
		// Example: an offset of (3, 4) with zoom 1.05 snaps directly, while an offset of 6 on
		// either axis or a zoom of 0.85 animates.
		if (xOffset > 5.0f || yOffset > 5.0f || zoom < 0.9f || zoom > 1.1f)
			return true;
		return false;

	}

	// /////////////////////////////////////////////////////////////////////////////////
	// related to listeners which will be notified when matrix is changed
	// ////////////////////////////////////////////////////////////////////////////////

	private CopyOnWriteArrayList<ShowMatrixChangedListener> m_showMatChangedListener;

	private void matChanged()
	{
		if (m_showMatChangedListener != null)
		{
			for (ShowMatrixChangedListener eachListener : m_showMatChangedListener)
				eachListener.onShowMatrixChanged();
		}
	}

	/**
	 * The image moves horizontally and vertically, the part beyond the best show position is damped
	 * 
	 * @param xDistance
	 *            Horizontal displacement in the view
	 * @param yDistance
	 *            Vertical displacement in the view
	 * @param initMatrix
	 *            The world matrix to start from. When it's null or the current world matrix, the current best show
	 *            offset is used as reference instead of xRefDistance and yRefDistance
	 * @param xRefDistance
	 *            Horizontal best show offset belonging to initMatrix
	 * @param yRefDistance
	 *            Vertical best show offset belonging to initMatrix
	 * @return The total offset applied to the world matrix
	 */
	private PointF moveImageBy(int xDistance,int yDistance,Matrix initMatrix,float xRefDistance,float yRefDistance)
	{
		float fBestXDistance = xRefDistance;
		float fBestYDistance = yRefDistance;
		// A separate initMatrix restores the gesture's start state, and the best offsets passed in
		// from that moment are used; otherwise the current matrix is measured on the spot.
		if (initMatrix != null && initMatrix != m_worldTransMatrix)
			m_worldTransMatrix.set(initMatrix);
		else
		{
			// 由于人脸定位很容易移动, 偶尔系统图显示慢会导致人脸丢失，此处做保护起见
			Matrix centerMatrix = makeImg2ViewMatrix(null);
			PointF bestShowPos = m_showFitRgnMgr.calcOffsetForBestShowBy(centerMatrix, null);
			fBestXDistance = bestShowPos.x;
			fBestYDistance = bestShowPos.y;
		}
		// 调整并且赋值到世界矩阵
		int xPicDistance=xDistance;
		int yPicDistance=yDistance;
		// The full drag is applied first, then the best-show offset of the moved image decides how
		// much of it is taken back.
		m_worldTransMatrix.postTranslate(xPicDistance, yPicDistance);
		Matrix img2ViewMatrix = makeImg2ViewMatrix(null);
		PointF retImgPosScale = m_showFitRgnMgr.calcOffsetForBestShowBy(img2ViewMatrix, null);
		// No drag on an axis means no correction on that axis.
		if (xDistance == 0)
		{
			retImgPosScale.x = 0f;
		}
		else
			if ((fBestXDistance > 0.0f && xDistance < 0.0f) || (fBestXDistance < 0.0f && xDistance > 0.0f))
			{// 方向相反指的是两个值的符号处于两个象限
				// Dragging away from the best position keeps one third of the drag; for example a
				// best offset of +12 and a drag of -30 adds +20 back, a net move of -10.
				retImgPosScale.x = -xDistance * 2.0f / 3.0f;// 回退三分之二
			}
			else
			{
				// Dragging toward the best position moves freely while the best offset keeps its
				// sign; once it flips past, two thirds of the new offset is taken back.
				if ((retImgPosScale.x > 0.0f && fBestXDistance > 0.0f) || (retImgPosScale.x < 0.0f && fBestXDistance < 0.0f))
					retImgPosScale.x = 0.0f;
				else
					retImgPosScale.x = retImgPosScale.x * 2.0f / 3.0f;// 缩小为原来的三分之二
			}
		if (yDistance == 0)
		{
			retImgPosScale.y = 0f;
		}
		else
			if ((fBestYDistance > 0.0f && yDistance < 0.0f) || (fBestYDistance < 0.0f && yDistance > 0.0f))
			{// 方向相反指的是两个值的符号处于两个象限
				retImgPosScale.y = -yDistance * 2.0f / 3.0f;// 回退三分之二
			}
			else
			{
				if ((retImgPosScale.y > 0.0f && fBestYDistance > 0.0f) || (retImgPosScale.y < 0.0f && fBestYDistance < 0.0f))
					retImgPosScale.y = 0.0f;
				else
					retImgPosScale.y = retImgPosScale.y * 2.0f / 3.0f;// 缩小为原来的三分之二
			}
		m_worldTransMatrix.postTranslate(retImgPosScale.x, retImgPosScale.y);

		// The drag is added back so the return value is the total translation applied to the world
		// matrix.
		retImgPosScale.x += xPicDistance;
		retImgPosScale.y += yPicDistance;

		return retImgPosScale;

	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Keypoints movement related
	// ////////////////////////////////////////////////////////////////////////////////

    /***
     * 对于关键点的移动处理
     * @param e
     * @param first True-->move first, false-->move follow
     */
    private void movingKeyPointBy(MotionEvent e,boolean first)
    {
        Matrix inserveMatrix=new Matrix();
        // Returns unless a key point move is active and its stored image-to-view matrix can be
        // inverted for mapping the finger back to the image.
        if(m_msInitParams==null||!m_msInitParams.isKeyPointMove()
            ||!m_msInitParams.m_initMatrix.invert(inserveMatrix))
        {
            return;//after invert ensures m_msInitParams is valid
        }
        
        final int nSelectedPtID=m_msInitParams.m_nSecondX;
        final int nCurWidth=getWidth();
        final int nCurHeight=getHeight();
        // Captured before setLastPoint changes it, so onBeginDrag fires only for the first
        // movement of a drag.
        boolean bHasLastKpMsg=m_msInitParams.lastValid();
        final int nImgPt_X,nImgPt_Y;
        if(first)
        {
            // The first call uses the stored key point position unchanged and just marks the drag
            // as started at the touch-down point.
            m_msInitParams.setLastPoint(m_msInitParams.m_nFirstX,m_msInitParams.m_nFirstY);//当前控制点位置
            Point tempSelPoint=m_opeKeyPoints.get(nSelectedPtID);
            nImgPt_X=tempSelPoint.x;
            nImgPt_Y=tempSelPoint.y;
        }
        else
        {
            m_msInitParams.setLastPoint((int)e.getX(),(int)e.getY());
            float[]convertKpPt=new float[2];
            // Finger motion since touch-down plus the key point's view position at touch-down; for
            // example a down at (100,100) on a point at (110,95) and a finger at (130,100) give
            // (140,95) before mapping back to the image.
            convertKpPt[0]=e.getX()-m_msInitParams.m_xOffset+m_msInitParams.m_fMaxScale;
            convertKpPt[1]=e.getY()-m_msInitParams.m_yOffset+m_msInitParams.m_fMinScale;
            inserveMatrix.mapPoints(convertKpPt);
            nImgPt_X=(int)convertKpPt[0];
            nImgPt_Y=(int)convertKpPt[1];
            Point tempSelPoint=m_opeKeyPoints.get(nSelectedPtID);
            tempSelPoint.set(nImgPt_X, nImgPt_Y);
        }
        final MoveScaleInitParams curNotifyObj=m_msInitParams;
        // The monitor is held while queueing, and wait() releases it, so the GL thread's notify
        // cannot happen before this thread is waiting.
        synchronized(curNotifyObj)
        {
            queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    KeyPointsLayer curKeyPointsLayer=null;
                    if(m_layerManager!=null)
                        curKeyPointsLayer=(KeyPointsLayer)m_layerManager.findLayerByType(GLIVLayer.KEYPOINTS_LAYER_TYPE);
                    if(curKeyPointsLayer!=null&&m_magnifierLayer!=null&&m_img2ViewMatrix!=null&&m_invertMatrix!=null&&m_rawImgObj!=null)
                    {
                        // The magnifier is shown only when every needed object exists; otherwise
                        // the runnable just wakes the waiting thread.
                        m_bDrawMagnifier=true;
                        float []srcPoint=new float[2];
                        srcPoint[0]=nImgPt_X;
                        srcPoint[1]=nImgPt_Y;
                        m_img2ViewMatrix.mapPoints(srcPoint);
                        // The magnifier source pivot is the key point's new position in view
                        // coordinates.
                        m_magnifierLayer.setSrcPivot(srcPoint[0],srcPoint[1],nCurWidth,nCurHeight);
                        if(curKeyPointsLayer.modifyKeyPointBy(nSelectedPtID, nImgPt_X, nImgPt_Y))
                        {
                            curKeyPointsLayer.setSelectedID(nSelectedPtID);
                            curKeyPointsLayer.renderPrepare(new Matrix(m_img2ViewMatrix),m_invertMatrix,m_rawImgObj);
                        }
                        m_ctrlDirtyRect.set(0,0,nCurWidth,nCurHeight);
                        requestRender();
                    }
                    synchronized(curNotifyObj)
                    {
                        curNotifyObj.notify();
                    }
                }
            });
            try
            {
                curNotifyObj.wait();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if(!bHasLastKpMsg&&m_kpAdjustListener!=null)
        {
            m_kpAdjustListener.onBeginDrag(e, nSelectedPtID);
        }
    }

	private void onMyDoubleTap(MotionEvent e)
	{
		// Ignored without a non-empty image or while an animation runs, and any gesture state in
		// progress is dropped.
		if (m_rawImgObj == null || m_rawImgObj.imageWidth() <= 0 || m_rawImgObj.imageHeight() <= 0)
			return;
		// while animating, it is prohibited to operate it for double-click
		if (isAnimRunning())
			return;
		if (m_msInitParams != null)
		{
			m_msInitParams.reset();
		}
		float[] targetFaceValues = new float[4];
		if(!calcCurrentScaleOffset(targetFaceValues))
			return;
		// oldsw is the current absolute scale; after calcScaleOffset, targetFaceValues[0] holds
		// the fit factor relative to it.
		float oldsw = targetFaceValues[0];

		float dx = e.getX();
		float dy = e.getY();
		Matrix invertMatrix = makeImg2ViewMatrix(null);
		Matrix inverse = new Matrix();
		if (!invertMatrix.invert(inverse))
			return;
		targetFaceValues[0] = dx;
		targetFaceValues[1] = dy;
		// Image coordinates of the tapped point, needed later to keep that point under the finger
		// while zooming.
		inverse.mapPoints(targetFaceValues, 0, targetFaceValues, 0, 1);
		float xPreUserClickImg = targetFaceValues[0];
		float yPreUserClickImg = targetFaceValues[1];
		// 获取人脸框单位用户单击在图像坐标系中的位置，人脸框重心点刚好对应在中心点
		boolean b = m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), targetFaceValues);
		if (!b)
			return;
		// sw multiplied by oldsw gives the absolute fit scale for the active face rect.
		float sw = targetFaceValues[0];
		float xImgFace = targetFaceValues[1];
		float yImgFace = targetFaceValues[2];
		// 要缩放的最佳比例
		float bestScale = sw * oldsw;

		// 判断是Zoom in还是Zoom out，并做相应处理
		AnimationValues first = null;
		AnimationValues sencond = null;
		Matrix initMatrix = new Matrix(m_worldTransMatrix);
		// Example with a fit scale of 1.0: a current scale of 1.5 or 0.7 animates to the fit,
		// while 0.9 takes the zoom-in branch.
		if (oldsw > bestScale + 0.001 || oldsw < bestScale * 0.8)// 目的是缩小，采用人脸框的单位1来缩放
		{
			first = new AnimationValues(AnimationValues.ACTION_ZOOM, initMatrix);
			first.m_xOffset = 0.0f;
			first.m_yOffset = 0.0f;
			first.m_fScale = 1.0f;
			sencond = new AnimationValues(AnimationValues.ACTION_ZOOM, initMatrix);
			sencond.m_xOffset = xImgFace;
			sencond.m_yOffset = yImgFace;
			sencond.m_fScale = sw;
		}
		else
		{
			// Zoom-in target from getMaxScale; for example a fit scale of 1.0 gives 2.0, so a
			// current scale of 1.0 zooms by a factor of 2.
			float fdTimes = getMaxScale(bestScale) / oldsw;
			// 先将单击的点平移到中心点
			invertMatrix.postScale(fdTimes, fdTimes);
			targetFaceValues[0] = xPreUserClickImg;
			targetFaceValues[1] = yPreUserClickImg;
			invertMatrix.mapPoints(targetFaceValues, 0, targetFaceValues, 0, 1);
			// Translation that puts the tapped image point back under the tap after scaling,
			// before the best-show correction is added.
			targetFaceValues[0] = dx - targetFaceValues[0];
			targetFaceValues[1] = dy - targetFaceValues[1];
			// 再进行人脸大小的调整
			invertMatrix.postTranslate(targetFaceValues[0], targetFaceValues[1]);
			PointF bestShowPos = m_showFitRgnMgr.calcOffsetForBestShowBy(invertMatrix, null);
			bestShowPos.x = targetFaceValues[0] + bestShowPos.x;
			bestShowPos.y = targetFaceValues[1] + bestShowPos.y;
			// 目的是放大，采用人脸框的相对比例点放大
			first = new AnimationValues(AnimationValues.ACTION_ZOOM, initMatrix);
			first.m_xOffset = 0.0f;
			first.m_yOffset = 0.0f;
			first.m_fScale = 1.0f;
			sencond = new AnimationValues(AnimationValues.ACTION_ZOOM, initMatrix);
			sencond.m_xOffset = bestShowPos.x;
			sencond.m_yOffset = bestShowPos.y;
			sencond.m_fScale = fdTimes;
		}
		startAnimation(first, sencond);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// callback which will be notified when user use hand to touch screen
	// ////////////////////////////////////////////////////////////////////////////////

	private void onMyLongPress(MotionEvent e)
	{
		// Starts a key point drag on long press only if a key point was hit and dragging has not
		// started yet; the 200 ms check in onTouchEvent can also start it.
		if (m_msInitParams != null && m_msInitParams.isKeyPointMove() && !m_msInitParams.lastValid())
			movingKeyPointBy(e, true);
	}

    /**
     * Attempts to extract a color from the background of this control
     */
    private void pickBackgroundColor()
    {
        try
        {
        	Drawable bgDrawable=getBackground();
            if(bgDrawable!=null&&bgDrawable instanceof ColorDrawable)
            {
                int extractedClr=((ColorDrawable)bgDrawable).getColor();
                // The view background is removed once its colour is taken, so later calls find no
                // ColorDrawable and keep the stored colour.
                setBackgroundResource(0);
                m_nBackgroundClr =extractedClr;
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

	private void saveMSInitParams(int nAction, MotionEvent e)
	{
		// The params object is created once and reused; later calls reset it and copy the current
		// world matrix in.
		if (m_msInitParams == null)
		{
			Matrix initMat = new Matrix(m_worldTransMatrix);
			m_msInitParams = new MoveScaleInitParams(nAction, initMat);
		}
		else
		{
			m_msInitParams.reset();
			m_msInitParams.m_nAction = nAction;
			m_msInitParams.m_initMatrix.set(m_worldTransMatrix);
		}
		// Which fields are filled depends on the action; ACTION_NONE, used on touch-down, stores
		// only the action and the start matrix.
		int dragCount = e.getPointerCount();
		if (nAction == AnimationValues.ACTION_SCALE && dragCount >= 2)
		{
			m_msInitParams.m_nFirstX = (int) e.getX(0);
			m_msInitParams.m_nFirstY = (int) e.getY(0);
			m_msInitParams.m_nSecondX = (int) e.getX(1);
			m_msInitParams.m_nSecondY = (int) e.getY(1);
			// The starting finger distance; onTouchEvent divides the current distance by it to get
			// the pinch factor.
			m_msInitParams.m_fScale = m_msInitParams.firstSecondLen();
			m_msInitParams.m_fMaxScale = 1.0f;
			m_msInitParams.m_fMinScale = 1.0f;
			if (m_rawImgObj != null && m_rawImgObj.imageWidth() > 0 && m_rawImgObj.imageHeight() > 0)
			{
				float[] initPearl = new float[4];
				// To calculate upper and lower limits of pinch-in pinch-out
				calcCurrentScaleOffset(initPearl);
				// Example: a current scale of 2 and a face fit factor of 0.5 give a fit scale of
				// 1, so the maximum is getMaxScale(1) + 2 = 4.
				float fInitScale = initPearl[0];
				m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), initPearl);
				float fFitScale = initPearl[0] * fInitScale;
				m_msInitParams.m_fMaxScale = getMaxScale(fFitScale) + 2.0f;
				if (m_showFitRgnMgr.getActiveFaceRect() != null)
				{
					// With an active face rect, the lower limit uses the whole-image fit instead
					// of the face fit.
					m_showFitRgnMgr.calcScaleOffset(null, initPearl);
					fFitScale = fInitScale * initPearl[0];
				}
				// Pinching may shrink down to one third of the fit scale.
				m_msInitParams.m_fMinScale = fFitScale / 3.0f;
			}

		}
		else
			if (dragCount == 1 && nAction == AnimationValues.ACTION_MOVE)
			{
				m_msInitParams.m_nFirstX = (int) e.getX();
				m_msInitParams.m_nFirstY = (int) e.getY();
				// 记录当前画面相对最佳显示位置的偏移，移动时据此决定回弹
				Matrix img2ViewMatrix = makeImg2ViewMatrix(null);
				// The best-show offset at drag start is saved; moveImageBy compares the drag
				// direction with it to decide how much to damp.
				PointF bestShowPos = m_showFitRgnMgr.calcOffsetForBestShowBy(img2ViewMatrix, null);
				m_msInitParams.m_xOffset = bestShowPos.x;
				m_msInitParams.m_yOffset = bestShowPos.y;
			}
			else
				if (nAction == AnimationValues.ACTION_MOVE_KEYPOINT)
				{
				    // The touch-down position is kept as floats for movingKeyPointBy and as ints
				    // in m_nFirstX/Y for setLastPoint.
				    m_msInitParams.m_xOffset=e.getX();
				    m_msInitParams.m_yOffset=e.getY();
				    m_msInitParams.m_nFirstX=(int)m_msInitParams.m_xOffset;
				    m_msInitParams.m_nFirstY=(int)m_msInitParams.m_yOffset;
                    // The down time lets onTouchEvent start the drag once the finger has been held
                    // for more than 200 ms.
                    m_msInitParams.m_lPriValue=e.getDownTime();//关键点移动为得到真实状态先不使用长按事件做判断
				}
	}

	private synchronized void setPriImageObj(RawImage imgObj, float[] scaleOffsetSelRect, boolean bInitWhenReturn)
	{
		if (bInitWhenReturn && imgObj == null)
		{
			// With bInitWhenReturn set, a null image keeps the current image and only
			// re-initialises the display state.
			imgObj = RawImageObj();
		}
        // Snapshot of the face rect taken before waiting, null when empty, so it can be passed on
        // after the GL thread finishes.
        Rect svRetFaceRect=null;
        if(!m_SelectedFaceRect.isEmpty())
            svRetFaceRect=new Rect(m_SelectedFaceRect);
        synchronized(m_SelectedFaceRect)
        {
            // This method always returns true, so the image swap always runs on the GL thread and
            // this thread waits for it.
            boolean b = canSendTask2GLThread();
            if(b)
            {
                final RawImage curImgObj = imgObj;
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The image is swapped on the GL thread so it never changes in the middle
                        // of a frame; the layers are told about the new base image right after.
                        m_rawImgObj = curImgObj;
                        if(m_layerManager!=null)
                        {
                            m_layerManager.baseMapRawImgChanged(m_rawImgObj, false);
                        }
                        synchronized(m_SelectedFaceRect)
                        {
                            m_SelectedFaceRect.notify();
                        }
                    }
                });
            }
            else
            {
                m_rawImgObj = imgObj;
                if(m_layerManager!=null)
                {
                    m_layerManager.baseMapRawImgChanged(m_rawImgObj, false);
                }
            }
            if(b)
            {
                try
                {
                    // The monitor is held from queueing until this wait releases it, so the GL
                    // thread's notify cannot be missed.
                    m_SelectedFaceRect.wait();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                	// In finally, so display state is rebuilt even if the wait is interrupted.
                	initWhenImgChanged(scaleOffsetSelRect, svRetFaceRect);
                }
            }
            else
            {
                initWhenImgChanged(scaleOffsetSelRect, svRetFaceRect);
            }
        }
	}

	private void show2ScaleOffset(float fScale,float xOffset,float yOffset)
	{
		// Small changes are applied at once; larger ones animate from the unchanged matrix to the
		// target over the animation's duration.
		if (isDoAnimation(fScale, xOffset, yOffset))
		{
			Matrix currentMatrix = new Matrix(m_worldTransMatrix);
			AnimationValues begin = new AnimationValues(AnimationValues.ACTION_ZOOM, currentMatrix);
			begin.m_xOffset = 0.0f;
			begin.m_yOffset = 0.0f;
			begin.m_fScale = 1.0f;
			// 世界矩阵尚没赋值，故恢复为原始状态
			AnimationValues end = new AnimationValues(AnimationValues.ACTION_ZOOM, currentMatrix);
			end.m_xOffset = xOffset;
			end.m_yOffset = yOffset;
			end.m_fScale = fScale;
			startAnimation(begin, end);
		}
		else
		{
			m_worldTransMatrix.postScale(fScale, fScale);
			m_worldTransMatrix.postTranslate(xOffset, yOffset);
			assignMatrix2Render();
		}
	}

	/**
	 * Creates an asynchronous task, making an asynchronous animation, which provides notifies to the listener in the
	 * middle of animation
	 * 
	 * @param values
	 *            Animation data, can be an indefinite parameter
	 */
	private void startAnimation(Object... values)
	{
		ValueAnimator animator = null;
		try
		{
			// before animating, if you want to stop current animation you need to handle it
			if (isAnimRunning())
			{
				final AnimationValues curAniValues = (AnimationValues) m_lastUsedAnimator.getAnimatedValue();
				if (curAniValues != null && curAniValues.m_nAction == AnimationValues.ACTION_MOVE_KEYPOINT)
				{
					// A running key point animation is ended so the point lands on its target;
					// other animations are cancelled and stop where they are.
					m_lastUsedAnimator.end();
				}
				else
				{
					m_lastUsedAnimator.cancel();

				}
				m_lastUsedAnimator = null;
			}
			// Each frame value comes from MyValueEvaluator, so every value passed in must be an
			// AnimationValues with the same action.
			animator = ValueAnimator.ofObject(new MyValueEvaluator(), values);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					final AnimationValues values = (AnimationValues) animation.getAnimatedValue();
					if (values == null)
						return;
					final float valScale = values.m_fScale;
					final float xWidth = values.m_xOffset;
					final float yHeight = values.m_yOffset;
					switch (values.m_nAction)
					{
					case AnimationValues.ACTION_NONE:
						break;
					// Each frame rebuilds from the animation's start matrix, so scale and offset
					// are absolute for that frame and never pile up.
					case AnimationValues.ACTION_ZOOM:
						if (values.m_initMatrix != null)
							m_worldTransMatrix.set(values.m_initMatrix);
						m_worldTransMatrix.postScale(valScale, valScale);
						m_worldTransMatrix.postTranslate(xWidth, yHeight);
						assignMatrix2Render();
						break;
					case AnimationValues.ACTION_MOVE_KEYPOINT:
					    // For key point moves m_fScale carries the key point id, which is why it
					    // is cast back to int here.
					    directAdjustKP((int)valScale,(int)xWidth,(int)yHeight);
                        break;
					case AnimationValues.ACTION_MOVE:
						if (values.m_initMatrix != null)
							m_worldTransMatrix.set(values.m_initMatrix);
						m_worldTransMatrix.postTranslate(xWidth, yHeight);
						assignMatrix2Render();
						break;
					default:
						break;
					}
				}
			});
			// Every animation in this class lasts 300 ms.
			animator.setDuration(300);
			animator.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			animator = null;// a failed animator is not kept
		}
		finally
		{
			// Only an animator that started is kept, so isAnimRunning stays false after a failure.
			if (animator != null)
				m_lastUsedAnimator = animator;
		}
	}

	private void uiThreadRun(Runnable eachRun)
	{
		Activity activity = null;
		Context context = getContext();
		// Tasks are posted only when the context is an Activity; otherwise they are silently
		// dropped and draw-end listeners are not called.
		if (context != null && context instanceof Activity)
			activity = (Activity) context;
		if (activity != null)
		{
			try
			{
				activity.runOnUiThread(eachRun);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public RawImage RawImageObj()
	{
		return m_rawImgObj;
	}

	public void addShowMatrixChangedListener(ShowMatrixChangedListener listener)
	{
		if (m_showMatChangedListener == null)
			m_showMatChangedListener = new CopyOnWriteArrayList<ShowMatrixChangedListener>();
		m_showMatChangedListener.add(listener);
	}

    public void animAdjustKeyPoints(int nKPId,int xTarget,int yTarget)
    {
        // Does nothing for an unknown key point id.
        if(m_opeKeyPoints!=null&&m_opeKeyPoints.get(nKPId)!=null)
        {
            Point curMoveKp=m_opeKeyPoints.get(nKPId);
            int xTmp=curMoveKp.x-xTarget;
            int yTmp=curMoveKp.y-yTarget;
            long diff=(long)Math.sqrt((xTmp*xTmp+yTmp*yTmp));
            // Example: from (10,10) to (13,14) is a distance of 5, which is not above 5, so the
            // point jumps; anything farther animates.
            if(diff>5)
            {
                AnimationValues values1 = new AnimationValues(AnimationValues.ACTION_MOVE_KEYPOINT, null);
                values1.m_xOffset = curMoveKp.x;
                values1.m_yOffset = curMoveKp.y;
                // The id rides in m_fScale so the shared evaluator can carry it through unchanged.
                values1.m_fScale = nKPId;
                AnimationValues values2 = new AnimationValues(AnimationValues.ACTION_MOVE_KEYPOINT, null);
                values2.m_xOffset = xTarget;
                values2.m_yOffset = yTarget;
                values2.m_fScale = nKPId;
                startAnimation(values1,values2);
            }
            else
            {
                directAdjustKP(nKPId,xTarget,yTarget);
            }
        }
    }

	public synchronized void animSetImageObj(RawImage imgObj, float[] scaleOffsetPreRect, float[] scaleOffsetSelRect)
	{
		// Without any cached state this is a plain image change; a missing or short start triple
		// cancels the call.
		if (scaleOffsetPreRect == null && scaleOffsetSelRect == null)
		{
			setImageObj(imgObj, null);
			return;
		}
		else
			if (scaleOffsetPreRect == null || scaleOffsetPreRect.length < 3)
				return;
		if (scaleOffsetSelRect != null && scaleOffsetSelRect.length < 3)
			return;
		// The six-value layout is the start triple followed by the end triple, as read by
		// assignWorldMatrixByCacheParam and GLDrawEndTask.
		float[] temp = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
		System.arraycopy(scaleOffsetPreRect, 0, temp, 0, 3);
		if (scaleOffsetSelRect != null)
			System.arraycopy(scaleOffsetSelRect, 0, temp, 3, 3);
		else
		{
			// Without an end state the end triple repeats the start, so the follow-up move returns
			// to the same place.
			temp[3] = temp[0];
			temp[4] = temp[1];
			temp[5] = temp[2];
		}
		// The face rect is cleared so initWhenImgChanged gets no active face rect.
		m_SelectedFaceRect.set(0, 0, 0, 0);
		setPriImageObj(imgObj, temp, true);
	}

	public synchronized void animSetImageObj(RawImage imgObj, float[] scaleOffsetPreRect, Rect faceFitRect)
	{
		float[] temp = null;
		if (scaleOffsetPreRect != null && scaleOffsetPreRect.length >= 3)
			temp = Arrays.copyOf(scaleOffsetPreRect, 3);
		if (faceFitRect != null)
			m_SelectedFaceRect.set(faceFitRect);
		else
			m_SelectedFaceRect.set(0, 0, 0, 0);
		setPriImageObj(imgObj, temp, true);
	}

	public boolean calcCurrentScaleOffset(float[]retImgViewScaleX)
	{
		return m_showFitRgnMgr.calcCurrentScaleOffset(retImgViewScaleX);
	}

	@Override
	public synchronized void clearImageObj()
	{
		// Does nothing when no image is set; otherwise it clears the face rect and swaps in null
		// on the GL thread.
		if (m_rawImgObj != null)
		{
		    m_SelectedFaceRect.set(0,0,0,0);
			setPriImageObj(null, null, false);
		}
	}

    public SparseArray<Point> cloneKeyPoints()
    {
        if(m_opeKeyPoints!=null)
            return m_opeKeyPoints.clone();
        return null;
    }

	public boolean convertView2ImagePts(float[] view, int viewStart, float[] img, int imgStart, int cnt)
	{
		Matrix img2ViewMat = makeImg2ViewMatrix(null);
		Matrix reverseMat = new Matrix();
		// Returns false and leaves img untouched when the image-to-view matrix cannot be inverted.
		if (!img2ViewMat.invert(reverseMat))
			return false;
		reverseMat.mapPoints(img, imgStart, view, viewStart, cnt);
		return true;
	}

	public boolean convertView2ImageRect(RectF objReturnRect)
	{
		if (objReturnRect == null)
			return false;
		Matrix img2ViewMat = makeImg2ViewMatrix(null);
		Matrix reverseMat = new Matrix();
		if (!img2ViewMat.invert(reverseMat))
			return false;
		// The rect becomes the axis-aligned bounds of the view rect mapped into image coordinates.
		return NewBoundsAfterTransform(reverseMat, objReturnRect);// the inverse transform rect
	}

	public boolean convertView2ImageRect(Rect objReturnRect)
	{
		if (objReturnRect == null)
			return false;
		Matrix img2ViewMat = makeImg2ViewMatrix(null);
		Matrix reverseMat = new Matrix();
		if (!img2ViewMat.invert(reverseMat))
			return false;
		RectF tempRect = new RectF(objReturnRect);
		boolean b = NewBoundsAfterTransform(reverseMat, tempRect);
		// The float bounds are rounded to the nearest integers before being written back.
		tempRect.round(objReturnRect);
		return b;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Related to the GLSurfaceView.Renderer callback interface
	// ////////////////////////////////////////////////////////////////////////////////

	private volatile EGLContext m_usingGLContext;// Save the context when generated

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	{
		EGLContext retContext = null;
		try
		{
			// Asks for client version 2 explicitly, since this factory replaces GLSurfaceView's
			// default one.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			retContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (retContext == null)
		{
			try
			{
				// If that fails, tries again with no attribute list.
				retContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		if (retContext != null)
		{
			// The render helper is created and initialised only when a context exists, and it is
			// reused while this view object lives.
			if (m_renderImpl == null)
				m_renderImpl = new GLRenderImpl();
			m_renderImpl.renderCreate();
			// Emptied so the first frame in the new context clears the whole surface.
			m_ctrlDirtyRect.set(0, 0, 0, 0);
			m_usingGLContext = retContext;// Save the context after success
		}
		return retContext;
	}

	public Matrix curFaceDefaultI2VMatrix()
	{
		// Returns null until the view is laid out and the fit can be computed.
		float[] retImgViewScaleX = new float[4];// 显示未完成之前难以计算
		Matrix retImg2ViewMat = null;// 默认为未显示好
		boolean b = isCanAssignMatrix();
		if (b)
		{
			if (m_showFitRgnMgr != null && m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), retImgViewScaleX))
			{
				float sw = retImgViewScaleX[0];
				float xOff = retImgViewScaleX[1];
				float yOff = retImgViewScaleX[2];
				Matrix worldMat = m_worldTransMatrix;
				try
				{
					// The field holds a fitted copy only while makeImg2ViewMatrix runs; finally
					// restores the original object, so the live world matrix never changes.
					m_worldTransMatrix = new Matrix(m_worldTransMatrix);// 不影响实际工作中的世界矩阵，保护现场
					m_worldTransMatrix.postScale(sw, sw);
					m_worldTransMatrix.postTranslate(xOff, yOff);
					retImg2ViewMat = makeImg2ViewMatrix(null);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					m_worldTransMatrix = worldMat;
				}
			}
		}
		return retImg2ViewMat;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		// Cleared first so getCurGLContext stops returning a context that is being destroyed.
		m_usingGLContext = null;
		if (m_renderImpl != null)
		{
			m_renderImpl.renderDelRes();
			m_renderImpl.renderDestroy();
			m_renderImpl = null;
		}
		m_ctrlDirtyRect.set(0, 0, 0, 0);
		try
		{
			// Layers are told the device is lost before the context goes, so they can drop GL
			// resources; errors are printed and teardown goes on.
			if (m_magnifierLayer != null)
				m_magnifierLayer.deviceLost();
			if (m_layerManager != null)
				m_layerManager.deviceLost();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		egl.eglDestroyContext(display, context);
	}

	/**
	 * Renders the current image and points
	 */
    public void drawFrame()
    {
    	// Nothing is drawn while a matrix is pending, or when no image is set and empty rendering
    	// is turned off.
    	if ((!m_bNoImageRender && m_rawImgObj == null)||m_bNeedCalcMatrix)//m_rawImgObj为空，表明视频尚未开启或者请设置图片对象
            return;
        // With an image set, drawing waits until assignMatrix2Render has delivered both matrices.
        if(m_rawImgObj!=null&&(m_img2ViewMatrix==null||m_invertMatrix==null))
            return;//渲染矩阵尚未赋值
        int curBgClr=m_nBackgroundClr;
        // An empty dirty rect turns scissoring off, so the whole surface is cleared and drawn.
        if(m_ctrlDirtyRect==null||m_ctrlDirtyRect.isEmpty())
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        else
        {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // GL's scissor origin is bottom-left. Example: height 1000 with a dirty rect at top
            // 100 and height 200 gives y = 1000 - 100 - 200 = 700.
            int yOrigin=getHeight()-m_ctrlDirtyRect.top-m_ctrlDirtyRect.height();
            GLES20.glScissor(m_ctrlDirtyRect.left,yOrigin,m_ctrlDirtyRect.width(),m_ctrlDirtyRect.height());
        }
        // Bytes are taken from the ARGB int and scaled to 0..1; for example 0xFF336699 gives red
        // 0x33 = 51, about 0.2. Alpha is ignored and cleared to 1.
        float clrR=((float)((curBgClr>>16)&0xff))/255f;
        float clrG=((float)((curBgClr>>8)&0xff))/255f;
        float clrB=((float)(curBgClr&0xff))/255f;
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(clrR,clrG,clrB,1f);
        GLES20.glClearStencil(0);
        int clearFlag=GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_STENCIL_BUFFER_BIT;
        // When the multisample chooser reports coverage anti-aliasing, one more buffer bit is
        // added to the clear mask.
        if(m_kUseMultisampling&&m_MultiSampleChooser.usesCoverageAa())
            clearFlag|=0x8000;
        GLES20.glClear(clearFlag);
        if(m_renderImpl!=null&&m_layerManager!=null)
        {
            drawSelf();
            // The draw-end task is posted to the UI thread only when layers were drawn.
            uiThreadRun(m_drawEndAction);
        }
        // Reset after each frame; runnables mark their own areas before calling requestRender.
        m_ctrlDirtyRect.set(0,0,0,0);
    }

    /**
     * Set and cleared only inside GL-thread runnables and read in drawSelf on the same thread.
     */
    private boolean m_bDrawMagnifier;
	/**
	 * 绘制本类自身渲染工作； renderPrepare已经把数据处理完成
	 */
    public void drawSelf()
    {
        boolean bMagBack=false;
        if(m_bDrawMagnifier&&m_magnifierLayer!=null)
        {
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);//放大镜需要蒙版遮住之前渲染的图片
            // The first magnifier pass writes 1 into the stencil wherever the magnifier shape is
            // drawn.
            GLES20.glStencilFunc(GLES20.GL_ALWAYS,0x1,0xFF);
            GLES20.glStencilMask(0xFF);
            GLES20.glStencilOp(GLES20.GL_REPLACE,GLES20.GL_REPLACE,GLES20.GL_REPLACE);
            // Colour writes are off so that pass changes only the stencil.
            GLES20.glColorMask(false,false,false,false);//只写入蒙版，不写入颜色缓存
            boolean bDrawn=m_renderImpl.drawMagnifier(m_magnifierLayer,true);
            GLES20.glColorMask(true,true,true,true);
            // The magnified image is drawn only if the magnifier shape was drawn and the image
            // matrices exist.
            if(bDrawn&& m_img2ViewMatrix!=null&&
                    m_invertMatrix!=null&&m_rawImgObj!=null)
            {//此处主要抠掉放大镜背后的图片
                bMagBack=true;
                GLES20.glStencilFunc(GLES20.GL_EQUAL, 0x1, 0xFF);
                GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
                Matrix img2ViewMatrix=new Matrix(m_img2ViewMatrix);//展示矩阵坐标，
                Matrix mapMat = new Matrix();
                PointF srcPoint=m_magnifierLayer.getSrcPivot();
                PointF dstPoint=m_magnifierLayer.getDstCenter();

                if(srcPoint==null||dstPoint==null)
                {
                    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                    bMagBack=false;
                }
                else
                {
                    // Layers are drawn scaled 2x around the source pivot, then shifted to the
                    // magnifier centre. Example: pivot (100,100) and centre (300,50) send a point
                    // at (110,100) to (120,100), then to (320,50).
                    img2ViewMatrix.postScale(2.0f,2.0f,srcPoint.x,srcPoint.y);
                    img2ViewMatrix.postTranslate(dstPoint.x-srcPoint.x,dstPoint.y-srcPoint.y);
                    m_layerManager.notifyLayerPrepareRender(mapMat,img2ViewMatrix,m_invertMatrix,m_rawImgObj);
                    m_layerManager.renderLayerWith(m_renderImpl);
                    // The layers get the normal matrix back before the main pass.
                    m_layerManager.notifyLayerPrepareRender(mapMat,m_img2ViewMatrix,m_invertMatrix,m_rawImgObj);
                    // The main pass then draws only where the stencil is still 0, leaving the
                    // magnified area untouched.
                    GLES20.glStencilFunc(GLES20.GL_EQUAL, 0x0, 0xFF);
                	GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
                }
            }
            else
            {
                GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            }
        }
        m_layerManager.renderLayerWith(m_renderImpl);
        if(bMagBack)
        {

            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            // With the stencil off, the magnifier is drawn again on top with the second argument
            // false.
            m_renderImpl.drawMagnifier(m_magnifierLayer,false);//将放大镜的内容渲染上去
        }
    }

	@Override
	public void forStillImgShow()
	{
		if(m_layerManager!=null)
			m_layerManager.forStillImgShow();
	}

	@Override
	public void forVideoShow()
	{
		if (m_layerManager != null)
			m_layerManager.forVideoShow();
	}

	@Override
	public int getCtrlHeight()
	{
		return getHeight();
	}

	@Override
	public int getCtrlWidth()
	{
		return getWidth();
	}

	@Override
	public EGLContext getCurGLContext()
	{
		return m_usingGLContext;
	}

	public Point getKeyPoint(int nKeyID)
	{
		// Returns the live Point, so changing it changes this view's key point without updating
		// the layer.
		if(m_opeKeyPoints!=null)
			return m_opeKeyPoints.get(nKeyID);
		return null;
	}

	public boolean getProcessTouch()
	{
		return m_bProcessTouch;
	}

	/**
	 * Get the position of the current image and scale data displayed at the center of the screen
	 * 
	 * @param retScaleSCImgPos
	 *            The value returned. The former is scale of the actual size of the image, latter is the position
	 *            of the current screen center point of x, y on the image. Take note that retScaleSCImgPos length
	 *            >= 3
	 * @return true - success
	 */
	public boolean getScreenCenterImgPosScale(float[] retScaleSCImgPos)
	{
		// Fills [current scale, image x, image y] of the screen centre, the layout animSetImageObj
		// accepts as cached state.
		if (retScaleSCImgPos == null || retScaleSCImgPos.length < 3)
			return false;
		int[] curCtrlCenter=new int[2];
	    getScreenCenterViewCoord(curCtrlCenter);
		if (!calcCurrentScaleOffset(retScaleSCImgPos))
			return false;
		Matrix tempMatrix = makeImg2ViewMatrix(null);
		Matrix invertedMatrix = new Matrix();
		if (!tempMatrix.invert(invertedMatrix))
			return false;
        retScaleSCImgPos[1]=curCtrlCenter[0];
        retScaleSCImgPos[2]=curCtrlCenter[1];
		// Only the point in slots 1 and 2 is mapped back to image coordinates; slot 0 keeps the
		// scale.
		invertedMatrix.mapPoints(retScaleSCImgPos,1,retScaleSCImgPos,1,1);
		return true;
	}

	@Override
	public Rect getShadowMargin()
	{
		return m_shadowMargin;
	}

	@Override
	public RawImage getBackgroundRawImg()
	{
		return null;
	}

	private volatile RawImage m_shadowRawImg;
	@Override
	public RawImage getShadowRawImg()
	{
		return m_shadowRawImg;
	}

	@Override
	public Matrix getWorldMatrix()
	{
		// The live matrix is returned, not a copy; ShowFitRgnMgr and layers can read it through
		// this provider.
		return m_worldTransMatrix;
	}

	public boolean isAnimRunning()
	{
		// Only the last started animator is tracked.
		return m_lastUsedAnimator != null && m_lastUsedAnimator.isRunning();
	}

	@Override
	public Matrix makeImg2ViewMatrix(Matrix invertMatrix)
	{
		return m_showFitRgnMgr.makeImg2ViewMatrix(invertMatrix);
	}

    public static void loadRelatedSoLib()
    {
    }

	// 移动、缩放、关键点处理相关
	// //////////////////////////////////////////////////////////////////////////////////
	private MoveScaleInitParams m_msInitParams;

	public static boolean NewBoundsAfterTransform(Matrix transMatrix, RectF rect)
	{
		if (transMatrix == null || rect == null)
			return false;
		// The four corners are mapped, because under rotation or flipping any corner can end up on
		// any edge.
		float[] pts = new float[8];
		pts[0] = rect.left;
		pts[1] = rect.top;
		pts[2] = rect.right;
		pts[3] = rect.top;
		pts[4] = pts[0];
		pts[5] = rect.bottom;
		pts[6] = pts[2];
		pts[7] = rect.bottom;
		transMatrix.mapPoints(pts);
		// Min and max over the mapped corners give the bounds. Example: a scale of -1 on x sends a
		// rect from 10 to 20 to corners at -10 and -20, giving left -20 and right -10.
		rect.left = pts[0];
		rect.left = Math.min(pts[2], rect.left);
		rect.left = Math.min(pts[4], rect.left);
		rect.left = Math.min(pts[6], rect.left);
		rect.right = pts[0];
		rect.right = Math.max(pts[2], rect.right);
		rect.right = Math.max(pts[4], rect.right);
		rect.right = Math.max(pts[6], rect.right);
		rect.top = pts[1];
		rect.top = Math.min(pts[3], rect.top);
		rect.top = Math.min(pts[5], rect.top);
		rect.top = Math.min(pts[7], rect.top);
		rect.bottom = pts[1];
		rect.bottom = Math.max(pts[3], rect.bottom);
		rect.bottom = Math.max(pts[5], rect.bottom);
		rect.bottom = Math.max(pts[7], rect.bottom);
		return true;
	}

	public void onlySettingFitRect(Rect targetFittingRect)
	{
		// Sets the active face rect without changing the display.
		m_showFitRgnMgr.setActiveFaceRect(targetFittingRect);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Gestures are recognised only while attached; onTouchEvent checks for null after detach.
		mGesture = new GestureDetector(getContext(), new GLIVGestureListener());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mGesture = null;
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		drawFrame();// 渲染每一帧
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		pickBackgroundColor();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs on the UI thread and may compute a deferred matrix now that a size exists.
		doWhenSizeChanged();// Processing status where size is valid

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The viewport follows the surface size, and the whole new surface is marked dirty.
		GLES20.glViewport(0,0,width,height);
        m_ctrlDirtyRect.set(0,0,width,height);
        if(m_layerManager!=null)
            m_layerManager.vpSizeChanged(width,height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
        // After a surface is created, layers and the magnifier reload their textures into the new
        // context.
        if(m_layerManager!=null)
            m_layerManager.updateRenderTexture();
        if(m_magnifierLayer!=null)
            m_magnifierLayer.updateRenderTexture(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
	    // Returns false when touch handling is off, so the event can reach other handlers.
	    if (!m_bProcessTouch)
            return false;
        // Events are consumed but ignored while the matrix is pending or an animation runs.
        if(m_bNeedCalcMatrix || isAnimRunning())//数据可能没准备好或者正处于移动的动画中
            return true;
        // Double-tap, long press and single tap are handled by the gesture detector; an event it
        // consumes skips the code below.
        if(mGesture != null&&mGesture.onTouchEvent(e))
            return true;
            
	    int iPointCnt=e.getPointerCount();
	    final int nMotionAct=e.getActionMasked();
	    final int nCurX=(int)e.getX();
	    final int nCurY=(int)e.getY();
	    switch(nMotionAct)
	    {
	    case MotionEvent.ACTION_DOWN:
	        // Touch-down clears the action to ACTION_NONE before the key point hit test, which
	        // needs that state.
	        saveMSInitParams(AnimationValues.ACTION_NONE, e);
	        hitTestKeyPoints(e);
	        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	        if (m_msInitParams != null)
            {
                // For a key point move hideMagnifier runs before reset, because it needs the key
                // point state that reset clears.
                if(m_msInitParams.isKeyPointMove())
                {
                    hideMagnifier(e);
                    m_msInitParams.reset();
                }
                else
                {
                    m_msInitParams.reset();
                    // After a pan or pinch the image settles at the best position, animated if the
                    // correction is large.
                    autoAdjustShow();
                }
            }
	        break;
	    case MotionEvent.ACTION_POINTER_DOWN:
	        if(iPointCnt>=2)
	        {
	            // A new finger ends the current gesture, so the next two-finger move starts a
	            // fresh pinch.
	            resetTouchTrack(e);
	        }
	        break;
	    case MotionEvent.ACTION_POINTER_UP:
            // Lifting one finger during a pinch ends it; a key point drag keeps going.
            if (m_msInitParams != null&&!m_msInitParams.isKeyPointMove())
            {
                m_msInitParams.reset();
            }
	        break;
	    case MotionEvent.ACTION_MOVE:
	        if (m_msInitParams != null && m_msInitParams.isKeyPointMove())
	        {
	            if (m_msInitParams.lastValid())
	            {
	                // Key point moves below 2 px on both axes are ignored to filter jitter.
	                if (Math.abs(nCurX - m_msInitParams.m_nLastX) < 2 && Math.abs(nCurY - m_msInitParams.m_nLastY) < 2)
	                    break;// do nothing if move just a tiny bit
	                movingKeyPointBy(e, false);
	            }
	            else//等待长按事件到来
	            {
	                // Without a long press the drag also starts on a move made more than 200 ms
	                // after touch-down.
	                if (e.getEventTime() > m_msInitParams.m_lPriValue + 200L)// start once the key point is held long enough
	                    movingKeyPointBy(e, true);
	            }
	        }
	        else
		        if (iPointCnt == 1 && m_msInitParams != null)
            {
                // The first single-finger move only switches to ACTION_MOVE and records the start
                // point and best offsets.
                if(m_msInitParams.whichAction()!= AnimationValues.ACTION_MOVE)
                    saveMSInitParams(AnimationValues.ACTION_MOVE, e);
                else if ((!m_msInitParams.lastValid() && (Math.abs(nCurX - m_msInitParams.m_nFirstX)>=2
                        || Math.abs(nCurY - m_msInitParams.m_nFirstY)>=2))
                        ||(m_msInitParams.lastValid()&&(Math.abs(nCurX-m_msInitParams.m_nLastX)>=2||Math.abs(nCurY-m_msInitParams.m_nLastY)>=2)))
                {
                    // Distances run from the drag's first point, and moveImageBy restarts from the
                    // start matrix, so each update applies the total drag.
                    int xDistance = nCurX - m_msInitParams.m_nFirstX;
                    int yDistance = nCurY - m_msInitParams.m_nFirstY;
                    if(m_rawImgObj!=null&&m_worldTransMatrix!=null)
                    {
                        if(m_msInitParams.m_initMatrix!=null)
                        {
                            moveImageBy(xDistance,yDistance,m_msInitParams.m_initMatrix,m_msInitParams.m_xOffset,
                                m_msInitParams.m_yOffset);
                            assignMatrix2Render();
                        }
                    }
                    // The last point only gates the 2 px jitter check; the drag distance stays
                    // based on the first point.
                    m_msInitParams.setLastPoint(nCurX, nCurY);
                }
            }
            else
		        if (iPointCnt >= 2 && m_msInitParams != null&&m_msInitParams.m_initMatrix!=null)
		        {
                    if (m_msInitParams.whichAction() != AnimationValues.ACTION_SCALE)
                    {
                        saveMSInitParams(AnimationValues.ACTION_SCALE, e);
                        // The first two-finger move only records the start state, so the pinch
                        // begins on the next move from a known distance.
                        break;//response until second time to make sure the coherence
                    }
		            int xFirstPos = (int) e.getX(0);
		            int yFirstPos = (int) e.getY(0);
		            int xSecondPos = (int) e.getX(1);
		            int ySecondPos = (int) e.getY(1);
		            // True when neither finger moved 2 px or more since the recorded positions;
		            // such moves are ignored as jitter.
		            boolean bIsDoubleMoving=m_msInitParams.lastValid()?Math.abs(m_msInitParams.m_nLastX-xFirstPos)<2&&Math.abs(m_msInitParams.m_nLastY-yFirstPos)<2&&
		                    Math.abs(m_msInitParams.m_nLast2X-xSecondPos)<2&&Math.abs(m_msInitParams.m_nLast2Y-ySecondPos)<2:
		                        Math.abs(m_msInitParams.m_nFirstX-xFirstPos)<2&&Math.abs(m_msInitParams.m_nFirstY-yFirstPos)<2&&
		                        Math.abs(m_msInitParams.m_nSecondX-xSecondPos)<2&&Math.abs(m_msInitParams.m_nSecondY-ySecondPos)<2;
                    if(bIsDoubleMoving)
                        break;// to judge jittering
                    float []tmpScale=new float[4];
                    if(calcCurrentScaleOffset(tmpScale)&&tmpScale[0]>1e-5)
                    {
                        float oleSw=tmpScale[0];
                        int distSquare_X = Math.abs(xSecondPos - xFirstPos);
                        int distSquare_Y = Math.abs(ySecondPos - yFirstPos);
                        float fDis = (float) (Math.sqrt((double) distSquare_X * distSquare_X + (double) distSquare_Y * distSquare_Y));
                        // Midpoint shift since the last step, for example fingers moving from
                        // (0,0),(100,0) to (10,0),(110,0) give xDis = (10 + 110 - 0 - 100) / 2 =
                        // 10.
                        int xDis = (xFirstPos + xSecondPos - m_msInitParams.m_nFirstX - m_msInitParams.m_nSecondX) / 2;
                        int yDis = (yFirstPos + ySecondPos - m_msInitParams.m_nFirstY - m_msInitParams.m_nSecondY) / 2;
                        float sw;
                        float iDis=(float)(Math.sqrt((double) xDis*xDis+(double) yDis*yDis));
                        // The larger change wins: a midpoint shift bigger than the change in
                        // finger distance pans, otherwise the view zooms.
                        if (iDis > Math.abs(fDis - m_msInitParams.m_fScale))//平移大于缩放
                        {
                            moveImageBy(xDis, yDis, null,0f,0f);
                        }
                        else
                        {
                            // Pinch factor from the current over the recorded finger distance.
                            sw = fDis / m_msInitParams.m_fScale;
                            calcCurrentScaleOffset(tmpScale);
                            tmpScale[1]=tmpScale[0]*sw;
                            tmpScale[2]=m_msInitParams.m_fMinScale;
                            // Going past the maximum is blocked only when already above it and
                            // still growing. Below the minimum the factor is clamped; for example
                            // a current 0.5, min 0.4 and factor 0.7 become 0.8, giving 0.4.
                            if (tmpScale[1] > m_msInitParams.m_fMaxScale)
                            {// limit zoom in, sw>1
                                if ((oleSw > m_msInitParams.m_fMaxScale) && (sw>1.0f))
                                    sw = 1.0f;
                            }
                            else
                                if (tmpScale[1] < tmpScale[2] )
                                    sw = tmpScale[2] / tmpScale[0];
                            // 重新设置世界矩阵
                            m_worldTransMatrix.set(m_msInitParams.m_initMatrix);
                            // Scaling is centred on the midpoint recorded at the start of this
                            // step.
                            int midPt_X=(m_msInitParams.m_nFirstX+m_msInitParams.m_nSecondX)/2;
                            int midPt_Y=(m_msInitParams.m_nFirstY+m_msInitParams.m_nSecondY)/2;
                            Matrix img2Ctrl = makeImg2ViewMatrix(null);
                            PointF bestScale1 = m_showFitRgnMgr.calcOffsetForBestShowBy(img2Ctrl, null);
                            m_worldTransMatrix.postScale(sw,sw,midPt_X,midPt_Y);
                            img2Ctrl = makeImg2ViewMatrix(null);
                            // Translating by the change in best-show offset keeps the fit
                            // correction steady, so scaling near a limit does not make the image
                            // jump.
                            PointF bestScale2 = m_showFitRgnMgr.calcOffsetForBestShowBy(img2Ctrl, null);
                            if (bestScale2 != null && bestScale1 != null)
                                m_worldTransMatrix.postTranslate(bestScale2.x - bestScale1.x, bestScale2.y - bestScale1.y);// 为了消除在极限或中点位置移动的影响
                        }
                        assignMatrix2Render();
                        // Reset and re-save make the next step start from the new matrix and
                        // finger positions, so pinch steps chain one after another.
                        m_msInitParams.reset();//position reset needed!
                        saveMSInitParams(AnimationValues.ACTION_SCALE, e);
                    }
                }
	        break;
	    default:
	        break;
	    }
        return true;
	}

	@Override
	public void recycleData()
	{
	    try
	    {
	        // Clears the image first, which waits for the GL thread, then drops listeners and
	        // frees layer, key point, shadow and magnifier data.
	        clearImageObj();
	        // Clears the draw-end task's weak reference so frames still queued after recycling do
	        // nothing.
	        m_drawEndAction.clear();
	        if(m_onDrawEndListeners!=null)
	            m_onDrawEndListeners.clear();
	        m_onDrawEndListeners=null;
	        m_lastUsedAnimator=null;
	        m_showMatChangedListener=null;
	        m_kpAdjustListener=null;
	        mGesture=null;
	        if(m_showFitRgnMgr!=null)
	            m_showFitRgnMgr.recycle();
	        if(m_layerManager!=null)
	            m_layerManager.recycle();
	            
	        if(m_opeKeyPoints!=null)
	        {
	            m_opeKeyPoints.clear();
	            m_opeKeyPoints=null;
	        }
	        if(m_shadowRawImg!=null)
	        {
	        	m_shadowRawImg.destroyData();
	        	m_shadowRawImg=null;
	        }
	        if(m_magnifierLayer!=null)
	            m_magnifierLayer.cleanLayer();
	    }
	    catch(Throwable t)
	    {
	        t.printStackTrace();
	    }
	}

	/**
	 * Render the specified rectangle region to control coordinates inside, and then re-render current region to GL part
	 * 
	 * @param curImgRect
	 *            Rectangle information in image coordinates. Empty - the default area of current image
	 */
	@Override
	public void refreshByRect(final Rect curImgRect)
	{

        Rect curViewRect;
        if (curImgRect != null)
        {
            // The image rect is mapped to view bounds to see whether any of it is on screen.
            Matrix img2Ctrl = makeImg2ViewMatrix(null);
            // 获取索要刷新的影像区域转换到控制区域后的矩形范围信息
            RectF viewRectf = new RectF(curImgRect);
            NewBoundsAfterTransform(img2Ctrl, viewRectf);// not time consuming
            curViewRect = new Rect();
            // Each side grows by one pixel so edge pixels of the changed area are redrawn too.
            curViewRect.left = (int) Math.floor(viewRectf.left) - 1;// 注意随着视野范围的改变，渲染到旧有的缓存数据而产生残影
            curViewRect.top = (int) Math.floor(viewRectf.top) - 1;// 所以此处适当扩大刷新范围
            curViewRect.right = (int) Math.ceil(viewRectf.right) + 1;
            curViewRect.bottom = (int) Math.ceil(viewRectf.bottom) + 1;
            Rect viewPort = new Rect(0, 0, getWidth(), getHeight());
            // Any visible overlap marks the whole view dirty; with no overlap the dirty area stays
            // empty and no render is requested.
            boolean b = curViewRect.intersect(viewPort);
            if (!b)
                curViewRect.set(0, 0, 0, 0);
            else
                curViewRect.set(0, 0, getWidth(), getHeight());
        }
        else
        {
            curViewRect = new Rect(0, 0, getWidth(), getHeight());
        }
        // Picks up a changed background colour before the redraw.
        pickBackgroundColor();//针对背景色发生变更的情况，currect render data
        final Rect finalCurViewRect = curViewRect;
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                GLIVLayer curBaseMapLayer = null;
                if (m_layerManager != null)
                    curBaseMapLayer = m_layerManager.findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
                // The base map texture is refreshed for the given image rect, or with null when no
                // rect was given, even when nothing is visible.
                if (curBaseMapLayer != null)
                    curBaseMapLayer.updateRenderTexture(curImgRect);
                if (finalCurViewRect != null && !finalCurViewRect.isEmpty())
                {
                    m_ctrlDirtyRect.union(finalCurViewRect);
                    requestRender();
                }
            }
        });
    }

	public void removeMatrixChangedListener(ShowMatrixChangedListener listener)
	{
		if (m_showMatChangedListener != null)
			m_showMatChangedListener.remove(listener);
	}

	public void removeOnDrawEndListener(OnDrawEndListener listener)
	{
		if (m_onDrawEndListeners != null)
			m_onDrawEndListeners.remove(listener);
	}

	public void resetTouchTrack(MotionEvent e)
	{
		if (m_msInitParams != null)
		{
			// Hides the magnifier before reset while a key point drag is active, since
			// hideMagnifier needs that state.
			if (m_msInitParams.isKeyPointMove())
				hideMagnifier(e);
			m_msInitParams.reset();
		}
	}

	@Override
	public synchronized void setImageObj(RawImage imgObj, Rect faceFitRect)
	{
	    // A null face rect clears the stored rect, so no face rect is passed on.
	    if(faceFitRect!=null)
	    	m_SelectedFaceRect.set(faceFitRect);
	    else
	    	m_SelectedFaceRect.set(0, 0, 0, 0);
	    setPriImageObj(imgObj,null,true);
	}

    public void setKPNormalCheck(RawImage paraNormalIf,RawImage pCheckedIf)
    {
        final RawImage normIf = paraNormalIf;
        final RawImage chckedIf = pCheckedIf;
        final int nCurWidth = getWidth();
        final int nCurHeight = getHeight();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_layerManager==null)
                    return;
                KeyPointsLayer curKeyPointsLayer = (KeyPointsLayer) m_layerManager.findLayerByType(GLIVLayer.KEYPOINTS_LAYER_TYPE);
                if(curKeyPointsLayer==null)
                {
                    curKeyPointsLayer=new KeyPointsLayer();
                    // A new layer is added only when an image exists; otherwise it is configured
                    // and then dropped.
                    if(m_rawImgObj!=null)
                        m_layerManager.addLayer(curKeyPointsLayer);
                }
                curKeyPointsLayer.setRawImg(normIf);
                curKeyPointsLayer.setSelectedRawImg(chckedIf);
                m_ctrlDirtyRect.set(0,0,nCurWidth,nCurHeight);
                requestRender();
            }
        });
    }

	public void setKeyPointAdjustListener(KeyPointAdjustListener listener)
	{
		m_kpAdjustListener = listener;
	}

	/**
	 * Assigns key point for operation
	 * 
	 * @param opeKeyPoint
	 *            key point array
	 */
	public void setKeyPoints(SparseArray<Point> opeKeyPoint)
	{
		SparseArray<Point> retPoints = null;
		// Null removes every key point on both sides; otherwise entries are merged into the
		// existing map.
		if (null == opeKeyPoint)
		{
			if (m_opeKeyPoints != null)
				m_opeKeyPoints.clear();
			m_opeKeyPoints = null;
		}
		else
		{
			retPoints = new SparseArray<Point>();
			if (m_opeKeyPoints == null)
				m_opeKeyPoints = new SparseArray<Point>();
		}
		if(opeKeyPoint!=null)
		{
			final int OkKeyPointLen = opeKeyPoint.size();
			for (int i = 0; i < OkKeyPointLen; ++i)
			{
				Point eachValue = opeKeyPoint.valueAt(i);
				int nKeyPointID=opeKeyPoint.keyAt(i);
				if (eachValue != null)
				{
					Point copyValue = new Point(eachValue.x, eachValue.y);
					// Points are copied, so callers can reuse their objects without changing this
					// view's key points.
					m_opeKeyPoints.put(nKeyPointID, copyValue);
				}
				else
					m_opeKeyPoints.delete(nKeyPointID);
	        	// A separate copy, nulls included, goes to the GL thread so it does not share
	        	// objects with m_opeKeyPoints.
	        	retPoints.put(nKeyPointID, eachValue!=null? new Point(eachValue) : null);
			}

		}
		final SparseArray<Point> curKeyPoints = retPoints;
		final int nCurWidth = getWidth();
		final int nCurHeight = getHeight();
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_layerManager==null)
					return;
				KeyPointsLayer curKeyPointsLayer = (KeyPointsLayer) m_layerManager.findLayerByType(GLIVLayer.KEYPOINTS_LAYER_TYPE);
				// Null means every key point was cleared, so the layer is removed and cleaned.
				if(curKeyPoints==null)
				{
					if(curKeyPointsLayer!=null)
					{
						m_layerManager.removeLayer(curKeyPointsLayer);
						curKeyPointsLayer.cleanLayer();
					}
				}
				else
				{
					if (curKeyPointsLayer == null)
					{
					    curKeyPointsLayer=new KeyPointsLayer();
						// As in setKPNormalCheck, a new layer is registered only when an image is
						// set.
						if(m_rawImgObj!=null)//we are able to send task to GLPart
						    m_layerManager.addLayer(curKeyPointsLayer);
					}
			          
				    final int nKeyPointsLen=curKeyPoints.size();
		            for(int i=0;i<nKeyPointsLen;++i)
		            {
		                Point eachPoint=curKeyPoints.valueAt(i);
		                curKeyPointsLayer.addKeyPoint(curKeyPoints.keyAt(i),eachPoint);
		            }
		            // The layer is prepared only once a view matrix has been delivered.
		            if(m_img2ViewMatrix!=null)
		            	curKeyPointsLayer.renderPrepare(new Matrix(m_img2ViewMatrix),m_invertMatrix, m_rawImgObj);
				}
		        m_ctrlDirtyRect.set(0,0,nCurWidth,nCurHeight);
		        requestRender();
			}
		});
	}

	/**
	 * 设置放大镜数据源
	 * 
	 * @param rawBpMask
	 * @param rawBpSource
	 */
	public void setMagnifier(RawImage rawBpMask, RawImage rawBpSource)
	{
		final RawImage maskRawImg = rawBpMask;
		final RawImage distRawImg = rawBpSource;
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// The magnifier is created on first use with a 50 dp size and reused after that.
				if (m_magnifierLayer == null)
					m_magnifierLayer = new MagnifierLayer(dip2px(50f));
				m_magnifierLayer.setMagnifierRes(maskRawImg, distRawImg);
			}
		});

	}

	@Override
	public void setMinShowType(GLIVMinShowType type)
	{
		if(m_showFitRgnMgr==null)
			return;
		// Re-fits only when the mode actually changed and an image is shown.
		boolean b=m_showFitRgnMgr.setMinShowType(type);
		if(b)
		{
			if(m_rawImgObj!=null)
				autoAdjustShow();
		}
	}

	@Override
	public void setOnDrawEndListener(OnDrawEndListener listener)
	{
		// Null listeners are ignored; the list is created on first use.
		if (listener == null)
			return;
		if (m_onDrawEndListeners == null)
			m_onDrawEndListeners = new CopyOnWriteArrayList<OnDrawEndListener>();
		m_onDrawEndListeners.add(listener);
	}

	public void setProcessTouch(boolean bFlag)
	{
		m_bProcessTouch = bFlag;
	}

    /**
     * Assigns a shadow to surround the display area
     * @param shadowBp Shadow image, if the value is null, the shadow is cleared
     * @param leftMsec left margin
     * @param topMsec top margin
     * @param rightMsec right margin
     * @param bottomMsec bottom margin
     */
    public void setShadow(Bitmap shadowBp,int leftMsec,int topMsec,int rightMsec,int bottomMsec)
    {
        final Rect margin=new Rect(leftMsec,topMsec,rightMsec,bottomMsec);
        // A null bitmap removes the shadow, and the margins are still updated.
        final boolean bRemoveShadow=(shadowBp==null);
        final RawImage rawImg= RawImage.createBy(shadowBp);
        final int nCtrlW=getWidth();
        final int nCtrlH=getHeight();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
            	if(bRemoveShadow)
            		m_shadowRawImg=null;
            	else
            	{
            		// If no RawImage could be made from a non-null bitmap, the call stops with no
            		// change.
            		if(rawImg==null)
            			return;
	                m_shadowRawImg=rawImg;
            	}
                m_shadowMargin.set(margin.left, margin.top, margin.right,margin.bottom);
                ShadowLayer tempLayer=null;
                if(m_layerManager!=null)
                {
                    tempLayer=(ShadowLayer)m_layerManager.findLayerByType(GLIVLayer.SHADOW_LAYER_TYPE);
                }
                if(tempLayer==null)
                {
                    // Without a shadow layer one is added only when there is a shadow image; an
                    // existing layer gets the new margins and image.
                    if(m_shadowRawImg!=null&&m_layerManager!=null)
                        m_layerManager.addShadowLayer();
                }
                else
                {
                    tempLayer.setMargin(m_shadowMargin.left, m_shadowMargin.top, m_shadowMargin.right, m_shadowMargin.bottom);
                    tempLayer.setRawImg(m_shadowRawImg);
                }
                m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
                requestRender();
            }
        });
    }
  
    /**
     * Shows the image fitting the given target region
     * @param faceRect  The target region
     * @param bAnimationAdjust Indicates whether the animation aid to adjust the target area
     */
    public void setTargetRegion(Rect faceRect,boolean bAnimationAdjust)
    {
        // Returns early unless ShowFitRgnMgr accepts the region and a non-empty image is shown
        // with no animation running.
        if (m_showFitRgnMgr == null)
            return;
        boolean b=m_showFitRgnMgr.setTargetRegion(faceRect);
        if (!b)
            return;
        if (m_rawImgObj == null || m_rawImgObj.imageWidth() <= 0 || m_rawImgObj.imageHeight() <= 0)
            return;
        // while animating, it is prohibited to change the show region
        if (isAnimRunning())
            return;
        if (m_msInitParams != null)
        {
            m_msInitParams.reset();
        }
        float []curScaleOffset=new float[4];
        if(!calcCurrentScaleOffset(curScaleOffset))
            return;
        Rect targetFitRect=m_showFitRgnMgr.retrieveFittingBound();
        float xPreUserClickImg = targetFitRect.centerX();
        float yPreUserClickImg = targetFitRect.centerY();

        Matrix invertMatrix=makeImg2ViewMatrix(null);
        Matrix inverse = new Matrix();
        if(!invertMatrix.invert(inverse))
            return;
        curScaleOffset[0] = xPreUserClickImg;
        curScaleOffset[1] = yPreUserClickImg;
        inverse.mapPoints(curScaleOffset, 0, curScaleOffset, 0, 1);
        // calcScaleOffset overwrites the array with the fit factor and offsets for the active face
        // rect.
        b = m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), curScaleOffset);
        if (!b)
            return;
        float sw = curScaleOffset[0];
        float xImgFace=curScaleOffset[1];
        float yImgFace=curScaleOffset[2];
        // Both paths reach the same final matrix: the current world matrix scaled by sw and
        // shifted by the offsets.
        if(bAnimationAdjust)
        {
            Matrix initM=new Matrix(m_worldTransMatrix);
            AnimationValues begin=new AnimationValues(AnimationValues.ACTION_ZOOM,initM);
            begin.m_xOffset=0.0f;
            begin.m_yOffset=0.0f;
            begin.m_fScale=1.0f;
            AnimationValues end=new AnimationValues(AnimationValues.ACTION_ZOOM,initM);
            end.m_xOffset=xImgFace;
            end.m_yOffset=yImgFace;
            end.m_fScale=sw;
            startAnimation(begin,end);
        }
        else
        {
            m_worldTransMatrix.postScale(sw, sw);
            m_worldTransMatrix.postTranslate(xImgFace, yImgFace);
            assignMatrix2Render();
        }
    }

	/**
	 * Replaces the current world transformation matrix with the assigned world matrix without notifying the
	 * matrix changed listeners
	 * 
	 * @param targetMatrix
	 *            The world matrix to be replaced
	 */
	public void setWorldMatrix(Matrix targetMatrix)
	{
		// Null or equal matrices are ignored, so no redraw happens.
		if (targetMatrix != null && !m_worldTransMatrix.equals(targetMatrix))
		{
			m_worldTransMatrix.set(targetMatrix);
			// Listeners are removed for the duration and restored in finally, so this change alone
			// does not notify them.
			CopyOnWriteArrayList<ShowMatrixChangedListener> svShowListener = m_showMatChangedListener;// 暂时停止任何外部监听器的响应事件
			m_showMatChangedListener = null;
			try
			{
				assignMatrix2Render();
			}
			finally
			{
				m_showMatChangedListener = svShowListener;
			}
		}
	}

	/**
	 * Shows the image fitting the given rect; when the view cannot assign a matrix yet, it is calculated later
	 * 
	 * @param faceRect
	 *            The target window frame of the image
	 */
    public void showFitRect(Rect faceRect)
    {
        onlySettingFitRect(faceRect);
        // Without a usable size the rect is kept and m_bNeedCalcMatrix set, so doWhenSizeChanged
        // applies the fit later.
        if(!isCanAssignMatrix())//the control size is not valid yet
        {
            m_bNeedCalcMatrix = true;
            return;
        }
        float[] retImgViewScaleX = new float[4];
        // 始终获取最新的比例调整方式, 不需要注意状态是否要和尚未显示最新的图像状态关联
        boolean b = m_showFitRgnMgr.calcScaleOffset(m_showFitRgnMgr.getActiveFaceRect(), retImgViewScaleX);
        if (b)
            show2ScaleOffset(retImgViewScaleX[0], retImgViewScaleX[1], retImgViewScaleX[2]);
    }
	
	@Override
	public void updateForeTexture(RawImage rawImgObj,int nFilterFlags)
	{
		final RawImage dstRawImg = rawImgObj;
		// The same object only needs its texture refreshed; nothing is swapped.
		if(dstRawImg==m_rawImgObj)
		{
			refreshByRect(null);
			return;
		}
		// 影像来源的参数可能设计过于复杂而导致有误的状态
		if (dstRawImg == null || nFilterFlags != 0|| m_rawImgObj == null)
			return;
		// A swap needs a non-null image, zero filter flags and a current image to replace.
		final int nCtrlW = getWidth();
		final int nCtrlH = getHeight();

		// The monitor is held while queueing and released by wait(), so the GL thread's notifyAll
		// cannot be missed.
		synchronized (dstRawImg)
		{
			queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// Only an image with the same size and orientation is swapped in; otherwise
					// the caller is woken and nothing changes.
					if (m_rawImgObj == null 
							|| m_rawImgObj.imageHeight() != dstRawImg.imageHeight() 
							|| m_rawImgObj.imageWidth() != dstRawImg.imageWidth() 
							|| m_rawImgObj.getOrientation()!=dstRawImg.getOrientation())
					{
						synchronized (dstRawImg)
						{
							dstRawImg.notifyAll();// wake the waiting thread when returng
						}
						return;
					}
					// 告诉后续的程序该对象为新的对象, 此处一定需要考虑场景允许的问题
					m_rawImgObj = dstRawImg;

					// The caller is woken as soon as the reference is swapped, while the layer
					// update and render request go on afterwards.
					synchronized (dstRawImg)
					{
						dstRawImg.notifyAll();// wake the waiting thread when returng
					}

					BaseMapLayer curBaseMapLayer = null;
					if (m_layerManager != null)
						curBaseMapLayer = (BaseMapLayer) m_layerManager.findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
					// 后续的处理工作
					if (curBaseMapLayer != null)
					{
						// Zero ids are passed, so the base map only swaps its shared texture state
						// before taking the new image.
						curBaseMapLayer.swapSharedTexture(0, 0, false);
						curBaseMapLayer.setRawImg(m_rawImgObj);
					}
					m_ctrlDirtyRect.set(0,0, nCtrlW,nCtrlH);
					requestRender();// all must be end before requestRender() executed
				}
			});
			try
			{
				dstRawImg.wait();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
    public int updateShareTexture(RawImage dstRawImg, int nShareTexId
    		,int preTexId,boolean bShouldCopy)
	{
		// Without a source or a current image the incoming id is returned unchanged.
		if(dstRawImg==null||m_rawImgObj==null)
	    	return nShareTexId;
		UpdateShareTexTask task=new UpdateShareTexTask(dstRawImg, nShareTexId,preTexId,bShouldCopy);
		// Same handshake as updateForeTexture, with the task itself as the monitor.
		synchronized(task)
		{
			queueEvent(task);
		    try
		    {
		        task.wait();
		    }
		    catch(Exception ex)
		    {
		        ex.printStackTrace();
		    }
		}
		// The result is volatile, so the value written on the GL thread before notifyAll is seen
		// here.
		return task.m_nRetShareTexId;
	}

    private class UpdateShareTexTask implements Runnable
    {
        private int m_nSharedTextureId;
    	private int m_nProtectId;
    	private RawImage m_dstRawImg;
    	private boolean m_bShouldCopy;
        /**
         * Volatile so the waiting thread reads the value the GL thread set.
         */
        private volatile int m_nRetShareTexId=0;
		private int nCtrlW;
		private int nCtrlH;

		private UpdateShareTexTask(RawImage dstRawImg,int nShareTexId,int nProtectId,boolean bShouldCopiedToLocal)
		{
			m_dstRawImg=dstRawImg;
			m_nSharedTextureId=nShareTexId;
			m_nProtectId=nProtectId;
			// The view size is captured when the task is built on the calling thread.
			nCtrlW = getWidth();
			nCtrlH = getHeight();
		    m_bShouldCopy=bShouldCopiedToLocal;
		}
		
		@Override
		public void run()
		{
			// A mismatched size or orientation returns the incoming id and leaves the image
			// unchanged.
			if ( m_rawImgObj == null 
					|| m_rawImgObj.imageHeight() != m_dstRawImg.imageHeight() 
					|| m_rawImgObj.imageWidth() != m_dstRawImg.imageWidth()
					|| m_rawImgObj.getOrientation()!=m_dstRawImg.getOrientation()
					)
			{
                m_nRetShareTexId=m_nSharedTextureId;
			    synchronized(this)
			    {
                    notifyAll();// wake the waiting thread when returng
			    }
				return;
			}
			// 后续的处理工作
			BaseMapLayer curBaseMapLayer=null;
			if(m_layerManager!=null)
			    curBaseMapLayer=(BaseMapLayer)m_layerManager.findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
			if(curBaseMapLayer!=null)
			{
			    // The base map swaps in the shared texture and returns the id handed back to the
			    // caller.
			    m_nRetShareTexId=curBaseMapLayer.swapSharedTexture(m_nSharedTextureId, m_nProtectId,m_bShouldCopy);
			}
			else
			    m_nRetShareTexId=m_nSharedTextureId;

			// A zero shared texture id leaves the image reference alone and requests no render.
			if(m_nSharedTextureId!=0)
			{
				// 告诉后续的程序该对象为新的对象, 此处一定需要考虑场景允许的问题
				m_rawImgObj = m_dstRawImg;
			}
		    // The caller is woken before the layer update and render request.
		    synchronized(this)
		    {
		            notifyAll();// wake the waiting thread when returng
		    }
			if(m_nSharedTextureId!=0)
			{
				if (curBaseMapLayer != null)
					curBaseMapLayer.setRawImg(m_rawImgObj);
				m_ctrlDirtyRect.set(0, 0, nCtrlW, nCtrlH);
				requestRender();// all must be end before requestRender() executed
			}
		}
	}

	private boolean canSendTask2GLThread()
	{
		// Always true, so image swaps in setPriImageObj always go through the GL thread and the
		// caller waits.
		return true;
	}

	private GestureDetector mGesture;
	/**
	 * Example: a scale of 1.5 gives 3.5, while any scale of 1 or less gives 2.
	 */
	private static float getMaxScale(float scale)
	{
		float fxScale = scale;
		if (fxScale > 1.0f)
			fxScale += 2.0f;
		else
			fxScale = 2.0f;
		return fxScale;
	}

	private class GLIVGestureListener extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			onMyDoubleTap(e);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Returns false so fling events are passed on.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			onMyLongPress(e);
		}

		/**
		 * We need to make sure the click event is trigged successfully because both onClick and touch events will be
		 * executed which may cause conflict.
		 * 
		 * @see onSingleTapConfirmed event will not happen when double click
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// A single tap counts as a click only once it cannot be a double tap, so both are
			// never fired for the same taps.
			performClick();
			return true;
		}
	}

	private class MyValueEvaluator implements TypeEvaluator
	{
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue)
		{
			AnimationValues start = (AnimationValues) startValue;
			AnimationValues end = (AnimationValues) endValue;
			// Each frame gets a new value with the start's action and matrix, so the animator
			// never shares state between frames.
			AnimationValues retValue = new AnimationValues(start.m_nAction, start.m_initMatrix);
			switch (start.m_nAction)
			{
				case AnimationValues.ACTION_NONE:
					break;
				case AnimationValues.ACTION_MOVE_KEYPOINT:
				    retValue.m_xOffset=start.m_xOffset +(end.m_xOffset-start.m_xOffset)*fraction;
				    retValue.m_yOffset=start.m_yOffset +fraction*(end.m_yOffset- start.m_yOffset);
				    // For key point moves only the position is interpolated; the id in m_fScale is
				    // copied as is.
				    retValue.m_fScale=start.m_fScale;
				    break;
				case AnimationValues.ACTION_ZOOM:
					// Zoom interpolates the scale and then falls through to interpolate the
					// offsets, for example a fraction of 0.5 between scales 1 and 3 gives 2.
					retValue.m_fScale = start.m_fScale + (end.m_fScale - start.m_fScale) * fraction;
				case AnimationValues.ACTION_MOVE:
					retValue.m_xOffset = start.m_xOffset + (end.m_xOffset - start.m_xOffset) * fraction;
					retValue.m_yOffset = start.m_yOffset + fraction * (end.m_yOffset - start.m_yOffset);
					break;
				default:
					break;
			}
			return retValue;
		}

	}

	/**
	 * Per-gesture state for pan, pinch and key point dragging. The meaning of several fields
	 * depends on the action, and the object is reused through reset.
	 */
	private class MoveScaleInitParams extends AnimationValues
	{
		/**
		 * Up and down limits of the scale for pinch in and pinch out; for key point moves they hold the view
		 * position of the selected key point
		 */
		private float m_fMaxScale;
		private float m_fMinScale;
		/**
		 * For key point moves this holds the touch-down time, used for the 200 ms start check.
		 */
		private long m_lPriValue;// value of the previous single-press time

		private int m_nFirstX;// first pointer x when the action started
		private int m_nFirstY;// first pointer y when the action started
		/**
		 * In a pinch, the second finger's start position; in a key point move, both fields hold
		 * the selected key point id.
		 */
		private int m_nSecondX;// second pointer x, or the selected key point id
		private int m_nSecondY;// second pointer y, or the selected key point id

		/**
		 * Integer.MIN_VALUE marks "no last point yet", which is what lastValid tests.
		 */
		private int m_nLastX;// last distance X
		private int m_nLastY;// last distance y

		private int m_nLast2X;// lastsecond distance X
		private int m_nLast2Y;// lastsecond distance Y

		private MoveScaleInitParams(int nAction, Matrix initMatrix)
		{
			super(nAction, initMatrix);
			initMember();
		}

		/**
		 * Distance from the first point to the second point
		 */
		private float firstSecondLen()
		{
			int xDistance = m_nSecondX - m_nFirstX;
			int yDistance = m_nSecondY - m_nFirstY;
			// Example: pointers at (0,0) and (3,4) give 5.
			return (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
		}

		private void initMember()
		{
			m_nFirstY = 0;
			m_nFirstX = 0;

			m_nSecondY = 0;
			m_nSecondX = 0;

			// Set to the sentinel so lastValid is false until setLastPoint is called.
			m_nLastY = Integer.MIN_VALUE;
            m_nLastX=Integer.MIN_VALUE;

			m_fMinScale = 0f;
			m_fMaxScale = 0f;

			m_lPriValue = 0;

			m_nLast2Y = 0;
			m_nLast2X = 0;
		}
		
		private boolean isKeyPointMove()
		{
			return m_nAction==AnimationValues.ACTION_MOVE_KEYPOINT;
		}

        private boolean lastValid()
        {
            return m_nLastX != Integer.MIN_VALUE && m_nLastY != Integer.MIN_VALUE;
        }

		private void reset()
		{
			m_fScale = 1f;
			m_xOffset = 0f;
			m_yOffset = 0f;
			m_nAction = AnimationValues.ACTION_NONE;
			// The matrix is reset to identity, not dropped, so the same object can be set again.
			if (m_initMatrix != null)
				m_initMatrix.reset();
			initMember();
		}

		private void setLastPoint(int x,int y)
		{
			m_nLastX = x;
			m_nLastY = y;
		}

		private int whichAction()
		{
			return m_nAction;
		}

	}

	/**
	 * Animation control parameters; many actions only need to use Initmatrix
	 */
	private class AnimationValues
	{
		/**
		 * Action codes shared by animations and touch gestures; animation update listeners handle
		 * ACTION_ZOOM, ACTION_MOVE and ACTION_MOVE_KEYPOINT.
		 */
		private static final int ACTION_NONE = 0;
		private static final int ACTION_ZOOM = 1;
		private static final int ACTION_MOVE = 3;
		private static final int ACTION_SCALE = 4;// both zooming in and out
		private static final int ACTION_MOVE_KEYPOINT = 5;


		/** 动画参数 */
		protected int m_nAction;
		protected Matrix m_initMatrix;// 动画动作的初始矩阵
		/**
		 * Scale factor applied after m_initMatrix; for key point animations it carries the key
		 * point id.
		 */
		protected float m_fScale;// for key point moves it holds the key point id
		protected float m_xOffset;
		protected float m_yOffset;

		protected AnimationValues(int nAction, Matrix initMatrix)
		{
			// Defaults describe the unchanged start state: scale 1 and no offset.
			m_fScale = 1.0f;
			m_xOffset = 0.0f;
			m_yOffset = 0.0f;
			m_nAction = nAction;
			m_initMatrix = initMatrix;
		}
	}

	/**
	 * Key point drag callbacks on the UI thread: onBeginDrag on the first movement, onEndDrag from
	 * hideMagnifier with the point's final image coordinates.
	 */
	public static interface KeyPointAdjustListener
	{
	    /**
	     * call when user start draging
	     * @param e MotionEvent
	     * @param selectedID selected key point id
	     *
	     */
	    public void onBeginDrag(MotionEvent e,int selectedID);
	    /**
	     * call when user finish draging
	     * @param e MotionEvent
	     * @param selectedID selected key point id
	     * @param xPico picture(not in view coordinates)
	     * @param yPico
	     */
	    public void onEndDrag(MotionEvent e,int selectedID,int xPico,int yPico);
	    
	}

    /**
     * Whenever the view matrix is changed, this interface will be notified
     */
    public static interface ShowMatrixChangedListener
    {
        /**
         * Called from assignMatrix2Render on the thread that changed the world matrix, after the
         * matrices are queued for the GL thread.
         */
        public void onShowMatrixChanged();
    }
}
