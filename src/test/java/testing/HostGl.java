package testing;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;

/**
 * The GL device for tests: with these shadows in @Config(shadows = ...), GLES20 and GLUtils run their
 * natives, which the stand-in (stubs/native/gles.c) hands on to the host's Mesa; {@link #install}
 * reports OpenGL ES 2.0 so that GPUImage accepts the device, and loads GPUImage's native library
 * (the stand-in), which registers the EGL natives before the first render.
 */
public final class HostGl {
    private HostGl() {
    }

    @Implements(value = GLES20.class, callNativeMethodsByDefault = true)
    public static class Gles20 {
    }

    @Implements(value = GLUtils.class, callNativeMethodsByDefault = true)
    public static class Utils {
    }

    public static void install(Context context) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        try {
            Class.forName("jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary", true, HostGl.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
