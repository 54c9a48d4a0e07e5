/*
 * Observer type that adds nothing to BaseObserver; used as a marker.
 */
package app.scheduler;

public interface ReactiveObserver<T> extends BaseObserver<T> {

}
