package app.scheduler;

import app.streams.StreamSubscriber;
import app.streams.StreamSubscription;

/**
 * Adds no members; onSubscribe is only redeclared from StreamSubscriber.
 */
public interface SubscribeObserver<T> extends StreamSubscriber<T> {
    @Override
    void onSubscribe(StreamSubscription subscription);
}
