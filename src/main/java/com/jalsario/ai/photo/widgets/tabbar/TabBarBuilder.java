/*
 * Holds the settings and item list that EditTabBarLayout reads each time it builds, sizes and
 * notifies its tabs. attachTo hands the builder to the bar and populates it at once, so items,
 * listener and margin options must be set before that call. Fields without setters keep their
 * defaults: zero padding and margin mode, false margin flags, and the default item layout and
 * title id.
 */
package com.jalsario.ai.photo.widgets.tabbar;

import com.jalsario.ai.R;

import java.util.ArrayList;
import java.util.List;

import app.project.ExportState;

public class TabBarBuilder {
    private int margin;
    /**
     * Read by the bar as 1 for a left margin, 2 for a right margin and 3 for both; other values
     * apply no margin.
     */
    private int marginMode;
    private int paddingBottom;
    private int paddingTop;
    private int itemLayout = R.layout.item_edit_tabbar;
    private int titleId = R.id.edit_tabbar_title_tv;
    private TabBarListener listener;
    private boolean linearContainer;
    private boolean applyMargins;
    private boolean alwaysMargins;
    private List<? extends ExportState> items;
    private String key;
    public TabBarBuilder() {
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getItemLayout() {
        return itemLayout;
    }


    public int getTitleId() {
        return titleId;
    }

    public int getMargin() {
        return margin;
    }

    public int getMarginMode() {
        return marginMode;
    }

    /**
     * Creates an empty list on first access when none is set, so callers can loop over the items
     * without a null check.
     */
    public List<? extends ExportState> getItems() {
        if (items==null) items=new ArrayList<>();
        return items;
    }
    public TabBarListener getListener() {
        return listener;
    }

    public String getKey() {
        return key;
    }

    /**
     * The builder is set before populating because populateTabs reads everything through
     * getBuilder.
     */
    public void attachTo(EditTabBarLayout tabBarLayout){
        tabBarLayout.setBuilder(this);
        tabBarLayout.populateTabs();
    }

    public boolean isLinearContainer() {
        return linearContainer;
    }

    public boolean isApplyMargins() {
        return applyMargins;
    }

    public boolean isAlwaysMargins() {
        return alwaysMargins;
    }

    public TabBarBuilder setLinearContainer(boolean linearContainer) {
        this.linearContainer = linearContainer;
        return this;
    }

    public TabBarBuilder setMargin(int margin) {
        this.margin = margin;
        return this;
    }



    public TabBarBuilder setItems(List<? extends ExportState> items) {
        this.items = items;
        return this;
    }

    public TabBarBuilder setListener(TabBarListener listener) {
        this.listener = listener;
        return this;
    }



    /**
     * onTabSelected receives the item when its tab becomes selected, and onTabClicked receives it
     * after a click has selected the tab.
     */
    public interface TabBarListener<T extends ExportState> {

        void onTabSelected(T item);

        void onTabClicked(T item);

    }
}
