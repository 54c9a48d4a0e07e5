package app.core

import app.sdk.SdkCore

object RemoteConfig {
    /**
     * Whether stored crash reports are sent when the crash reporter is installed: yes, unless the
     * setting "auto_upload" is off.
     */
    @JvmStatic
    fun isAutoUpload(): Boolean = SdkCore.settings().getBoolean("auto_upload", true)
}
