/*
 * Keeps the most recently set Provider; AppInfo registers itself here during its initialization.
 */
package app.state

object ProviderHolder {
    private var provider: Provider? = null

    fun setProvider(provider: Provider) {
        this.provider = provider
    }

    interface Provider
}
