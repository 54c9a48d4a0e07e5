/*
 * Declares a sink with an enabled flag that accepts a CountryProvider through register.
 */
package app.log

import log.CountryProvider

interface Sink2 {
    fun isEnabled(): Boolean

    fun register(provider: CountryProvider)
}
