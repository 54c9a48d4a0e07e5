/*
 * Creates and destroys GLSurfaceView's EGL contexts, asking each new context for OpenGL ES client
 * version 2 without sharing objects with any other context.
 */
package eglcontext;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/** Makes OpenGL ES 2 contexts for the player view. */
public class EglContextFactory implements GLSurfaceView.EGLContextFactory {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // Without the version attribute EGL makes an ES 1 context, which cannot run ES 2 shaders.
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT means this context shares no textures or buffers with another.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // The boolean result is ignored, so a failed destroy goes unreported.
        egl.eglDestroyContext(display, context);
    }
}
