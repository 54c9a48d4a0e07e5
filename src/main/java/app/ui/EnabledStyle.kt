/*
 * Configures the rounded, single-color fill that createEnabledDisabledDrawable shows for enabled
 * views.
 */
package app.ui

import app.ui3.GradientConfig

internal object EnabledStyle {
    fun configure(config: GradientConfig) {
        config.cornerFlags = 0xF
        config.cornerRadius = 8.0f
        config.colors = intArrayOf(-1589134)
    }
}
