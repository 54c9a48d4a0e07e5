/*
 * Horizontal RecyclerView that installs its own SpeedLinearLayoutManager and scrolls to a target
 * while keeping a neighbouring item in view. smoothScrollToPositionSafely reads the visible range
 * from that manager and decides the final position and whether to animate. The speed set by
 * setMSPerPixel lives on the current manager.
 */
package com.jalsario.ai.photo.widgets.recyclerview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.photo.widgets.recyclerview.layoutmanager.SpeedLinearLayoutManager;

public class SmoothRecyclerView extends RecyclerView {

    /**
     * Always the manager this view installed through createLayoutManager; the safe-scroll logic
     * reads visible positions from it.
     */
    private SpeedLinearLayoutManager layoutManager;

    public SmoothRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        createLayoutManager(context, HORIZONTAL);
        // 0.625 ms per pixel, so a 1000-pixel smooth scroll lasts about 625 ms.
        setMSPerPixel(0.625f);
    }

    /**
     * 当前滑动距离大于2个条目时直接使用scrollToPosition滑动，否则使用smoothScrollToPosition
     */
    public synchronized void smoothScrollToPositionSafely(int toPosition, boolean upDirection) {
        // Out-of-range targets and a view with no adapter or manager are ignored without
        // scrolling.
        if (this.getAdapter() == null || toPosition < 0 || toPosition >= getAdapter().getItemCount() || layoutManager == null) {
            return;
        }
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        boolean enableSmooth = false;
        // The adjustment runs when no item is visible or more than one is. With exactly one
        // visible item, the view jumps straight to the target with no offset.
        if (lastItem == -1 || lastItem - firstItem != 0) {
            if (firstItem != -1 && lastItem != -1) {
                // For a target at or before the first visible item, the scroll goes one position
                // earlier so the item before it is also shown. Example: first=5, target=3 gives a
                // gap of 2, so the view animates to 2. Target 0 has no earlier neighbour, so it
                // jumps to 0.
                if (toPosition <= firstItem) {
                    if (toPosition - 1 >= 0) {
                        enableSmooth = (firstItem - toPosition) <= 2;
                        toPosition = toPosition - 1;
                    }
                } else if (toPosition < lastItem) {
                    // A target strictly between the first and last visible items is already on
                    // screen, so no scroll happens.
                    toPosition = -1;
                } else if (toPosition + 1 < getAdapter().getItemCount()) {
                    // Past the visible range, the scroll goes one position later. With last=8,
                    // target 10 animates to 11, while target 12 (gap 4) jumps to 13. The final
                    // adapter item gets no offset and is jumped to.
                    enableSmooth = (toPosition - lastItem) <= 2;
                    toPosition = toPosition + 1;
                }
            } else if (toPosition - 1 >= 0) {
                toPosition = toPosition - 1;
            }
        }
        if (toPosition >= 0) {
            // Animation needs both the caller's upDirection flag and a gap of at most two items.
            // Every other case uses the instant scrollToPosition.
            if (upDirection && enableSmooth) {
                smoothScrollToPosition(toPosition);
            } else {
                scrollToPosition(toPosition);
            }
        }
    }

    /**
     * A new manager starts with speed 0, so after this call smooth scrolls use the default pace
     * until setMSPerPixel is called again.
     */
    public void createLayoutManager(Context context, int direction) {
        layoutManager = new SpeedLinearLayoutManager(context, direction, false);
        super.setLayoutManager(layoutManager);
    }

    public void setMSPerPixel(float mSPerPixel) {
        if (layoutManager != null) {
            layoutManager.setSpeed(mSPerPixel);
        }
    }
}
