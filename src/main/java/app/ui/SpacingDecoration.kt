package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils

class SpacingDecoration(
    private val edgeDp: Float,
    private val middleDp: Float,
    private val topDp: Float
) : RecyclerView.ItemDecoration() {

    private val edgePx = DensityUtils.dpToPx(AppInitializer.application, edgeDp)
    /**
     * Halved so two neighbouring cells add up to middleDp, e.g. 16px gives 8px each.
     */
    private val middlePx = DensityUtils.dpToPx(AppInitializer.application, middleDp) shr 1
    private val topPx = DensityUtils.dpToPx(AppInitializer.application, topDp)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Even adapter positions take the outer edge on the left, odd ones on the right.
        val isLeft = parent.getChildAdapterPosition(view) % 2 == 0
        outRect.set(
            if (isLeft) edgePx else middlePx,
            0,
            if (isLeft) middlePx else edgePx,
            topPx
        )
    }
}
