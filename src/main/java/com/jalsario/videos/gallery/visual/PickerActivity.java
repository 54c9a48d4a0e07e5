/*
 * Lets the user pick videos from device albums and pass the picks on. Loading runs through
 * MediaStoreVideoLoader once storage permission is held. Its callback is posted to the UI thread,
 * where applyAlbums chooses an album and refreshMediaItems fills the list that gridAdapter shows.
 * Grid taps go through toggleSelection, which keeps selectedItems and each item's 1-based select
 * index in step, and then updateSelectionUi redraws the strip, the count and the done button. The
 * done button ends in confirmSelection, which either opens the editor or returns the list as this
 * activity's result. onCreate must run initViews before initData, because initData uses the views
 * and adapters that initViews sets up.
 */
package com.jalsario.videos.gallery.visual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import toast.ToastUtils;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.videos.media.MediaRecyclerAdapter;
import app.videos.media.VideoGridAdapter;
import app.videos.media.VideoListAdapter;
import app.base.BaseActivity;
import media.Album;
import media.MediaFileInfo;
import resources.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;
import config.LimitConfig;
import video.MediaStoreVideoLoader;
import video2.VideoPrefs;
import video2.VideoUtils;
import ui.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 视频选择 Activity。
 */
public class PickerActivity extends BaseActivity
{
    private GridView gridView;
    private TextView doneButton;
    private TextView selectedCountView;
    private TextView albumTitleView;
    private ImageView albumArrowView;
    private View albumToggleView;
    private View albumPanel;
    private VideoGridAdapter gridAdapter;
    private VideoListAdapter albumAdapter;
    private MediaRecyclerAdapter selectedAdapter;
    private SmoothRecyclerView selectedRecyclerView;
    private RelativeLayout emptyLayout;
    private View contentEmptyView;
    private View noMediaView;

    private LoadingDialog loadingDialog;
    /**
     * Album list shared with albumAdapter. applyAlbums clears and refills it in place, so the
     * adapter keeps seeing the same list object.
     */
    private final ArrayList<Album> albums = new ArrayList();
    /**
     * Backing list of gridAdapter. Its positions match the grid click positions that
     * toggleSelection receives.
     */
    private final ArrayList<MediaFileInfo> mediaItems = new ArrayList();
    /**
     * Picked items in pick order. An item's select index equals its position here plus one, and 0
     * means not picked. The list is created in initSelectedList, so it is null until initData
     * runs.
     */
    private ArrayList<MediaFileInfo> selectedItems;
    private Album currentAlbum;
    private String cid;
    /**
     * 6 sends the picks to the video editor, and any other value returns them to the caller. It is
     * read from the "extra_from_where" extra, which defaults to 6.
     */
    private int fromWhere;
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell a return from the
     * background apart from the first resume.
     */
    private boolean paused;
    /**
     * True once permission is found held at startup or is granted through the request dialog.
     * onResume reloads only while this is still false.
     */
    private boolean permissionRequested;
    private ViewGroup rootView;

    public PickerActivity()
    {
        this.fromWhere = 6;
        this.paused = false;
        this.permissionRequested = false;
    }

    private void onMediaLoaded(ArrayList<Album> loadedAlbums)
    {
        // Posts the result to the UI thread because applyAlbums touches views and adapters.
        this.runOnUiThread(() -> {this.applyAlbums(loadedAlbums);});
    }

    private void refreshMediaItems()
    {
        // Does nothing until an album has been chosen.
        if (this.currentAlbum != null) {
            this.mediaItems.clear();
            Iterator<MediaFileInfo> iterator = this.currentAlbum.getVideos().iterator();

            while(iterator.hasNext()) {
                MediaFileInfo aMedia = iterator.next();
                // A width or duration of 0 marks missing metadata. The file is probed and the item
                // is patched in place; items that are still 0 afterwards are refused by
                // toggleSelection.
                if (aMedia.getWidth() == 0 || aMedia.getDuration() == 0L) {
                    MediaFileInfo vInfo = VideoUtils.getVideoInfo(aMedia.getPath());
                    aMedia.setWidth(vInfo.getWidth());
                    aMedia.setHeight(vInfo.getHeight());
                    aMedia.setDuration(vInfo.getDuration());
                }
            }

            // The album's videos are copied into the grid list only after patching, so the grid
            // shows the patched values.
            this.mediaItems.addAll(this.currentAlbum.getVideos());
            this.gridAdapter.notifyDataSetChanged();
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateSelectionUi()
    {
        // The grid sits in a ConstraintLayout, and its bottom margin is changed below to leave
        // room for the selection strip.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)this.gridView.getLayoutParams();
        String countString = String.format(this.getString(StringIds.selectedCountFormat), this.selectedItems.size());
        this.selectedCountView.setText(countString);
        if (!this.selectedItems.isEmpty()) {
            this.selectedAdapter.notifyDataSetChanged();
            // Scrolls to the newest pick, which is at the end of the strip.
            this.selectedRecyclerView.smoothScrollToPosition(this.selectedItems.size() - 1);
            this.selectedRecyclerView.setVisibility(View.VISIBLE);
            // The bottom margin is 180 dp while the strip shows and 61 dp when it is hidden.
            params.bottomMargin = DensityUtils.dpToPx(this.context, 180.0F);
            this.doneButton.setEnabled(true);
            this.doneButton.setAlpha(1.0F);
        } else {
            this.selectedAdapter.notifyDataSetChanged();
            this.selectedRecyclerView.setVisibility(View.GONE);
            params.bottomMargin = DensityUtils.dpToPx(this.context, 61.0F);
            this.doneButton.setEnabled(false);
            this.doneButton.setAlpha(0.4F);
        }

        this.gridView.setLayoutParams(params);
        // Grid cells are rebound so that their select numbers match the new order.
        this.gridAdapter.notifyDataSetChanged();
    }

    private void toggleSelection(int position)
    {
        // Positions beyond the current list are ignored.
        if (position < this.mediaItems.size()) {
            MediaFileInfo mediaItem = this.mediaItems.get(position);
            // Only videos with a known width and duration can be picked; any other video shows a
            // toast.
            if (mediaItem.getWidth() != 0 && mediaItem.getDuration() != 0L) {
                if (mediaItem.getSelectIndex() == 0) {
                    // 已达上限时用新选项替换最后一个已选项
                    if (this.selectedItems.size() >= LimitConfig.maxSelectionCount) {
                        // Example with a limit of 9: when nine picks are held, the ninth is
                        // dropped and unmarked, and the new item then gets index 9 as the new size
                        // plus one.
                        int lastIndex = LimitConfig.maxSelectionCount - 1;
                        MediaFileInfo lastItem = this.selectedItems.get(lastIndex);
                        this.selectedItems.remove(lastIndex);
                        lastItem.setSelectIndex(0);
                    }

                    // A new pick's index is its 1-based place at the end of the list.
                    mediaItem.setSelectIndex(this.selectedItems.size() + 1);
                    this.selectedItems.add(mediaItem);
                    this.updateSelectionUi();
                } else if (this.selectedItems.contains(mediaItem)) {
                    mediaItem.setSelectIndex(0);
                    this.selectedItems.remove(mediaItem);
                    this.renumberSelected();
                    this.updateSelectionUi();
                }
            } else {
                ToastUtils.show(StringIds.invalidVideoTip);
            }
        }

    }

    private void toggleAlbumPanel()
    {
        // isShown also checks the visibility of ancestors, not only the panel's own visibility.
        if (this.albumPanel.isShown()) {
            this.albumPanel.setVisibility(View.GONE);
            this.albumArrowView.setImageResource(DrawableRes.albumArrowClosed);
        } else {
            this.albumPanel.setVisibility(View.VISIBLE);
            this.albumArrowView.setImageResource(DrawableRes.albumArrowOpened);
        }

    }

    private void loadMedia()
    {
        // Without permission, the empty layout shows the permission view in place of the grid and
        // the album toggle.
        if (this.hasStoragePermissions()) {
            MediaStoreVideoLoader loader = new MediaStoreVideoLoader(this);
            loader.setCallback(this::onMediaLoaded);
            // applyAlbums dismisses the dialog once the loader reports back.
            this.loadingDialog.show();
            loader.startLoading();
        } else {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.noMediaView.setVisibility(View.GONE);
            this.contentEmptyView.setVisibility(View.VISIBLE);
            this.gridView.setVisibility(View.GONE);
            this.albumToggleView.setVisibility(View.GONE);
        }
    }

    private void confirmSelection()
    {
        // Editor path: the picks go under "extra_file_name", and the "cid" extra is passed on only
        // when it is non-empty.
        if (this.fromWhere == 6) {
            Intent intent = new Intent(this, VideosEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_file_name", this.selectedItems);
            if (!TextUtils.isEmpty(this.cid)) {
                intent.putExtra("cid", this.cid);
            }

            intent.putExtras(bundle);
            this.startActivity(intent);
        } else {
            // Caller path: the same list goes back as a RESULT_OK result.
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_file_name", this.selectedItems);
            returnIntent.putExtras(bundle);
            this.setResult(RESULT_OK, returnIntent);
        }

        // Both paths close the picker.
        this.finish();
    }

    private void initSelectedList()
    {
        // Created before the strip adapter receives it. Every later change to it is followed by
        // notifyDataSetChanged in updateSelectionUi.
        this.selectedItems = new ArrayList();
        // Strip views are looked up under rootView, which initViews sets, so initViews must run
        // first.
        this.doneButton = (TextView)this.rootView.findViewById(ViewIds.doneButton);
        this.doneButton.setOnClickListener(this);
        this.selectedCountView = (TextView)this.rootView.findViewById(ViewIds.selectedCount);
        this.selectedAdapter = new MediaRecyclerAdapter(this.context);
        this.selectedRecyclerView = (SmoothRecyclerView)this.rootView.findViewById(ViewIds.selectedList);
        this.selectedAdapter.setItems(this.selectedItems);
        this.selectedRecyclerView.setAdapter(this.selectedAdapter);
        // Removals made from the strip come back here with the tapped position.
        this.selectedAdapter.setActionListener(this::removeSelected);
        VideoUtils.setDefaultRecyclerSpacing(this.selectedRecyclerView);
        // Starts in the empty state: strip hidden, count 0 and done disabled.
        this.updateSelectionUi();
    }

    private void removeSelected(int position, String itemId)
    {
        // The position indexes selectedItems, the list the strip shows. Clearing the index and
        // renumbering mirror the grid's unpick path.
        MediaFileInfo removedItem = this.selectedItems.get(position);
        this.selectedItems.remove(position);
        removedItem.setSelectIndex(0);
        this.renumberSelected();
        this.updateSelectionUi();
    }

    private void renumberSelected()
    {
        // Rewrites every select index as 1..n in list order.
        int order = 1;
        Iterator<MediaFileInfo> iterator = this.selectedItems.iterator();

        while(iterator.hasNext()) {
            MediaFileInfo orderedItem = iterator.next();
            orderedItem.setSelectIndex(order++);
        }
    }

    private void onAlbumSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The album list position maps straight into albums, the list shown by albumAdapter.
        this.currentAlbum = this.albums.get(position);
        this.refreshMediaItems();
        this.toggleAlbumPanel();
        this.albumTitleView.setText(this.currentAlbum.getName());
        // Saved so that the next load opens this album first.
        VideoPrefs.setCurrentFolderId(this.currentAlbum.getFolderId());
    }

    private void onMediaClicked(AdapterView<?> parent, View view, int position, long id)
    {
        // The grid position indexes mediaItems.
        this.toggleSelection(position);
    }

    private void applyAlbums(ArrayList<Album> loadedAlbums)
    {
        // Skips results that arrive after the activity has lost its context or begun finishing.
        if (this.context != null && !this.isFinishing()) {
            this.loadingDialog.dismiss();
            this.albums.clear();
            this.albums.addAll(loadedAlbums);
            this.albumAdapter.notifyDataSetChanged();
            // Id of the album opened last, as saved by onAlbumSelected.
            String savedAlbumId = VideoPrefs.getCurrentFolderId();
            if (!this.albums.isEmpty()) {
                // 优先选择上次打开的相册，其次是相机相册，最后是第一个相册
                if (!savedAlbumId.isEmpty()) {
                    Iterator<Album> iterator = this.albums.iterator();

                    while(iterator.hasNext()) {
                        Album album = iterator.next();
                        // The first album whose folder id matches is chosen.
                        if (savedAlbumId.equals(album.getFolderId())) {
                            this.currentAlbum = album;
                            break;
                        }
                    }
                }

                // The fallbacks run only while currentAlbum is null, so an album kept from an
                // earlier load stays chosen if the saved id matches nothing.
                if (this.currentAlbum == null) {
                    Iterator<Album> iterator = this.albums.iterator();

                    while(iterator.hasNext()) {
                        Album album = iterator.next();
                        // Matches "camera" anywhere in the name, ignoring case, and skips null
                        // names.
                        if (album.getName() != null && album.getName().toLowerCase().contains("camera")) {
                            this.currentAlbum = album;
                            break;
                        }
                    }

                    if (this.currentAlbum == null) {
                        this.currentAlbum = this.albums.get(0);
                    }
                }

                this.refreshMediaItems();
                this.albumTitleView.setText(this.currentAlbum.getName());
                this.emptyLayout.setVisibility(View.GONE);
                this.noMediaView.setVisibility(View.GONE);
                this.gridView.setVisibility(View.VISIBLE);
                this.albumToggleView.setVisibility(View.VISIBLE);
            } else {
                // With no albums, the empty layout shows the no-media view rather than the
                // permission view.
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.noMediaView.setVisibility(View.VISIBLE);
                this.contentEmptyView.setVisibility(View.GONE);
                this.gridView.setVisibility(View.GONE);
                this.albumToggleView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request code 8 closes this picker as well.
        if (resultCode == RESULT_OK && requestCode == 8) {
            this.finish();
        }

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // The base class handles the click first, then the chain below matches the ids of views
        // that registered this activity as listener.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == ViewIds.backButton) {
            this.finish();
        } else if (viewId == ViewIds.albumToggle) {
            this.toggleAlbumPanel();
        } else if (viewId == ViewIds.openSettingsButton) {
            VideoUtils.openAppSettings(this.context);
        } else if (viewId == ViewIds.doneButton) {
            this.confirmSelection();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.clearDisplayCutoutFlag();
        this.setContentView(LayoutIds.pickerLayout);
        this.initViews();
        this.initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent, but initData runs only from onCreate, so
        // extras are not read again here.
        this.setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 with permission now held loads media, and the flag stops onResume from
        // loading again.
        if (requestCode == 100 && this.hasStoragePermissions()) {
            this.permissionRequested = true;
            this.loadMedia();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after a pause when permission was missing at start and not granted through the
        // dialog but is held now, for example after the user grants it in the app settings.
        if (this.paused && !this.permissionRequested && this.hasStoragePermissions())
        {
            this.loadMedia();
        }

        this.paused = false;
    }

    protected void initData()
    {
        this.fromWhere = this.getIntent().getIntExtra("extra_from_where", 6);
        this.cid = this.getIntent().getStringExtra("cid");
        // Must exist before loadMedia, which shows it.
        this.loadingDialog = new LoadingDialog(this.context);
        this.initSelectedList();
        // Loading is tried before permission is requested. Without permission this shows the
        // permission view, and a later grant loads media through onRequestPermissionsResult.
        this.loadMedia();
        this.requestStoragePermissions();
        // Records whether permission is already held at this point.
        this.permissionRequested = this.hasStoragePermissions();
    }

    protected void initViews() {
        this.gridView = (GridView)this.findViewById(ViewIds.mediaGrid);
        ListView listView = (ListView)this.findViewById(ViewIds.albumList);
        ((ImageView)this.findViewById(ViewIds.backButton)).setOnClickListener(this);
        this.albumTitleView = (TextView)this.findViewById(ViewIds.albumTitle);
        this.albumArrowView = (ImageView)this.findViewById(ViewIds.albumArrow);
        this.albumToggleView = this.findViewById(ViewIds.albumToggle);
        this.albumToggleView.setOnClickListener(this);
        this.noMediaView = this.findViewById(ViewIds.noMediaView);
        this.albumPanel = this.findViewById(ViewIds.albumPanel);
        this.emptyLayout = (RelativeLayout)this.findViewById(ViewIds.emptyLayout);
        this.contentEmptyView = this.findViewById(ViewIds.contentEmptyView);
        ((TextView)this.findViewById(ViewIds.openSettingsButton)).setOnClickListener(this);
        // albums and mediaItems are final lists handed to the adapters here and only changed in
        // place afterwards.
        this.albumAdapter = new VideoListAdapter(this.context, this.albums);
        listView.setAdapter(this.albumAdapter);
        listView.setOnItemClickListener(this::onAlbumSelected);
        this.gridAdapter = new VideoGridAdapter(this.context, this.mediaItems);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setOnItemClickListener(this::onMediaClicked);
        // Container of the selection strip, which initSelectedList searches.
        this.rootView = (ViewGroup)this.findViewById(ViewIds.selectionPanel);
    }
}
