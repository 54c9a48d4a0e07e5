/*
 * Holds process-wide device and build values, computed once when the object is first accessed, and
 * registers itself with ProviderHolder from its init block. Its values come from the application
 * held by AppInitializer, so that application has to be available before first access.
 */
package app.state

import android.os.Build
import android.text.TextUtils
import java.util.Locale
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DeviceIdUtils
import com.SelneTix.tools.LocaleUtils
import com.SelneTix.tools.Md5Utils
import com.jalsario.ai.app.Flawless

object AppInfo : ProviderHolder.Provider {
    /**
     * Device identifier from DeviceIdUtils, passed through Md5Utils.md5String.
     */
    val deviceId = Md5Utils.md5String(DeviceIdUtils.getDeviceId(AppInitializer.application))
    /**
     * Uses the external files directory when one is returned, otherwise the internal files
     * directory.
     */
    val filesPath =
        AppInitializer.application.getExternalFilesDir(null)?.absolutePath
            ?: AppInitializer.application.filesDir.absolutePath
    /**
     * Compares two fixed literals, so the result is the same on every run. The guest values below
     * take it as their argument.
     */
    private val isProductFlavor = !TextUtils.equals(
        "product",
        "stg"
    )
    val isProductBuild = isProductFlavor

    val isAppGalleryChannel = TextUtils.equals(
        "googlePlay",
        "appGallery"
    )

    /**
     * Builds one line of space-separated key=value pairs; the network country comes from
     * LocaleUtils and the location country from the default Locale.
     */
    fun getDeviceInfo(): String {
        return String.format(
            "osVer=%s appVer=%s mi=%s netCountry=%s locCountry=%s phone=%s ABI=%s",
            Build.VERSION.RELEASE, "1.19.7", deviceId, LocaleUtils.getCountryCode(),
            Locale.getDefault().country, Build.MODEL, Build.CPU_ABI
        )
    }

    val guestYs = Flawless.guestYS(isProductFlavor)
    val guestMm = Flawless.guestMM(isProductFlavor)
    private val guestMe = Flawless.guestME()
    val guestCys = Flawless.guestCYS(isProductFlavor)
    val guestCmm = Flawless.guestCMM(isProductFlavor)
    val guestXys = Flawless.guestXYS(isProductFlavor)
    val guestXmm = Flawless.guestXMM(isProductFlavor)

    init {
        ProviderHolder.setProvider(this)
    }
}
