/*
 * Holds one GL frame buffer whose colour goes to an RGBA texture and whose depth goes to a 16-bit
 * render buffer. setSize frees and rebuilds all three objects when the size changes, bind sends
 * later draws into the buffer, and getTextureId gives the drawn picture to the next pass.
 */
package glcore;

import android.opengl.GLES20;

/**
 * An offscreen frame buffer drawing into a texture of the given size. setSize (on the GL thread)
 * allocates it; bind makes it the target of the next draws.
 */
public class FrameBuffer {
    private int width;
    private int height;
    private int frameBufferId;
    private int renderBufferId;
    private int textureId;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setSize(int width, int height) {
        // Calling again with the same size costs nothing once allocated.
        if (width == this.width && height == this.height && frameBufferId != 0) return;
        release();
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);

        GLES20.glGenRenderbuffers(1, ids, 0);
        renderBufferId = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferId);
        // The depth buffer must have the same size as the colour texture.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderBufferId);

        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The texture is magnified linearly, minified nearest, and clamped at the edges.
        GlTextureUtils.setTextureParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        // Null data allocates width x height RGBA bytes with no initial contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);

        // Bindings go back to 0, so the default frame buffer is the target until bind is called.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    public void release() {
        // GL ignores the name 0, so releasing a buffer that was never allocated only resets the
        // fields.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteRenderbuffers(1, new int[]{renderBufferId}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
        textureId = renderBufferId = frameBufferId = 0;
        // Zero sizes mean the next setSize rebuilds the buffer even if the size is the same.
        width = height = 0;
    }
}
