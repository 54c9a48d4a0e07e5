/*
 * Chains its filters: each one draws into an offscreen buffer whose texture the next one reads,
 * and the last one draws into the caller's target. setSize must run after init and before draw,
 * because it creates the in-between buffers.
 */
package filters;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import glcore.FrameBuffer;

/**
 * Runs its filters one after another: each draws into an offscreen buffer that the next one
 * reads; the last draws into the target.
 */
public class FilterGroup extends NoOpFilter {
    /**
     * The caller's list is copied, so later changes to it do not alter the chain.
     */
    private final List<NoOpFilter> filters;
    private final List<FrameBuffer> buffers = new ArrayList<>();

    public FilterGroup(List<? extends NoOpFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    public void init() {
        for (NoOpFilter filter : filters) filter.init();
    }

    @Override
    public void setSize(int width, int height) {
        // Buffers from the previous size are freed before new ones are made.
        for (FrameBuffer buffer : buffers) buffer.release();
        buffers.clear();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setSize(width, height);
            // n filters need n-1 buffers: with 3 filters, the first two draw into buffers 0 and 1
            // and the third draws into fbo.
            if (i < filters.size() - 1) {
                FrameBuffer buffer = new FrameBuffer();
                buffer.setSize(width, height);
                buffers.add(buffer);
            }
        }
    }

    @Override
    public void draw(int textureId, FrameBuffer fbo) {
        int texture = textureId;
        for (int i = 0; i < filters.size(); i++) {
            // A null fbo means the default frame buffer; in that case the viewport is left as the
            // caller set it.
            FrameBuffer target = i < buffers.size() ? buffers.get(i) : fbo;
            if (target != null) {
                target.bind();
                GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filters.get(i).draw(texture, target);
            // The texture this step drew becomes the next filter's input.
            if (i < buffers.size()) texture = buffers.get(i).getTextureId();
        }
    }

    @Override
    public void release() {
        for (NoOpFilter filter : filters) filter.release();
        for (FrameBuffer buffer : buffers) buffer.release();
        buffers.clear();
    }
}
