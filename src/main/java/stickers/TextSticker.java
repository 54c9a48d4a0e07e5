/*
 * Plays a frame sequence as a sticker: animate maps the time to a frame index, showFrame decodes
 * that file and swaps it in, and draw paints the current bitmap through the sticker's matrix. Only
 * one decoded frame is held at a time.
 */
package stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalsario.videos.widgets.sticker.visual.StickerItem;

import app.frames.FrameSequence;

/**
 * A sticker played from a sequence of picture files: at time t it shows frame
 * (t / frame duration), looping. Its size is its first frame's.
 */
public class TextSticker extends StickerItem {
    private final transient Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private transient Bitmap frame;
    private int frameIndex = -1;
    private int width;
    private int height;

    public TextSticker(Context context, FrameSequence sequence) {
        this.parent = sequence;
        showFrame(0);
    }

    /**
     * Skips when the index is already shown; if decoding fails the old frame stays, and the old
     * bitmap is recycled only after the new one has decoded. The size is taken once, from the
     * first frame that decodes.
     */
    private void showFrame(int index) {
        if (parent == null || parent.getFrames().isEmpty() || index == frameIndex) return;
        Bitmap next = BitmapFactory.decodeFile(parent.getFrame(index));
        if (next == null) return;
        if (frame != null) frame.recycle();
        frame = next;
        frameIndex = index;
        if (width == 0) {
            width = next.getWidth();
            height = next.getHeight();
        }
    }

    @Override
    public boolean animate(long time) {
        if (parent == null || parent.getFrames().isEmpty()) return false;
        // For example, 40 ms frames and 10 files at t = 1000 give 1000 / 40 = 25, and 25 % 10 =
        // frame 5; negative times count as 0 and a duration below 1 as 1.
        int index = (int) ((Math.max(0, time) / Math.max(1, parent.getFrameDurationMs())) % parent.getFrames().size());
        int before = frameIndex;
        showFrame(index);
        return before != frameIndex;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame == null) return;
        paint.setAlpha(alpha);
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawBitmap(frame, null, new android.graphics.Rect(0, 0, width, height), paint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void release() {
        if (frame != null) frame.recycle();
        frame = null;
        frameIndex = -1;
    }
}
