package app.disposable.helpers;

import java.util.concurrent.atomic.AtomicReference;

import app.disposable.Disposable;

/**
 * Holds the current handle of a task that reschedules itself. Disposing the holder disposes the
 * handle it holds, and every handle set afterwards.
 */
public final class DisposableHolder implements Disposable {
    private final AtomicReference<Disposable> current = new AtomicReference<>();

    public DisposableHolder() {
    }

    public DisposableHolder(Disposable initial) {
        current.set(initial);
    }

    /**
     * Holds next in place of the current handle, which is not disposed (its task has run). Returns
     * false, after disposing next, when the holder is already disposed.
     */
    public boolean set(Disposable next) {
        while (true) {
            Disposable held = current.get();
            if (held == EmptyDisposable.INSTANCE) {
                if (next != null) {
                    next.dispose();
                }
                return false;
            }
            if (current.compareAndSet(held, next)) {
                return true;
            }
        }
    }

    @Override
    public void dispose() {
        Disposable held = current.getAndSet(EmptyDisposable.INSTANCE);
        if (held != null && held != EmptyDisposable.INSTANCE) {
            held.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return current.get() == EmptyDisposable.INSTANCE;
    }
}
