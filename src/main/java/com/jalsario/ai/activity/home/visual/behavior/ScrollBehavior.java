/*
 * Slides a vertically scrolling panel between an expanded and a collapsed vertical offset as the
 * user drags, and cross-fades two button rows to match. The first layout sizes the panel and
 * starts it expanded. Each pre-scroll step moves the panel before its own content scrolls, records
 * the step's direction and updates the rows' alpha. When the gesture stops, the recorded
 * directions choose which offset to snap to, and the history is cleared. The button views captured
 * in layoutDependsOn are used by every later scroll callback.
 */
package com.jalsario.ai.activity.home.visual.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import app.home.HomeFragment;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;

import java.util.ArrayList;

public class ScrollBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    /**
     * Panel translations in pixels for 130dp (collapsed) and 278dp (expanded); collapsedOffset is
     * the lower bound and expandedOffset the upper one for both the clamping and the fade
     * progress.
     */
    private final int collapsedOffset;
    private final int expandedOffset;
    /**
     * Direction of the latest pre-scroll step, true for a downward finger move; it is also the
     * fallback when the history holds no run of three.
     */
    private boolean scrollDown = false;
    /**
     * One entry per pre-scroll step of the current gesture, appended in order and cleared when the
     * gesture stops.
     */
    private final ArrayList<Boolean> scrollHistory = new ArrayList<>();

    /**
     * Set in layoutDependsOn; the scroll callbacks dereference them, so both dependency views must
     * be present in the parent layout.
     */
    private View holdOnButtons;
    private HorizontalScrollView holdOnScrollView;
    private View headerButtons;


    public ScrollBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        expandedOffset = getExpandedOffset(context);
        collapsedOffset = getCollapsedOffset(context);
    }

    // 收起时的偏移量
    private int getCollapsedOffset(Context context) {
        return DensityUtils.dpToPx(context, 130.0F);
    }

    // 展开时的偏移量
    private int getExpandedOffset(Context context) {
        return DensityUtils.dpToPx(context, 278.0F);
    }

    // 根据最近几次滑动记录判断滑动方向，返回校正后的值
    private boolean resolveScrollDirection() {
        // Looks for three equal consecutive directions ending at the last, second-to-last or
        // third-to-last entry, in that order, and returns the first match; with no match it keeps
        // the raw last direction. Example: history [down, down, down, up] fails the first check
        // because up differs from down, then the second check finds three downs, so one reversed
        // step at release is ignored and down is returned.
        boolean scrollDown = this.scrollDown;
        int historySize = this.scrollHistory.size();

        // 如果最近的一次事件与它之前的两次事件方向相同，以它为准
        boolean fixed = false;
        // Needs at least three entries; the later checks need four and five, so short gestures
        // fall back to scrollDown.
        if (historySize > 2 && this.scrollHistory.get(historySize - 1) == this.scrollHistory.get(historySize - 1 - 1) && this.scrollHistory.get(historySize - 1) == this.scrollHistory.get(historySize - 1 - 2)) {
            scrollDown = this.scrollHistory.get(historySize - 1);
            fixed = true;
        }

        // 倒数第2次事件与它之前的两次事件方向相同时，以它为准
        if (historySize > 3 && !fixed && this.scrollHistory.get(historySize - 1 - 1) == this.scrollHistory.get(historySize - 1 - 2) && this.scrollHistory.get(historySize - 1 - 1) == this.scrollHistory.get(historySize - 1 - 3)) {
            scrollDown = this.scrollHistory.get(historySize - 1 - 1);
            fixed = true;
        }

        // 倒数第3次事件与它之前的两次事件方向相同时，以它为准
        if (historySize > 4 && !fixed && this.scrollHistory.get(historySize - 1 - 2) == this.scrollHistory.get(historySize - 1 - 3) && this.scrollHistory.get(historySize - 1 - 2) == this.scrollHistory.get(historySize - 1 - 4)) {
            scrollDown = this.scrollHistory.get(historySize - 1 - 2);
        }

        return scrollDown;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, NestedScrollView child, View dependency) {
        // The hold-on row's inner horizontal scroller is kept as well, so it can be reset to its
        // start whenever that row is hidden.
        if (dependency.getId() == R.id.llyt_buttons_holdon) {
            holdOnButtons = dependency;
            holdOnScrollView = dependency.findViewById((R.id.hsv_scroll_holdon));
            return true;
        } else if (dependency.getId() == R.id.llyt_buttons_header) {
            headerButtons = dependency;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, final NestedScrollView child, int layoutDirection) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // -1 is MATCH_PARENT, so this branch runs only until the height is replaced with a fixed
        // value; later layout passes use the default layout.
        if (layoutParams.height == -1) {
            // With the panel translated down by collapsedOffset, its bottom meets the parent's
            // bottom; for example a 2000px parent and a 260px offset give a 1740px panel.
            layoutParams.height = (parent.getHeight() - collapsedOffset);
            // Only the first computed height is published; a nonzero value is never overwritten
            // here.
            if (HomeFragment.contentHeight == 0) {
                HomeFragment.contentHeight = layoutParams.height;
            }
            child.setLayoutParams(layoutParams);

            // The panel starts in the expanded position.
            child.setTranslationY(expandedOffset);

            return true;
        } else {
            return super.onLayoutChild(parent, child, layoutDirection);
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target, float velocityX, float velocityY, boolean consumed) {
        // Reports every fling as consumed, so the panel moves only through drag steps and the snap
        // when scrolling stops.
        return true;
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target, int dxConsumed, int dyConsumed, int[] consumed, int type) {
        // A positive distance means content would scroll up; the panel collapses first and claims
        // the distance in consumed[1], so the inner content does not scroll as well.
        if (dyConsumed > 0) {// 手指向上滑动

            scrollDown = false;

            // The bound is tested before moving, so one step can end slightly below
            // collapsedOffset; the next upward step snaps back, consumes nothing and lets the
            // content scroll.
            if (child.getTranslationY() <= collapsedOffset) {
                child.setTranslationY(collapsedOffset);
            } else {
                child.setTranslationY(child.getTranslationY() - dyConsumed);
                consumed[1] = dyConsumed;
            }
        } else {// 手指向下滑动
            // A zero distance also lands in this branch and is recorded as downward.
            scrollDown = true;

            // While the content is scrolled away from its top, the panel stays collapsed and the
            // content scrolls back first; the panel starts expanding only once scrollY reaches 0.
            if (child.getScrollY() != 0) {
                child.setTranslationY(collapsedOffset);
            } else {
                if (child.getTranslationY() >= expandedOffset) {
                    child.setTranslationY(expandedOffset);
                } else {
                    // The distance is negative here, so subtracting it raises the translation
                    // toward expandedOffset.
                    child.setTranslationY(child.getTranslationY() - dyConsumed);
                    consumed[1] = dyConsumed;
                }
            }
        }

        // 记录执行滑动的历史
        scrollHistory.add(scrollDown);

        // Fully collapsed shows only the hold-on row and fully expanded only the header row;
        // between the two offsets the rows cross-fade.
        if (child.getTranslationY() <= collapsedOffset) {
            holdOnButtons.setVisibility(View.VISIBLE);
            holdOnButtons.setAlpha(1);
            headerButtons.setAlpha(0);
        } else if (child.getTranslationY() >= expandedOffset) {
            holdOnButtons.setVisibility(View.INVISIBLE);
            holdOnButtons.setAlpha(0);
            holdOnScrollView.scrollTo(0, 0);
            headerButtons.setAlpha(1);
        }else{
            // getTranslationY is a float, so this is float division: at a density of 2, offsets
            // 260 and 556 and a translation of 408 give 148/296 = 0.5, leaving both rows half
            // transparent.
            float progress = (child.getTranslationY() - collapsedOffset) / (expandedOffset - collapsedOffset);
            holdOnButtons.setVisibility(View.VISIBLE);
            holdOnButtons.setAlpha(1 - progress);
            headerButtons.setAlpha(progress);
        }

    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target, int type) {

        // The panel always snaps to one of the two offsets when the gesture ends, using the
        // direction resolved from the history rather than the last step alone.
        if (!resolveScrollDirection()) {
            // 手指向上滑动
            child.setTranslationY(collapsedOffset);
            holdOnButtons.setVisibility(View.VISIBLE);
            holdOnButtons.setAlpha(1);
            headerButtons.setAlpha(0);
        } else {
            // 手指向下滑动
            child.setTranslationY(expandedOffset);
            holdOnScrollView.scrollTo(0, 0);
            holdOnButtons.setVisibility(View.INVISIBLE);
            holdOnButtons.setAlpha(0);
            headerButtons.setAlpha(1);

        }

        // Clearing here keeps each gesture's direction history separate.
        scrollHistory.clear();
    }

    /**
     * Only gestures with a vertical component are accepted; the pre-scroll and stop callbacks
     * depend on this.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View directTargetChild, View target, int axes, int type) {
                /*start to scroll for vertical axis*/
        return ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, NestedScrollView child, View directTargetChild, View target, int axes, int type) {
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
    }
}
