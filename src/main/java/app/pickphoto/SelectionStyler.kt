/*
 * Turns a row's indicator, check mark and label white when the row is selected.
 */
package app.pickphoto

import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.DrawableRes
import app.res.ViewIds
import app.ui.createTintedDrawable

object SelectionStyler {
    fun applySelectionStyle(rootView: View, isSelected: Boolean) {
        // Unselected rows are left exactly as they are, and nothing is reset to another colour.
        if (!isSelected) return
        val indicatorView = rootView.findViewById<ImageView>(ViewIds.indicator)
        indicatorView.setImageDrawable(createTintedDrawable(DrawableRes.indicatorIcon, Color.WHITE))
        // The check icon follows the view's own selected state: it shows the checked drawable
        // while state_selected is set and the unchecked one otherwise.
        val checkDrawable = StateListDrawable()
        checkDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            createTintedDrawable(DrawableRes.checkSelected, Color.WHITE)
        )
        checkDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            createTintedDrawable(DrawableRes.checkUnselected, Color.WHITE)
        )
        rootView.findViewById<ImageView>(ViewIds.check).setImageDrawable(checkDrawable)
        rootView.findViewById<TextView>(ViewIds.label).setTextColor(Color.WHITE)
    }
}
