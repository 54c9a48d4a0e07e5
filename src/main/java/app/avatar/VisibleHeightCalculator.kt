package app.avatar

import android.view.View
import android.view.ViewGroup

// Sums the heights plus vertical margins of the given views, skipping those that are GONE.
fun sumMarginedHeights(rootView: View, vararg viewIds: Int): Int {
    return viewIds.sumOf { id ->
        val item = rootView.findViewById<View>(id)
        if (item.visibility == View.GONE) 0
        else {
            // Views without margin layout params count only their height. For example, 100 px tall
            // with 8 and 12 margins adds 120.
            item.height + ((item.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                    ((item.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        }
    }
}
