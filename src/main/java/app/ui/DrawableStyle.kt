/*
 * Function object that styles a GradientConfig with one fill color, a 4f corner radius and corner
 * flags 15.
 */
package app.ui

import app.res.ColorIds
import app.ui3.GradientConfig

object DrawableStyle:(GradientConfig)->Unit{

    fun applyStyle(drawable:GradientConfig) {
        drawable.colorResIds= intArrayOf(ColorIds.fillColor)
        drawable.cornerRadius=4f
        drawable.cornerFlags=15
    }

    override fun invoke(p1: GradientConfig) {
        applyStyle(p1)
    }
}
