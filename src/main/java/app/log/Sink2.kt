package app.log

interface Sink2 {
    fun isEnabled(): Boolean

    fun register(provider: CountryProvider)
}
