package app.loading;

import android.view.View;

/**
 * A click listener that suppresses duplicate click events fired in rapid
 * succession.
 *
 * <p>Subclasses only need to handle {@link #onDebouncedClick(View)}; any click
 * that arrives within the configured debounce window of the previous one is
 * silently discarded.</p>
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private int debounceMillis = 1000;

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View v) {
        // Measured from the last accepted click. With 1000 ms, a click exactly 1000 ms later is
        // dropped and one at 1001 ms passes; dropped clicks do not restart the window.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > debounceMillis) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }

    public DebouncedClickListener() {
    }

    /**
     * @param debounceMillis debounce window in milliseconds
     */
    public DebouncedClickListener(int debounceMillis) {
        this.debounceMillis = debounceMillis;
    }

}
