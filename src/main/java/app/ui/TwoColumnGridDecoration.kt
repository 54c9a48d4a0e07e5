/*
 * Sets offsets for style cells in a two-column grid: items spanning both columns and items other
 * than StyleItem get none. The rest take edgeStart at the outer edge, half of edgeEnd toward the
 * centre and rowSpacing below, with the column picked from the item's own index.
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

class TwoColumnGridDecoration(
    edgeStartDp: Float,
    rowSpacingDp: Float,
    edgeEndDp: Float
) : RecyclerView.ItemDecoration() {

    private val app: Application = AppInitializer.application
    private val edgeStart = DensityUtils.dpToPx(app, edgeStartDp)
    /**
     * 20px of edgeEndDp gives 10px per side, so the two cells sit 20px apart.
     */
    private val halfEnd = DensityUtils.dpToPx(app, edgeEndDp).shr(1)
    private val rowSpacing = DensityUtils.dpToPx(app, rowSpacingDp)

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

        // A span size of 2 means the item fills the whole row.
        if (spanSize == 2) {
            // 独占一行的 item
            return
        }

        val adapter = parent.adapter as AvatarCreateIntro3Fragment.StyleAdapter? ?: return

        // The adapter position indexes list directly, so the two must stay in step.
        val item = adapter.list.get(position)
        if (item !is AvatarCreateIntro3Fragment.StyleListItem.StyleItem) {
            return
        }

        // 普通项，按两列布局
        if (item.index % 2 == 0) {
            outRect.set(edgeStart, 0, halfEnd, rowSpacing)
        } else {
            outRect.set(halfEnd, 0, edgeStart, rowSpacing)
        }
    }
}
