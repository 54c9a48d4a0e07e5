package app.sdk

import android.content.Context
import android.content.SharedPreferences
import com.SelneTix.tools.AppInitializer

/**
 * What the diagnostics need of the app: its context, and the settings that turn their parts on
 * and off (the preferences file "diagnostics").
 */
object SdkCore {
    @JvmStatic
    fun getApplicationContext(): Context = AppInitializer.application

    /** Whether stored ANR reports may be sent: yes, unless the setting "anr_reporting" is off. */
    @JvmStatic
    fun isAnrReportingEnabled(): Boolean = settings().getBoolean("anr_reporting", true)

    @JvmStatic
    fun settings(): SharedPreferences =
        getApplicationContext().getSharedPreferences("diagnostics", Context.MODE_PRIVATE)
}
