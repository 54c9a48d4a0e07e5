package decor

import android.app.Activity
import app.image.ImageUtils
import app.ui3.StatusBarUtils

/**
 * Gives a screen the app's status bar: dark icons on the light theme, light ones at night.
 */
object ActivityDecorator {
    fun apply(activity: Activity) {
        StatusBarUtils.setLightStatusBar(activity.window, !ImageUtils.isNightMode(activity))
    }
}
