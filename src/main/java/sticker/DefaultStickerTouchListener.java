/*
 * On touch down, lets a StickerView apply its handling-sticker transform for the event; other
 * views, and all move and up events, are ignored.
 */
package sticker;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jalsario.ai.photo.widgets.sticker.visual.StickerView;

public class DefaultStickerTouchListener implements StickerTouchListener {

    @Override
    public void onTouchDown(FrameLayout v, MotionEvent event) {
        if (v instanceof StickerView) {
            ((StickerView) v).transformHandlingSticker(event);
        }
    }

    @Override
    public void onTouchMove(FrameLayout v, MotionEvent event) {
    }

    @Override
    public void onTouchUp(FrameLayout v, MotionEvent event) {
    }

}
