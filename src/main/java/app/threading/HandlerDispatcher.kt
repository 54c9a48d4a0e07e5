package app.threading

import kotlinx.coroutines.Delay

/**
 * Sealed, so subclasses must be declared in this package and module.
 */
sealed class HandlerDispatcher : vn.h2_2(), Delay {

}
