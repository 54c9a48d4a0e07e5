/*
 * Builds LazyValue instances by passing an initializer, and optionally a LazyMode, straight to
 * LazyFactory.
 */
package app.factory;

import app.functional.Initializer;

public final class ObservableFactory extends FactoryBase {
    public static LazyValue create(Initializer creator) {
        return LazyFactory.create(creator);
    }

    public static LazyValue createWith(LazyMode mode, Initializer creator) {
        return LazyFactory.createWith(mode, creator);
    }
}
