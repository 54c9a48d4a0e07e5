package features

import app.sdk.SdkCore

/**
 * The diagnostics' features, each on unless the setting of its name turns it off.
 */
object FeatureSwitch {
    enum class Feature {
        CrashReport,
        ErrorReport,
        AnrReport,
        CrashShield,
        ThreadCheck
    }

    @JvmStatic
    fun isEnabled(feature: Feature): Boolean = SdkCore.settings().getBoolean(feature.name, true)

    /** The settings are at hand, so the listener is told at once whether the feature is on. */
    @JvmStatic
    fun addListener(feature: Feature, listener: (Boolean) -> Unit) {
        listener(isEnabled(feature))
    }
}
