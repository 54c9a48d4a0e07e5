/*
 * Turns a TabLayout into a tab bar built from a TabBarBuilder's list of ExportState models, with
 * one inflated custom view per model. addTabViews creates the views and records the last enabled
 * model as a pending selection. refreshLayout then computes the usable width from the screen width
 * and margins and, in scrollable mode, hooks a one-shot pre-draw pass that measures every tab and
 * resizes them to fill that width. A global layout listener applies the pending selection once the
 * view has a width. Selection changes flow through notifyTabSelected and notifyTabUnselected,
 * which update each model's enabled flag, restyle the label and call the builder's listener.
 */
package com.jalsario.videos.widgets.tabbar;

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

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.material.tabs.TabLayout;

import badge.BadgeUtils;
import badge.BadgeView;
import app.project.ExportState;
import resources.ColorIds;
import resources.StyleableIds;

public class EditTabBarLayout extends TabLayout implements View.OnClickListener {

    /**
     * Read from the styled attributes with a default of 1. Value 2 makes labels bold when
     * inflated, value 3 enables the bold and colored selected style and the staged typeface
     * changes, and other values leave labels untouched.
     */
    private int tabStyle;
    private TabBarBuilder builder;
    private int tabTextSize;
    /**
     * Width in pixels the tabs are fitted into: the screen width, less one or two margins when
     * margins are in effect. Set by updateMaxWidth and read in layoutTabWidths.
     */
    private int availableWidth;
    /**
     * True after applyMargins last succeeded, so a later call made without margins knows it must
     * reset them.
     */
    private boolean marginsApplied;
    /**
     * Whichever kind of parent layout params applyMargins found is kept here and reused on later
     * calls.
     */
    RelativeLayout.LayoutParams relativeParams;
    LinearLayout.LayoutParams linearParams;

    /**
     * Index of the tab to select once the view has been laid out
     */
    int pendingSelection = -1;
    /**
     * Set when layoutTabWidths has just changed widths, so that it cancels the current draw once
     * and then resets itself.
     */
    private boolean widthsDistributed;
    /**
     * Each listener is non-null only while it is registered with the view tree observer, which
     * stops setupTabMode and refreshLayout from adding a second copy.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * With the default true, tabs whose total width exceeds availableWidth keep their measured
     * widths. distributeEvenly, false by default, widens narrow tabs to a shared width when
     * everything fits.
     */
    boolean useContentWidths = true;
    boolean distributeEvenly = false;
    private String builderKey;
    private final Context context;

    public EditTabBarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Must run after context is stored, since readAttributes uses it to obtain the styled
        // attributes.
        readAttributes(attributeSet);
    }

    /**
     * Only custom tabs get badges, and only for visible models. Tab i is taken to match model i,
     * and each label gets at most one badge.
     */
    private void addBadges() {
        if (getBuilder().isCustomTabs()) {
            for (int i = 0; i < getBuilder().getTabs().size(); i++) {
                ExportState model = getBuilder().getTabs().get(i);
                if (model != null && model.isVisible()) {
                    TabLayout.Tab tab = getTabAt(i);
                    TextView textView = tab.getCustomView().findViewById(getBuilder().getTextViewId());
                    // Checks the label's parent for an existing BadgeView, so repeated calls do
                    // not stack badges.
                    if (!hasBadge((ViewGroup) textView.getParent())) {
                        //  no badge yet, add one
                        BadgeView badge = new BadgeView(context, textView);
                        ((ViewGroup) badge.getParent()).setClipChildren(false);
                        ((ViewGroup) badge.getParent()).setClipToPadding(false);
                        ((ViewGroup) badge.getParent().getParent()).setClipChildren(false);
                        ((ViewGroup) badge.getParent().getParent()).setClipToPadding(false);
                        // Clipping was turned off on the badge's parent and grandparent so the
                        // badge can draw outside their bounds. The offset is half the label width
                        // minus 10dp across and 10dp above; with 10dp as 20px, a 120px label gives
                        // x = 60 - 20 = 40 and y = -20.
                        BadgeUtils.setPosition(context, badge, (int) (textView.getWidth() / 2 - DensityUtils.dpToPx(10.0F)), (int) DensityUtils.dpToPx(-10.0F));
                        badge.show();
                    }

                }
            }
        }
    }

    /**
     * Looks only at direct children, not at deeper descendants.
     */
    private boolean hasBadge(ViewGroup parent) {
        for (int j = 0; j < parent.getChildCount(); j++) {
            if (parent.getChildAt(j) instanceof BadgeView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: availableWidth must be current before setupTabMode registers the width pass.
     * The pending-selection listener is added at most once and removes itself in selectPendingTab.
     */
    private void refreshLayout() {
        updateMaxWidth();
        setupTabMode();
        if (pendingSelection != -1) {
            if (layoutListener == null) {
                this.layoutListener = () -> selectPendingTab();
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Only style 3 restyles a tab here. An enabled model gets bold text in the selected color; any
     * other gets normal weight, an unselected state and the unselected color. A null tab, custom
     * view, model or label leaves the tab unchanged.
     */
    private void updateTabStyle(TabLayout.Tab tab, ExportState model) {
        switch (tabStyle) {
            case 1:
                return;
            case 2:
                return;
            case 3:

                if (tab == null || tab.getCustomView() == null || model == null) {
                    return;
                }
                TextView textView = tab.getCustomView().findViewById(getBuilder().getTextViewId());
                if (textView == null) {
                    return;
                }
                if (model.isEnabled()) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setTextColor(getContext().getColor(ColorIds.colorSelected));
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setSelected(false);
                    textView.setTextColor(getContext().getColor(ColorIds.colorUnselected));
                }
                break;
            default:
                return;
        }
    }

    /**
     * Uses the label's laid-out width or, when it has not been laid out yet (width 0), an
     * unconstrained measure, then adds its left and right padding. A result of 0 tells
     * layoutTabWidths that layout is not finished.
     */
    private int measureTabWidth(View view) {
        TextView text = view.findViewById(getBuilder().getTextViewId());
        int maxWidth = text.getWidth();
        if (maxWidth == 0) {
            text.measure(0, 0);
            maxWidth = text.getMeasuredWidth();
        }
        maxWidth += text.getPaddingLeft() + text.getPaddingRight();
        return maxWidth;
    }


    /**
     * Walks the tabs from the last one and finds how many leading tabs can share the
     * remaining width equally.
     *
     * @return the last index of the equally sized tabs and the width taken by the tabs after it
     */
    public static int[] computeTabWidths(int[] tabWidths, int maxWidth) {
        // Example: widths {50, 60, 200} with maxWidth 400. At index 2, 400 / 3 = 133 is less than
        // 200. Splitting the rest gives (400 - 200) / 2 = 100, which fits tab 1 (60), so the
        // result is {1, 200}: tabs 0 and 1 share 200 (100 each) and tab 2 keeps its 200. With
        // fewer than two widths the loop never runs and the result stays {0, 0}.
        int[] result = new int[2];
        int index = tabWidths.length - 1;
        int equalWidthScreen = 0;
        for (; index > 0; index--) {
            int remainingWidth = maxWidth - equalWidthScreen;
            // Checks whether an equal share of what is left for tabs 0..index is at least this
            // tab's width. Integer division rounds the share down.
            if (remainingWidth / (index + 1) >= tabWidths[index]) {
                result[0] = index;
                result[1] = equalWidthScreen;
                break;
            }
            // Otherwise this tab keeps its own width and the space left after it is split among
            // the earlier tabs, tested against the previous tab.
            int preEqualWidth = (remainingWidth - tabWidths[index]) / index;
            int previousIndex = index - 1;
            if (preEqualWidth >= tabWidths[previousIndex]) {
                result[0] = previousIndex;
                result[1] = equalWidthScreen + tabWidths[index];
                break;
            }
            // Neither test held, so this tab is set aside at its own width and the scan moves one
            // tab left. When the widths sum to at most maxWidth and there are two or more of them,
            // the tests at index 1 always succeed, so the loop never falls through.
            equalWidthScreen = equalWidthScreen + tabWidths[index];
        }

        return result;

    }

    /**
     * Runs from the constructor. It forces left-to-right layout, installs the selection listener,
     * then reads the text size (0 when absent) and the style (1 when absent). Without an attribute
     * set, both keep their field default of 0.
     */
    private void readAttributes(AttributeSet attributeSet) {
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Selections made before the view has a width are ignored here. A pending
                // selection is applied later by selectPendingTab, which checks the width the same
                // way.
                if (getWidth() <= 0) {
                    return;// not set up yet
                }
                notifyTabSelected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                notifyTabUnselected(tab);
            }
        });

        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.tabStyleable);
        tabTextSize = typedArray.getDimensionPixelOffset(StyleableIds.tabTextSizeAttr, 0);
        tabStyle = typedArray.getInteger(StyleableIds.tabStyleAttr, 1);
        typedArray.recycle();
    }

    /**
     * Stage 2, run just before the width pass is registered, makes every style-3 label bold, so
     * widths are measured at bold weight. Stage 1, run after the widths are set, returns a label
     * to normal weight unless its tab is selected or its model is enabled. Both stages also
     * stretch each custom view to the tab's full height, and tabs lacking a model, tab, custom
     * view or label are skipped.
     */
    private void updateTabTypefaces(int loadStage) {
        if (3 != tabStyle) {
            return;
        }
        for (int index = 0; index < getBuilder().getTabs().size(); index++) {
            ExportState model = getBuilder().getTabs().get(index);
            if (model == null) {
                continue;
            }
            TabLayout.Tab tab = getTabAt(index);
            if (tab == null || tab.getCustomView() == null) {
                continue;
            }
            TextView view = tab.getCustomView().findViewById(getBuilder().getTextViewId());
            if (view == null) {
                continue;
            }
            if (2 == loadStage) {
                //  Loading stage: tab buttons loaded
                view.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (1 == loadStage) {
                //  Style stage: set styles
                if (!tab.getCustomView().isSelected() && !model.isEnabled()) {
                    view.setTypeface(Typeface.DEFAULT);
                }
            }

            ViewGroup.LayoutParams layoutParams = tab.getCustomView().getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tab.getCustomView().setLayoutParams(layoutParams);

        }
    }

    /**
     * Valid means within the builder's model list, which can differ from getTabCount(); callers
     * that need both compare the two sizes first.
     */
    private boolean isValidTab(int position) {
        if (position < 0 || position >= getBuilder().getTabs().size()) {
            return false;
        }
        return true;
    }

    /**
     * Called on every global layout until it succeeds. It returns early while the width is 0 or
     * nothing is pending, then selects the tab, clears the pending index and unregisters itself,
     * so the selection happens once.
     */
    private void selectPendingTab() {
        if (getWidth() <= 0) {
            return;// not set up yet
        }
        if (pendingSelection == -1) {
            return;// nothing to do
        }
        selectTabAt(pendingSelection);
        pendingSelection = -1;
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }

    /**
     * Runs as the pre-draw listener. Returning false cancels that draw. The listener stays
     * registered, and runs again on each pre-draw, until every tab has a positive width.
     */
    private boolean layoutTabWidths() {

        //  get the tab widths
        int tabCount = getTabCount();
        int[] tabWidths = new int[tabCount];
        boolean viewsFinishedLayout = true;
        int totalWidth = 0;
        int maxTabWidth = 0;
        // Custom tabs are measured from their labels. Otherwise the widths of the tab strip's
        // children (the TabLayout's first child) are read directly.
        if (getBuilder().isCustomTabs()) {
            for (int index = 0; index < tabCount; index++) {
                tabWidths[index] = measureTabWidth(getTabAt(index).getCustomView());
                if (tabWidths[index] > 0) {
                    if (tabWidths[index] > maxTabWidth) {
                        maxTabWidth = tabWidths[index];
                    }

                    totalWidth += tabWidths[index];
                } else {
                    // A zero width means this tab is not laid out yet, and the whole pass is
                    // retried on the next pre-draw.
                    viewsFinishedLayout = false;
                    break;
                }
            }
        } else {
            for (int index = 0; index < ((ViewGroup) getChildAt(0)).getChildCount(); index++) {
                tabWidths[index] = ((ViewGroup) getChildAt(0)).getChildAt(index).getWidth();
                if (tabWidths[index] > 0) {
                    if (tabWidths[index] > maxTabWidth) {
                        maxTabWidth = tabWidths[index];
                    }
                    totalWidth += tabWidths[index];
                } else {
                    viewsFinishedLayout = false;
                    break;
                }
            }
        }

        //  set the sizes once every tab view has been measured
        if (viewsFinishedLayout) {
            // Example: measured widths {50, 60, 200} with availableWidth 400 give {1, 200}, so
            // remainingWidth = 200 and evenWidth = 200 / 2 = 100. With distributeEvenly, tabs 0
            // and 1 become 100 and tab 2 stays at 200, filling all 400.
            if (totalWidth <= availableWidth) {
                int[] computeWidths = computeTabWidths(tabWidths, availableWidth);
                int remainingWidth = availableWidth - computeWidths[1];
                int evenWidth = remainingWidth / (computeWidths[0] + 1);    //  widths of each tab item

                //  set the tab item widths
                for (int v = 0; v < getTabCount(); v++) {
                    int tabWidth = tabWidths[v];
                    if (distributeEvenly) {
                        // Only widens narrow tabs; tabs already at least evenWidth keep their
                        // measured size.
                        if (remainingWidth != 0 && tabWidth < evenWidth) {
                            tabWidth = evenWidth;
                        }
                    }
                    setTabWidth(tabWidth, v);
                }
                widthsDistributed = true;
            } else if (useContentWidths) {
                for (int v = 0; v < getTabCount(); v++) {
                    setTabWidth(tabWidths[v], v);
                }
            }
            // The width pass is one-shot. Once the widths are known, the listener is removed,
            // labels leave the bold measuring state and badges are added, since badge placement
            // reads label widths.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            updateTabTypefaces(1);
            preDrawListener = null;
            addBadges();
        }
        // After resizing, this draw is skipped so the next one uses the new widths. The flag is
        // cleared so that any later call returns true.
        if (widthsDistributed) {
            //  skip this frame so the new widths are used on the next draw
            widthsDistributed = false;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Before any tabs exist, availableWidth is just the screen width.
     */
    private void updateMaxWidth() {
        if (getTabCount() <= 0) {
            availableWidth = ScreenUtils.getScreenWidth();
            return;//  not set up yet
        }
        if (getBuilder().isApplyMargins()) {
            marginsApplied = applyMargins();
        } else if (marginsApplied) {
            // Margins were applied earlier but are now off. Setting the builder's size to 0 and
            // re-applying zeroes the margins for the current margin mode.
            getBuilder().setMarginSize(0);
            applyMargins();
            marginsApplied = false;
        }

        // Margin mode 1 or 2 subtracts one margin and mode 3 subtracts two; for example, a 1080px
        // screen with margin 40 in mode 3 gives 1000. Any other mode keeps the previous
        // availableWidth. Scrollable bars subtract margins even when none were applied to the
        // layout.
        if ((getBuilder().isApplyMargins() && marginsApplied) || getBuilder().isScrollable()) {
            //  margin mode: 1 left, 2 right, 3 both sides
            switch (getBuilder().getMarginMode()) {
                case 2:
                case 1:
                    availableWidth = ScreenUtils.getScreenWidth() - getBuilder().getMarginSize();
                    break;
                case 3:
                    availableWidth = ScreenUtils.getScreenWidth() - getBuilder().getMarginSize() * 2;
                    break;
                default:
                    break;
            }
        } else {
            availableWidth = ScreenUtils.getScreenWidth();
        }
    }

    private void setupTabMode() {
        // With zero or one tab the bar is fixed and fills its width, so no width pass runs.
        if (getTabCount() <= 1) {
            setTabMode(MODE_FIXED);
            setTabGravity(GRAVITY_FILL);
            return;
        } else if (getTabMode() != MODE_SCROLLABLE) {
            return;
        }
        if (preDrawListener == null) {

            // Labels are made bold before the listener is added, so the pass measures them at bold
            // width.
            updateTabTypefaces(2);
            this.preDrawListener = () -> layoutTabWidths();
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Custom tabs are sized through the custom view's parent, other tabs through the strip's child
     * at that position. The custom path also stretches the tab to full height.
     */
    private void setTabWidth(int tabWidth, int position) {
        if (getBuilder().isCustomTabs()) {
            LinearLayout layout = (LinearLayout) getTabAt(position).getCustomView().getParent();
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = tabWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = ((ViewGroup) getChildAt(0)).getChildAt(position).getLayoutParams();
            params.width = tabWidth;
            ((ViewGroup) getChildAt(0)).getChildAt(position).setLayoutParams(params);
        }
    }

    /**
     * Returns false, without writing the params back, when the parent uses neither RelativeLayout
     * nor LinearLayout params or the mode is not 1, 2 or 3. Mode 1 sets only the left margin to
     * the builder's margin size, mode 2 only the right, and mode 3 both.
     */
    private boolean applyMargins() {
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            relativeParams = (RelativeLayout.LayoutParams) getLayoutParams();
        } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            linearParams = (LinearLayout.LayoutParams) getLayoutParams();
        } else {
            return false;
        }
        //  margin mode: 1 left, 2 right, 3 both sides
        switch (getBuilder().getMarginMode()) {
            case 1:
                if (relativeParams != null) {
                    relativeParams.leftMargin = getBuilder().getMarginSize();
                } else if (linearParams != null) {
                    linearParams.leftMargin = getBuilder().getMarginSize();
                }
                break;
            case 2:
                if (relativeParams != null) {
                    relativeParams.rightMargin = getBuilder().getMarginSize();
                } else if (linearParams != null) {
                    linearParams.rightMargin = getBuilder().getMarginSize();
                }
                break;
            case 3:
                if (relativeParams != null) {
                    relativeParams.leftMargin = getBuilder().getMarginSize();
                    relativeParams.rightMargin = getBuilder().getMarginSize();
                } else if (linearParams != null) {
                    linearParams.leftMargin = getBuilder().getMarginSize();
                    linearParams.rightMargin = getBuilder().getMarginSize();
                }
                break;
            default:
                return false;
        }

        // The edited params are set again so that the view is laid out with the new margins.
        if (relativeParams != null) {
            setLayoutParams(relativeParams);
        } else if (linearParams != null) {
            setLayoutParams(linearParams);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Selects the given tab item.
     */
    private void selectTabItem(TabLayout.Tab tabItem) {
        if (tabItem == null) {
            return;
        }

        // TabLayout reports selecting an already selected tab as a reselection, which this class
        // ignores, so the selected callback is raised here directly.
        if (tabItem.isSelected()) {
            notifyTabSelected(tabItem);
        }
        tabItem.select();
        // Marks the custom view selected, which updateTabTypefaces checks when deciding whether to
        // keep the label bold.
        tabItem.getCustomView().setSelected(true);
    }


    /**
     * Notify the registered listener that the selected tab has changed.
     */
    private void notifyTabSelected(TabLayout.Tab tab) {
        // Does nothing until there is exactly one tab per model, so positions map straight onto
        // the model list.
        if (getTabCount() != getBuilder().getTabs().size()) {
            return;
        }
        if (isValidTab(tab.getPosition()) && getBuilder().getListener() != null) {
            ExportState model = getBuilder().getTabs().get(tab.getPosition());
            if (model != null) {
                // The model's version is set to its position, the same value addTabViews gave it,
                // and the model is marked enabled before styling. The listener receives the model
                // even if it is null.
                model.setVersion(tab.getPosition());
                model.setEnabled(true);
                updateTabStyle(tab, model);
            }
            getBuilder().getListener().onTabSelect(getBuilder().getTabs().get(tab.getPosition()));
        }
    }

    /**
     * Mirrors notifyTabSelected but only disables and restyles the model; the listener is not
     * called.
     */
    private void notifyTabUnselected(TabLayout.Tab tab) {
        if (getTabCount() != getBuilder().getTabs().size()) {
            return;
        }
        if (isValidTab(tab.getPosition())) {
            ExportState model = getBuilder().getTabs().get(tab.getPosition());
            if (model != null) {
                model.setEnabled(false);
                updateTabStyle(tab, model);
            }
        }
    }

    /**
     * Without a builder, a fresh default one is returned on each call, so changes made to it are
     * not kept and its tab list is empty.
     */
    public TabBarBuilder getBuilder() {
        if (builder == null) {
            return new TabBarBuilder();
        } else {
            return builder;
        }
    }

    /**
     * For each non-null model, reuses the tab at its index or appends a new one, then replaces
     * that tab's custom view with a freshly inflated layout. Tab i is taken to correspond to model
     * i.
     */
    public void addTabViews() {
        for (int index = 0; index < getBuilder().getTabs().size(); index++) {

            ExportState tab = getBuilder().getTabs().get(index);
            if (tab == null) {
                continue;
            }
            TabLayout.Tab tabItem = getTabAt(index);
            tab.setVersion(index);
            if (tabItem == null) {
                tabItem = newTab();
                addTab(tabItem);
            }

            View tabView = LayoutInflater.from(context).inflate(getBuilder().getTabLayoutRes(), null);
            TextView mTabText = tabView.findViewById(getBuilder().getTextViewId());
            mTabText.setText(tab.getLabel());

            // Adds the builder's top padding to both the top and the bottom of the label.
            mTabText.setPadding(mTabText.getPaddingLeft(), mTabText.getPaddingTop() + getBuilder().getPaddingTop(), mTabText.getPaddingRight(), mTabText.getPaddingBottom() + getBuilder().getPaddingTop());

            //  set tabitem top padding
            if (getBuilder().getPaddingBottom() > 0 || getBuilder().getPaddingTop() > 0) {
                // When either builder padding is positive, the vertical padding is instead set
                // outright to the builder's top and bottom values, replacing the previous line's
                // result.
                mTabText.setPadding(mTabText.getPaddingLeft(), getBuilder().getPaddingTop(), mTabText.getPaddingRight(), getBuilder().getPaddingBottom());
            }
            if (tabTextSize > 0) {
                mTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            if (2 == tabStyle) {
                mTabText.setTypeface(Typeface.DEFAULT_BOLD);
            }
            tabItem.setCustomView(tabView);
            tabView.setOnClickListener(this);
            // The index tag is how onClick finds the model for a clicked tab.
            tabView.setTag(index);
            // When several models are enabled, the last one becomes the pending selection.
            if (tab.isEnabled()) {
                pendingSelection = index;
            }
        }
        // From here, the width calculation and the pending selection both wait for layout.
        refreshLayout();
    }

    @Override
    public void onClick(View view) {
        // Clicks on views without an index tag are ignored.
        if (view.getTag() != null) {
            int index = (int) view.getTag();
            if (getTabCount() != getBuilder().getTabs().size()) {
                return;
            }
            if (isValidTab(index) && getBuilder().getListener() != null) {
                if (getTabAt(index) != null) {
                    // Selecting a different tab also raises onTabSelect through the listener
                    // installed in readAttributes, while onTabClick is raised for every valid
                    // click.
                    getTabAt(index).select();
                }
                getBuilder().getListener().onTabClick(getBuilder().getTabs().get(index));
            }
        }
    }

    public void clearTabs() {
        removeAllTabs();
    }

    /**
     * Selects the tab at the given position if it is valid.
     *
     * @param position index position of tab
     */
    public void selectTabAt(int position) {
        // Positions outside the model list are ignored; a valid position with no tab ends at
        // selectTabItem's null check.
        if (!isValidTab(position)) {
            return;
        }
        selectTabItem(getTabAt(position));
    }

    /*
    Sets our model, overwriting any extant model
     */
    public void setBuilder(TabBarBuilder builder) {
        // Only replaces the stored builder; tabs are not rebuilt until addTabViews runs.
        this.builder = builder;
        builderKey = builder.getKey();
    }


}
