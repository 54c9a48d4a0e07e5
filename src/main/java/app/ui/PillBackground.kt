/*
 * A reusable GradientConfig recipe that sets the corner flags, a 15f corner radius and one fixed
 * fill color.
 */
package app.ui

import app.ui3.GradientConfig

internal object PillBackground : (GradientConfig) -> Unit {
    override fun invoke(config: GradientConfig) {
        config.apply {
            cornerFlags = 15
            cornerRadius = 15f
            colors = intArrayOf(0xFFF4404E.toInt())
        }
    }
}
