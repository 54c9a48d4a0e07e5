/*
 * Configures a rounded two-color gradient running left to right, which
 * createGradientToggleDrawable shows for enabled views, with the same corner settings as the
 * disabled one.
 */
package app.ui

import android.graphics.drawable.GradientDrawable
import app.ui3.GradientConfig

internal object RedGradientStyle {
    fun configure(config: GradientConfig) {
        config.cornerFlags = 0xF
        config.cornerRadius = 8.0f
        config.colors = intArrayOf(-15177741, -94732)
        config.colors = intArrayOf(-15177741, -94732)
        config.orientation = GradientDrawable.Orientation.LEFT_RIGHT
    }
}
