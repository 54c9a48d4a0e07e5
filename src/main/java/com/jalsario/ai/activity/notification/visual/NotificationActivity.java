/*
 * Shows a paged list of notifications with pull-to-refresh, and loads the next page automatically
 * when the list is scrolled to its last item. loadData checks the network and the loading flag,
 * then requests one page from NotificationStore. The result handler merges the items into the
 * shared response object, updates the paging state and posts onLoadComplete to the UI thread,
 * which resets the indicators and shows the list or an empty or offline view. loadType 1 means
 * refresh from the first page and 2 means append the next page; it is kept so that the result
 * handler and the retry button know which kind of load was last started.
 */
package com.jalsario.ai.activity.notification.visual;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.loading.SimpleLoadingDialog;
import app.notification.NotificationAdapter;
import app.router.Navigator;

import com.SelneTix.tools.NetworkUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.openapi.response.NotificationsResponse;

import notification.NotificationStore;

import java.util.ArrayList;

@Route(path = "/feature/photo/notification")
public class NotificationActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh;
    private NotificationAdapter adapter;

    /**
     * Holds the items accumulated across pages; it is the single list passed to the adapter and is
     * created empty in initData.
     */
    private NotificationsResponse response;
    private LinearLayoutManager layoutManager;
    /**
     * Last visible adapter position, updated on every scroll callback and read once scrolling goes
     * idle.
     */
    private int lastVisiblePosition;
    private LinearLayout noNetworkLayout;
    private TextView errorText,retryText;
    private ImageView errorImage;
    private SimpleLoadingDialog loadingDialog;
    /**
     * Next page to request when appending; reset to 1 on refresh and increased only when the
     * server reports more pages.
     */
    private int page = 1;
    private boolean hasNext = false;
    /**
     * True from the start of a request until onLoadComplete; loadData calls made in between are
     * dropped.
     */
    private boolean loading = false;
    private int loadType = 1;

    /**
     * Type 1 stops the refresh spinner and type 2 returns the adapter's load state from 1 to 0.
     * Load state 2 is then set whenever no further page exists, and the scroll listener checks for
     * it to stop further appends.
     */
    private void onLoadComplete(int type) {
        loadingDialog.dismiss();
        loading = false;
        if (type == 1) {
            swipeRefresh.setRefreshing(false);
        } else if (type == 2) {
            adapter.setLoadState(0);
        }

        // Also stops a spinner started by a pull gesture when the load that finished was an
        // append.
        if (null!=swipeRefresh&&swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        if (!hasNext) {
            adapter.setLoadState(2);
        }

        updateContent();
    }

    private void loadData(int dataType) {
        // When offline, nothing is requested and the loading flag stays clear, so a later retry or
        // refresh can still start a request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetwork(getString(R.string.network_is_unavailable));
            loadingDialog.dismiss();
            return;
        }
        // A request made while another is running is ignored, and loadType keeps the value of the
        // running one.
        if (loading) {
            return;
        }
        loading = true;

        // A refresh always asks for page 1; only an append uses the stored page.
        int queryPage = 1;
        if (dataType == 2) {
            queryPage = page;
        }
        loadType = dataType;
        requestNotifications(queryPage);
    }

    private void requestNotifications(int queryPage) {
        NotificationStore.loadNotifications(queryPage,(response)->{
            onNotificationsReceived(response);
        });
    }

    private void notifyLoadComplete() {
        onLoadComplete(loadType);
    }

    private void onNotificationsReceived(NotificationsResponse result) {
        // A null result leaves the items and paging state unchanged but still completes the load,
        // so the flags and spinners are reset.
        if (result != null) {
            hasNext = result.getHasNext();
            // A refresh replaces the items in place, keeping the same list object the adapter
            // holds; an append adds to the end.
            if (loadType == 1) {
                page = 1;
                response.getItems().clear();
                response.getItems().addAll(result.getItems());
            } else {
                response.getItems().addAll(result.getItems());
            }
            // Example: a refresh that reports more pages leaves page at 2; the next append fetches
            // page 2 and, if more remain, moves page to 3.
            if (hasNext) {
                page++;
            }
        }
        // Completion updates views, so it is posted to the UI thread.
        runOnUiThread(() -> {
            notifyLoadComplete();
        });
    }
    private void onRetryClick(View view) {
        // Repeats whichever kind of load was last started; the dialog shown here is dismissed by
        // loadData when offline or by onLoadComplete.
        loadingDialog.show();
        loadData(loadType);
    }

    private void onRefresh() {
        loadData(1);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_feedback:
                openFeedback();
                break;
            default:
        }
    }

    private void showNoNetwork(String message) {
        swipeRefresh.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        errorImage.setBackgroundResource(R.drawable.ic_no_wifi);
        errorText.setText(message);
    }

    private void showEmpty(String message) {
        swipeRefresh.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        errorText.setText(message);
    }

    private void updateContent() {
        NotificationsResponse result = response;
        // A non-empty list hides the error layout. Otherwise the network state decides between the
        // offline view, with its retry control and image, and the plain empty view without them.
        if (result != null && !result.getItems().isEmpty()) {
            swipeRefresh.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            adapter.setNotifications(result.getItems());
        } else {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showNoNetwork(getString(R.string.com_no_data));
            } else {
                showEmpty(getString(R.string.no_notifications));
            }
        }
    }


    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.notification_recycleView);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);

        // The adapter is created only once, so a second call keeps the items it already has.
        if (adapter == null) {
            adapter = new NotificationAdapter(this, 0);
        }
        recyclerView.setAdapter(adapter);
    }

    private void openFeedback() {
        new Navigator.NavigationBuilder("/feature/photo/feedback").build().navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_notification);

        // initData must run before initViews and loadData, because it creates the dialog and the
        // response list that both use.
        initData();
        initViews();
        // The dialog covers the first load and is dismissed when that load ends or is skipped
        // while offline.
        loadingDialog.show();

        loadData(1);
    }

    protected void initData() {
        loadingDialog = new SimpleLoadingDialog(context);
        response = new NotificationsResponse(false, new ArrayList<>());
    }

    protected void initViews() {
        errorImage = findViewById(R.id.error_iv);
        errorText = findViewById(R.id.error_tv);
        retryText = findViewById(R.id.refresh_layout);
        noNetworkLayout = findViewById(R.id.webview_no_network_layout);
        initRecyclerView();
        retryText.setOnClickListener(this::onRetryClick);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        RecyclerView recyclerView = findViewById(R.id.notification_recycleView);
        // The scroll listener reads findLastVisibleItemPosition from this manager.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        // 滑动到底部且还有更多数据时加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An append starts only when scrolling stops with the last adapter item visible
                // and the load state is not 2; the state is set to 1 before the request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()
                        && adapter.getLoadState() != 2) {
                    adapter.setLoadState(1);
                    loadData(2);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

}
