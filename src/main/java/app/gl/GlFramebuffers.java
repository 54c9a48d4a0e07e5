/*
 * Static OpenGL ES 2.0 helpers, held in an enum with no constants, that attach textures to
 * framebuffers and create blank textures; createTextures configures each texture through
 * setTextureParams. Every call needs a current GL context on the calling thread.
 */
package app.gl;

import android.opengl.GLES20;

import static android.opengl.GLES20.*;

/**
 * Provides GL framebuffer functions.
 */
public enum GlFramebuffers {
    ;

    /**
     * Calls glBindFramebuffer() and glFramebufferTexture2D().
     *
     * @param textureId texture id
     */
    public static void bindFramebufferTexture(final int framebufferId, final int textureId) {
        // The framebuffer stays bound after return, so later draws land in the texture until
        // unbindFramebuffer binds the default framebuffer 0.
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0);
    }

    /**
     * Calls glBindFramebuffer() to GL_FRAMEBUFFER with id 0.
     */
    public static void unbindFramebuffer() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * Sets GL_TEXTURE_MIN_FILTER to GL_NEAREST and GL_TEXTURE_MAG_FILTER to GL_LINEAR, sets GL_TEXTURE_WRAP_S and
     * GL_TEXTURE_WRAP_T to GL_CLAMP_TO_EDGE.
     */
    public static void setTextureParams() {
        // These act on whatever texture is bound to GL_TEXTURE_2D; clamp-to-edge and a non-mipmap
        // min filter keep non-power-of-two textures complete under ES 2.0.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    }

    public static void createTextures(int size,
                                      int[] outTextureIds,
                                      int offset,
                                      int format,
                                      int width,
                                      int height) {

        // Each texture gets width by height storage with undefined contents, because the pixel
        // pointer passed is null.
        GLES20.glGenTextures(size, outTextureIds, offset);
        for (int i = 0; i < size; i++) {
            //用来对当前线程周期接下来要执行的纹理设置命名对象（名字是textureName＝outTextureIds[i]）
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outTextureIds[i]);
            //2D纹理图片定义
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
            //设置纹理过滤参数
            GlFramebuffers.setTextureParams();
        }

        // Unbinding keeps later texture calls from changing the last texture created.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
