package app.scheduler;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Adds no members; onSubscribe is only redeclared from Subscriber.
 */
public interface SubscribeObserver<T> extends Subscriber<T> {
    @Override
    void onSubscribe(Subscription subscription);
}
