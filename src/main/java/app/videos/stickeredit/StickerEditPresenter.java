/*
 * Runs the sticker editing screen over the video player. `init` builds a separate working
 * `Project` from the session project, loads the content groups and looks up the panel views.
 * `onResumeUi` wires the buttons, builds the tab bar and thumbnail list, configures the
 * `StickerView`, and records a first snapshot once the layout is measured. Each finished sticker
 * edit appends a snapshot to `history`, and undo and redo move `historyIndex` and rebuild the
 * stickers from the chosen snapshot. Confirming publishes the working project to
 * `EditSessionHolder` only when it changed, and `release` reverts anything that was not saved.
 */
package app.videos.stickeredit;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import app.frames.FrameSequence;
import app.project.Project;
import app.video.clip.EditPlayerController;
import app.videos.content.ThumbnailAdapter;
import toast.ToastUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.videos.widgets.slidebar.ThumbnailSliderBar;
import com.jalsario.videos.widgets.sticker.visual.StickerItem;
import com.jalsario.videos.widgets.sticker.visual.StickerView;
import com.jalsario.videos.widgets.tabbar.EditTabBarLayout;
import com.jalsario.videos.widgets.tabbar.TabBarBuilder;
import stickers.TextSticker;
import effects.StickerCategory;
import effects.EditSnapshot;
import app.effect.Effect;
import session.EditSessionHolder;
import resources.FFmpegManager;
import resources.StringIds;
import resources.ViewIds;
import sticker2.StickerModel;
import ui.loading.LoadingDialog;
import video2.VideoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StickerEditPresenter extends EditPlayerController
        implements ThumbnailAdapter.ThumbnailListener
{
    /**
     * Working project for this session; it reaches `EditSessionHolder` only through
     * `saveAndClose`, and otherwise `release` hands it to the activity and resets it.
     */
    private Project editState;
    private StickerModel controller;
    private List<ContentResponse.ContentGroup> contentGroups;
    private ViewGroup panelView;
    private ViewGroup previewContainer;
    private ImageView undoButton;
    private ImageView redoButton;
    private EditTabBarLayout tabBar;
    private SmoothRecyclerView recyclerView;
    private ThumbnailAdapter thumbnailAdapter;
    private LoadingDialog dialog;
    private StickerView stickerView;
    private boolean saved = false;
    private boolean recyclerSetupDone = false;
    /**
     * Undo stack of snapshots; entry 0 is the state recorded at the first measured layout, and
     * every later entry comes from `saveState`.
     */
    private final List<EditSnapshot> history =
            new ArrayList<>();
    /**
     * Position of the snapshot currently shown; entries after it are redo steps until the next
     * `saveState` discards them.
     */
    private int historyIndex = 0;
    private TextSticker currentSticker;
    /**
     * Item picked in the list, kept so that `applySelectedItem` can add it after a download
     * completes.
     */
    private ContentResponse.ContentGroup.ContentItem pendingItem;

    public StickerEditPresenter(VideosEditActivity activity, ExoPlayer player) {
        super(activity, player);
    }

    // Drops the redo entries that follow the current history position.
    private void discardRedoHistory() {
        // With five snapshots and the index at 2, entries 3 and 4 are removed; when the index is
        // already the last entry, nothing changes.
        if (historyIndex != history.size() - 1 && history.size() > historyIndex + 1) {
            history.subList(historyIndex + 1, history.size()).clear();
        }
    }

    private void addSticker(FrameSequence sticker) {
        currentSticker = new TextSticker(activity, sticker);
        stickerView.addSticker(currentSticker);
    }

    /**
     * Attaching the built tab bar wires tab selection to refill the thumbnail adapter with the
     * matching content group.
     */
    private void setupTabBar(List<StickerCategory> tabs) {
        new TabBarBuilder()
                .setTabs(tabs)
                .setCustomTabs(true)
                .setListener(new TabBarBuilder.TabEventListener<StickerCategory>() {
                    @Override
                    public void onTabSelect(StickerCategory t) {
                        if (t == null || contentGroups == null) return;
                        // Falls back to the first group when no group's category code matches the
                        // tab.
                        int idx = 0;
                        for (int i = 0; i < contentGroups.size(); i++) {
                            if (contentGroups.get(i).getCategoryCode() == t.code) {
                                idx = i;
                                break;
                            }
                        }
                        
                        thumbnailAdapter.setItems(contentGroups.get(idx).getItems());
                        // A new category always starts at the top of the list.
                        recyclerView.scrollToPosition(0);
                    }

                    @Override
                    public void onTabClick(StickerCategory t) {
                    }
                })
                .attachTo(tabBar);
    }

    private boolean canUndo() {
        return historyIndex > 0;
    }

    private boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    /**
     * Rebuilds every sticker from the snapshot's effects in order, and makes the one at the
     * snapshot's selected index the handled sticker; an index of -1 selects none.
     */
    public void restoreState(EditSnapshot snapshot) {
        stickerView.removeAllStickers();
        int index = snapshot.getSelectedIndex();
        List<Effect> effects = snapshot.getEffects();
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            StickerItem sticker = new TextSticker(activity, effect.getSource());
            // Each sticker gets its own `Matrix` copy, so later transforms do not alter the matrix
            // stored in the snapshot.
            sticker.setMatrix(new Matrix(effect.getMatrix()));
            stickerView.appendSticker(sticker);
            if (i == index) {
                stickerView.setHandlingSticker(sticker);
            }
        }
        // `editState` is refilled from `activity.getStickerEffects()`, the same source `saveState`
        // uses.
        editState.getEffects().clear();
        List<Effect> snapshotEffects = activity.getStickerEffects();
        editState.getEffects().addAll(snapshotEffects);
        stickerView.invalidate();
    }

    private void undo() {
        if (!canUndo()) {
            return;
        }
        historyIndex--;
        restoreState(history.get(historyIndex));
        updateUndoRedoButtons();
    }

    private void redo() {
        if (!canRedo()) {
            return;
        }
        historyIndex++;
        restoreState(history.get(historyIndex));
        updateUndoRedoButtons();
    }

    private void showDialog() {
        dialog.show();
    }

    /**
     * Records a new undo step: it updates `editState`, drops any redo entries, appends the
     * snapshot and moves the index to it. For example, with four snapshots and the index at 1,
     * entries 2 and 3 go, the new snapshot lands at 2 and the index becomes 2.
     */
    private void saveState() {
        editState.getEffects().clear();
        List<Effect> snapshotEffects = activity.getStickerEffects();
        editState.getEffects().addAll(snapshotEffects);
        discardRedoHistory();
        history.add(new EditSnapshot(snapshotEffects, stickerView.getHandlingStickerIndex()));
        historyIndex = history.size() - 1;
        updateUndoRedoButtons();
    }

    private void setupStickerView() {
        stickerView = findViewAt(ViewIds.stickerView);
        // The view reads the player's current position through this callback.
        stickerView.setStickerControlListener(player::getCurrentPosition);
        stickerView.setHandlingSticker(null);
        stickerView.setVisibility(View.VISIBLE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerUpdated() {
                saveState();
            }

            @Override
            public void onStickerLimitReached() {
                // The limit of 10 matches the count checked in `onItemSelected`.
                ToastUtils.showText(String.format(getStringRes(StringIds.stickerLimit), 10));
            }

            @Override
            public void onStickerSelected(StickerItem sticker) {
                currentSticker = (TextSticker) sticker;
            }

            @Override
            public void onStickerTouched(StickerItem sticker) {
            }

            @Override
            public void onStickerTransformed(StickerItem sticker, boolean isLast) {
                // Only the final event of a transform records a snapshot, so one gesture yields
                // one undo step.
                currentSticker = (TextSticker) sticker;
                if (isLast) {
                    saveState();
                }
            }

            @Override
            public void onStickerDeleted(StickerItem sticker) {
                // After a deletion the latest remaining sticker becomes the handled one; this
                // callback records no snapshot.
                if (stickerView.hasNoStickers()) {
                    currentSticker = null;
                } else {
                    currentSticker = (TextSticker) stickerView.getLatestSticker();
                    stickerView.setHandlingSticker(currentSticker);

                }
            }
        });
    }

    private void setupRecyclerView() {
        tabBar = findViewAt(ViewIds.tabBar);
        // Change animations are turned off on the list's item animator, so a rebind of an item is
        // not animated.
        recyclerView = (SmoothRecyclerView) panelView.findViewById(ViewIds.stickerList);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator()))
                .setSupportsChangeAnimations(false);
        List<StickerCategory> categories = StickerModel.loadCategories(contentGroups);
        thumbnailAdapter = new ThumbnailAdapter(recyclerView);
        // The first content group fills the list before the tab bar is built.
        thumbnailAdapter.setItems(contentGroups.get(0).getItems());
        thumbnailAdapter.setListener(this);
        // The tab bar selects its first tab as it is attached, which fills the adapter.
        setupTabBar(categories);
        // Default spacing is added only once per presenter, because `recyclerSetupDone` is never
        // cleared and this method runs on every `onResumeUi`.
        if (!recyclerSetupDone) {
            VideoUtils.setDefaultRecyclerSpacing(recyclerView);
            recyclerSetupDone = true;
        }
    }

    /**
     * Pauses playback, then commits the working project only when it differs from the session
     * project.
     */
    protected void saveAndClose() {
        if (player.isPlaying()) {
            player.pause();
        }
        List<Effect> projectEffects = EditSessionHolder.getInstance().getProject().getEffects();
        List<Effect> editStateEffects = editState.getEffects();
        // `historyIndex > 0` means at least one step past the initial snapshot is shown; if undo
        // has returned to entry 0, nothing is committed even when edits were made.
        if (historyIndex > 0 && !StickerModel.areItemsEqual(projectEffects, editStateEffects)) {
            // The current media item index and position are stored through `setQuality` and
            // `setCreatedTime` before the project is published.
            editState.setQuality(player.getCurrentMediaItemIndex());
            editState.setCreatedTime(player.getCurrentPosition());
            EditSessionHolder.getInstance().setProject(editState);
            // Marks the session saved so that `release` skips its revert.
            saved = true;
            finishEditing();
        } else {
            finishEditing();
        }
    }

    @Override
    public void onProgressChanged2(ThumbnailSliderBar sliderBar, long progress) {
        super.onProgressChanged2(sliderBar, progress);
        // Keeps the sticker view's time in step with the slider.
        stickerView.setCurrentTime(progress);
    }

    /**
     * Adds the pending item as a sticker. When `StickerModel.needsDownload` reports true, the
     * archive is first unzipped into the item's directory, and then the loading dialog is closed.
     * Nothing is added if parsing returns null.
     */
    public void applySelectedItem() {
        if (pendingItem == null) {
            return;
        }
        if (StickerModel.needsDownload(pendingItem)) {
            VideoUtils.unzip(StickerModel.getItemFilePath(pendingItem), StickerModel.getItemDir(pendingItem));
        }
        dialog.dismiss();

        FrameSequence sticker = StickerModel.parseStickerItem(pendingItem);
        if (sticker != null) {
            addSticker(sticker);
        }
    }

    public void cancelAndDismiss() {
        // Closes the loading dialog shown by `onItemSelected` and reports the failed download.
        dialog.dismiss();
        ToastUtils.showMessage(StringIds.downloadFailed);
    }

    public boolean isPanelShown() {
        return panelView.isShown();
    }

    @Override
    public void init(int clipIndex) {
        // Edits go to this separate `Project` built from the session project, so the session
        // project is untouched until `saveAndClose`.
        editState = new Project(EditSessionHolder.getInstance().getProject());
        clipList = EditSessionHolder.getInstance().getProject().getLayers();
        controller = new StickerModel(this);
        contentGroups = StickerModel.loadGroups(activity);
        dialog = new LoadingDialog(activity);
        panelView = findViewAt(ViewIds.stickerPanel);
        previewContainer = findViewAt(ViewIds.undoRedoLayout);
        undoButton = previewContainer.findViewById(ViewIds.undoButton);
        redoButton = previewContainer.findViewById(ViewIds.redoButton);
        saved = false;
        // `super.init` runs after the fields are set.
        super.init(clipIndex);
    }

    @Override
    public void onResumeUi() {
        findViewAt(ViewIds.cancelButton).setOnClickListener(this);
        findViewAt(ViewIds.confirmButton).setOnClickListener(this);
        
        ((TextView) findViewAt(ViewIds.titleText)).setText(getStringRes(StringIds.stickerTitle));

        panelView.setVisibility(View.VISIBLE);

        findViewAt(ViewIds.headerBar).setVisibility(View.VISIBLE);
        findViewAt(ViewIds.footerBar).setVisibility(View.VISIBLE);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        previewContainer.setVisibility(View.VISIBLE);

        setupRecyclerView();
        setupStickerView();

        activity.setEditMode(false);
        // History restarts at the first entry each time the UI resumes.
        historyIndex = 0;
        // Records the initial state once the layout has been measured.
        previewContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This check waits until the container has a width and the activity is still
                // alive. Returning false cancels the current draw pass after the listener removes
                // itself; returning true keeps waiting.
                if (previewContainer.getWidth() > 0 && !activity.isFinishing()) {
                    previewContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    List<Effect> effects = activity.getStickerEffects();
                    // The initial snapshot has no selected sticker (-1).
                    history.add(new EditSnapshot(effects, -1));
                    return false;
                }
                return true;
            }
        });
        // The initial snapshot may not have been added yet, so both buttons start disabled here.
        updateUndoRedoButtons();
        super.onResumeUi();
    }

    public void updateUndoRedoButtons() {
        undoButton.setEnabled(canUndo());
        redoButton.setEnabled(canRedo());
    }

    @Override
    public void onItemSelected(ContentResponse.ContentGroup.ContentItem item, int position) {
        // Refuses new stickers once 10 are on screen.
        if (stickerView.getStickerCount() >= 10) {
            ToastUtils.showText(String.format(getStringRes(StringIds.stickerLimit), 10));
            return;
        }
        pendingItem = item;
        // A downloaded item is applied at once. Otherwise a loading dialog is shown and the
        // download starts, and the item is added later through `applySelectedItem` from
        // `pendingItem`.
        if (StickerModel.isDownloaded(item)) {
            applySelectedItem();
        } else {
            showDialog();
            StickerModel.downloadItem(item);
        }
    }

    @Override
    public void onProRequired() {
        FFmpegManager.getInstance().requestPermission(activity, 35);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the four ids below are dispatched.
        super.onClick(view);
        int id = view.getId();
        if (id == ViewIds.cancelButton) {
            finishEditing();
        } else if (id == ViewIds.confirmButton) {
            saveAndClose();
        } else if (id == ViewIds.undoButton) {
            undo();
        } else if (id == ViewIds.redoButton) {
            redo();
        }
    }

    @Override
    public void release() {
        super.release();
        findViewAt(ViewIds.cancelButton).setOnClickListener(null);
        findViewAt(ViewIds.confirmButton).setOnClickListener(null);
        history.clear();
        historyIndex = 0;
        if (!saved) {
            activity.onStickersChanged(editState, EditSessionHolder.getInstance().getProject(), false);
            editState.reset();
        }
        // Remaining stickers are locked so they cannot be edited outside this screen.
        if (stickerView != null && stickerView.getStickerCount() > 0) {
            stickerView.setLocked(true);
        }
        saved = false;
        controller.clear();
        currentSticker = null;
        thumbnailAdapter = null;
        // Tabs are cleared so that the next `onResumeUi` builds a fresh tab bar.
        tabBar.clearTabs();
    }
}
