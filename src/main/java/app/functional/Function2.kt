package app.functional

/**
 * Two-argument callable. Implementations are also kotlin.Function of the result type.
 */
interface Function2<P1, P2, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
