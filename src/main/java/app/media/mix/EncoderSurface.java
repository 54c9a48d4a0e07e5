/*
 * Wraps EGL set-up and teardown around a video encoder's input Surface. The constructor
 * initialises the default display, picks a recordable ES 2 RGB888 config and creates a context and
 * a window surface. The drawing thread calls makeCurrent, then for each frame draws, calls
 * setPresentationTime and swapBuffers. release undoes all of it and releases the Surface.
 */
package app.media.mix;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An OpenGL ES 2 context drawing into the encoder's input surface: what is drawn after
 * makeCurrent goes to the encoder at swapBuffers, stamped with setPresentationTime.
 */
class EncoderSurface {
    /**
     * Config attribute asking for a surface that a video encoder can consume.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private Surface inputSurface;

    EncoderSurface(Surface inputSurface) {
        this.inputSurface = inputSurface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Fills version[0] and version[1] with the EGL major and minor version.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("EGL display");
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is asked for; a count of 0 means none matches.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("EGL config");
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (context == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("EGL context or surface");
        }
    }

    void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new IllegalStateException("eglMakeCurrent");
        }
    }

    /** Time of the frame being drawn, in nanoseconds. */
    void setPresentationTime(long nanos) {
        // Must come before swapBuffers for the same frame, because the swap submits the frame with
        // the time set last.
        EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
    }

    boolean swapBuffers() {
        // Returns false on failure instead of throwing.
        return EGL14.eglSwapBuffers(display, surface);
    }

    void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread before destroying it and the surface.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        if (inputSurface != null) inputSurface.release();
        // Resetting the handles makes a second release skip the EGL calls and the Surface release.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
        inputSurface = null;
    }
}
