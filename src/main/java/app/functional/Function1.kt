package app.functional

import app.factory.c_2

/**
 * One-argument callable. ChoicePopup passes the selected index as p1.
 */
interface Function1<P1, R> : c_2<R> {
    operator fun invoke(p1: P1): R
}
