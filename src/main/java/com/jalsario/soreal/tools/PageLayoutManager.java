/*
 * Lays RecyclerView items out in horizontal pages of columnCount × rowCount cells, filled row by
 * row, each page one padded view width wide. onLayoutChildren first measures cell size from the
 * first item's margins and the view size. It then calls layoutVisibleItems, which attaches only
 * items whose cell, computed in content coordinates by computeItemRect, meets a window around
 * scrollOffset, and recycles the rest. itemRects caches cells and itemAttached records which
 * positions hold views. A scroll either moves scrollOffset directly or, in mode 0 with a known
 * RecyclerView, starts a ValueAnimator that moves a page and feeds per-frame deltas back through
 * OffsetUpdateListener.
 */
package com.jalsario.soreal.tools;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PageLayoutManager extends RecyclerView.LayoutManager {
    private int columnCount;
    private int rowCount;
    private int itemsPerPage;
    private Rect itemMargins;
    private int itemWidth;
    private int itemHeight;
    private int horizontalPadding;
    private int verticalPadding;
    private int contentWidth;
    private int contentHeight;
    private int scrollRange;
    /**
     * Pixels scrolled from the first page's left edge, kept between 0 and scrollRange minus the
     * usable width. Views are placed at their cached rect shifted left by this amount.
     */
    private int scrollOffset;
    private SparseArray<Rect> itemRects = new SparseArray<>();
    /**
     * Positions never recorded read as false, meaning no view is attached.
     */
    private SparseBooleanArray itemAttached = new SparseBooleanArray();
    /**
     * Position of the first attached child at the last measure; it centres the window of the next
     * fresh layout.
     */
    private int anchorPosition;
    /**
     * Sign of the latest dx (-1, 0 or 1); initialDirection holds the sign at the start of the
     * current gesture window.
     */
    private int currentDirection;
    private int initialDirection;
    /**
     * scrollScheduled is true while a gesture window's delayed resets are pending;
     * animationRunning blocks a second page animation until the 500 ms reset.
     */
    private boolean scrollScheduled;
    private boolean animationRunning;
    private RecyclerView recyclerView;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator scrollAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private int scrollMode;

    public PageLayoutManager(int columnCount, int rowCount) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.itemsPerPage = columnCount * rowCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // mode 0 animates pages through this view
        recyclerView = view;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, or during the pre-layout pass of predictive animations, nothing is
        // measured, removed or added.
        if (getItemCount() <= 0 || state.isPreLayout()) {
            return;
        }
        measureLayout(recycler);
        layoutVisibleItems(recycler);
    }

    private void measureLayout(RecyclerView.Recycler recycler) {
        // Position 0 is fetched only to read margins, so all items are assumed to share them; its
        // params must be MarginLayoutParams, which RecyclerView.LayoutParams is.
        View childAt = recycler.getViewForPosition(0);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) childAt.getLayoutParams();
        itemMargins = new Rect();
        itemMargins.left = params.leftMargin;
        itemMargins.top = params.topMargin;
        itemMargins.right = params.rightMargin;
        itemMargins.bottom = params.bottomMargin;
        // Example: inner width 1000, zero padding, 4 columns and margins 10+10 give 1000/4 − 20 =
        // 230.
        itemWidth = (getInnerWidth() - horizontalPadding * 2) / columnCount - itemMargins.left - itemMargins.right;
        itemHeight = (getUsableHeight() - verticalPadding * 2) / rowCount - itemMargins.top - itemMargins.bottom;

        contentWidth = horizontalPadding * 2 + (itemWidth + itemMargins.left + itemMargins.right) *
                (columnCount - 1);
        contentHeight = verticalPadding * 2 + (itemHeight + itemMargins.top + itemMargins.bottom) *
                (rowCount - 1);

        // one inner width per page, rounding a partial last page up
        scrollRange = getInnerWidth() * (getItemCount() / itemsPerPage + (getItemCount() % itemsPerPage == 0 ? 0 : 1));


        // The anchor must be read before the views are scrapped; with no children it keeps its
        // previous value.
        View startView = getChildAt(0);
        if (startView != null) {
            anchorPosition = getPosition(startView);
        }

        // Scrapping every view and clearing both caches sends layoutVisibleItems into its
        // fresh-layout branch.
        detachAndScrapAttachedViews(recycler);
        itemAttached.clear();
        itemRects.clear();
    }

    private void layoutVisibleItems(RecyclerView.Recycler recycler) {

        // the current page widened by half a page on either side
        Rect visibleRect = new Rect(getPaddingLeft() - getWidth() / 2 + scrollOffset, 
              getPaddingTop(), getWidth() * 3 / 2 + scrollOffset - getPaddingLeft() - getPaddingRight(), 
              getHeight() - getPaddingTop() - getPaddingBottom());

        if (getChildCount() == 0) {

            // Fresh layout scans two pages either side of the anchor. Example: anchor 20 with 8
            // per page scans 4 up to 36, capped at the item count.
            int pageStartIndex = Math.max(anchorPosition - 2 * itemsPerPage, 0);
            int pageEndIndex = Math.min(2 * itemsPerPage + anchorPosition, getItemCount());
            for (int i = pageStartIndex; i < pageEndIndex; i++) {
                computeItemRect(i);
                if (Rect.intersects(visibleRect, itemRects.get(i))) {

                    View scrap = recycler.getViewForPosition(i);

                    addView(scrap);

                    measureChildWithMargins(scrap, contentWidth, contentHeight);

                    Rect itemRect = itemRects.get(i);

                    // Cached rects are in content coordinates, so subtracting scrollOffset gives
                    // the on-screen position.
                    layoutDecorated(scrap, itemRect.left - scrollOffset, itemRect.top,
                            itemRect.right - scrollOffset, itemRect.bottom);
                    itemAttached.put(i, true);
                }
            }
        } else {

            Rect childRect = new Rect();
            // Bounds are taken before recycling, so the scans below still start from the
            // previously attached range.
            int firstPosition = getPosition(getChildAt(0));
            int lastPosition = getPosition(getChildAt(getChildCount() - 1));
            View child;
            // Walking backwards keeps the indices of unvisited children valid as views are
            // removed.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                child = getChildAt(i);
                // Adding scrollOffset converts on-screen bounds back to content coordinates to
                // match visibleRect.
                childRect.left = getDecoratedLeft(child) + scrollOffset;
                childRect.top = getDecoratedTop(child);
                childRect.right = getDecoratedRight(child) + scrollOffset;
                childRect.bottom = getDecoratedBottom(child);
                if (!Rect.intersects(visibleRect, childRect)) {
                    itemAttached.put(getPosition(child), false);
                    removeAndRecycleView(child, recycler);
                }
            }

            // Forward scrolls scan from the old first position to one page past the old last and
            // append views, keeping child order ascending. A zero dx takes the backward branch.
            if (currentDirection > 0) {
                int pageEndIndex = Math.min(itemsPerPage + lastPosition, getItemCount());
                for (int i = firstPosition; i < pageEndIndex; i++) {
                    computeItemRect(i);
                    if (Rect.intersects(visibleRect, itemRects.get(i))) {
                        if (!itemAttached.get(i)) {
                            addItemToEnd(recycler, i);
                        }
                    }
                }
            } else {
                int pageStartIndex = Math.max(firstPosition - itemsPerPage, 0);
                // Backward scrolls scan downwards to one page before the old first position and
                // insert each new view at index 0, so lower positions stay first.
                for (int i = lastPosition; i >= pageStartIndex; i--) {
                    computeItemRect(i);
                    if (Rect.intersects(visibleRect, itemRects.get(i))) {
                        if (!itemAttached.get(i)) {
                            addItemAtIndex(recycler, i, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Example with 4×2 pages (8 per page): index 13 is page 1, slot 5, row 1, column 1, so its
     * cell starts one inner width plus one column stride from the origin.
     */
    private void computeItemRect(int index) {
        int page = index / itemsPerPage;
        int indexInPage = index % itemsPerPage;
        int row = indexInPage / columnCount;
        int column = indexInPage % columnCount;
        // The cached Rect is reused to avoid allocating on every scroll frame.
        Rect rect = itemRects.get(index);
        if (rect == null) {
            rect = new Rect();
        }
        int left = page * getInnerWidth() + horizontalPadding + column
                 * (itemWidth + itemMargins.left + itemMargins.right);
        int top = verticalPadding + row * (itemHeight + itemMargins.top + itemMargins.bottom);
        // The cell is inset by its left and top margins; right and bottom follow from the item
        // size.
        rect.set(left + itemMargins.left, top + itemMargins.top, 
                left + itemWidth + itemMargins.left,
                top + itemHeight + itemMargins.top);
        itemRects.put(index, rect);
    }

    private void addItemToEnd(RecyclerView.Recycler recycler, int index) {
        addItemAtIndex(recycler, index, -1);
    }

    private void addItemAtIndex(RecyclerView.Recycler recycler, int index, int viewIndex) {
        View scrap = recycler.getViewForPosition(index);
        measureChildWithMargins(scrap, contentWidth, contentHeight);
        // A viewIndex of -1 appends after all existing children.
        addView(scrap, viewIndex);
        Rect rect = itemRects.get(index);
        layoutDecorated(scrap, rect.left - scrollOffset, rect.top,rect.right - scrollOffset, rect.bottom);
        itemAttached.put(index, true);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        currentDirection = (int) Math.signum(dx);
        // mode 0: each gesture animates a whole page in its direction
        if (recyclerView != null && scrollMode == 0) {
            // The first call opens a gesture window: it records the direction and posts both
            // delayed resets.
            if (!scrollScheduled) {
                scrollScheduled = true;
                initialDirection = currentDirection;
                recyclerView.postDelayed(() -> resetAnimationFlag(), 500L);
                recyclerView.postDelayed(() -> clearScrollScheduled(),700L);
            }
            if (!animationRunning) {
                animationRunning = true;
                // A reversal within the window starts no animation and closes the window early.
                if (initialDirection == currentDirection) {
                    int targetOffset = initialDirection * recyclerView.getWidth();
                    // Example: offset 1000, width 1000, scrollRange 2000 and usable width 1000
                    // make a forward target land at 2000, past the 1000 limit, so it shrinks to 0.
                    if (scrollOffset + initialDirection * recyclerView.getWidth() < 0) {
                        targetOffset = -scrollOffset;
                    } else if (scrollOffset + initialDirection * recyclerView.getWidth() >
                            scrollRange - getUsableWidth()) {
                        targetOffset = scrollRange - getUsableWidth() - scrollOffset;
                    }
                    // One animator is created and reused, with only its end value changed between
                    // runs.
                    if (scrollAnimator == null) {
                        scrollAnimator = ValueAnimator.ofInt(0, targetOffset);
                        scrollAnimator.setDuration(500L);
                        if (animatorListener != null) {
                            scrollAnimator.addListener(animatorListener);
                        }
                    } else {
                        scrollAnimator.setIntValues(0, targetOffset);
                    }
                    // The fresh listener starts with lastOffset 0, matching the animator's start
                    // value, and is bound to the current recycler.
                    scrollAnimator.removeUpdateListener(updateListener);
                    updateListener = new OffsetUpdateListener(recycler);
                    scrollAnimator.addUpdateListener(updateListener);
                    scrollAnimator.start();
                } else {
                    scrollScheduled = false;
                }
            }
            // Reporting zero consumed leaves all movement to the animator frames.
            return 0;
        }

        // Example: offset 900, dx 300 and a limit of 1000 clamp dx to 100.
        if (scrollOffset + dx < 0){
            dx = -scrollOffset;
        } else if (scrollOffset + dx > scrollRange - getUsableWidth()) {
            dx = scrollRange - getUsableWidth() - scrollOffset;
        }
        scrollOffset += dx;
        offsetChildrenHorizontal(-dx);
        layoutVisibleItems(recycler);
        // Returning less than requested tells RecyclerView an edge was reached.
        return dx;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void resetAnimationFlag() {
        animationRunning = false;
    }

    /**
     * Runs 700 ms after a window opens. If the 500 ms reset has already cleared the flag, it sets
     * the flag again and closes the window, so the next window cannot animate until its own reset
     * runs.
     */
    private void clearScrollScheduled() {
        if (!animationRunning) {
            animationRunning = true;
            scrollScheduled = false;
        }
    }

    private int getInnerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Turns the animator's running total into per-frame deltas applied to scrollOffset and the
     * views.
     */
    public class OffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        int lastOffset;
        RecyclerView.Recycler recycler;

        public OffsetUpdateListener(RecyclerView.Recycler recycler) {
            this.recycler = recycler;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: animated values 0, 120 and 300 yield diffs of 0, 120 and 180, summing to
            // the target.
            int diff = (int) animation.getAnimatedValue() - lastOffset;
            lastOffset = (int) animation.getAnimatedValue();
            scrollOffset += diff;

            offsetChildrenHorizontal(-diff);
            layoutVisibleItems(recycler);

        }
    }
}
