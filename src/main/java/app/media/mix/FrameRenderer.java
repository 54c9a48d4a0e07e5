/*
 * Draws each decoded frame into the current surface in two passes, then adds the sticker layer.
 * The constructor makes an external texture for the frame and a framebuffer the size of the
 * output, then builds the look chain through setClip. drawFrame draws the frame, fitted and
 * turned, into that framebuffer. It then draws the framebuffer's texture through the look chain
 * onto the default framebuffer and blends the stickers over it. setClip may be called between
 * frames to swap the chain, and release frees the GL objects and the sticker bitmap.
 */
package app.media.mix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Size;

import com.SelneTix.tools.BitmapUtils;
import com.jalsario.videos.widgets.sticker.visual.StickerItem;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.project.SessionState;
import filter.FilterDownloader;
import filters.ContrastFilter;
import filters.ExternalTextureDrawer;
import filters.FilterParams;
import filters.GpuFilter;
import filters.NoOpFilter;
import filters.SaturationFilter;
import filters.VignetteFilter;
import glcore.FrameBuffer;
import glcore.GlTextureUtils;

/**
 * Draws one decoded frame of a clip into the current (encoder) surface of the given size: the
 * frame fitted and turned as the clip says, through the clip's look, with the sticker layer on
 * top at the frame's time. Runs on the thread that owns the encoder's GL context.
 */
class FrameRenderer {
    private final Size size;
    /**
     * Handed out by getTextureId so a SurfaceTexture can stream into it; drawFrame samples it with
     * the matrix that SurfaceTexture reports.
     */
    private final int textureId;
    private final ExternalTextureDrawer drawer;
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private final NoOpFilter overlayDrawer = new NoOpFilter();
    private final float[] stMatrix = new float[16];
    private final float[] mvp = new float[16];
    /**
     * Rebuilt on each setClip, and the previous chain is released first.
     */
    private NoOpFilter look;
    private SessionState clip;
    private StickerView stickerView;
    private Bitmap stickerBitmap;
    /**
     * Stays 0, like stickerBitmap stays null, until the first frame that has stickers to draw.
     */
    private int stickerTexture;
    private int renderMode;

    FrameRenderer(SessionState clip, Size size) {
        this.size = size;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GlTextureUtils.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        drawer = new ExternalTextureDrawer(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        drawer.init();
        overlayDrawer.init();
        // The framebuffer matches the output, so the look chain reads and writes at full output
        // size.
        frameBuffer.setSize(size.getWidth(), size.getHeight());
        setClip(clip);
    }

    int getTextureId() {
        return textureId;
    }

    /** 0 stretches the frame over the output; any other mode keeps its proportions. */
    void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /** The clip whose frames come next: its turn and its look (as the preview applies them). */
    void setClip(SessionState clip) {
        this.clip = clip;
        if (look != null) look.release();
        List<NoOpFilter> chain = new ArrayList<>();
        FilterParams params = new FilterParams();
        params.setTint(clip.getTint());
        params.setFade(clip.getFade());
        params.setSaturation(clip.getSaturation());
        params.setShadow(clip.getShadow());
        params.setHighlight(clip.getHighlight());
        params.setHue(clip.getHue());
        params.setOpacity(clip.getOpacity());
        chain.add(params);
        ContrastFilter contrast = new ContrastFilter();
        contrast.setBlur(clip.getBlur());
        contrast.setWarmth(clip.getWarmth());
        chain.add(contrast);
        SaturationFilter saturation = new SaturationFilter();
        // The clip's percent becomes a factor, so a contrast of 50 becomes 0.5.
        saturation.setContrast(clip.getContrast() / 100f);
        chain.add(saturation);
        if (clip.getSharpness() != 0) {
            VignetteFilter vignette = new VignetteFilter();
            // A sharpness of 100 starts the vignette at 0.45 and ends it at 0.75; a sharpness of 0
            // leaves the vignette out of the chain.
            vignette.setVignetteStart(0.75f - clip.getSharpness() * 0.3f / 100f);
            vignette.setVignetteEnd(0.75f);
            chain.add(vignette);
        }
        // An id of -1 means no lookup filter; an intensity of 80 becomes 0.8.
        if (clip.getFilterId() != -1) {
            GpuFilter lookup = new GpuFilter(BitmapUtils.decode(FilterDownloader.getLookupPathById(clip.getFilterId())));
            lookup.setIntensity(clip.getFilterIntensity() / 100f);
            chain.add(lookup);
        }
        look = new filters.FilterGroup(chain);
        look.init();
        look.setSize(size.getWidth(), size.getHeight());
    }

    void drawFrame(SurfaceTexture surfaceTexture, long timeMs) {
        surfaceTexture.getTransformMatrix(stMatrix);
        int w = size.getWidth();
        int h = size.getHeight();
        // The frame into the offscreen buffer, fitted and turned; the look then draws it out.
        frameBuffer.bind();
        GLES20.glViewport(0, 0, w, h);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Matrix.setIdentityM(mvp, 0);
        int turn = clip.getRotation();
        // At 90 or 270 degrees the clip's sides swap, so the fit uses the turned frame: a
        // 1920x1080 clip at 90 degrees is fitted as 1080x1920.
        boolean sideways = turn % 180 != 0;
        float frameW = sideways ? clip.getHeight() : clip.getWidth();
        float frameH = sideways ? clip.getWidth() : clip.getHeight();
        float sx = 1f;
        float sy = 1f;
        if (renderMode != 0 && frameW > 0 && frameH > 0) {
            // Output 1280x720 with a 1080x1920 turned frame: scale is min(1.185, 0.375) = 0.375,
            // so sx = 405/1280 ≈ 0.316 and sy = 1; the frame keeps its proportions with bars at
            // the sides. Without a known clip size the frame is stretched.
            float scale = Math.min(w / frameW, h / frameH);
            sx = frameW * scale / w;
            sy = frameH * scale / h;
        }
        Matrix.scaleM(mvp, 0, sx, sy, 1f);
        // rotateM multiplies after scaleM, so vertices are turned first and then scaled; that is
        // why sx and sy were worked out from the turned sides.
        Matrix.rotateM(mvp, 0, turn, 0, 0, 1);
        drawer.draw(textureId, mvp, stMatrix, 1f);

        // The look reads the offscreen texture, so drawing must go back to the surface first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, w, h);
        look.draw(frameBuffer.getTextureId(), null);
        // Restores the default framebuffer and viewport so the stickers land on the output
        // whatever the chain left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, w, h);
        drawStickers(timeMs);
    }

    private void drawStickers(long timeMs) {
        // A view with no size would divide by zero in the canvas scale below.
        if (stickerView == null || stickerView.getStickerCount() == 0
                || stickerView.getWidth() <= 0 || stickerView.getHeight() <= 0) {
            return;
        }
        if (stickerBitmap == null) {
            stickerBitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            stickerTexture = ids[0];
        }
        // Cleared each frame so stickers from the previous frame do not stay in the layer.
        stickerBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(stickerBitmap);
        // The layer's stickers, scaled from the view's size to the output's, upside down for GL.
        canvas.translate(0, size.getHeight());
        canvas.scale(size.getWidth() * 1f / stickerView.getWidth(), -size.getHeight() * 1f / stickerView.getHeight());
        for (StickerItem sticker : stickerView.getStickers()) {
            // Each sticker is set to the frame's time, not the player's, before it is drawn.
            sticker.animate(timeMs);
            sticker.draw(canvas);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture);
        GlTextureUtils.setTextureParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, stickerBitmap, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Android bitmaps hold premultiplied alpha, so the source is added as is and the frame
        // beneath is dimmed by the sticker's alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        overlayDrawer.draw(stickerTexture, null);
        // Turned off again so the next frame's opaque passes are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    void release() {
        drawer.release();
        overlayDrawer.release();
        if (look != null) look.release();
        frameBuffer.release();
        // If the sticker texture was never made its id is 0, which glDeleteTextures ignores.
        GLES20.glDeleteTextures(2, new int[]{textureId, stickerTexture}, 0);
        if (stickerBitmap != null) stickerBitmap.recycle();
        stickerBitmap = null;
    }
}
