/*
 * Gives a Surface that a producer writes frames into, with the frames landing in a texture owned
 * by a FrameRenderer that then draws them. Frames arrive through onFrameAvailable, which sets a
 * flag under lock. awaitFrame waits for that flag, clears it and latches the image with
 * updateTexImage, after which renderFrame draws it. Each frame must be awaited before the next
 * arrives, or onFrameAvailable throws.
 */
package app.media.mix;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import com.jalsario.videos.widgets.sticker.visual.StickerView;

import app.project.SessionState;

class FrameSurface implements SurfaceTexture.OnFrameAvailableListener {
    private FrameRenderer renderer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Guarded by lock; true from a frame's arrival until awaitFrame consumes it.
     */
    private boolean frameAvailable;
    private final Object lock = new Object();


    public FrameSurface(SessionState clip, Size sz, StickerView stickerView) {
        // Both width and height must be positive.
        if (clip.getWidth() <= 0 || clip.getHeight() <= 0) throw new IllegalArgumentException();
        setup(clip, sz, stickerView);
    }

    private void setup(SessionState clip, Size size, StickerView stickerView) {
        renderer = new FrameRenderer(clip, size);
        if (stickerView != null) {
            renderer.setStickerView(stickerView);
        }
        renderer.setRenderMode(5);
        renderer.setClip(clip);
        // The SurfaceTexture feeds the renderer's texture, and this object listens for its new
        // frames.
        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);

        surface = new Surface(surfaceTexture);
    }

    /**
     * Makes a single wait of up to 500 ms. If no frame has arrived when the wait returns, even
     * after an early wakeup, it throws. updateTexImage runs outside the lock.
     */
    public void awaitFrame() {
             synchronized (lock) {
                 while (!frameAvailable) {
                     try {
                         lock.wait(500);
                         if (!frameAvailable) {
                             throw new RuntimeException("Surface frame wait timed out");
                         }
                     } catch (InterruptedException ie) {
                         throw new RuntimeException(ie);
                     }
                 }
                 frameAvailable = false;
             }
             surfaceTexture.updateTexImage();
    }

    public void renderFrame(long frameIndex) {
        renderer.drawFrame(surfaceTexture, frameIndex);
    }

    public Surface getSurface() {
        return surface;
    }

    public void setClip(SessionState clip) {

        renderer.setClip(clip);
    }

    /**
     * Releases surface, texture and renderer and nulls them, so no other method can be used
     * afterwards.
     */
    public void release() {
        surface.release();
        surfaceTexture.release();
        renderer.release();
        renderer = null;
        surface = null;
        surfaceTexture = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            if (frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }
}
