/*
 * A horizontal scroll strip of tabs kept in step with a ViewPager, with an indicator bar that
 * slides under the selected tab. The constructor reads the layout and styled attributes, inflates
 * the inner TabView and the indicator, and registers itself as the TabView's change listener.
 * setupWithViewPager builds one tab per adapter page and listens for adapter swaps, which rebuild
 * the tabs, and for page selections, which call selectTab. A tab click reaches onChanged, which
 * moves the indicator, updates the selection and moves the pager. Both paths place the indicator
 * using tabCount and the TabView's maxTextWidth.
 */
package com.jalsario.soreal.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SelneTix.tools.DensityUtils;

import app.res.LayoutRes;
import app.res.StyleableIds;
import res.ViewIds;

import app.ui.DrawablesKtKt;

import app.ui2.ChangeListener;
import app.ui2.ChoiceLabelView;

public class ScrollableLabView extends HorizontalScrollView implements ChangeListener, ViewTreeObserver.OnGlobalLayoutListener, ViewPager.OnAdapterChangeListener {

    TabView tabView;
    IndicatorImageView indicatorView;
    /**
     * Screen width minus this view's own left and right layout margins, set once in initAttributes
     * and used to centre the selected tab when scrolling.
     */
    int contentWidth;           // visible content width
    int tabCount;               // total tab count
    ChangeListener tabChangeListener;
    /**
     * Applied only to tabs created by a later populateTabs call; null leaves each
     * ChoiceLabelView's own color.
     */
    ColorStateList textColor;
    private int textSize;       // text size
    int textStyle = Typeface.NORMAL;
    private final SparseArray<String> tabTitles = new SparseArray<>(10);
    /**
     * Used as the indicator's height, and half of it as the corner radius of its rounded
     * background.
     */
    private int indicatorRadius;
    // margin parameters passed to the tab view
    private int firstItemMargin;
    /**
     * Holds half of the itemMargin attribute, as read in initAttributes.
     */
    private int itemMargin;
    boolean orderFromLeft;
    /**
     * Kept so that a running slide can be ended before a new one starts.
     */
    ObjectAnimator indicatorAnimator;

    /**
     * Must be set by setupWithViewPager before any tab click reaches onChanged.
     */
    private ViewPager viewPager;


    /**
     * Rebuilds every tab from the adapter. Old tabs and titles are cleared, and item width is set
     * for the new count before any tab is added, because addTab reads itemWidth. The indicator is
     * then sized to the widest title, capped at the item width. Each page title must be non-null,
     * since toString is called on it.
     */
    private void populateTabs(ViewPager pager, PagerAdapter adapter) {
        tabView.reset();
        tabTitles.clear();
        tabCount = adapter.getCount();
        tabView.updateItemWidth(tabCount);
        for (int i = 0; i < tabCount; i++) {
            String title = adapter.getPageTitle(i).toString();
            // -1 for the first tab, 1 for the last, 0 for the others
            int stage;
            // With a single tab the first check wins, so that tab gets -1.
            if (i == 0) {
                stage = -1;
            } else if (i == tabCount - 1) {
                stage = 1;
            } else {
                stage = 0;
            }
            ChoiceLabelView view = tabView.createTabItem(textColor);
            view.applyTextSize(textSize, textStyle);
            tabView.addTab(title, stage, view);
            tabTitles.put(i, title);
        }
        // Example: a widest title of 180 px and an item width of 150 px give an indicator 150 px
        // wide and indicatorRadius px tall.
        int indicatorWidth = Math.min(tabView.maxTextWidth, tabView.itemWidth);
        // The starting place is posted to the tab view on the next line, so the tab bounds it
        // reads have been laid out by then.
        indicatorView.setSize(indicatorWidth, indicatorRadius);
        // indicator begin position
        tabView.post(() -> syncIndicator(pager));
    }

    /**
     * Reads margins and styling, then inflates the strip. It must run before anything touches
     * tabView or indicatorView, since it assigns both.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Index 0 is marginLeft and index 1 is marginRight, following the order of this array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginLeft, android.R.attr.layout_marginRight});
        int leftMargin = a.getDimensionPixelOffset(0, 0);
        int rightMargin = a.getDimensionPixelOffset(1, 0);
        a.recycle();

        setHorizontalScrollBarEnabled(false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen with 40 px margins on each side gives contentWidth 1000.
        contentWidth = dm.widthPixels - rightMargin - leftMargin;

        a = context.obtainStyledAttributes(attrs, StyleableIds.ScrollableLabView);
        // The reverseOrder attribute is inverted, so its default of false makes orderFromLeft
        // true.
        orderFromLeft = !a.getBoolean(StyleableIds.ScrollableLabView_reverseOrder, false);
        firstItemMargin = a.getDimensionPixelOffset(StyleableIds.ScrollableLabView_firstItemMargin, 0);
        // Example: an itemMargin of 24 px is stored as 12.
        itemMargin = a.getDimensionPixelOffset(StyleableIds.ScrollableLabView_itemMargin, 0) / 2;
        textColor = a.getColorStateList(StyleableIds.ScrollableLabView_textColor);
        textSize = a.getDimensionPixelSize(StyleableIds.ScrollableLabView_textSize, 0);
        textStyle = a.getInt(StyleableIds.ScrollableLabView_textStyle, Typeface.NORMAL);
        // Falls back to 2 dp, converted to pixels, when indicatorHeight is not set.
        indicatorRadius = a.getDimensionPixelSize(StyleableIds.ScrollableLabView_indicatorHeight, DensityUtils.dip2px(context, 2.0F));
        a.recycle();

        // Attaching to this view makes the returned root this view, so the lookups below search
        // the inflated children.
        View rootView = LayoutInflater.from(getContext()).inflate(LayoutRes.scrollable_lab_view, this, true);
        tabView = rootView.findViewById(ViewIds.tab_view);
        tabView.setParameters(firstItemMargin, itemMargin, orderFromLeft);

        indicatorView = rootView.findViewById(ViewIds.indicator);
        // The shift by one halves the height to give the corner radius; for example, 6 px tall
        // gives radius 3.
        indicatorView.setBackground(DrawablesKtKt.createRoundedColorDrawable(indicatorRadius >> 1));

        tabView.setTabChangeListener(this);
    }

    /**
     * Jumps without animation to the pager's current page; the from position only matters when
     * animating.
     */
    private void syncIndicator(ViewPager pager) {
        // indicator begin position
        moveIndicator(getCurrentPosition(), pager.getCurrentItem(), false);
    }

    /**
     * Places the indicator under toPosition using each tab's left and right edges, after reducing
     * both positions modulo tabCount. The x is the tab centre minus half of maxTextWidth: a tab
     * from 200 to 400 with maxTextWidth 100 gives (600 - 100) / 2 = 250, so a 100 px indicator
     * spans 250 to 350. fromX is used only by the animated slide.
     */
    private synchronized void moveIndicator(int fromPosition, int toPosition, boolean useAnimator) {
        // Returns early when there are no tabs or when this scroll view has no child yet, since
        // child bounds are read below.
        if (tabCount == 0 || getChildCount() <= 0) {
            return;
        }
        fromPosition %= tabCount;
        toPosition %= tabCount;
        View firstChild = tabView.getChildAt(fromPosition);
        float fromX = (firstChild.getLeft() + firstChild.getRight() - tabView.maxTextWidth) / 2f;
        View child = tabView.getChildAt(toPosition);
        float toX = (child.getLeft() + child.getRight() - tabView.maxTextWidth) / 2f;
        // For the first tab, a start at or left of 0 is replaced by the first item margin.
        if (toX <= 0 && toPosition == 0) {
            toX = this.firstItemMargin;
        }
        // Ending a running slide snaps it to its end value, so two animators never drive
        // translationX at once.
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.end();
        }
        if (useAnimator) {
            // Slides translationX from fromX to toX over 200 ms.
            indicatorAnimator = ObjectAnimator.ofFloat(indicatorView, "translationX", fromX, toX);
            indicatorAnimator.setDuration(200);
            indicatorAnimator.start();
        } else {
            indicatorView.setTranslationX(toX);
        }
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // A removed adapter (null) leaves the existing tabs in place.
        if (newAdapter == null) {
            return;
        }
        populateTabs(viewPager, newAdapter);
    }

    @Override
    public void onChanged(int oldPosition, int position) {
        selectTab(position);
        viewPager.setCurrentItem(position);
        if (tabChangeListener != null) {
            tabChangeListener.onChanged(oldPosition, position);
        }
    }

    public ScrollableLabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public int getCurrentPosition() {
        // Returns -1 only before inflation; otherwise it returns TabView's answer, which can
        // itself be -1 for an unmapped id.
        if (tabView == null)
            return -1;
        else {
            return tabView.getCurrentPosition();
        }
    }
    // select target tab if it is not current tab
    public synchronized void selectTab(int position) {
        int currentPosition = tabView.getCurrentPosition();
        if (currentPosition == position) {
            return;
        }

        // The indicator moves first, from the old position read above; setCurrentPosition then
        // checks the new tab, so getChooseView returns it.
        moveIndicator(currentPosition, position, true);
        tabView.setCurrentPosition(position);
        RelativeLayout chooseView = tabView.getChooseView();

        // Scrolling happens only once the strip is scrollable (more than 4 tabs). Centring example:
        // a tab from 900 to 1100 with contentWidth 1000 scrolls to 500.
        if (chooseView == null || !tabView.isScrollable()) {
            return;
        }

        // center the selected tab
        smoothScrollTo((chooseView.getLeft() + chooseView.getRight() - contentWidth) / 2, 0);
    }

    // places the indicator under the selected tab once the layout is known
    @Override
    public void onGlobalLayout() {
        // Looks up a view using the current position as the id; when none is found, the indicator
        // slides from tab 0 instead.
        View realSelectedTabView = tabView.findViewById(tabView.getCurrentPosition());
        if (realSelectedTabView != null) {
            float x = (realSelectedTabView.getLeft() + realSelectedTabView.getRight() - tabView.maxTextWidth) / 2f;
            indicatorView.setX(x);
        } else {
            // if the selected tab view doesn't exist,move position
            moveIndicator(0, tabView.getCurrentPosition(), true);
        }
        // stop listening once the indicator has been placed
        if (indicatorView.getTranslationX() > 0) {
            tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Passes a view id, not a position, to TabView; no tab's checked state changes here.
     */
    public void setDefaultPositionById(int defaultId) {
        tabView.setDefaultId(defaultId);
    }

    /**
     * colorId is a color resource id resolved through ContextCompat; nothing happens while the
     * indicator does not exist.
     */
    public void setIndicatorColor(int colorId) {
        if (indicatorView != null) {

            indicatorView.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    /**
     * set text color
     */
    public void setTextColor(ColorStateList color) {
        // Only stored: existing tabs keep their color until the next populateTabs.
        textColor = color;
    }

    /**
     * Fills the tabs at once when the pager already has an adapter; later adapter swaps go through
     * onAdapterChanged. Of the page callbacks, only onPageSelected acts.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            populateTabs(viewPager, adapter);
        }
        viewPager.addOnAdapterChangeListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }
}
