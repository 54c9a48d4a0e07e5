/*
 * Configures the rounded, single-color fill that createEnabledDisabledDrawable shows for disabled
 * views.
 */
package app.ui

import app.ui3.GradientConfig

internal object DisabledStyle {
    fun configure(config: GradientConfig) {
        config.cornerFlags = 0xF
        config.cornerRadius = 8.0f
        config.colors = intArrayOf(1726464114)
    }
}
