package app.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.DensityUtils

/**
 * 三列网格的 2dp 间距约束
 * 用于保证图片之间有足够距离
 */
class SpacingDecoration2(context: Context) : RecyclerView.ItemDecoration() {
    private val spacing = DensityUtils.dpToPx(context, 2f)
    /**
     * Half the spacing above and below each item gives a full spacing between rows.
     */
    private val halfSpacing = spacing shr 1

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildLayoutPosition(view)
        // Example with spacing 6px: column 0 gets 0/4, column 1 gets 2/2, column 2 gets 4/0. Each
        // gap adds up to 6px.
        val column = position % 3
        val left = spacing * column / 3
        val right = spacing - spacing * (column + 1) / 3
        outRect.set(left, halfSpacing, right, halfSpacing)
    }
}
