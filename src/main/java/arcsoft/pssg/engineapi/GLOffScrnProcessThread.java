/*
 * Runs requests on a ProcessThread that owns an EGL context and an OpenGL ES 2 surface. On the
 * first request that needs GL, a context and a pbuffer are built, sized to that request's image; a
 * window surface is used instead when a subclass supplies one. drawFrame, empty here, is where
 * subclasses render, and a buffer swap follows. A failed swap tears everything down and rebuilds
 * once before redrawing. A request with no image, and the end of run, both release all GL
 * resources.
 */
package arcsoft.pssg.engineapi;

import android.opengl.GLES20;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GLOffScrnProcessThread extends ProcessThread {
	private static final int EGL_OPENGL_ES2_BIT = 0x0004;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private EGL10 mEgl;
	private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
	private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;
	private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
	private EGLConfig mEglConfig;
	/**
	 * True only while the context, and once created the surface, are bound. processData uses it to
	 * decide whether to rebuild.
	 */
	private boolean m_canDrawFrame = false;

	public GLOffScrnProcessThread() {
	}

	/**
	 * Unbinds first, then binds surface and context. The viewport is set even if binding fails,
	 * and true is always returned.
	 */
	private boolean glCurrent(int width, int height) {
		mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		m_canDrawFrame = mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

		GLES20.glViewport(0, 0, width, height);
		return true;
	}

	/**
	 * The result of createContext is ignored; createPBufferAsCurrent itself returns false when the
	 * context is not ready.
	 */
	private boolean initEGLContext(int _Width, int _Height) {
		createContext();
		return createPBufferAsCurrent(_Width, _Height);
	}

	protected void drawFrame(RequestEntity _rEntity) {

	}

	private boolean swapBuffers() {
		boolean mIsOk = true;
		if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)) {
			mIsOk = false;
			// query and clear the EGL error (context lost or bad surface)
			mEgl.eglGetError();
		}
		return mIsOk;
	}

	/**
	 * Tears down in order: unbind, destroy surface, destroy context, terminate display. The fields
	 * are then reset to their EGL defaults even when mEgl was already null.
	 */
	private void uninitEGLContext() {
		if (mEgl != null) {
			if (mEglDisplay != EGL10.EGL_NO_DISPLAY && mEglDisplay != null) {
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
					mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				}
				if (mEglContext != EGL10.EGL_NO_CONTEXT && mEglContext != null) {
					mEgl.eglDestroyContext(mEglDisplay, mEglContext);
				}
				mEgl.eglTerminate(mEglDisplay);
			}
		}
		mEgl = null;
		mEglConfig = null;
		mEglDisplay = EGL10.EGL_NO_DISPLAY;
		mEglSurface = EGL10.EGL_NO_SURFACE;
		mEglContext = EGL10.EGL_NO_CONTEXT;
		m_canDrawFrame = false;
	}

	@Override
	protected final void destroyEntity(RequestEntity _rEntity) {
		// Null-safe: releases the image data and the face info so the entity holds no native
		// memory.
		if (_rEntity == null) {
			return;
		}
		if (_rEntity.rawImg != null) {
			_rEntity.rawImg.destroyData();
			_rEntity.rawImg = null;
		}
		if (_rEntity.faceInfo != null) {
			_rEntity.faceInfo.recycle();
			_rEntity.faceInfo = null;
		}
	}

	/**
	 * Subclass hook, run by destroyResources before the EGL context is torn down.
	 */
	protected void deleteGLRes() {
		return;
	}

	public final void destroyResources() {
		deleteGLRes();
		uninitEGLContext();
	}

	public final boolean createContext() {
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			return false;
		}
		int[] version = new int[2];
		if (!mEgl.eglInitialize(mEglDisplay, version)) {
			mEglDisplay = EGL10.EGL_NO_DISPLAY;
			return false;
		}
		int[] mConfigSpec;
		// The surface type depends on whether a subclass gives a window surface. Both choices ask
		// for 8-bit RGBA and a 24-bit depth buffer.
		if (getWndSurface() == null) {
			// attach to offline surface
			mConfigSpec = new int[] { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE,
			      EGL10.EGL_PBUFFER_BIT, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
			      EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_NONE };
		} else {
			// attach to window surface
			mConfigSpec = new int[] { EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE,
			      EGL10.EGL_WINDOW_BIT, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
			      EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_NONE };
		}
		EGLConfig mConfigs[] = new EGLConfig[1];
		int[] mNumConfigs = new int[1];
		if (!mEgl.eglChooseConfig(mEglDisplay, mConfigSpec, mConfigs, 1, mNumConfigs)) {
			mEgl.eglTerminate(mEglDisplay);
			// After this failure the display is null rather than EGL_NO_DISPLAY; the teardown
			// checks test for both.
			mEglDisplay = null;
			return false;
		}
		mEglConfig = mConfigs[0];
		int[] glSpec = new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		if (mEglConfig != null) {
			// getSharedContext lets a subclass share GL objects with another context.
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, getSharedContext(), glSpec);
		} else {
			mEglContext = EGL10.EGL_NO_CONTEXT;
		}

		if (mEglContext == EGL10.EGL_NO_CONTEXT || mEglContext == null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
			mEglConfig = null;
			m_canDrawFrame = false;
		} else {
			// The context is bound with no surface until createPBufferAsCurrent attaches one.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, mEglContext);
			m_canDrawFrame = true;
		}

		return m_canDrawFrame;
	}

	public final boolean createPBufferAsCurrent(int _Width, int _Height) {
		// Requires a prior successful createContext; otherwise it unbinds and returns false.
		if (!m_canDrawFrame || mEglConfig == null) {
			// Not-Ready
			if (mEgl != null) {
				if (mEglDisplay != EGL10.EGL_NO_DISPLAY && mEglDisplay != null) {
					mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				}
			}
			m_canDrawFrame = false;
			return m_canDrawFrame;
		}
		// For a 720x1280 request image, the pbuffer is 720 by 1280.
		int[] mPbufferAttrs = { EGL10.EGL_WIDTH, _Width, EGL10.EGL_HEIGHT, _Height, EGL10.EGL_NONE };
		Surface mPlfSurface = getWndSurface();
		if (mPlfSurface == null) {
			mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, mPbufferAttrs);
		} else {
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mPlfSurface, null);
		}
		if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
			// -- Surface creation failed --
			uninitEGLContext();
			m_canDrawFrame = false;
		} else {
			// -- Surface is ready --
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			m_canDrawFrame = mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
			GLES20.glViewport(0, 0, _Width, _Height);
		}
		return m_canDrawFrame;
	}

	protected EGLContext getSharedContext() {
		return EGL10.EGL_NO_CONTEXT;
	}

	protected Surface getWndSurface() {
		return null;
	}

	protected boolean isNeedGLContext(RequestEntity _rEntity) {
		return true;
	}

	@Override
	protected final void processData(RequestEntity _rEntity) {
		// A null entity or image acts as a signal to release all GL resources.
		if (_rEntity == null || _rEntity.rawImg == null) {
			destroyResources();
			return;
		}
		// Rebuilds only when nothing is drawable and the subclass wants GL. The uninit call first
		// clears any half-built state.
		if (!m_canDrawFrame && isNeedGLContext(_rEntity)) {
			uninitEGLContext();
			initEGLContext(_rEntity.rawImg.imageWidth(), _rEntity.rawImg.imageHeight());
		}
		if (m_canDrawFrame) {
			drawFrame(_rEntity);
			// On swap failure, the context and surface are rebuilt and the frame is drawn once
			// more, with no further retry.
			if (!swapBuffers()) {
				destroyResources();
				initEGLContext(_rEntity.rawImg.imageWidth(), _rEntity.rawImg.imageHeight());
				if (m_canDrawFrame) {
					drawFrame(_rEntity);
				}
			}
		}

	}

	@Override
	public final void run() {
		mEgl = null;
		try {
			super.run();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Teardown runs after the loop ends, even when the loop threw.
		destroyResources();
	}
}
