package listener;

/**
 * Callbacks of the seek bars and their layouts: the progress with the thumb position, and the
 * thumb's touch state (0 pressed, 1 released, 2 moving). Some bars report the state through
 * onTouchStateChanged, others through onStateChanged; both reach onStateChanged unless a listener
 * overrides onTouchStateChanged.
 */
public interface SeekBarLayoutListener {

    void onProgressChanged(int id, int progress, int x, int y);

    default void onStateChanged(int id, int state) {
    }

    default void onTouchStateChanged(int id, int state) {
        onStateChanged(id, state);
    }
}
