package app.functional

/**
 * Zero-argument callable. Implementations are also kotlin.Function of the result type.
 */
interface Function0<R> : Function<R> {
    operator fun invoke(): R
}
