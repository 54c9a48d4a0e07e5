/*
 * Wraps a SurfaceTexture built on a given GL texture id and registers itself as that texture's
 * frame listener. Each callback is forwarded to one replaceable listener, passing the wrapped
 * texture. The texture target it reports is always the external OES target, which the renderer
 * binds and draws with.
 */
package com.jalsario.videos.feature.gpuv;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

/**
 * Wrapper to SurfaceTexture.
 */
class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {

    private final SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;

    SurfaceTextureHolder(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    void getTransformMatrix(float[] textureMatrix) {
        surfaceTexture.getTransformMatrix(textureMatrix);
    }

    public void release() {
        surfaceTexture.release();
    }

    void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive before a listener is set are not reported to anyone.
        if (frameListener != null) {
            frameListener.onFrameAvailable(this.surfaceTexture);
        }
    }

    int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
