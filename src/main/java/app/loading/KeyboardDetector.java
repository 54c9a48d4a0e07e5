/*
 * Detects the soft keyboard by watching the window's visible height on every global layout pass.
 * It reports large drops as shown and large rises as hidden. attach builds a detector and sets its
 * listener, and the detector stays reachable through the observer callback it registers.
 */
package app.loading;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardDetector {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    private final View decorView;
    private int lastHeight;
    private KeyboardListener listener;

    public KeyboardDetector(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboard);
    }

    /**
     * The first pass only records a baseline. Changes of 200 pixels or less are ignored and leave
     * lastHeight as it was, so small steps add up against the old value: 1800 then 1500 reports
     * shown with 300.
     */
    private void checkKeyboard() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        System.out.println("" + height);
        if (lastHeight == 0) {
            lastHeight = height;
            return;
        }
        if (lastHeight == height) {
            return;
        }
        if (lastHeight - height > 200) {
            if (listener != null) {
                listener.onKeyboardShown(lastHeight - height);
            }
            lastHeight = height;
        } else if (height - lastHeight > 200) {
            if (listener != null) {
                listener.onKeyboardHidden(height - lastHeight);
            }
            lastHeight = height;
        }
    }

    public static void attach(Activity activity, KeyboardListener listener) {
        KeyboardDetector detector = new KeyboardDetector(activity);
        detector.setListener(listener);
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
