/*
 * Configures the single-color fill for createRoundedSolidDrawable, converting its 15 dp corner
 * radius with DensityUtils.dp2px on each call.
 */
package app.ui

import com.SelneTix.tools.DensityUtils
import app.ui3.GradientConfig

internal object RoundedSolidStyle {
    fun configure(config: GradientConfig) {
        config.colors = intArrayOf(-11762698)
        config.cornerRadius = DensityUtils.dp2px(15.0f)
        config.cornerFlags = 0xF
    }
}
