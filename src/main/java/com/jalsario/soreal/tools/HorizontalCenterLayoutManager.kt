package com.jalsario.soreal.tools

import androidx.recyclerview.widget.RecyclerView

class HorizontalCenterLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.MATCH_PARENT
        )

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (state != null) {
            if (state.isPreLayout) return
        }
        recycler?.let {
            detachAndScrapAttachedViews(it)
        }
        if (itemCount == 0 || recycler == null) return

        // Measure all items to get their total width
        var totalChildrenWidth = 0
        // Every item is measured before any is placed, because the starting offset depends on the
        // total of all widths.
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            totalChildrenWidth += getDecoratedMeasuredWidth(child)
        }
        detachAndScrapAttachedViews(recycler)

        //get the space left and distribute it on both horizontal ends
        var startOffset = (width - totalChildrenWidth) shr 1
        // Example: width of 1000 and widths totalling 600 give 200. Wider content makes the offset
        // negative, split evenly over both ends.
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val width = getDecoratedMeasuredWidth(child)
            val height = getDecoratedMeasuredHeight(child)
            layoutDecorated(child, startOffset, 0, startOffset + width, height)
            startOffset += width
        }
    }


}
