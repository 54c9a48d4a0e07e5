package app.functional

import app.factory.c_2

/**
 * Zero-argument callable. Implementations are also c_2 of the result type.
 */
interface Function0<R> : c_2<R> {
    operator fun invoke(): R
}
