/*
 * A worker thread that owns an EGL display, an OpenGL ES 2 context and a window surface on a
 * SurfaceTexture, and runs queued Runnables in FIFO order with that context current. Other threads
 * call addData to enqueue work, and finish stops the thread, drops pending work and joins. When
 * the surface or context cannot be made, m_reInitMode records which one to rebuild, and the next
 * job triggers that rebuild before it runs. The delegate, held weakly, is told when a context is
 * created and before it is torn down.
 */
package arcsoft.aisg.selfextui;

import android.graphics.SurfaceTexture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GLProducerThread extends Thread {
    static final int EGL_OPENGL_ES2_BIT = 4;

    private EGL10 mEgl;

    private EGLConfig mEglConfig;

    private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;

    private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;

    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;

    private final ArrayList<Runnable> m_reqQueue = new ArrayList<>();

    /**
     * Held weakly, so the thread does not keep the callback alive.
     */
    private WeakReference<GLThreadRunCallback> m_delegate;

    /**
     * True only while the window surface is current; swapBuffers and the rebuild check in run
     * depend on it.
     */
    private boolean m_canDrawFrame;

    /**
     * Records what to rebuild before the next job when drawing is not possible.
     */
    private GLPT_RestructureMode m_reInitMode;

    /**
     * Volatile because finish sets it from another thread while run reads it.
     */
    private volatile boolean mStop = false;

    private SurfaceTexture mSurfaceTexture;

    interface GLThreadRunCallback {
        void contextCreated(EGLContext eglContext);

        void destroyContext();
    }

    private enum GLPT_RestructureMode {
        Restructure_Flag_NONE,
        Restructure_Flag_SURFACE,
        Restructure_Flag_GLCONTEXT
    }

    GLProducerThread(SurfaceTexture st, GLThreadRunCallback delegate) {
        this.mSurfaceTexture = st;
        this.m_delegate = new WeakReference<>(delegate);
        this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_NONE;
    }

    private boolean createSurface() {
        // Tearing down first sets m_canDrawFrame to false, so any failure below returns false.
        destroySurface();
        if (!(this.mEgl == null || this.mEglDisplay == EGL10.EGL_NO_DISPLAY || this.mEglConfig == null || this.mSurfaceTexture == null)) {
            this.mEglSurface = this.mEgl.eglCreateWindowSurface(this.mEglDisplay, this.mEglConfig, this.mSurfaceTexture, null);
            if (!(this.mEglSurface == null || this.mEglSurface == EGL10.EGL_NO_SURFACE)) {
                // Unbinds the context before binding it to the new surface.
                this.mEgl.eglMakeCurrent(this.mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                this.m_canDrawFrame = this.mEgl.eglMakeCurrent(this.mEglDisplay, this.mEglSurface, this.mEglSurface, this.mEglContext);
            }
        }
        return this.m_canDrawFrame;
    }

    private void delegateContextCreated() {
        if (this.m_delegate != null) {
            GLThreadRunCallback gtrc = this.m_delegate.get();
            if (gtrc != null) {
                gtrc.contextCreated(this.mEglContext);
            }
        }
    }

    private void delegateDestroyContext() {
        if (this.m_delegate != null) {
            GLThreadRunCallback gtrc = this.m_delegate.get();
            if (gtrc != null) {
                gtrc.destroyContext();
            }
        }
    }

    private void destroySurface() {
        // Does nothing to EGL when there is no display or surface, but always clears the surface
        // and the draw flag.
        if (!(this.mEgl == null || this.mEglDisplay == EGL10.EGL_NO_DISPLAY || this.mEglDisplay == null || this.mEglSurface == null || this.mEglSurface == EGL10.EGL_NO_SURFACE)) {
            this.mEgl.eglMakeCurrent(this.mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.mEgl.eglDestroySurface(this.mEglDisplay, this.mEglSurface);
        }
        this.mEglSurface = EGL10.EGL_NO_SURFACE;
        this.m_canDrawFrame = false;
    }

    private void finishEGLContext() {
        if (!(this.mEgl == null || this.mEglDisplay == EGL10.EGL_NO_DISPLAY || this.mEglDisplay == null)) {
            this.mEgl.eglMakeCurrent(this.mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (!(this.mEglContext == EGL10.EGL_NO_CONTEXT || this.mEglContext == null)) {
                this.mEgl.eglDestroyContext(this.mEglDisplay, this.mEglContext);
            }
            // The display is terminated even when no context was created.
            this.mEgl.eglTerminate(this.mEglDisplay);
        }
        this.mEgl = null;
        this.mEglConfig = null;
        this.mEglDisplay = EGL10.EGL_NO_DISPLAY;
        this.mEglContext = EGL10.EGL_NO_CONTEXT;
    }

    private boolean initEGLContext() {
        this.mEgl = (EGL10) EGLContext.getEGL();
        this.mEglDisplay = this.mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (this.mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            return false;
        }
        // The EGL version numbers are written into a throwaway array.
        if (!this.mEgl.eglInitialize(this.mEglDisplay, new int[2])) {
            return false;
        }
        // Asks for 32-bit RGBA8888 with an ES 2 renderable type and a window surface.
        int[] configSpec = {EGL10.EGL_BUFFER_SIZE, 32, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE};
        int[] num_config = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Only the first matching config is used.
        if (!this.mEgl.eglChooseConfig(this.mEglDisplay, configSpec, configs, 1, num_config) || num_config[0] <= 0 || configs[0] == null) {
            return false;
        }
        this.mEglConfig = configs[0];
        // Request an OpenGL ES 2 context
        this.mEglContext = this.mEgl.eglCreateContext(this.mEglDisplay, this.mEglConfig, EGL10.EGL_NO_CONTEXT, new int[]{GLImageView.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        // A failed context is signalled by clearing the config, so this returns true only when the
        // context was created.
        if (this.mEglContext == EGL10.EGL_NO_CONTEXT || this.mEglContext == null) {
            this.mEglConfig = null;
        }
        if (this.mEglConfig != null) {
            return true;
        }
        return false;
    }

    private boolean initGL() {
        // Short-circuits, so no surface is attempted if the context fails.
        return initEGLContext() && createSurface();
    }

    private void uninitGL() {
        destroySurface();
        finishEGLContext();
    }

    /**
     * Null jobs are ignored; notifyAll wakes the run loop if it is waiting.
     */
    void addData(Runnable newData) {
        if (newData != null) {
            synchronized (this.m_reqQueue) {
                this.m_reqQueue.add(newData);
                this.m_reqQueue.notifyAll();
            }
        }
    }

    void finish() {
        // Stopping and clearing under the queue lock stop the loop from taking another job. join
        // then waits until run finishes its teardown, so this must not be called from this thread
        // itself.
        synchronized (this.m_reqQueue) {
            this.mStop = true;
            this.m_reqQueue.clear();
            this.m_reqQueue.notifyAll();
        }
        try {
            join();
        } catch (InterruptedException e) {
        }
    }

    boolean isCanDrawFrame() {
        return this.m_canDrawFrame;
    }

    boolean isStop() {
        return this.mStop;
    }

    /**
     * A full rebuild: on success the delegate receives the new context; on failure the next job
     * retries.
     */
    void restructureGLContext() {
        uninitGL();
        if (initGL()) {
            delegateContextCreated();
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_NONE;
            return;
        }
        this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_GLCONTEXT;
    }

    void restructureSurface() {
        if (createSurface()) {
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_NONE;
        } else {
            this.m_reInitMode = GLPT_RestructureMode.Restructure_Flag_SURFACE;
        }
    }

    @Override
    public void run() {
        // If the first setup fails, no jobs ever run and the delegate is never told of a context;
        // the thread goes straight to teardown.
        if (initGL()) {
            delegateContextCreated();
            while (!this.mStop) {
                Runnable work;
                synchronized (this.m_reqQueue) {
                    // After a wake-up the loop rechecks both mStop and the queue, so spurious or
                    // stop wake-ups are handled.
                    if (this.m_reqQueue.isEmpty()) {
                        if (this.mStop) {
                            break;
                        }
                        try {
                            this.m_reqQueue.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    // The head is taken under the lock, but the job runs outside it, so addData is
                    // not blocked meanwhile.
                    work = this.m_reqQueue.remove(0);
                }
                if (work != null) {
                    // A rebuild happens only when a mode was recorded, and the job runs whether or
                    // not the rebuild succeeds.
                    if (!this.m_canDrawFrame) {
                        if (this.m_reInitMode == GLPT_RestructureMode.Restructure_Flag_GLCONTEXT) {
                            restructureGLContext();
                        } else if (this.m_reInitMode == GLPT_RestructureMode.Restructure_Flag_SURFACE) {
                            restructureSurface();
                        }
                    }
                    try {
                        work.run();
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // The delegate is told before EGL is torn down, so it can release GL resources while
            // the context still exists.
            delegateDestroyContext();
        }
        this.mSurfaceTexture = null;
        uninitGL();
        this.m_delegate.clear();
        // Set after exit, so isStop reports true even when setup failed.
        this.mStop = true;
    }

    /**
     * Must be called on this thread, where the context is current; it returns false when no
     * surface is bound.
     */
    boolean swapBuffers() {
        if (!this.m_canDrawFrame) {
            return false;
        }
        if (this.mEgl.eglSwapBuffers(this.mEglDisplay, this.mEglSurface)) {
            return true;
        }
        // On a lost context, the delegate releases its resources first and then everything is
        // rebuilt; any other failure rebuilds only the surface. Either way this frame is reported
        // as not shown.
        if (this.mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
            new StringBuilder().append("egl context lost! tid=").append(getId());
            delegateDestroyContext();
            restructureGLContext();
            return false;
        }
        new StringBuilder().append("egl surface is Bad! tid=").append(getId());
        restructureSurface();
        return false;
    }
}
