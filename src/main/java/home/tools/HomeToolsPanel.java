/*
 * Drives the home screen's tool section: a horizontal bar of tool groups and a two-column grid of
 * the tools in the selected group, both fed from the static ToolsModel. The constructor loads the
 * tool data, and initViews must run before onGroupSelected, refresh, refreshIfGroupValid or
 * resetSelection, since those use the views and adapters it creates. currentGroup is the shared
 * state. The group adapter reports a tap through onGroupSelected, which updates currentGroup and
 * swaps the grid's items, while the span lookup and refresh read it to query ToolsModel again.
 * Tapping a tool logs an analytics event and opens the tool's link.
 */
package home.tools;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.ScreenUtils;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.bean.ToolsBean;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.photo.widgets.RecycleViewForScrollView;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.banner.ToolsModel;
import app.image.ImageUtils;
import app.router.LinkCallback;
import app.router.LinkHandler;

import app.analytics.AnalyticsTracker;

import java.util.List;

public class HomeToolsPanel implements ToolGroupAdapter.ToolGroupListener {

    private final HomeActivity activity;
    private final boolean isPro;

    /**
     * Index into ToolsModel's groups of the group shown in the grid; starts at 0 and is changed
     * only by onGroupSelected.
     */
    private int currentGroup;

    private SmoothRecyclerView groupRecycler;
    private ToolGroupAdapter groupAdapter;

    private ToolItemAdapter toolAdapter;
    private ViewGroup scrollLayout;

    public HomeToolsPanel(HomeActivity activity, boolean isPro) {
        this.activity = activity;
        this.isPro = isPro;
        this.currentGroup = 0;

        // Loaded here so the groups and items are ready when initViews builds the adapters.
        ToolsModel.loadTools(activity);
    }

    private <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

    /**
     * Click handler given to the tool adapter in initViews. The event records the tool's tracking
     * name. Link failures are only logged, so a tool with a bad link does nothing visible.
     */
    private void openTool(ToolsBean tools) {
        AnalyticsTracker.getInstance().logEvent(getString(R.string.event_home_screen_click),
                getString(R.string.param_button_name), tools.getTrackingName());

        new LinkHandler(tools.getLink(), new LinkCallback() {
            @Override
            public void onUnhandled(String url) {
                Logger.logError("HomeActivity", "onInvalid url=" + url);
            }

            @Override
            public void onNoRoute(String url) {
                Logger.logError("HomeActivity", "onFailed url=" + url);
            }
        }, 4).open(activity);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onGroupSelected(int position, View item) {
        // Stored before the items are fetched so the grid's span lookup, which reads currentGroup
        // for each position, matches the new list.
        this.currentGroup = position;

        List<ToolsBean> items = ToolsModel.getToolsItems(position);

        // scroll the group bar so the selected tab is fully visible
        if (item.getRight() > ScreenUtils.getScreenWidth()) {
            // Example: with the tab's right edge at 1100 on a 1080-wide screen and 20dp equal to
            // 60px, this scrolls by 1100 - 1080 + 60 = 80px, leaving a 20dp margin past the tab.
            int offset = item.getRight() - ScreenUtils.getScreenWidth() + DensityUtils.dp2px(activity, 20.0F);
            groupRecycler.smoothScrollBy(offset, 0);
        } else if (item.getLeft() < 0) {
            // The offset is negative here, so the bar scrolls left: a left edge at -30 with 20dp
            // as 60px gives -90.
            int offset = item.getLeft() - DensityUtils.dp2px(activity, 20.0F);
            groupRecycler.smoothScrollBy(offset, 0);
        }

        toolAdapter.reset();
        toolAdapter.setItems(items);
        // The whole group bar is redrawn so the highlight moves from the old tab to the new one.
        // The outer scroll layout is then asked to re-measure, because the grid does not scroll by
        // itself and its height changes with the item count.
        groupAdapter.notifyDataSetChanged();
        scrollLayout.requestLayout();
    }

    public void initViews() {
        scrollLayout = findView(R.id.sv_scroll_layout);

        groupRecycler = findView(R.id.srv_tool_group);

        groupAdapter = new ToolGroupAdapter(activity);
        groupAdapter.setGroups(ToolsModel.getToolsGroups());
        groupAdapter.setListener(this);

        groupRecycler.setNestedScrollingEnabled(false);
        groupRecycler.setAdapter(groupAdapter);
        ImageUtils.applySpacing(groupRecycler, 20);


        RecycleViewForScrollView gvToolsItem = findView(R.id.gv_tools_item);
        // Vertical scrolling is turned off so the grid lays out every row and the outer scroll
        // layout does the scrolling.
        GridLayoutManager manager = new GridLayoutManager(activity, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the item with id 99999 takes the whole row for non-pro users
                if (isPro || ToolsModel.getToolsItems(currentGroup).get(position).getId() != 99999) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        gvToolsItem.setLayoutManager(manager);
        gvToolsItem.setNestedScrollingEnabled(false);
        gvToolsItem.setFocusable(false);

        List<ToolsBean> items = ToolsModel.getToolsItems(currentGroup);

        toolAdapter = new ToolItemAdapter(activity, items, isPro);
        toolAdapter.setOnToolClickListener(this::openTool);
        gvToolsItem.setAdapter(toolAdapter);
    }

    public void resetSelection() {
        toolAdapter.reset();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        // Unlike onGroupSelected, this neither resets the tool adapter nor scrolls the group bar;
        // it only reloads the current group's items.
        List<ToolsBean> items = ToolsModel.getToolsItems(currentGroup);
        toolAdapter.setItems(items);
        groupAdapter.notifyDataSetChanged();
        scrollLayout.requestLayout();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshIfGroupValid() {
        // Refreshes only when currentGroup is a valid group index and ToolsModel reports file
        // items for it; otherwise the grid keeps its current list.
        if(currentGroup >= 0 && currentGroup < ToolsModel.getToolsGroups().size()
                && ToolsModel.hasFileItems(currentGroup)) {
            refresh();
        }
    }
}
