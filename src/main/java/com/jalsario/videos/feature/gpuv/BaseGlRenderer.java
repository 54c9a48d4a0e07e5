package com.jalsario.videos.feature.gpuv;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import filters.NoOpFilter;
import glcore.FrameBuffer;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Two-pass renderer. The subclass draws into an offscreen frame buffer, then a pass-through filter
 * copies that texture to the screen.
 */
abstract class BaseGlRenderer implements GLSurfaceView.Renderer {

    private final Queue<Runnable> pendingEvents = new LinkedList<>();

    private FrameBuffer frameBuffer;
    private NoOpFilter glFilter;

    /**
     * The null checks allow this to be called before any surface was created.
     */
    protected void releaseFilters() {
        if (glFilter != null) glFilter.release();
        if (frameBuffer != null) frameBuffer.release();
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // process pending events
        synchronized (pendingEvents) {
            while (!pendingEvents.isEmpty()) {
                Runnable event = pendingEvents.poll();
                event.run();
            }
        }
        // draw frame
        frameBuffer.bind();
        GLES20.glViewport(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        drawFrame(frameBuffer);

        // render frame buffer to screen
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Uses the buffer size for the screen viewport. This matches the surface because
        // onSurfaceChanged gives both the same size.
        GLES20.glViewport(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        // should clear prev frame
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        glFilter.draw(frameBuffer.getTextureId(), null);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // onSurfaceCreated must have run first, since both objects are created there.
        frameBuffer.setSize(width, height);
        glFilter.setSize(width, height);
        onSizeChanged(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // These are rebuilt for every new surface because a new GL context cannot use objects from
        // the old one.
        frameBuffer = new FrameBuffer();
        glFilter = new NoOpFilter();
        glFilter.init();
        onSurfaceInit(config);
    }

    /**
     * Draws given frame buffer.
     *
     * @param buffer Buffer that must be drawn.
     */
    public abstract void drawFrame(FrameBuffer buffer);

    /**
     * Gets invoked on surface size change
     *
     * @param width New width.
     * @param height New height.
     */
    public abstract void onSizeChanged(int width, int height);

    /**
     * Gets invoked when surface is created.
     *
     * @param cfg Configuration.
     */
    public abstract void onSurfaceInit(EGLConfig cfg);

    @Override
    protected void finalize() throws Throwable {
    }
}
