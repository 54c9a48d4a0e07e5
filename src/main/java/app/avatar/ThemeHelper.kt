/*
 * Shared styling for the avatar steps: a vertical two-color gradient background chosen by night
 * mode, and bold step-number text whose color depends on the mode.
 */
package app.avatar

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import app.res.StringRes
import app.res.ViewIds
import app.ui.isNightMode
import app.ui3.createGradientDrawable

object ThemeHelper {

    fun createBackground(context: Context): GradientDrawable = createGradientDrawable {
        colors = if (context.isNightMode()) intArrayOf(0xFF2A2A4E.toInt(), 0xFF1C1C1E.toInt())
            else intArrayOf(0xFFE3EEFF.toInt(), 0xFFF5F3FF.toInt())
        orientation = GradientDrawable.Orientation.TOP_BOTTOM
    }

    /**
     * Formats StepProgress with step and the fixed value 5 as its two format arguments, after
     * applying the bold font and the mode-dependent color.
     */
    fun setStepText(
        view: View,
        step: Int
    ) {
        view.findViewById<TextView>(ViewIds.StepNumber).apply {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextColor(
                if (context.isNightMode()) 0xFFFFFFFF.toInt() else 0xFF303030.toInt()
            )
            text = view.context.getString(
                StringRes.StepProgress,
                step,
                5
            )
        }
    }

    /**
     * Applies the same bold font and colors as setStepText, but takes the dark flag from the
     * caller, leaves the text unchanged and returns the styled view.
     */
    fun styleTitle(textView: View, isDarkMode: Boolean): TextView {
        return textView.findViewById<TextView>(ViewIds.StepNumber).apply {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            setTextColor(if (isDarkMode) 0xFFFFFFFF.toInt() else 0xFF303030.toInt())
        }
    }
}
