/*
 * Receives touch down, move and up events together with the FrameLayout they occurred in.
 */
package sticker;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public interface StickerTouchListener {
    void onTouchDown(FrameLayout v, MotionEvent event);

    void onTouchMove(FrameLayout v, MotionEvent event);

    void onTouchUp(FrameLayout v, MotionEvent event);
}
