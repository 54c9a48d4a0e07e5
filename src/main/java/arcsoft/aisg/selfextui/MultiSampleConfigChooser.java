/*
 * Chooses the EGL config for a GLSurfaceView in falling order of anti-aliasing and remembers
 * whether the coverage kind won, so the renderer can read that through usesCoverageAa once
 * chooseConfig has run. Each attempt goes through choose, which builds one attribute list and
 * prefers an exact 565 config among the matches.
 */
package arcsoft.aisg.selfextui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB 565 config with a stencil bit and, where the device has it, 4x multisampling;
 * else NVIDIA coverage anti-aliasing; else none.
 */
class MultiSampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    private boolean m_usesCoverageAa;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Reset on each call so the flag never carries over from an earlier choice.
        m_usesCoverageAa = false;
        EGLConfig config = choose(egl, display, EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4);
        if (config == null) {
            config = choose(egl, display, EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 2);
            m_usesCoverageAa = config != null;
        }
        if (config == null) {
            // EGL_NONE as the first extra key ends the attribute list there, so this attempt asks
            // only for the colour, depth, stencil and renderable-type attributes.
            config = choose(egl, display, EGL10.EGL_NONE, 0, EGL10.EGL_NONE, 0);
        }
        if (config == null) {
            throw new IllegalArgumentException("No EGL config");
        }
        return config;
    }

    /**
     * Whether the chosen config uses coverage anti-aliasing, whose buffer must be cleared too.
     */
    public boolean usesCoverageAa() {
        return m_usesCoverageAa;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int key1, int value1, int key2, int value2) {
        int[] spec = {
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 1,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                key1, value1, key2, value2, EGL10.EGL_NONE};
        int[] count = new int[1];
        // The first call passes no array and only counts the matches, which sizes the array for
        // the second call.
        if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        if (!egl.eglChooseConfig(display, spec, configs, count[0], count)) {
            return null;
        }
        // eglChooseConfig puts larger colour sizes first; take the first exact 565 one.
        int[] value = new int[1];
        for (EGLConfig config : configs) {
            if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value) && value[0] == 5) {
                return config;
            }
        }
        // No match has exactly 5 red bits, so the first match is taken.
        return configs[0];
    }
}
