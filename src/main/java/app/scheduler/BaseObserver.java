package app.scheduler;

/**
 * Base of the app's observers (ReactiveObserver); no caller names a member of its own.
 */
public interface BaseObserver<T> {
}
