/*
 * Drives the filter panel for one clip: setClipIndex picks the clip, show fills the list and seek
 * bar from the clip's filter and previews it, and picks and seek changes write the clip's filter
 * id and intensity and reapply the filters on the activity. Picks that are not ready go through
 * the downloader behind a loading dialog. The downloader and dialog made by show live until
 * release.
 */
package xj;

import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.hintseekbar.HintSeekBar;

import app.video.clip.ClipEditController;
import app.videos.content.ContentAdapter;
import filter.FilterDownloader;
import resources.FFmpegManager;
import resources.StringIds;
import resources.ViewIds;
import toast.ToastUtils;
import ui.loading.LoadingDialog;
import video2.VideoUtils;

/**
 * The editor's own filter panel (deep link "003"): the current clip's lookup filter and its
 * intensity, picked from the bundled list, downloaded through FilterDownloader when needed and
 * previewed on the editor's player.
 */
public class TextPanel extends ClipEditController implements ContentAdapter.ContentListener, HintSeekBar.OnProgressChangeListener {
    private FilterDownloader downloader;
    private ContentAdapter adapter;
    private HintSeekBar seekBar;
    private LoadingDialog loadingDialog;
    private ContentResponse.ContentGroup.ContentItem selectedItem;

    public TextPanel(VideosEditActivity activity, ExoPlayer player) {
        super(activity, player);
    }

    public void setClipIndex(int index) {
        init(index);
    }

    /**
     * show must run before picks, downloads or release, since it creates the downloader, dialog,
     * adapter and seek bar they use.
     */
    public void show() {
        FilterDownloader.loadFilters(activity);
        // The downloader and dialog are made once and reused by later shows; release clears the
        // downloader, so the next show makes both again.
        if (downloader == null) {
            downloader = new FilterDownloader(this);
            loadingDialog = new LoadingDialog(activity);
        }
        ((TextView) findView(ViewIds.titleText)).setText(getStringRes(StringIds.filterTitle));
        SmoothRecyclerView list = findView(ViewIds.filterList);
        adapter = new ContentAdapter(list);
        adapter.setItems(FilterDownloader.getItemList());
        adapter.setListener(this);
        list.setAdapter(adapter);
        // indexOf gives -1 when no listed item has the clip's filter id.
        selectedItem = FilterDownloader.getItemById(clipInfo.getFilterId());
        adapter.setSelectedPosition(FilterDownloader.getItemList().indexOf(selectedItem));

        seekBar = findView(ViewIds.intensitySeekBar);
        seekBar.setProgress(clipInfo.getFilterIntensity());
        seekBar.setOnProgressChangeListener(this);
        // The intensity bar shows only while the clip has a filter, -1 meaning none.
        seekBar.setVisibility(clipInfo.getFilterId() != -1 ? View.VISIBLE : View.GONE);

        findView(ViewIds.filterPanel).setVisibility(View.VISIBLE);
        activity.setEditMode(false);
        activity.applyClipFilters(clipInfo);
        showControls();
    }

    public boolean isShowing() {
        return findView(ViewIds.filterPanel).isShown();
    }

    @Override
    public void onItemSelected(ContentResponse.ContentGroup.ContentItem item, int position) {
        selectedItem = item;
        // A ready filter is applied at once, without the loading dialog.
        if (FilterDownloader.isItemReady(item)) {
            onFilterDownloaded();
        } else {
            loadingDialog.show();
            downloader.download(item);
        }
    }

    @Override
    public void onProRequired(ContentResponse.ContentGroup.ContentItem item) {
        FFmpegManager.getInstance().requestPermission(activity, 33);
    }

    /** The picked filter's archive is unpacked if its lookup is missing, then applied at 75. */
    public void onFilterDownloaded() {
        if (FilterDownloader.needsDownload(selectedItem)) {
            VideoUtils.unzip(FilterDownloader.getItemFilePath(selectedItem), FilterDownloader.getItemDir(selectedItem));
        }
        // Dismissed on both paths, so this also runs when no dialog was shown.
        loadingDialog.dismiss();
        clipInfo.setFilterId(selectedItem.getId());
        clipInfo.setFilterIntensity(75);
        seekBar.setProgress(75);
        // Picking the item with id -1 hides the bar, as show does for a clip without a filter.
        seekBar.setVisibility(selectedItem.getId() != -1 ? View.VISIBLE : View.GONE);
        activity.applyClipFilters(clipInfo);
    }

    public void onFilterDownloadFailed() {
        loadingDialog.dismiss();
        ToastUtils.show(StringIds.downloadFailed);
    }

    @Override
    public String formatProgress(HintSeekBar hintSeekBar, int progress) {
        // Each label request writes the value into the clip and reapplies filters, so the preview
        // changes with each value formatted; the label is the plain number.
        clipInfo.setFilterIntensity(progress);
        activity.applyClipToFilters(clipInfo);
        return String.valueOf(progress);
    }

    @Override
    public void onTrackingStarted(HintSeekBar hintSeekBar, int progress) {
    }

    @Override
    public void onTrackingStopped(HintSeekBar hintSeekBar, int progress) {
    }

    @Override
    public void release() {
        // Releasing and nulling the downloader makes the next show build a new one.
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
        // Clearing the listeners stops the seek bar and list from calling back into this panel
        // after release.
        seekBar.setOnProgressChangeListener(null);
        adapter.setListener(null);
        findView(ViewIds.filterPanel).setVisibility(View.GONE);
        super.release();
    }
}
