/*
 * Builds a GradientDrawable from a GradientConfig filled by the optional block. Resource colors
 * are resolved only when no explicit colors are set. A stroke is added only if both a width and a
 * color exist. Two or more colors produce a gradient, while one gives a solid fill. Corners are
 * rounded all at once when no flags are set, otherwise only those selected by cornerFlags.
 */
package app.ui3

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils

fun createGradientDrawable(block: (GradientConfig.() -> Unit)?): GradientDrawable {
    val config = GradientConfig()
    val drawable = GradientDrawable()
    block?.invoke(config)
    // Resource ids are resolved against the application context, so the initializer must have set
    // it before this runs.
    if (config.colors == null && config.colorResIds != null) {
        config.colors = config.colorResIds!!.indices.map {
            ContextCompat.getColor(AppInitializer.application, config.colorResIds!![it])
        }.toIntArray()
    }
    if (config.strokeColor == null && config.strokeColorRes != null) {
        config.strokeColor = ContextCompat.getColor(AppInitializer.application, config.strokeColorRes!!)
    }
    // A width given without any stroke color is ignored, and so is a color with zero width.
    if (config.strokeWidth != 0f && config.strokeColor != null) {
        val strokeWidthPx = DensityUtils.dpToPx(config.strokeWidth).toInt()
        drawable.setStroke(strokeWidthPx, config.strokeColor!!)
    }
    config.colors?.let {
        if (it.size > 1) {
            drawable.colors = it
            drawable.orientation = config.orientation
        } else {
            // An empty colors array leaves the drawable with no fill.
            it.getOrNull(0)?.let { colorId ->
                drawable.setColor(ColorStateList.valueOf(colorId))
            }
        }
    }
    val cornerRadiusPx = DensityUtils.dpToPx(config.cornerRadius)
    val cornerFlags = config.cornerFlags
    if (cornerFlags == 0) {
        drawable.cornerRadius = cornerRadiusPx
    } else {
        // cornerRadii needs 8 values, an x/y pair per corner in the order top-left, top-right,
        // bottom-right, bottom-left. For example, flags 3 fills indices 0 to 3 and leaves the
        // bottom corners at 0.
        val radii = FloatArray(8)
        if (cornerFlags and 1 != 0) {
            radii[0] = cornerRadiusPx; radii[1] = cornerRadiusPx
        }
        if (cornerFlags and 2 != 0) {
            radii[2] = cornerRadiusPx; radii[3] = cornerRadiusPx
        }
        if (cornerFlags and 4 != 0) {
            radii[4] = cornerRadiusPx; radii[5] = cornerRadiusPx
        }
        if (cornerFlags and 8 != 0) {
            radii[6] = cornerRadiusPx; radii[7] = cornerRadiusPx
        }
        drawable.cornerRadii = radii
    }
    return drawable
}
