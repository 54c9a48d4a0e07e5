/*
 * Holds the settings and models for an EditTabBarLayout: layout and label ids, margins, padding,
 * custom-tab and scroll flags, and the event listener. Setters return the builder for chaining,
 * and attachTo hands it to the layout and builds the tabs.
 */
package com.jalsario.videos.widgets.tabbar;

import java.util.ArrayList;
import java.util.List;

import app.project.ExportState;
import resources.LayoutIds;
import resources.ViewIds;

public class TabBarBuilder {
    private int tabLayoutRes;
    private int textViewId;
    private int marginSize;
    private int marginMode;
    private String key;
    private List<? extends ExportState> tabs;
    private TabEventListener listener;
    private boolean applyMargins;
    private boolean scrollable;
    private int paddingTop;
    private int paddingBottom;
    private boolean customTabs;

    /**
     * Defaults to the shared tab layout and label view ids; numeric settings start at 0 and flags
     * at false.
     */
    public TabBarBuilder() {
        this.tabLayoutRes = LayoutIds.tabLayout;
        this.textViewId = ViewIds.tabText;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getTabLayoutRes() {
        return tabLayoutRes;
    }

    public int getTextViewId() {
        return textViewId;
    }

    public int getMarginSize() {
        return marginSize;
    }

    public int getMarginMode() {
        return marginMode;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one, which is kept for later
     * calls.
     */
    public List<? extends ExportState> getTabs() {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        return tabs;
    }

    public TabEventListener getListener() {
        return listener;
    }

    public String getKey() {
        return key;
    }

    /**
     * Attach to this TabBarLayout - sets this builder on it and adds the tab views
     *
     * @param tabLayout TabBarLayout that houses the tabBar we're attaching to
     */
    public void attachTo(EditTabBarLayout tabLayout) {
        // The builder must be set first, because addTabViews reads every setting through
        // getBuilder().
        tabLayout.setBuilder(this);
        tabLayout.addTabViews();

    }

    public boolean isCustomTabs() {
        return customTabs;
    }

    public boolean isApplyMargins() {
        return applyMargins;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * The tab bar passes the ExportState model of the clicked or selected tab, which may be null
     * on selection.
     */
    public interface TabEventListener<T extends ExportState> {
        void onTabClick(T tab);

        void onTabSelect(T tab);
    }

    public TabBarBuilder setCustomTabs(boolean customTabs) {
        this.customTabs = customTabs;
        return this;
    }

    public TabBarBuilder setMarginSize(int marginSize) {
        this.marginSize = marginSize;
        return this;
    }

    /**
     * The list is stored as given, so later changes to it show in the tab bar the next time
     * addTabViews runs.
     */
    public TabBarBuilder setTabs(List<? extends ExportState> tabs) {
        this.tabs = tabs;
        return this;
    }

    public TabBarBuilder setListener(TabEventListener listener) {
        this.listener = listener;
        return this;
    }
}
