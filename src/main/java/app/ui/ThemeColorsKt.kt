package app.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

/**
 * Resolve a color from theme attributes, falling back to [defaultColor] when unspecified.
 */
fun Context.resolveColorAttr(attr: Int, defaultColor: Int = Color.BLACK): Int {
    val tempValue = TypedValue()
    this.theme.resolveAttribute(attr, tempValue, true)
    // Only colour-int types count; an unresolved attribute or a non-colour value returns
    // defaultColor.
    val unspecified = tempValue.type < TypedValue.TYPE_FIRST_COLOR_INT || tempValue.type > TypedValue.TYPE_LAST_COLOR_INT
    return if (!unspecified) tempValue.data else defaultColor
}

/**
 * Merge [alpha] (already placed in the high byte) with the RGB of a [color], returning ARGB.
 */
fun combineArgb(alpha: Int, color: Int): Int {
    // Example: alpha 0x80000000 with 0xFF112233 gives 0x80112233. Any low bits set in alpha would
    // alter the RGB.
    val rgb = color and 0x00FFFFFF
    return alpha or rgb
}
