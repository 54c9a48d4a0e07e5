package app.disposable;

/**
 * A handle on scheduled work that can be cancelled.
 */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
