/*
 * Single-argument callable that is also a kotlin.Function of its result type.
 */
package app.functional

interface Function1<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
