/*
 * Gives every item fixed left, top, right and bottom offsets. When enabled, it replaces the
 * leading edge of the first item and the trailing edge of the last item with their own spacing.
 * Those edges are top and bottom for a vertical LinearLayoutManager, and left and right for any
 * other layout manager.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item of a list the same spacing (left, top, right, bottom), and optionally its own
 * spacing before the first item and after the last one, along the list's orientation.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private boolean firstEnabled;
    private int firstSpacing;
    private boolean lastEnabled;
    private int lastSpacing;

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * This only stores the values; RecyclerView applies them the next time it calls getItemOffsets
     * during layout.
     */
    public void setFirstItemSpacing(boolean enabled, int spacing) {
        firstEnabled = enabled;
        firstSpacing = spacing;
    }

    public void setLastItemSpacing(boolean enabled, int spacing) {
        lastEnabled = enabled;
        lastSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        // For a view being removed this returns NO_POSITION (-1). When the item count is 0, count
        // - 1 is also -1, so such a view takes the last spacing.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // No layout manager, or any layout manager other than a vertical LinearLayoutManager, is
        // treated as horizontal.
        boolean vertical = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.VERTICAL;
        // Example: a vertical list of 5 items with 8 on every side, first spacing 24 and last
        // spacing 32. Item 0 gets top 24, item 4 gets bottom 32, and the rest keep 8; a single
        // item would get both.
        if (firstEnabled && position == 0) {
            if (vertical) outRect.top = firstSpacing; else outRect.left = firstSpacing;
        }
        if (lastEnabled && position == count - 1) {
            if (vertical) outRect.bottom = lastSpacing; else outRect.right = lastSpacing;
        }
    }
}
