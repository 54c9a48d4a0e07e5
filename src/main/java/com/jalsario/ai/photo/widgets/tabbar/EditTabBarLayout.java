/*
 * Shows a row of tabs, one per item in a TabBarBuilder, each with an inflated label view, and
 * sizes the tabs to the screen width. populateTabs creates or reuses the tabs and records the last
 * enabled item in pendingTab. It then registers a pre-draw listener, which measures the labels and
 * rewrites the tab widths once they have a size, and a global-layout listener, which selects
 * pendingTab once the bar has a width. Selecting or unselecting a tab flips the item's enabled
 * flag, restyles its label when tabMode is 3, and passes selections to the builder's listener.
 */
package com.jalsario.ai.photo.widgets.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attrs.StyleableIds;
import badge.BadgeUtils;
import badge.BadgeView;
import app.project.ExportState;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.material.tabs.TabLayout;
import com.jalsario.ai.R;

public  class EditTabBarLayout extends TabLayout implements View.OnClickListener {

    /**
     * Width the tabs may fill: the screen width minus any margins set by updateAvailableWidth, or
     * the full screen width when there are no tabs yet.
     */
    private int availableWidth;
    RelativeLayout.LayoutParams relativeParams;
    LinearLayout.LayoutParams linearParams;
    /**
     * True while the builder's margins are written into this view's layout params, so a later
     * populate without margins knows it must reset them to zero.
     */
    private boolean marginsApplied;
    /**
     * Read from styleable index 1 with default 1. Value 2 makes every label bold at populate time,
     * and value 3 makes the label style follow the item's enabled flag.
     */
    private int tabMode;
    /**
     * Set when adjustTabWidths resized the tabs to fit. It is consumed and cleared in the same
     * call to cancel that draw pass.
     */
    private boolean widthsApplied;
    private int tabTextSize;
    private TabBarBuilder builder;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private String tabKey;
    /**
     * Index of the tab to select once the bar has a non-zero width; -1 means none is waiting.
     */
    int pendingTab = -1;
    /**
     * When the summed tab widths exceed availableWidth, each tab is still given its measured width
     * if this is true.
     */
    boolean wrapContent = true;
    /**
     * When true, tabs narrower than the even share of the leftover width are widened to that
     * share.
     */
    boolean distributeExtra = false;
    private final Context context;

    public EditTabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }



    /**
     * Adds a badge to the label of each visible item, at most one per label parent, and only for
     * linear containers. Clipping is turned off on the badge's parent and grandparent so the badge
     * can draw outside their bounds. The x offset is half the label width minus 10dp and the y
     * offset is -10dp. For example, a 120 px label at density 3 gets an offset of (30, -30).
     */
    private void addBadgeViews() {
        if (!getBuilder().isLinearContainer()) return;
        for (int i = 0; i < getBuilder().getItems().size(); i++) {
            ExportState item = getBuilder().getItems().get(i);
            if (item != null) {
                if (item.isVisible()) {
                    TextView textView = (TextView) getTabAt(i).getCustomView().findViewById(getBuilder().getTitleId());
                    if (!hasBadgeView((ViewGroup) textView.getParent())) {
                        BadgeView badgeView = new BadgeView(context, textView);
                        ((ViewGroup) badgeView.getParent()).setClipChildren(false);
                        ((ViewGroup) badgeView.getParent()).setClipToPadding(false);
                        ((ViewGroup) badgeView.getParent().getParent()).setClipChildren(false);
                        ((ViewGroup) badgeView.getParent().getParent()).setClipToPadding(false);
                        BadgeUtils.setOffset(context, badgeView, (int) (textView.getWidth() / 2 - DensityUtils.dpToPx(10)), (int) DensityUtils.dpToPx(-10));
                        badgeView.show();
                    }
                }
            }
        }
    }



    /**
     * Recomputes availableWidth before the width listener is registered, because adjustTabWidths
     * reads it. The layout wait starts only if populateTabs found an enabled item.
     */
    private void setupLayoutListeners() {
        updateAvailableWidth();
        registerPreDrawListener();
        if (pendingTab != -1) {
            awaitLayoutForPendingTab();
        }
    }

    /** Selects the pending tab after the next layout; registers the listener once. */
    private void awaitLayoutForPendingTab() {
        if (globalLayoutListener == null) {
            globalLayoutListener = () -> selectPendingTab();
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }


    /**
     * Runs only when tabMode is 3. An enabled item gets a bold label in the main color. Otherwise
     * the label gets a normal typeface, the text color, and its selected state is cleared.
     */
    private void updateTabStyle(final Tab tab, ExportState item) {
        if (tabMode != 3) {
            return;
        }
        if (tab == null || tab.getCustomView() == null || item == null) {
            return;
        }
        TextView titleView = tab.getCustomView().findViewById(getBuilder().getTitleId());
        if (titleView == null) {
            return;
        }
        if (item.isEnabled()) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor( getContext().getColor(R.color.app_main_color));
        } else {
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setSelected(false);
            titleView.setTextColor(getContext().getColor(R.color.text_color));
        }
    }

    /**
     * Uses the label's laid-out width. Before layout that width is 0, so measure(0, 0) asks for
     * the natural unconstrained width instead. Horizontal padding is then added on top.
     */
    private int measureTabWidth(View view) {
        TextView title = view.findViewById(getBuilder().getTitleId());

        int width = title.getWidth();
        if (width == 0) {
            title.measure(0, 0);
            width = title.getMeasuredWidth();
        }
        width += title.getPaddingLeft() + title.getPaddingRight();
        return width;
    }

    /**
     * Returns the index of the last tab that fits an even split of the remaining width,
     * and the width taken by the tabs after it.
     */
    public static int[] computeTabWidths(int[] tabWidths, int marginlessScreenWidth) {
        int[] retVal = new int[2];
        int runningWidthExclusions = 0;
        // Walks from the last tab down to index 1, so one tab or none returns {0, 0}, and so does
        // a run where no split fits. For example, widths {100, 80, 120} and 300: at m=2 the even
        // split is 100 < 120, the split without tab 2 is (300-120)/2 = 90 >= 80, so the result is
        // {1, 120}.
        for (int m = tabWidths.length - 1; m > 0; m--) {
            int eligibleWidth = marginlessScreenWidth - runningWidthExclusions;
            int evenSplitWidth = eligibleWidth / (m + 1);
            if (evenSplitWidth >= tabWidths[m]) {
                retVal[0] = m;
                retVal[1] = runningWidthExclusions;
                break;
            } else {
                int downsizedEvenSplitWidth = (eligibleWidth - tabWidths[m]) / (m);
                if (downsizedEvenSplitWidth >= tabWidths[m - 1]) {
                    retVal[0] = m - 1;
                    retVal[1] = runningWidthExclusions + tabWidths[m];
                    break;
                } else {
                    // Neither this tab nor its left neighbour fits, so this tab is set aside and
                    // the split is retried over the tabs before it.
                    runningWidthExclusions += tabWidths[m];
                }
            }
        }
        return retVal;
    }

    private boolean hasBadgeView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof BadgeView) {
                return true;
            }
        }
        return false;
    }


    private void initAttributes(AttributeSet attrs) {
        // The tab listener is installed before the attrs null check, so selection events are
        // handled even when the view gets no XML attributes.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Before the first layout, selection is handled through pendingTab, so
                // notifications are dropped here until the bar has a width.
                if (getWidth() > 0){
                    notifyTabSelected(tab);
                }

            }

            @Override
            public void onTabUnselected(Tab tab) {
                notifyTabUnselected(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
        if (attrs == null) return;
        TypedArray tintTypedArray = context.obtainStyledAttributes(
                attrs, StyleableIds.editTabBarLayout);
        // Text size in pixels from styleable index 0. At 0 the label keeps the size set in its
        // layout.
        tabTextSize = tintTypedArray.getDimensionPixelOffset(0, 0);
        tabMode = tintTypedArray.getInteger(1, 1);
        tintTypedArray.recycle();
    }

    /**
     * Mode 2 makes every label bold. Mode 1 turns the labels of unselected, disabled items back to
     * normal. Both modes stretch each custom view to the tab's full height, and the whole method
     * does nothing unless tabMode is 3.
     */
    private void updateTextStyles(int mode) {
        if (3 != tabMode) {
            return;
        }
        for (int i = 0; i < getBuilder().getItems().size(); i++) {
            ExportState item = getBuilder().getItems().get(i);
            if (item != null) {
                Tab tab = getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(getBuilder().getTitleId());
                    if (textView != null) {
                        if (2 == mode) {
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                        } else if (1 == mode) {
                            if (!tab.getCustomView().isSelected() && !item.isEnabled()) {
                                textView.setTypeface(Typeface.DEFAULT);
                            }
                        }
                        ViewGroup.LayoutParams lp = tab.getCustomView().getLayoutParams();
                        lp.height = LayoutParams.MATCH_PARENT;
                        tab.getCustomView().setLayoutParams(lp);
                    }
                }

            }

        }

    }

    private boolean isOutOfRange(int index) {

        // Checked against the item count, not the tab count, so callers that also index tabs
        // compare the two counts first.
        return index < 0 || index >= getBuilder().getItems().size();
    }


    /**
     * Does nothing until the bar has a width. It then selects the stored tab once and removes
     * itself, so later layouts do not select the tab again.
     */
    private void selectPendingTab() {
        if (getWidth() > 0) {
            if (pendingTab != -1) {
                selectTab(pendingTab);
                pendingTab = -1;
                getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                globalLayoutListener = null;
            }
        }
    }

    /**
     * Pre-draw callback: returning false cancels the current draw pass so the bar is not drawn
     * with the old widths. Linear containers measure each label; otherwise the widths are read
     * from the children of the first child view. Any zero width stops the pass, keeps the listener
     * registered, and retries on the next draw.
     */
    private boolean adjustTabWidths() {
        int totalWidth = 0;
        int maxWidth = 0;
        int[] tabWidths = new int[getTabCount()];
        boolean zeroWidth = false;
        if (getBuilder().isLinearContainer()) {
            for (int m = 0; m < getTabCount(); m++) {
                tabWidths[m] = measureTabWidth(getTabAt(m).getCustomView());
                if (tabWidths[m] <= 0) {
                    zeroWidth = true;
                    break;
                }
                if (tabWidths[m] > maxWidth) {
                    maxWidth = tabWidths[m];
                }
                totalWidth += tabWidths[m];
            }
        } else {
            for (int m = 0; m < ((ViewGroup) getChildAt(0)).getChildCount(); m++) {

                tabWidths[m] = ((ViewGroup) getChildAt(0)).getChildAt(m).getWidth();
                if (tabWidths[m] <= 0) {
                    zeroWidth = true;
                    break;
                }
                if (tabWidths[m] > maxWidth) {
                    maxWidth = tabWidths[m];
                }
                totalWidth += tabWidths[m];
            }
        }

        // Example with distributeExtra true, widths {100, 80, 120} and 300: computeTabWidths gives
        // {1, 120}, so extraWidth is 180 and widthEach is 90. Only the 80 px tab is widened to 90.
        if (!zeroWidth) {
            if (totalWidth <= availableWidth) {
                int[] newWidths = computeTabWidths(tabWidths, availableWidth);
                int extraWidth = availableWidth - newWidths[1];
                int widthEach = (extraWidth / (newWidths[0] + 1));
                for (int j = 0; j < getTabCount(); j++) {
                    int w = tabWidths[j];
                    if (distributeExtra == true) {
                        if ((extraWidth != 0) && ((w < widthEach))) {
                            setTabWidth(widthEach, j);
                        } else {
                            setTabWidth(w, j);
                        }
                    } else {
                        setTabWidth(w, j);
                    }
                }
                widthsApplied = true;
            } else {
                if (wrapContent) {
                    for (int j = 0; j < getTabCount(); j++) {
                        setTabWidth(tabWidths[j], j);
                    }
                }
            }
            // Once the widths are resolved, the listener is removed and the labels made bold for
            // measuring go back to normal, before badges are placed using the final label widths.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            updateTextStyles(1);
            preDrawListener = null;
            addBadgeViews();
        }

        // The flag is cleared here, so only the pass that fitted the tabs is cancelled and the
        // next pre-draw proceeds.
        if (widthsApplied) {
            widthsApplied = false;
            return false;
        }

        return true;
    }


    /**
     * Margin mode 1 or 2 subtracts the margin once and mode 3 subtracts it twice. For example, a
     * 1080 px screen with a 40 px margin in mode 3 gives 1000.
     */
    private void updateAvailableWidth() {

        if (getTabCount() <= 0) {

            availableWidth = ScreenUtils.getScreenWidth();

            return;
        }

        if (getBuilder().isApplyMargins()) {
            marginsApplied = applyTabMargins();
        } else if (marginsApplied) {
            getBuilder().setMargin(0);
            applyTabMargins();
            marginsApplied = false;
        }

        if ((getBuilder().isApplyMargins() && marginsApplied) || getBuilder().isAlwaysMargins()) {
            switch (getBuilder().getMarginMode()) {
                case 1:
                case 2:
                    availableWidth = ScreenUtils.getScreenWidth() - getBuilder().getMargin();
                    break;
                case 3:
                    availableWidth = ScreenUtils.getScreenWidth() - 2 * (getBuilder().getMargin());
                    break;
            }
        } else {
            availableWidth = ScreenUtils.getScreenWidth();
        }
    }

    /**
     * With one tab or none, the bar is fixed and filled. In scrollable mode the width listener is
     * added only once. Labels are made bold first (tabMode 3), so the widths measured in
     * adjustTabWidths are those of bold labels.
     */
    private void registerPreDrawListener() {
        if (getTabCount() <= 1) {
            setTabMode(MODE_FIXED);
            setTabGravity(GRAVITY_FILL);
        } else if (getTabMode() == MODE_SCROLLABLE) {
            if (preDrawListener == null) {
                updateTextStyles(2);
                preDrawListener = () -> adjustTabWidths();
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    private void setTabWidth(int width, int index) {
        if (getBuilder().isLinearContainer()) {
            // In a linear container, the width is set on the view that holds the custom view, and
            // that view is stretched to full height.
            ViewGroup vg = (ViewGroup) ((LinearLayout) getTabAt(index).getCustomView().getParent());
            ViewGroup.LayoutParams vglp = vg.getLayoutParams();
            vglp.width = width;
            vglp.height = LayoutParams.MATCH_PARENT;
            vg.setLayoutParams(vglp);
        } else {
            ViewGroup.LayoutParams vglp = ((ViewGroup) getChildAt(0)).getChildAt(index).getLayoutParams();
            vglp.width = width;
            ((ViewGroup) getChildAt(0)).getChildAt(index).setLayoutParams(vglp);
        }


    }

    /**
     * Writes the builder margin into this view's RelativeLayout or LinearLayout params on the side
     * or sides chosen by marginMode (1 left, 2 right, 3 both). It returns false for any other
     * params type or mode, leaving the params unchanged.
     */
    private boolean applyTabMargins() {

        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            relativeParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            linearParams = (LinearLayout.LayoutParams) this.getLayoutParams();
        } else {
            return false;
        }
        switch (getBuilder().getMarginMode()) {
            case 1:
                if (relativeParams != null) {
                    relativeParams.leftMargin = getBuilder().getMargin();
                } else if (linearParams != null) {
                    linearParams.leftMargin = getBuilder().getMargin();
                }
                break;
            case 2:
                if (relativeParams != null) {
                    relativeParams.rightMargin = getBuilder().getMargin();
                } else if (linearParams != null) {
                    linearParams.rightMargin = getBuilder().getMargin();
                }
                break;
            case 3:
                if (relativeParams != null) {
                    relativeParams.leftMargin = getBuilder().getMargin();
                    relativeParams.rightMargin = getBuilder().getMargin();
                } else if (linearParams != null) {
                    linearParams.leftMargin = getBuilder().getMargin();
                    linearParams.rightMargin = getBuilder().getMargin();
                }
                break;
            default:
                return false;
        }
        if (relativeParams != null) {
            setLayoutParams(relativeParams);
        } else if (linearParams != null) {
            setLayoutParams(linearParams);
        } else {
            return false;
        }
        return true;
    }

    private void activateTab(Tab tab) {
        if (tab == null) {

            return;
        }

        // Selecting a tab that is already selected does not reach onTabSelected, so the item
        // update and listener call are made here directly.
        if (tab.isSelected()) {

            notifyTabSelected(tab);
        }

        tab.select();
        tab.getCustomView().setSelected(true);
    }

    private void notifyTabSelected(Tab tab) {

        // Skipped while tabs and items differ in count, because positions would not line up.
        // Without a listener, the item is not updated either.
        if (getTabCount() == getBuilder().getItems().size()) {
            if (!isOutOfRange(tab.getPosition())) {
                if (getBuilder().getListener() != null) {
                    ExportState item = getBuilder().getItems().get(tab.getPosition());
                    if (item!=null) {
                        // The item's version is set to its tab position, the same value
                        // populateTabs assigns.
                        item.setVersion(tab.getPosition());
                        item.setEnabled(true);
                        updateTabStyle(tab, item);
                    }
                    getBuilder().getListener().onTabSelected(getBuilder().getItems().get(tab.getPosition()));
                }
            }
        }
    }

    private void notifyTabUnselected(Tab tab) {
        if (getTabCount() == getBuilder().getItems().size()) {
            if (!isOutOfRange(tab.getPosition())) {
                ExportState item = getBuilder().getItems().get(tab.getPosition());
                if (item != null) {
                    item.setEnabled(false);
                    updateTabStyle(tab, item);
                }
            }
        }
    }

    /**
     * Without a set builder, each call returns a new default builder, so item lists and settings
     * read from it are empty or defaults.
     */
    public  TabBarBuilder getBuilder() {
        return builder == null ? new TabBarBuilder() : builder;
    }

    /**
     * Reuses existing tabs by position and adds new ones only past the current count. Each item
     * gets a freshly inflated label view. Null items are skipped, and their tab is left as it is.
     */
    public void populateTabs() {
        for (int k = 0; k < getBuilder().getItems().size(); k++) {
            ExportState item = (ExportState) getBuilder().getItems().get(k);
            if (item!=null) {
                Tab tab = getTabAt(k);

                item.setVersion(k);

                if (tab == null) {
                    tab = newTab();
                    addTab(tab);
                }

                View view = LayoutInflater.from(context).inflate(getBuilder().getItemLayout(), null);
                TextView textView = view.findViewById(getBuilder().getTitleId());

                textView.setText(item.getLabel());

                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop() + getBuilder().getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom() + getBuilder().getPaddingTop());
                // When either builder padding is positive, the label's top and bottom padding are
                // replaced by the builder values.
                if (getBuilder().getPaddingBottom() > 0 || getBuilder().getPaddingTop() > 0) {
                    textView.setPadding(textView.getPaddingLeft(), getBuilder().getPaddingTop(), textView.getPaddingRight(), getBuilder().getPaddingBottom());
                }

                if (tabTextSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                }
                if (tabMode == 2) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                tab.setCustomView(view);

                view.setOnClickListener(this);

                // The tab index is stored as the view tag so onClick can map a click back to its
                // item.
                view.setTag(k);
                if (item.isEnabled()) {
                    // If several items are enabled, the last one is selected after layout.
                    pendingTab = k;
                }
            }

        }
        setupLayoutListeners();
    }

    /**
     * Clicks are handled only with a listener set and with tabs and items equal in count. The tab
     * is selected before onTabClicked is called, so the selection callbacks fire first.
     */
    @Override
    public void onClick(View v) {

        if (v.getTag() != null) {
            int index = (int) v.getTag();
            if (getTabCount() == getBuilder().getItems().size()) {
                if (!isOutOfRange(index)) {
                    if (getBuilder().getListener() != null) {
                        if (getTabAt(index) != null)
                            getTabAt(index).select();
                        getBuilder().getListener().onTabClicked(getBuilder().getItems().get(index));
                    }
                }
            }
        }
    }

    public void selectTab(int index) {
        if (!isOutOfRange(index)) {
            activateTab(getTabAt(index));
        }
    }

    /**
     * Matches the title against each item's path, ignoring case, and marks every match enabled.
     */
    public void selectTabByTitle(String title){
        for (int i = 0; i <getBuilder().getItems().size() ; i++) {
            ExportState itemGroup=getBuilder().getItems().get(i);
            if (itemGroup!=null) {
                if (itemGroup.getPath().equalsIgnoreCase(title)) {
                    itemGroup.setEnabled(true);
                    // Before layout the index is stored and selected after the first layout
                    // with a width. If several titles match, the last match wins.
                    if (getWidth() <= 0) {
                        pendingTab = i;
                        awaitLayoutForPendingTab();
                    } else {
                        activateTab(getTabAt(i));
                    }
                }
            }
        }

    }

    /**
     * Items are not read here. Callers need populateTabs, as attachTo does, to build the tabs.
     */
    public void setBuilder(TabBarBuilder builder) {
        this.builder=builder;
        tabKey = builder.getKey();
    }
}
