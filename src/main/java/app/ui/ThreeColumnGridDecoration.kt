/*
 * Gives every cell of a three-column grid the same width, with edgeStart at the outer edges and
 * about edgeEnd between cells. Each column is taken as one third of the screen width, and the
 * offsets trim each column to cellWidth. Items that span all three columns, and items that are not
 * StyleItem, get no offsets.
 */
package app.ui

import android.app.Application
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarCreateIntro3Fragment
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils

class ThreeColumnGridDecoration(
    edgeStartDp: Float,
    rowSpacingDp: Float,
    edgeEndDp: Float
) : RecyclerView.ItemDecoration() {

    private val app: Application = AppInitializer.application
    private val edgeStart = DensityUtils.dpToPx(app, edgeStartDp)
    private val edgeEnd = DensityUtils.dpToPx(app, edgeEndDp)
    private val rowSpacing = DensityUtils.dpToPx(app, rowSpacingDp)
    /**
     * Matches the span width only when the RecyclerView is as wide as the screen.
     */
    private val columnWidth = ScreenUtils.screenWidth / 3
    private val cellWidth = (ScreenUtils.screenWidth - edgeStart * 2 - edgeEnd * 2) / 3
    /**
     * With screen 1080, edgeStart 30 and edgeEnd 15: cellWidth 330, columnWidth 360, middleStart
     * 15, middleEnd 0.
     */
    private val middleStart = (columnWidth - cellWidth).shr(1)
    private val middleEnd = columnWidth - cellWidth - edgeStart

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

        if (spanSize == 3) {
            // 独占一行的 item
            return
        }

        val adapter = parent.adapter as AvatarCreateIntro3Fragment.StyleAdapter? ?: return

        val item = adapter.list.get(position)
        if (item !is AvatarCreateIntro3Fragment.StyleListItem.StyleItem) {
            return
        }

        // Each case's left plus right equals columnWidth minus cellWidth, with rounding, so the
        // three cells match; in the example the offsets are 30/0, 15/15 and 0/30, leaving 15px
        // between cells.
        when (item.index % 3) {
            0 -> outRect.set(edgeStart, 0, middleEnd, rowSpacing)    // 左边
            1 -> outRect.set(middleStart, 0, middleStart, rowSpacing)    // 中间
            2 -> outRect.set(middleEnd, 0, edgeStart, rowSpacing)  // 右边
        }
    }
}
