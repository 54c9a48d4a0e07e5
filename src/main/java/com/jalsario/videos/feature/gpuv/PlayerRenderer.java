/*
 * Plays ExoPlayer video into an external OES texture through a SurfaceTexture and draws it with
 * model, view and projection matrices into the frame buffer given by the base renderer. When a
 * filter is set, the video first goes to a private frame buffer and the filter draws that into the
 * output. New frames arrive on another thread: onFrameAvailable sets a flag under the object lock,
 * and drawFrame takes the flag and latches the image on the GL thread. Filter and video size
 * changes are queued with view.queueEvent, so the base renderer runs them just before the next
 * frame. onSurfaceInit creates the texture and posts surface attachment to the main thread, so a
 * player must be set by then.
 */
package com.jalsario.videos.feature.gpuv;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import filters.ExternalTextureDrawer;
import filters.NoOpFilter;
import filters.ParameterizedGlFilter;
import glcore.FrameBuffer;
import glcore.GlTextureUtils;
import video2.VideoUtils;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Renderer that takes care of playback.
 */
class PlayerRenderer extends BaseGlRenderer implements SurfaceTexture.OnFrameAvailableListener {

    // drawers
    private FrameBuffer filterFrameBuffer;
    private NoOpFilter filter;
    /**
     * True when the current filter still needs init and sizing on the GL thread. drawFrame does
     * that work and clears the flag.
     */
    private boolean filterPending;
    private ExternalTextureDrawer externalDrawer;

    // player
    private final EPlayerView view;
    private ExoPlayer player;

    private final float mvpMatrix[] = new float[16];
    private final float projectionMatrix[] = new float[16];
    private final float modelMatrix[] = new float[16];
    private final float viewMatrix[] = new float[16];
    /**
     * Starts as identity and is replaced by the SurfaceTexture's transform each time a new frame
     * is latched.
     */
    private final float textureMatrix[] = new float[16];

    private int textureId;
    private SurfaceTextureHolder surfaceHolder;
    /**
     * Guarded by this object's lock, because the frame callback writes it and the GL thread reads
     * and clears it.
     */
    private boolean frameAvailable = false;

    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;

    private int rotation;
    /**
     * Width divided by height of the view. It stays 1 until the first size change.
     */
    private float aspectRatio = 1;

    PlayerRenderer(EPlayerView view) {
        Matrix.setIdentityM(textureMatrix, 0);
        this.view = view;
    }

    /**
     * Rebuilds the model matrix as a rotation about the z axis by the given degrees, followed by a
     * scale of x and y from the video and view sizes.
     */
    private void updateModelMatrix(int videoRotation) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, videoRotation, 0, 0, 1);

        float scale;
        // A rotation of 90 or 270 turns the frame on its side, so width and height are passed
        // swapped. 180 % 180 is 0 and keeps the order, while -90 % 180 is -90 and swaps.
        if (videoRotation % 180 == 0) {
            scale = VideoUtils.computeScaleFactor(viewWidth, viewHeight, videoWidth, videoHeight);
        } else {
            scale = VideoUtils.computeScaleFactor(viewWidth, viewHeight, videoHeight, videoWidth);
        }
        Matrix.scaleM(modelMatrix, 0, (1.0f * videoWidth / viewWidth) / scale,
                (1.0f * videoHeight / viewHeight) / scale, 1f);
    }

    /**
     * Runs on the main thread from the post in onSurfaceInit. It reads player without a null
     * check.
     */
    private void attachSurface() {
        Surface surface = new Surface(surfaceHolder.getSurfaceTexture());
        player.setVideoSurface(surface);
    }

    @Override
    public void drawFrame(FrameBuffer buffer) {
        synchronized (this) {
            // The flag is cleared under the same lock that onFrameAvailable holds, so a frame
            // signalled during the update is not lost. updateTexImage has to run here, on the GL
            // thread that owns the texture.
            if (frameAvailable) {
                surfaceHolder.updateTexImage();
                surfaceHolder.getTransformMatrix(textureMatrix);
                frameAvailable = false;
            }
        }

        // The filter's GL setup is done here because it needs the GL thread and a current context.
        // setGlFilter only marks the filter as pending.
        if (filterPending) {
            // pre draw filter initialization
            if (filter != null) {
                filter.init();
                filter.setSize(buffer.getWidth(), buffer.getHeight());
            }
            filterPending = false;
        }

        // With a filter, the video goes into filterFrameBuffer and the filter writes the result into
        // buffer. Without one, the video is drawn into buffer directly.
        if (filter != null) {
            filterFrameBuffer.bind();
            GLES20.glViewport(0, 0, filterFrameBuffer.getWidth(), filterFrameBuffer.getHeight());
        }

        // Clears whichever target is bound: the filter buffer if a filter exists, otherwise
        // buffer.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Calculate MVP matrix.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // The result is projection times view times model, so the model transform is applied to
        // vertices first.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

        externalDrawer.draw(textureId, mvpMatrix, textureMatrix, aspectRatio);

        // Call additional shaders such as filters.
        if (filter != null) {
            // Switches output back to the buffer from the base renderer, so the filter reads
            // filterFrameBuffer's texture and writes into it.
            buffer.bind();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            filter.draw(filterFrameBuffer.getTextureId(), buffer);
        }
    }

    /**
     * Called by the base renderer after its own frame buffer is resized. Example: a 1080x1920 view
     * gives aspectRatio 0.5625 and a frustum spanning x ±0.5625 and y ±1 at near plane 5. The
     * camera sits 5 units from the origin, so the z=0 plane shows exactly that range.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        filterFrameBuffer.setSize(width, height);
        externalDrawer.setSize(viewWidth, viewHeight);
        if (filter != null) {
            filter.setSize(viewWidth, viewHeight);
        }
        aspectRatio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f,
            5f, 7f);
        // Reapplies the last rotation, because the scale depends on the new view size.
        updateModelMatrix(rotation);
    }

    @Override
    public void onSurfaceInit(EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        // passthrough texture
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // This id becomes the external texture that the SurfaceTexture fills with decoded frames.
        textureId = textures[0];

        surfaceHolder = new SurfaceTextureHolder(textureId);
        surfaceHolder.setFrameListener(this);

        GLES20.glBindTexture(surfaceHolder.getTextureTarget(), textureId);
        GlTextureUtils.setTextureParameters(surfaceHolder.getTextureTarget(), GLES20.GL_LINEAR,
            GLES20.GL_NEAREST);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        filterFrameBuffer = new FrameBuffer();
        externalDrawer = new ExternalTextureDrawer(surfaceHolder.getTextureTarget());
        externalDrawer.init();

        // attach surface on main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so that setVideoSurface runs there rather than on the GL
        // thread.
        handler.post(this::attachSurface);

        // Eye at z=5 looking at the origin with y up, matching the near plane distance used in
        // onSizeChanged.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 5, 0, 0, 0, 0, 1, 0);

        // init filters
        synchronized (this) {
            // Drops a frame flag left from before, so the new texture is not latched for a stale
            // signal.
            frameAvailable = false;
        }
        // A filter already set before this surface existed gets its GL objects created again on
        // the next draw.
        if (filter != null) {
            filterPending = true;
        }
        int[] max = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max, 0);
    }

    /**
     * Releases this renderer's GL objects first, then the base renderer's frame buffer and filter.
     */
    @Override
    protected void releaseFilters() {
        if (filter != null) filter.release();
        if (surfaceHolder != null) surfaceHolder.release();
        if (filterFrameBuffer != null) filterFrameBuffer.release();
        if (externalDrawer != null) externalDrawer.release();

        super.releaseFilters();
    }

    /**
     * Swapped on the GL thread. The old filter is released and reset there, and the new one is set
     * up at the start of the next drawFrame. Passing null removes filtering.
     */
    void setGlFilter(final NoOpFilter glFilter) {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    filter.release();
                    // reset filter properties
                    if (filter instanceof ParameterizedGlFilter) {
                        ((ParameterizedGlFilter) filter).reset();
                    }
                }
                filter = glFilter;
                filterPending = true;
                view.requestRender();
            }
        });
    }

    void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    /**
     * Queued so the size fields and model matrix change only on the GL thread, between frames.
     */
    public void setVideoSize(final int videoWidth, final int videoHeight, final int videoRotation) {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // update the model matrix
                PlayerRenderer.this.videoWidth = videoWidth;
                PlayerRenderer.this.videoHeight = videoHeight;
                PlayerRenderer.this.rotation = videoRotation;
                updateModelMatrix(videoRotation);
            }
        });
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        // request to draw new frame
        view.requestRender();
    }
}
