/*
 * Adjusts the status bar for windows on devices with a display cutout. Status bar height and
 * cutout presence are computed once and then cached in the object for the life of the process.
 * rootWindowInsets is null before the window is attached, so an early hasDisplayCutout call caches
 * false. Only enableDisplayCutout or setCutoutCached can later turn the cache to true.
 * setLightStatusBar and makeStatusBarTransparentIfCutout do nothing unless a cutout is recorded.
 */
package app.ui3

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Manages the status bar appearance, with a focus on supporting edge-to-edge
 * designs and display cutouts (notches or punch-holes).
 *
 * This object provides functions to:
 * - Enable display cutouts for the app's UI.
 * - Make the status bar transparent or translucent.
 * - Adapt UI elements based on the presence of a display cutout.
 * - Change the status bar icons' color (light vs. dark).
 */
object StatusBarUtils {
    private var statusBarHeightCache: Int? = null

    private var cutoutCached: Boolean? = null


    /**
     * Reads the platform dimen status_bar_height, falling back to 0 when it is missing. A 0 is
     * cached too, so the resources are never queried again.
     */
    fun getStatusBarHeight(activity: Context): Int =
        statusBarHeightCache ?: run {
            val statusBarHeight = activity.resources.run {
                val id = getIdentifier("status_bar_height", "dimen", "android")
                if (id > 0) getDimension(id).toInt() else 0
            }
            statusBarHeight.also { statusBarHeightCache = it }
        }

    fun hasDisplayCutout(window: Window): Boolean {
        return cutoutCached ?: run {
            // The cutout API only exists from P, so older devices always report no cutout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                cutoutCached = false
                false
            } else {
                val hasCutout = window.decorView.rootWindowInsets?.displayCutout != null
                cutoutCached = hasCutout
                hasCutout
            }
        }
    }

    fun setCutoutCached(cached: Boolean) {
        cutoutCached = cached
    }

    fun setLightStatusBar(window: Window, light: Boolean) {
        if (!hasDisplayCutout(window)) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keeps the other visibility flags and sets or clears only the light-icons bit.
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (light) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    fun enableDisplayCutout(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Queries the insets directly instead of the cache, and caches only a positive result;
            // without a cutout, nothing changes.
            val hasCutout = window.decorView.rootWindowInsets?.displayCutout != null
            if (!hasCutout)
                return
            cutoutCached = true

            val flags = window.decorView.systemUiVisibility
            // Removing fullscreen keeps the status bar visible. The short-edges mode lets content
            // extend into the cutout area, and the light flag gives dark icons.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility =
                 flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.attributes = window.attributes.apply {
                this.flags  = this.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    fun makeStatusBarTransparentIfCutout(window: Window) {
        if (!hasDisplayCutout(window)) return
        makeStatusBarTranslucent(window)
    }


    fun makeStatusBarTranslucent(window: Window) {
        // Dropping the translucent flag and drawing system bar backgrounds lets statusBarColor
        // take effect, while the layout flags let content draw underneath the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M the bar is fully transparent; earlier versions get a faint translucent black
            // tint.
            window.statusBarColor = Color.parseColor("#00000000")
        } else {
            window.statusBarColor = Color.parseColor("#20000000")
        }
    }
}
