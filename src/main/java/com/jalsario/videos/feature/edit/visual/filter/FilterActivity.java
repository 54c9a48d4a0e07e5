/*
 * Lets the user choose a filter for one clip and set its intensity, downloading and unpacking
 * filter content when it is not yet ready. onCreate runs initClipData, which loads the filter
 * list, creates the loading dialog and downloader and looks up the item matching the clip's filter
 * id, then initViews. Picking an item either applies it at once or shows the dialog and starts a
 * download, and applyFilterValues unzips when needed, resets intensity to 75 and calls
 * setupFilters. The intensity reaches the visible filter only when the seek bar reports action 1.
 */
package com.jalsario.videos.feature.edit.visual.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import app.video.clip.ClipPlayerActivity;

import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.videos.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.videos.content.ContentAdapter;

import session.EditSessionHolder;

import filter.FilterDownloader;

import java.util.Objects;

import ui.loading.LoadingDialog;

import app.project.SessionState;

import resources.FFmpegManager;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import listener.SeekBarLayoutListener;

import toast.ToastUtils;

import video2.VideoUtils;

@Deprecated
public class FilterActivity extends ClipPlayerActivity implements SeekBarLayoutListener, ContentAdapter.ContentListener {

    private ContentAdapter filterAdapter;
    private SmoothRecyclerView recyclerView;
    private FilterDownloader filterDownloader;
    private LoadingDialog loadingDialog;
    /**
     * Set in initClipData from the clip's filter id and replaced on each pick.
     * scrollToSelectedItem reads its id, so it must be non-null by then.
     */
    private ContentResponse.ContentGroup.ContentItem selectedItem;

    private TextView valueLabel;
    private VerticalSeekBarExLayout seekBarLayout;

    /**
     * Change animations are turned off on the item animator, and requireNonNull throws if the list
     * has none. A clip filter id of -1 hides the seek bar and any other id shows it, the same rule
     * applyFilterValues uses.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(ViewIds.filterList);

        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        filterAdapter = new ContentAdapter(recyclerView);
        filterAdapter.setItems(FilterDownloader.getItemList());
        filterAdapter.setListener(this);

        VideoUtils.setDefaultRecyclerSpacing(recyclerView);
        scrollToSelectedItem();

        if (clipInfo.getFilterId() != -1) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before initRecyclerView, which sets seekBarLayout's visibility. The seek bar starts
     * at the clip's stored intensity.
     */
    private void initSeekBar() {
        seekBarLayout = findViewById(ViewIds.intensitySeekBar);
        seekBarLayout.setSeekBarLayoutListener(this);
        seekBarLayout.setProgress(clipInfo.getFilterIntensity());
        valueLabel = findViewById(ViewIds.intensityValue);
    }

    /**
     * Finds the list index whose id matches selectedItem, then selects and scrolls to it. With no
     * match, the adapter selection and scroll are left as they are.
     */
    private void scrollToSelectedItem() {
        for (int i = 0; i < FilterDownloader.getItemList().size(); i++) {
            if (FilterDownloader.getItemList().get(i).getId() == selectedItem.getId()) {
                filterAdapter.setSelectedPosition(i);
                recyclerView.scrollToPosition(i);

                break;
            }
        }
    }

    public void showDownloadErrorAndDismiss() {
        loadingDialog.dismiss();
        ToastUtils.show(StringIds.downloadFailed);
    }

    /**
     * Shows the live value on the label and stores it on clipInfo. The filter itself is updated
     * later, in onStateChanged.
     */
    @Override
    public void onProgressChanged(int type, int progress, int fromUser, int max) {
        valueLabel.clearAnimation();
        valueLabel.setVisibility(View.VISIBLE);
        valueLabel.setText(String.valueOf(progress));

        clipInfo.setFilterIntensity(progress);
    }

    /**
     * A ready item is applied at once. Otherwise the loading dialog stays up while
     * filterDownloader fetches selectedItem.
     */
    @Override
    public void onItemSelected(ContentResponse.ContentGroup.ContentItem item, int position) {
        selectedItem = item;

        if (FilterDownloader.isItemReady(item)) {
            applyFilterValues();
        } else {
            loadingDialog.show();
            filterDownloader.download(selectedItem);
        }
    }

    @Override
    public void applyFilterValues() {
        if (selectedItem == null) {
            return;
        }

        // When needsDownload is true, the item's zip file is unpacked into its directory before
        // the filter is applied.
        if (FilterDownloader.needsDownload(selectedItem)) {
            String zipPath = FilterDownloader.getItemFilePath(selectedItem);
            String unzipPath = FilterDownloader.getItemDir(selectedItem);
            VideoUtils.unzip(zipPath, unzipPath);
        }

        loadingDialog.dismiss();

        if (selectedItem.getId() != -1) {
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setProgress(75);
        } else {
            seekBarLayout.setVisibility(View.GONE);
        }
        clipInfo.setFilterId(selectedItem.getId());
        // Intensity goes back to 75 on every pick, even when the seek bar is hidden because the id
        // is -1.
        clipInfo.setFilterIntensity(75);
        setupFilters();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityFilter);

        initClipData();
        initViews();
    }

    @Override
    protected void confirmEdit() {
        SessionState clip = EditSessionHolder.getInstance().getProject().getLayers().get(clipIndex);
        // The clip's getFilterId and getFilterIntensity are compared with the player's filter id
        // and intensity. If both match, nothing changed and the confirm path is skipped.
        if (clip.getFilterId() == clipInfo.getFilterId()
                && clip.getFilterIntensity() == clipInfo.getFilterIntensity()) {
            finish();
        } else {
            super.confirmEdit();
        }
    }

    /**
     * An invalid clip returns before the filter list, dialog and downloader are set up.
     */
    @Override
    protected void initClipData() {
        super.initClipData();
        if (isClipInvalid()) {
            return;
        }

        FilterDownloader.loadFilters(context);

        loadingDialog = new LoadingDialog(context);

        filterDownloader = new FilterDownloader(this);

        selectedItem = FilterDownloader.getItemById(clipInfo.getFilterId());
    }

    @Override
    protected void release() {
        filterDownloader.release();

        super.release();
    }

    @Override
    public void onStateChanged(int type, int action) {
        // Action 1 fades the value label and pushes the intensity as a fraction, so 75 becomes
        // 0.75f. This is skipped while overlayFilter is null.
        if (action == 1) {
            fadeOutText(valueLabel);

            if (overlayFilter != null) {
                overlayFilter.setIntensity(clipInfo.getFilterIntensity() / 100f);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (isClipInvalid()) {
            return;
        }

        TextView titleView = findViewById(ViewIds.title);
        titleView.setText(getText(StringIds.filterTitle));

        initSeekBar();
        initRecyclerView();
    }

    /**
     * Passes this activity and 33 to FFmpegManager.requestPermission.
     */
    @Override
    public void onProRequired(ContentResponse.ContentGroup.ContentItem item) {
        FFmpegManager.getInstance().requestPermission(this, 33);
    }
}
