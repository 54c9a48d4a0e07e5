package environment

import android.content.pm.ApplicationInfo
import app.sdk.SdkCore

object AppEnvironment {
    /** Reports are made by a release build only: a debuggable one's would be noise. */
    @JvmStatic
    fun isReportingAllowed(): Boolean =
        SdkCore.getApplicationContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0
}
