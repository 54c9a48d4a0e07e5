package app.config

import app.sdk.SdkCore

object FeatureFlags {
    /** True when the setting "anr_upload_disabled" keeps ANR reports on the device. */
    @JvmStatic
    fun isAnrUploadDisabled(): Boolean = SdkCore.settings().getBoolean("anr_upload_disabled", false)
}
