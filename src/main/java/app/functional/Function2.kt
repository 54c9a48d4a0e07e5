package app.functional

import app.factory.c_2

/**
 * Two-argument callable. Implementations are also c_2 of the result type.
 */
interface Function2<P1, P2, R> : c_2<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
