/*
 * Configures the single-color rounded fill with radius 14 that createPlainRoundedDrawable builds.
 */
package app.ui

import app.ui3.GradientConfig

internal object PlainRoundedStyle {
    fun configure(config: GradientConfig) {
        config.cornerRadius = 14.0f
        config.cornerFlags = 0xF
        config.colors = intArrayOf(-2197898)
    }
}
