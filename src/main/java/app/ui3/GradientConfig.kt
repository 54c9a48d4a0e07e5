/*
 * Mutable settings read by createGradientDrawable; explicit colors override resource ids, and
 * sizes are in dp.
 */
package app.ui3

import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes

class GradientConfig {
    var colorResIds: IntArray? = null
    var colors: IntArray? = null
    var strokeColor: Int? = null
    @ColorRes var strokeColorRes: Int? = null
    var strokeWidth = 0f
    var cornerRadius = 0f // radius in dp
    /**
     * Flags combine, so 5 rounds top-left and bottom-right.
     */
    var cornerFlags: Int = 0b0000 // 1=topleft, 2=topright, 4=bottomright, 8=bottomleft
    var orientation = GradientDrawable.Orientation.BOTTOM_TOP
}
