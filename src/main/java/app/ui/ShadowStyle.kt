/*
 * Configures the translucent black rounded fill that createShadowDrawable returns.
 */
package app.ui

import app.ui3.GradientConfig

internal object ShadowStyle {
    fun configure(config: GradientConfig) {
        config.colors = intArrayOf(0x33000000)
        config.cornerRadius = 15.0f
        config.cornerFlags = 0xF
    }
}
