package glcore;

import android.opengl.GLES20;

/** Texture helpers for the video renderers. */
public final class GlTextureUtils {
    private GlTextureUtils() {
    }

    /** Sets the bound texture's filters and clamps it at the edges. */
    public static void setTextureParameters(int target, int magFilter, int minFilter) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
