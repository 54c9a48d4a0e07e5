package app.disposable.helpers;

import app.disposable.Disposable;

/**
 * The handle of work that was never scheduled, such as by a worker that takes no more tasks: it
 * is disposed from the start.
 */
public enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public void dispose() {
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
