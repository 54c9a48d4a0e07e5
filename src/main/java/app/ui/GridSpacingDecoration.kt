/*
 * Spreads a fixed horizontal gap across the columns of a grid so every item loses the same width
 * and adjacent items end up one full spacing apart.
 */
package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils

class GridSpacingDecoration(spacingDp: Float, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    private val spacing = DensityUtils.dpToPx(AppInitializer.application, spacingDp)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        // 计算每个 Item 在两侧均摊的间距
        outRect.left = column * spacing / spanCount
        // With spacing 30 and spanCount 3, columns get left/right 0/20, 10/10 and 20/0, so each
        // neighbouring pair sums to 30.
        outRect.right = spacing - (column + 1) * spacing / spanCount
    }
}
