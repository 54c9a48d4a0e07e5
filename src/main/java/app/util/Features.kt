package app.util

import app.sdk.SdkCore
import com.SelneTix.tools.NetworkUtils

object Features {
    /** Uploads wait while the device has no network. */
    @JvmStatic
    fun isUploadBlocked(): Boolean = !NetworkUtils.isNetworkAvailable(SdkCore.getApplicationContext())
}
