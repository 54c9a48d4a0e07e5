/*
 * Sets offsets for thumbnail cells in a two-column grid whose adapter mixes full-row items with
 * thumbnails. Full-row items and non-thumbnail entries keep zero offsets. Each thumbnail's column
 * comes from its own index rather than its adapter position, and its bottom gap depends on whether
 * it is last.
 */
package app.ui

import android.app.Application
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarPackDetailFragment
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils

class HeaderGridDecoration(
    edgeStartDp: Float,
    rowSpacingDp: Float,
    edgeEndDp: Float
) : RecyclerView.ItemDecoration() {

    private val app: Application = AppInitializer.application
    private val edgeStart = DensityUtils.dpToPx(app, edgeStartDp)
    /**
     * Half of edgeEndDp goes on each side of the centre line, so the two thumbnails are about
     * edgeEnd apart; 12px becomes 6px per side.
     */
    private val halfEnd = DensityUtils.dpToPx(app, edgeEndDp).shr(1)
    private val rowSpacing = DensityUtils.dpToPx(app, rowSpacingDp)
    private val headerSpacing = DensityUtils.dpToPx(app, 16f) // 16dp 的间距

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as GridLayoutManager? ?: return
        val spanSizeLookup = layoutManager.spanSizeLookup

        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanSize = spanSizeLookup.getSpanSize(position)

        // A span size of 2 takes the whole row here, so such items get no offsets.
        if (spanSize == 2) {
            // 独占一行的 item
            return
        }

        val adapter = parent.adapter as AvatarPackDetailFragment.StyleAdapter? ?: return

        // The adapter position indexes styles directly, so position and list must stay in step.
        val item = adapter.styles[position]
        if (item !is AvatarPackDetailFragment.Item.ThumbItem) {
            return
        }

        // 根据是否为最后一项，动态设置 bottom
        val bottomMargin = if (item.isLast) {
            headerSpacing // 最后一项使用 16dp 间距
        } else {
            rowSpacing
        }

        // 普通项，按两列布局
        if (item.index % 2 == 0) {
            outRect.set(edgeStart, 0, halfEnd, bottomMargin)
        } else {
            outRect.set(halfEnd, 0, edgeStart, bottomMargin)
        }
    }
}
