/*
 * A horizontal row of ChoiceLabelView tabs that tracks the selected tab by its generated view id
 * and maps each tab position to that id. A caller sets the margins with setParameters, clears with
 * reset, sizes items with updateItemWidth, then adds tabs in order with addTab, so positions
 * follow the order of addTab calls. A click checks the new tab, unchecks the old one, and reports
 * the old and new positions to the listener before storing the new id. maxTextWidth tracks the
 * widest title, capped at itemWidth, for sizing an indicator.
 */
package com.jalsario.soreal.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui2.ChangeListener;
import app.ui2.ChoiceLabelView;

public class TabView extends LinearLayout implements View.OnClickListener {

    /**
     * Id of the selected tab, or -1 when none is chosen; while it is -1, addTab selects the first
     * tab it adds.
     */
    private int defaultChooseItemId = -1;

    /**
     * Same effect as setDefaultId.
     */
    public void setDefaultChooseItemId(int defaultChooseItemId) {
        this.defaultChooseItemId = defaultChooseItemId;
    }

    ChangeListener changeListener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Gives each tab a fresh view id and checks it if that id is the selected one. It then
     * measures the title, records position to id, and adds the tab itemWidth wide at full height.
     * A null tab is ignored and takes no position.
     */
    public void addTab(String name, int tabStage, ChoiceLabelView tabItem) {
        if (tabItem == null) {
            return;
        }
        int viewId = generateViewId();
        if (defaultChooseItemId == -1) {
            defaultChooseItemId = viewId;
        }
        if (viewId == defaultChooseItemId) {
            tabItem.setChecked(true);
        }
        tabItem.setText(name);
        Rect rect = new Rect();
        tabItem.getPaint().getTextBounds(name, 0, name.length(), rect);

        // Keeps the widest title so far, capped at itemWidth: titles of 80 and 120 px with
        // itemWidth 100 give 80, then 100.
        if (maxTextWidth == 0) {
            maxTextWidth = Math.min(rect.width(), itemWidth);
        } else if (maxTextWidth < rect.width()) {
            maxTextWidth = Math.min(rect.width(), itemWidth);
        }

        tabItem.setId(viewId);
        // Keyed by the insertion count, so the first addTab after reset is position 0.
        positionToId.put(itemCount, viewId);
        itemCount++;

        tabItem.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(tabItem, layoutParams);
    }

    /**
     * Four tabs or fewer make the row fit the screen. When not ordered from the left, the screen
     * width less both first-item margins is split evenly, e.g. (1080 - 2 * 20) / 4 = 260. With
     * more tabs, itemWidth keeps its previous value.
     */
    public void updateItemWidth(int tabMostSize) {
        if (tabMostSize <= maxFixedItems) {
            fitWidth = true;
            if (!orderFromLeft) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                itemWidth = (dm.widthPixels - firstItemMargin * 2) / tabMostSize;
            }
        } else {
            fitWidth = false;
        }
    }

    public ChoiceLabelView createTabItem(ColorStateList textColor) {
        ChoiceLabelView tabItem = new ChoiceLabelView(getContext());
        if (textColor != null) {
            tabItem.setTextColor(textColor);
        }
        return tabItem;
    }

    /**
     * A reverse lookup by value with a linear search; returns -1 when the id is not mapped.
     */
    public int getPositionForId(int id) {
        int index = positionToId.indexOfValue(id);
        if (index < 0 || index >= positionToId.size()) {
            return -1;
        }
        return positionToId.keyAt(index);
    }

    /**
     * True at more than four tabs.
     */
    public boolean isScrollable() {
        return positionToId.size() > maxFixedItems;
    }

    public ChoiceLabelView getChooseView() {
        return findViewById(defaultChooseItemId);
    }

    /**
     * Returns 0 with no selection, and -1 when the selected id has no position, as after
     * setDefaultId with an id not made here.
     */
    public int getCurrentPosition() {
        if (defaultChooseItemId == -1) {
            return 0;
        }
        return getPositionForId(defaultChooseItemId);
    }

    @Override
    public void onClick(View v) {
        int newId = v.getId();
        // Clicking the tab that is already selected does nothing.
        if (newId == defaultChooseItemId) {
            return;
        }


        ChoiceLabelView checkedView = (ChoiceLabelView) v;
        checkedView.setChecked(true);
        ChoiceLabelView oldTabView = findViewById(defaultChooseItemId);
        if (oldTabView != null) {
            oldTabView.setChecked(false);
        }
        // The old position is read before defaultChooseItemId is replaced below, so the listener
        // gets the old position, then the new one.
        if (changeListener != null && getChildCount() > 0) {
            changeListener.onChanged(getPositionForId(defaultChooseItemId), getPositionForId(v.getId()));
        }
        defaultChooseItemId = newId;

    }

    /**
     * Clears the title width, the position map, the selection and the count, then removes every
     * tab; call it before adding tabs again.
     */
    public void reset() {
        maxTextWidth = 0;
        positionToId.clear();
        defaultChooseItemId = -1;
        itemCount = 0;
        removeAllViews();
    }

    public void setTabChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    // at most fixed number of items
    private final int maxFixedItems = 4;

    // left align
    private boolean orderFromLeft;
    public int itemWidth = 0;
    boolean fitWidth;

    // max text width of the tabs, limited to the item width
    public int maxTextWidth = 0;

    // first left margin for all items
    private int firstItemMargin;
    // margin for items
    private int itemMargin;

    private int itemCount;
    // stores position - id pairs
    private final SparseIntArray positionToId = new SparseIntArray(10);

    public void setParameters(int firstItemMarginLeft, int itemsMargin, boolean orderFromLeft) {
        this.firstItemMargin = firstItemMarginLeft;
        this.itemMargin = itemsMargin;
        this.orderFromLeft = orderFromLeft;
        log("setParameters firstItemMarginLeft=" + firstItemMarginLeft + " itemsMargin=" + itemsMargin + " orderFromLeft=" + orderFromLeft);
    }

    @Override
    public void removeAllViews() {
        // Also zeroes maxTextWidth, and removes children one at a time from the front.
        maxTextWidth = 0;
        while (getChildCount() > 0) {
            removeView(getChildAt(0));
        }
    }

    /**
     * Checks the tab at this position and unchecks the old one. An unmapped position, the current
     * position, or a missing view leaves everything unchanged. No listener is called.
     */
    public void setCurrentPosition(int position) {
        int id = positionToId.get(position, -1);
        if (defaultChooseItemId != id && id != -1) {
            ChoiceLabelView checkedView = findViewById(id);
            if (checkedView == null) {
                return;
            }
            checkedView.setChecked(true);
            ChoiceLabelView oldTabView = findViewById(defaultChooseItemId);
            if (oldTabView != null) {
                oldTabView.setChecked(false);
            }
            defaultChooseItemId = id;
        }
    }

    public void log(String msg) {

    }


    /**
     * Stores the id as selected without changing any tab's checked state.
     */
    public void setDefaultId(int defaultId) {
        defaultChooseItemId = defaultId;
    }
}
