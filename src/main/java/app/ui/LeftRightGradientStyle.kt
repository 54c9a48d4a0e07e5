/*
 * Configures a rounded two-color gradient running left to right, which
 * createGradientToggleDrawable shows for the disabled state.
 */
package app.ui

import android.graphics.drawable.GradientDrawable
import app.ui3.GradientConfig

internal object LeftRightGradientStyle {
    fun configure(config: GradientConfig) {
        config.cornerFlags = 0xF
        config.cornerRadius = 8.0f
        config.colors = intArrayOf(1712875507, 1727958516)
        config.orientation = GradientDrawable.Orientation.LEFT_RIGHT
    }
}
