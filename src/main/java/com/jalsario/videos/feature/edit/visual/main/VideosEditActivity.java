/*
 * Runs the video editing screen. Clips picked on another screen arrive in the launch intent and
 * become SessionState layers of the shared project in EditSessionHolder. One ExoPlayer plays them
 * as a looping playlist of trimmed sources, drawn by an EPlayerView through a per-clip GL filter
 * chain. Each edit copies the project, changes its layer list, installs it with setProject,
 * rebuilds the playlist with prepareTimeline, and then moves both the player and the
 * TimelineController to a matching time. Player callbacks and a main-looper Handler keep the
 * cursor, stickers, filters and save progress in step, while flags such as panelOpen and
 * applyFiltersOnPlay tell back press, resume and result handling which panel or child screen is
 * active.
 */
package com.jalsario.videos.feature.edit.visual.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import toast.ToastUtils;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.jalsario.videos.feature.gpuv.EPlayerView;
import com.jalsario.videos.gallery.visual.PickerActivity;
import com.jalsario.videos.widgets.hintseekbar.HintSeekBar;
import com.jalsario.videos.widgets.sticker.visual.StickerItem;
import com.jalsario.videos.widgets.sticker.visual.StickerView;

import app.videos.stickeredit.StickerEditPresenter;
import app.videos.VideosIntensityPanel;
import app.analytics.AnalyticsTracker;
import com.google.android.exoplayer2.video.VideoSize;
import stickers.TextSticker;
import filters.NoOpFilter;
import filters.ContrastFilter;
import filters.FilterGroup;
import filters.SaturationFilter;
import filters.VignetteFilter;
import resources.DrawableRes;
import resources.FFmpegManager;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;
import app.media.mix.Muxer;
import app.base.BaseActivity;
import app.state.AppPaths;
import app.project.Project;
import app.project.SessionState;
import app.effect.Effect;
import session.EditSessionHolder;
import filters.FilterParams;
import media.MediaFileInfo;
import filter.FilterDownloader;
import filters.GpuFilter;
import sticker2.StickerModel;
import videoedit.VisualEffectPanel;
import videoedit.VisualOverlayPanel;
import videoedit.VisualSettingsPanel;
import video2.VideoUtils;
import videos.edit.template.TemplateEditPanel;
import ui.loading.LoadingDialog;
import xj.TextPanel;
import yj.MusicPanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity adds itself as the player's listener in setupPlayer. Those callbacks update
 * clipIndex, clear preparing, swap filters, and start or stop the progress loop that MainHandler
 * runs.
 */
public class VideosEditActivity extends BaseActivity implements Player.Listener {
    /**
     * Message codes for MainHandler. Each value selects one case in handleMessage, and
     * removeMessages uses the same value to drop pending copies of one kind.
     */
    private static final int MSG_UPDATE_PROGRESS = 4102;
    private static final int MSG_SYNC_PLAYER_TO_TIMELINE = 4103;
    private static final int MSG_SAVE_PROGRESS = 4104;
    private static final int MSG_SAVE_SUCCESS = 4105;
    private static final int MSG_SAVE_DISCARDED = 4112;
    private static final int MSG_RESTORE_AFTER_SUBPANEL = 4113;
    private static final int MSG_SEEK_TO_START = 4121;
    private static final int MSG_EXIT_SAVING = 4131;
    private static final int MSG_PREPARE_LOADING_TIMEOUT = 4132;

    /**
     * Mirrors whether playback runs. togglePlayPause flips it at once, and onIsPlayingChanged then
     * sets it from the player's real state.
     */
    private boolean playing = false;
    private ExoPlayer player;
    /**
     * Playlist index the player is on, refreshed in onMediaItemTransition. Filters, rotation and
     * every panel index the project's layers with it, so it must stay within the layer list after
     * each rebuild.
     */
    private int clipIndex = 0;
    private EPlayerView playerView;
    /**
     * True from prepareTimeline until the next onVideoSizeChanged callback.
     */
    private boolean preparing = false;
    /**
     * Set by the first onVideoSizeChanged and never cleared here. Until then onMediaItemTransition
     * leaves filter swaps to onVideoSizeChanged.
     */
    private boolean firstFrameRendered = false;
    /**
     * Wall-clock time in milliseconds of the last onVideoSizeChanged, which onMediaItemTransition
     * compares with the current time.
     */
    private long lastFrameTime = 0;
    /**
     * Owns the timeline strip, including selection, cursor, seek time and the seeking flag. Its
     * durationBefore(i) is used throughout as the absolute time in milliseconds at which clip i
     * starts.
     */
    private TimelineController timelineController;

    /**
     * When true, the current clip's filters are rebuilt from the project on a size change, on a
     * clip transition and on resume. Panels that edit filters live clear it so those paths leave
     * their preview alone; onResume then reapplies editingClip instead.
     */
    private boolean applyFiltersOnPlay = true;
    /**
     * Cleared only by openIntensityPanel and set again by setEditMode(true). While it is false,
     * clip transitions skip applyClipVolume.
     */
    private boolean timelineSyncEnabled = true;
    /**
     * Clip last passed to applyClipFilters. onResume reapplies it while applyFiltersOnPlay is
     * false, and setEditMode(true) clears it.
     */
    private SessionState editingClip;

    /**
     * Current filter stages. applyClipToFilters changes them in place, and applyClipFilters and
     * applyFilters replace them. applyFilters replaces only the stages whose settings are
     * non-zero, so a field can still hold an earlier instance that is no longer part of
     * filterGroup.
     */
    protected FilterParams filterParams;
    protected ContrastFilter contrastFilter;
    protected SaturationFilter saturationFilter;
    protected VignetteFilter vignetteFilter;
    protected GpuFilter gpuFilter;
    protected FilterGroup filterGroup;

    /**
     * Created in readIntentClips, so it does not exist when that method finishes the activity
     * early.
     */
    private MainHandler mainHandler;
    /**
     * Non-null from startSave until MainHandler handles the success or discard message. onPause
     * and the cancel button act on it only while it is set.
     */
    private Muxer muxer;
    private ViewGroup controlsContainer;
    /**
     * Shown for the whole save. While it is visible, onBackPressed ignores back, and onPause
     * cancels the running Muxer.
     */
    private ViewGroup saveOverlay;

    private VisualSettingsPanel settingsPanel;
    private VisualEffectPanel effectPanel;
    private VisualOverlayPanel overlayPanel;
    private TextPanel textPanel;
    private MusicPanel musicPanel;
    private TemplateEditPanel templatePanel;
    private VideosIntensityPanel intensityPanel;
    private StickerEditPresenter stickerPresenter;

    private HintSeekBar progressBar;
    private TextView progressText;

    private StickerView stickerView;
    /**
     * Height of the root layout, captured on its first pre-draw. applyAspectRatio subtracts the
     * preview height from it to choose the controls' top margin.
     */
    private int containerHeight;
    private String outputPath;
    private LoadingDialog loadingDialog;
    /**
     * Panel code from the intent's "cid" extra. runPendingAction consumes it once and resets it to
     * null.
     */
    private String pendingCid = null;
    /**
     * Set by every onPause and cleared by the next onResume. It tells onResume to restore the
     * saved player position.
     */
    private boolean pausedByActivity = false;
    /**
     * True while a panel or child screen opened from here is active. It makes back close panels,
     * blocks onNewIntent, and stops onResume from restoring the saved position.
     */
    private boolean panelOpen = false;
    /**
     * Player item and in-clip position captured in onPause, possibly stepped back 100 ms, and
     * sought to again in onResume.
     */
    private int savedClipIndex;
    private long savedPosition;
    /**
     * Size of the first clip after rotation. It stays 0 when readIntentClips returned early, which
     * makes setupViews skip all setup.
     */
    private int videoWidth, videoHeight;
    /**
     * Sticker view size captured 100 ms after leaving edit mode. restoreStickers scales saved
     * sticker matrices from this size to the current one.
     */
    private int stickerWidth, stickerHeight;

    private void initViews() {
        saveOverlay = findViewById(ViewIds.viewIdSmallK);
        progressBar = findViewById(ViewIds.viewIdA);
        progressBar.setThumb(DrawableRes.seekBarThumb);
        // The bar only reports save progress set from MainHandler, so it is not draggable.
        progressBar.setEnable(false);
        progressText = findViewById(ViewIds.viewIdSmallT1);
        // onClick maps this view to cancelling the running Muxer.
        findViewById(ViewIds.viewIdG).setOnClickListener(this);
    }

    /**
     * Completes a seek started by an edit. When the player becomes READY while the timeline is
     * seeking, the player's item and position are turned into an absolute time. Example: item 1
     * after a 4000 ms clip at position 250 gives 4250. If that differs from the requested seek
     * time, for example 4001, one sync message moves the player. The seeking flag is cleared in
     * both cases.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);

        if (timelineController.isSeeking() && playbackState == Player.STATE_READY) {
            int newIndex = player.getCurrentMediaItemIndex();
            // A negative value from getCurrentPosition() counts as 0, so the position never falls before the
            // clip's start.
            long absPos = timelineController.durationBefore(newIndex) + Math.max(0L, player.getCurrentPosition());
            boolean syncNow = timelineController.getSeekTime() != absPos;
            if (syncNow) {
                // Removing first keeps at most one sync pending when several READY states arrive
                // close together.
                mainHandler.removeMessages(MSG_SYNC_PLAYER_TO_TIMELINE);
                mainHandler.sendEmptyMessage(MSG_SYNC_PLAYER_TO_TIMELINE);
            }
            timelineController.setSeeking(false);
        }
    }

    /**
     * Re-fits the preview to the aspect ratio stored on the current project.
     */
    public void updatePreviewSize() {
        float ratio = EditSessionHolder.getInstance().getProject().getAspectRatio();
        applyAspectRatio(ratio);
    }

    /**
     * Fits the player view and the sticker view into their parent at the given ratio, and rescales
     * existing stickers from the old bounds to the new ones. Outside debug mode it also places the
     * controls. Example at density 2 with a 1600 px container: a 1500 px preview leaves 100 px,
     * which is less than 80 dp (160 px), so the top margin becomes 40 dp (80 px). Otherwise the
     * margin is 5 dp.
     */
    public void applyAspectRatio(float ratio) {
        RelativeLayout previewLayout = (RelativeLayout) playerView.getParent();
        Size sz = VideoUtils.computeFitSize(previewLayout.getWidth(), previewLayout.getHeight(), ratio);

        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        playerParams.width = sz.getWidth();
        playerParams.height = sz.getHeight();
        playerView.setLayoutParams(playerParams);

        RelativeLayout.LayoutParams stickerParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        // The old sticker bounds must be read before the new params are set, because
        // resizeStickers maps from the previous size.
        int oldW = stickerParams.width;
        int oldH = stickerParams.height;
        stickerParams.width = sz.getWidth();
        stickerParams.height = sz.getHeight();
        stickerView.setLayoutParams(stickerParams);

        stickerView.resizeStickers(oldW, oldH, stickerParams.width, stickerParams.height);

        if (!FFmpegManager.getInstance().isDebugMode()) {
            RelativeLayout.LayoutParams controlsParams = (RelativeLayout.LayoutParams) controlsContainer.getLayoutParams();
            int remaining = containerHeight - sz.getHeight();
            int controlH = DensityUtils.dp2px(context, 80.0f);
            if (remaining < controlH) {
                controlsParams.topMargin = DensityUtils.dp2px(context, 40.0f);
            } else {
                controlsParams.topMargin = DensityUtils.dp2px(context, 5.0f);
            }
            controlsContainer.setLayoutParams(controlsParams);
            // The controls only become visible here, and onResume hides them again in debug mode.
            controlsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts an export of all layers at the project's ratio. The player is paused and the overlay
     * shown first, then three analytics events are logged, including a duration bucket. A new
     * Muxer gets the layers, the ratio, the output path, the fast-encode flag and the sticker
     * view.
     */
    public void startSave() {
        if (player.isPlaying()) {
            player.pause();
        }
        saveOverlay.setVisibility(View.VISIBLE);

        AnalyticsTracker.getInstance().logEvent(getString(StringIds.eventSaveClicked), "", "");
        AnalyticsTracker.getInstance().logEvent(getString(StringIds.eventSaveStarted), "", "");
        // Buckets the summed trimmed length, for example 8000 ms as within one minute.
        AnalyticsTracker.getInstance().logEvent(getString(StringIds.eventSaveDuration), "", getDurationLabel());

        Logger.logInfo("lhu", "=====start save====");
        // The file is named from the current timestamp in AppPaths.saveDir. The discard case
        // deletes this same path.
        outputPath = AppPaths.saveDir + VideoUtils.getCurrentTimestamp() + ".mp4";

        float ratio = EditSessionHolder.getInstance().getProject().getAspectRatio();
        // The screen stays on until the success or discard case in MainHandler turns it off.
        VideoUtils.setKeepScreenOn(this, true);
        List<SessionState> clipList = EditSessionHolder.getInstance().getProject().getLayers();
        muxer = new Muxer();

        boolean fastEnc = EditSessionHolder.getInstance().getProject().isFastEncode();
        muxer.setup(clipList, ratio, outputPath, fastEnc);
        muxer.setStickerView(stickerView);
        // The listener only posts messages, so every UI change from the export runs in MainHandler
        // on the main looper, whatever thread calls it.
        muxer.setListener(new Muxer.ExportListener() {
            @Override
            public void onFinished(boolean discarded) {
                mainHandler.sendEmptyMessage(discarded ? MSG_SAVE_DISCARDED : MSG_SAVE_SUCCESS);
            }

            @Override
            public void onProgress(int percent) {
                Message progressMsg = mainHandler.obtainMessage(MSG_SAVE_PROGRESS, percent, 0);
                mainHandler.sendMessage(progressMsg);
            }
        });
        // start is called last, after setup, the sticker view and the listener are in place.
        muxer.start();
    }

    /**
     * Runs from finish. Every member is null-checked because finish can run from readIntentClips
     * before setupViews has created the timeline, the view or the player. The GL view is paused
     * and its GL state released before the player is stopped and released.
     */
    private void release() {
        if (timelineController != null) {
            timelineController.onDetach();
        }
        // Deletes the volume folder under the downloader directory along with the activity.
        FileToolkit.delete(FFmpegManager.getInstance().getDownloadDir() + "/.download/volume/");

        FilterDownloader.clearFilters();
        if (playerView != null) {
            playerView.onPause();
            playerView.releaseGl();
        }
        if (player != null) {
            player.stop();
            player.release();
        }
        if (filterGroup != null) {
            filterGroup.release();
        }

        // Clearing the shared session drops the project and its layers.
        EditSessionHolder.getInstance().clear();

        settingsPanel = null;
        effectPanel = null;
        overlayPanel = null;
        musicPanel = null;
        textPanel = null;
        intensityPanel = null;
        templatePanel = null;
    }

    /**
     * Sums trimEnd minus trimStart over all layers, in milliseconds. Example: trims 0–5000 and
     * 1000–4000 give 5000 + 3000 = 8000.
     */
    private int computeTotalDuration() {
        List<SessionState> clips = EditSessionHolder.getInstance().getProject().getLayers();
        int d = 0;
        for (int i = 0; i < clips.size(); i++) {
            d += clips.get(i).getTrimEnd() - clips.get(i).getTrimStart();
        }
        return d;
    }

    /**
     * Inserts clips returned by the picker. With the first clip selected and the player at 0, they
     * go in front; otherwise they go after the selection. Example: selection 2 at 900 ms inserts
     * at 3. With no selection (-1), the same formula inserts at 0. Afterwards the player and
     * cursor sit 1 ms into the target clip.
     */
    private void appendClipsFromResult(Intent data) {
        ArrayList<MediaFileInfo> infos = (ArrayList<MediaFileInfo>) data.getSerializableExtra("extra_file_name");
        if (infos == null || infos.isEmpty()) return;

        int selectedIndex = timelineController.getSelectedIndex();
        // Only when the first clip is selected and getCurrentPosition() is 0 do new clips go in front; otherwise
        // they go right after the selected clip.
        boolean addToStart = selectedIndex == 0 && player.getCurrentPosition() == 0;

        // The edit goes into a copy of the project, which is installed before prepareTimeline
        // because the rebuild reads layers from EditSessionHolder.
        Project project = new Project(EditSessionHolder.getInstance().getProject());
        List<SessionState> clips = project.getLayers();
        List<SessionState> newClips = new ArrayList<>();
        appendMediaClips(infos, newClips);

        // Project and timeline get the same insertion index, so their clip lists stay aligned.
        clips.addAll(addToStart ? 0 : (selectedIndex + 1), newClips);
        EditSessionHolder.getInstance().setProject(project);

        timelineController.insertClips(addToStart ? 0 : (selectedIndex + 1), newClips);

        // When inserted at the start, stay on the clip that was selected before
        int targetIndex = addToStart ? (selectedIndex + newClips.size()) : (selectedIndex + 1);
        // Example: two clips inserted at 0 ahead of the selected clip 0 make the target 2, and the
        // cursor becomes durationBefore(2) + 1.
        long dur = timelineController.durationBefore(targetIndex) + 1;

        prepareTimeline();

        timelineController.reloadClips();
        timelineController.setSeekTime(dur);
        // Position 1 ms in the target item matches the +1 added to the cursor time.
        player.seekTo(targetIndex, 1L);

        // Marking the seek lets onPlaybackStateChanged reconcile player and timeline once the
        // rebuilt playlist is READY.
        timelineController.setSeeking(true);
        timelineController.seekToTime(dur);
        // Every edit records the same pair: setQuality gets a clip index, and setCreatedTime gets
        // a position inside that clip.
        project.setCreatedTime(1L);
        project.setQuality(targetIndex);

        timelineController.updateTransportButtons();
        timelineController.refreshClipVisibility();
    }

    /**
     * Runs on the main looper and holds the activity weakly, so a queued message does not keep a
     * closed screen alive.
     */
    static class MainHandler extends Handler {
        private final WeakReference<VideosEditActivity> activityRef;

        public MainHandler(VideosEditActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideosEditActivity videosEditActivity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (videosEditActivity == null || videosEditActivity.isFinishing()) return;

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if (videosEditActivity.player.isPlaying()) {
                        // Re-posts itself every 30 ms while playing and stops on the first tick
                        // after playback halts. onIsPlayingChanged starts and stops the loop.
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 30);
                        // The absolute player time drives both the timeline cursor and the sticker
                        // view's current time.
                        long pos = videosEditActivity.timelineController.getPlayerTime();
                        videosEditActivity.timelineController.seekToTime(pos);
                        videosEditActivity.stickerView.setCurrentTime(videosEditActivity.timelineController.getPlayerTime());
                    } else {
                        removeMessages(MSG_UPDATE_PROGRESS);
                    }
                    break;
                // Splits the requested seek time into a clip index and an offset. Example: 4250
                // with a 4000 ms first clip gives index 1 and offset 250. If the player is already
                // on that item only the position changes. It does nothing unless the player is
                // READY.
                case MSG_SYNC_PLAYER_TO_TIMELINE:
                    if (videosEditActivity.player.getPlaybackState() == Player.STATE_READY) {
                        int currentIndex = videosEditActivity.player.getCurrentMediaItemIndex();
                        long target = videosEditActivity.timelineController.getSeekTime();
                        int targetIndex = videosEditActivity.timelineController.clipIndexAtTime(target);
                        long offset = target - videosEditActivity.timelineController.durationBefore(targetIndex);
                        if (currentIndex == targetIndex) {
                            videosEditActivity.player.seekTo(offset);
                        } else {
                            videosEditActivity.player.seekTo(targetIndex, offset);
                        }
                    }
                    break;
                // Fallback that closes the loading dialog from removeCurrentClip if the size
                // callback never came.
                case MSG_PREPARE_LOADING_TIMEOUT:
                    if (videosEditActivity.loadingDialog.isShowing()) {
                        videosEditActivity.loadingDialog.dismiss();
                    }
                    break;
                // Two seeks in a row, posted 50 ms after the first layout. The second leaves the
                // player at the start of the first clip.
                case MSG_SEEK_TO_START:
                    videosEditActivity.player.seekTo(30L);
                    videosEditActivity.player.seekTo(0, 0L);
                    break;
                // Returns from a child screen. arg1 is the clip index and obj is the position
                // inside it. Example: index 2 after clips of 3000 and 2000 ms with position 500
                // puts the cursor at 5500.
                case MSG_RESTORE_AFTER_SUBPANEL: {
                    int newIndex = videosEditActivity.player.getCurrentMediaItemIndex();
                    // obj must be a Long. onActivityResult boxes a long here, and any other type
                    // would throw ClassCastException.
                    long ts = (Long) msg.obj;
                    if (newIndex == msg.arg1) {
                        videosEditActivity.player.seekTo(ts);
                    } else {
                        videosEditActivity.player.seekTo(msg.arg1, ts);
                    }
                    long tsTotal = videosEditActivity.timelineController.durationBefore(msg.arg1) + ts;
                    videosEditActivity.timelineController.seekToTime(tsTotal);
                    break;
                }
                // arg1 carries the percentage that onProgress sent.
                case MSG_SAVE_PROGRESS: {
                    videosEditActivity.progressBar.setProgress(msg.arg1);
                    String progressLabel = String.format(videosEditActivity.getString(StringIds.saveProgressFormat), msg.arg1);
                    videosEditActivity.progressText.setText(progressLabel);
                    break;
                }
                // Finishes a save. The bar shows 100, the output file is passed to the media scan,
                // and the Muxer reference is dropped. The overlay stays up for another 100 ms
                // until MSG_EXIT_SAVING hides it.
                case MSG_SAVE_SUCCESS:
                    videosEditActivity.progressText.setText(StringIds.saveDone);
                    videosEditActivity.progressBar.setProgress(100);
                    VideoUtils.scanMediaFile(videosEditActivity.context, videosEditActivity.outputPath);
                    videosEditActivity.muxer = null;
                    VideoUtils.setKeepScreenOn(videosEditActivity, false);
                    sendEmptyMessageDelayed(MSG_EXIT_SAVING, 100);
                    videosEditActivity.stickerView.setCurrentTime(videosEditActivity.timelineController.getPlayerTime());
                    AnalyticsTracker.getInstance().logEvent(videosEditActivity.getString(StringIds.eventSaveDone), "", "");
                    Logger.logInfo("lhu", "-----save--done!!!!");
                    break;
                // A discarded export hides the overlay at once, resets the bar and label, and
                // deletes the partial file at outputPath.
                case MSG_SAVE_DISCARDED:
                    videosEditActivity.saveOverlay.setVisibility(View.GONE);
                    videosEditActivity.stickerView.setCurrentTime(videosEditActivity.timelineController.getPlayerTime());
                    videosEditActivity.progressText.setText(StringIds.saving);
                    videosEditActivity.progressBar.setProgress(0);
                    FileToolkit.delete(videosEditActivity.outputPath);
                    ToastUtils.show(StringIds.toastSaveDiscarded);
                    videosEditActivity.muxer = null;
                    VideoUtils.setKeepScreenOn(videosEditActivity, false);
                    Logger.logInfo("lhu", "-----save--discard");
                    break;
                // Resets the overlay, bar and label so the next save starts from 0, then shows the
                // success toast.
                case MSG_EXIT_SAVING:
                    videosEditActivity.saveOverlay.setVisibility(View.GONE);
                    videosEditActivity.progressText.setText(StringIds.saving);
                    videosEditActivity.progressBar.setProgress(0);
                    ToastUtils.show(StringIds.toastSaveSuccess);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rescales sticker matrices for a new view size. Each sticker is scaled by the width ratio, or
     * by the height ratio when the center-crop rectangle of the video touches the top but not the
     * left. Its offset from the center is scaled and moved to the new center. Example: 1000×1000
     * to 500×500 with a translation of (700, 300) gives an offset of (200, −200) and a result of
     * (350, 150).
     */
    public void updateStickerMatrices(int oldW, int oldH, int newW, int newH) {
        if (stickerView.getStickerCount() > 0) {
            List<StickerItem> items = stickerView.getStickers();
            float scale = newW * 1.0f / oldW;
            Rect rect = VideoUtils.computeCenterCropRect(videoWidth, videoHeight, newW, newH);
            if (rect.top == 0 && rect.left != 0) {
                scale = newH * 1.0f / oldH;
            }
            for (int i = 0; i < items.size(); i++) {
                StickerItem item = items.get(i);
                Matrix mat = new Matrix(item.getMatrix());
                float[] vals = new float[9];
                mat.getValues(vals);
                // The translation is taken relative to the old center so that it can be
                // re-anchored on the new center.
                float offsetX = vals[Matrix.MTRANS_X] - oldW / 2.0f;
                float offsetY = vals[Matrix.MTRANS_Y] - oldH / 2.0f;
                Matrix scaled = VideoUtils.scaleMatrix(mat, scale);
                float[] scaledVals = new float[9];
                scaled.getValues(scaledVals);
                scaledVals[Matrix.MTRANS_X] = offsetX * scale + newW / 2.0f;
                scaledVals[Matrix.MTRANS_Y] = offsetY * scale + newH / 2.0f;
                scaled.setValues(scaledVals);
                item.setMatrix(scaled);
            }
            stickerView.invalidate();
        }
    }

    /**
     * Upper bounds in milliseconds are inclusive. Exactly 60000 counts as within one minute, and
     * 60001 falls into the five-minute bucket.
     */
    private String getDurationLabel() {
        int total = computeTotalDuration();
        if (total <= 60000) {
            return getString(StringIds.durationWithin1Min);
        } else if (total <= 300000) {
            return getString(StringIds.durationWithin5Min);
        } else if (total <= 600000) {
            return getString(StringIds.durationWithin10Min);
        } else if (total <= 1200000) {
            return getString(StringIds.durationWithin20Min);
        } else if (total <= 1800000) {
            return getString(StringIds.durationWithin30Min);
        } else if (total <= 3600000) {
            return getString(StringIds.durationWithin60Min);
        } else {
            return getString(StringIds.durationOver60Min);
        }
    }

    /**
     * Pushes a clip's values into the existing filter stages without rebuilding the group, so live
     * edits show on the next frame. Each stage is updated only if it exists. Contrast is divided
     * by 100, so 50 becomes 0.5.
     */
    public void applyClipToFilters(SessionState clip) {
        if (filterParams != null) {
            filterParams.setTint(clip.getTint());
            filterParams.setFade(clip.getFade());
            filterParams.setSaturation(clip.getSaturation());
            filterParams.setShadow(clip.getShadow());
            filterParams.setHighlight(clip.getHighlight());
            filterParams.setHue(clip.getHue());
            filterParams.setOpacity(clip.getOpacity());
        }
        if (contrastFilter != null) {
            contrastFilter.setBlur(clip.getBlur());
            contrastFilter.setWarmth(clip.getWarmth());
        }
        if (saturationFilter != null) {
            saturationFilter.setContrast(clip.getContrast() / 100.0f);
        }
        if (vignetteFilter != null) {
            // Sharpness 0 starts the fade at 0.75 (no visible band before the 0.75 end). 50 gives
            // 0.6 and 100 gives 0.45.
            float vigR = 0.75f - clip.getSharpness() * 0.3f / 100.0f;
            vignetteFilter.setVignetteStart(vigR);
        }
        // The lookup filter's intensity is set only for a clip whose filter id is not −1, again as
        // a fraction of 100.
        if (clip.getFilterId() != -1) {
            gpuFilter.setIntensity(clip.getFilterIntensity() / 100.0f);
        }
    }

    /**
     * Marks the first rendered frame and reapplies rotation for the current item. Filters are
     * rebuilt unless a panel holds them. The loading dialog is dismissed only when this callback
     * ends a playlist rebuild.
     */
    @Override
    public void onVideoSizeChanged(VideoSize videoSizeInfo) {
        Player.Listener.super.onVideoSizeChanged(videoSizeInfo);

        lastFrameTime = System.currentTimeMillis();
        playerView.updateClipRotation(clipIndex);
        firstFrameRendered = true;

        if (applyFiltersOnPlay) {
            applyFilters();
        }

        if (preparing && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        preparing = false;
    }

    /**
     * Deletes the selected clip. Nothing happens when only one clip remains or nothing is
     * selected. Removing the first clip lands at the start of the new first clip. Otherwise the
     * player goes to the end of the previous clip. Example: with clips of 3000, 2000 and 4000 ms,
     * removing index 2 puts the cursor at 3000 + 2000 = 5000.
     */
    public void removeCurrentClip() {
        Project project = new Project(EditSessionHolder.getInstance().getProject());
        List<SessionState> clips = project.getLayers();
        if (clips.size() == 1) {
            return;
        }

        if (playing) {
            player.pause();
        }

        int selectedIndex = timelineController.getSelectedIndex();
        if (selectedIndex < 0) {
            return;
        }

        // Removing the old timeout first keeps a timeout left from an earlier removal from closing
        // this dialog early.
        mainHandler.removeMessages(MSG_PREPARE_LOADING_TIMEOUT);
        loadingDialog.show();
        // The 6 s timeout dismisses the dialog even if no onVideoSizeChanged callback arrives after
        // the rebuild.
        mainHandler.sendEmptyMessageDelayed(MSG_PREPARE_LOADING_TIMEOUT, 6000);

        // The layer is removed from the project copy and the timeline at the same index, before
        // the playlist is rebuilt.
        clips.remove(selectedIndex);
        EditSessionHolder.getInstance().setProject(project);

        timelineController.removeClip(selectedIndex);

        prepareTimeline();

        timelineController.reloadClips();

        boolean isFirst = selectedIndex == 0;
        long dur = timelineController.durationBefore(selectedIndex) + 1;
        timelineController.setSeekTime(dur);

        if (isFirst) {
            player.seekTo(selectedIndex, 0L);
            project.setCreatedTime(0L);
            project.setQuality(0);
        } else {
            int newSelIndex = selectedIndex - 1;
            // Trimmed length of the previous clip, used as the position at its very end.
            long trPos = clips.get(newSelIndex).getTrimEnd() - clips.get(newSelIndex).getTrimStart();
            player.seekTo(newSelIndex, trPos);

            dur = timelineController.durationBefore(newSelIndex) + trPos;
            timelineController.setSeekTime(dur);
            project.setCreatedTime(trPos);
            project.setQuality(newSelIndex);
        }

        timelineController.setSeeking(true);
        timelineController.seekToTime(dur);

        timelineController.updateTransportButtons();
        timelineController.refreshClipVisibility();
    }

    /**
     * Turns the current clip by 90 degrees without rebuilding the playlist. Only the view's clip
     * list and transform change.
     */
    public void rotateCurrentClip() {
        if (player.isPlaying()) {
            player.pause();
        }

        Project project = new Project(EditSessionHolder.getInstance().getProject());
        List<SessionState> clipList = project.getLayers();
        SessionState activeClip = clipList.get(clipIndex);
        // Adding 360 keeps the value non-negative. 0 becomes 270, and 90 becomes 0.
        activeClip.setRotation((activeClip.getRotation() + 360 - 90) % 360);

        EditSessionHolder.getInstance().setProject(project);

        playerView.setClipInfoList(clipList);
        playerView.updateClipTransform(clipIndex, activeClip.getRotation());
        project.setQuality(clipIndex);
        project.setCreatedTime(player.getCurrentPosition());
        timelineController.updateTransportButtons();
    }

    /**
     * Splits the selected clip at the cursor into two clips that share all settings. Example: a
     * clip trimmed 1000–7000 that starts at 4000 on the timeline, with the cursor at 4200, is
     * moved to 4500. The split point is then 1500, giving parts 1000–1500 and 1500–7000.
     */
    public void splitCurrentClip() {
        if (playing) {
            player.pause();
        }

        Project project = new Project(EditSessionHolder.getInstance().getProject());
        List<SessionState> clips = project.getLayers();
        int selectedIndex = timelineController.getSelectedIndex();
        SessionState origClip = clips.get(selectedIndex);
        SessionState newClip = new SessionState();

        // Absolute start and end of the selected clip on the timeline, in milliseconds.
        long clipStartTs = timelineController.durationBefore(selectedIndex);
        long clipEndTs = clipStartTs + origClip.getTrimEnd() - origClip.getTrimStart();
        long absPos = timelineController.getCursorTime();
        // Keep both parts at least 500 ms long
        if (absPos - clipStartTs < 500) {
            absPos = clipStartTs + 500;
        } else if (clipEndTs - absPos < 500) {
            absPos = clipEndTs - 500;
        }

        // The copy is made before the trims change, so it inherits the original trim range and
        // then gets only a new start.
        newClip.copyFrom(clips.get(selectedIndex));
        clips.add(selectedIndex + 1, newClip);

        long pos = absPos - clipStartTs;
        long splitTs = pos + origClip.getTrimStart();
        newClip.setTrimStart(splitTs);
        origClip.setTrimEnd(splitTs);

        EditSessionHolder.getInstance().setProject(project);
        timelineController.replaceClip(selectedIndex, origClip, newClip);

        // The player's position is read before prepareTimeline stops and rebuilds the playlist.
        long trPos = player.getCurrentPosition();
        prepareTimeline();
        timelineController.reloadClips();
        // The cursor goes to the start of the second part, while the player returns to its old
        // position in the first part.
        long dur = timelineController.durationBefore(selectedIndex + 1);
        timelineController.setSeekTime(dur);

        player.seekTo(selectedIndex, trPos);
        timelineController.setSeeking(true);
        timelineController.seekToTime(dur);
        project.setCreatedTime(trPos);
        project.setQuality(selectedIndex);
        timelineController.updateTransportButtons();
        timelineController.refreshClipVisibility();
    }

    /**
     * Inserts a full copy of the selected clip right after it. The player goes to the copy's
     * start, and the cursor goes 1 ms into it.
     */
    public void duplicateCurrentClip() {
        if (playing) {
            player.pause();
        }

        Project project = new Project(EditSessionHolder.getInstance().getProject());
        List<SessionState> clips = project.getLayers();
        SessionState newClip = new SessionState();

        int selectedIndex = timelineController.getSelectedIndex();
        newClip.copyFrom(clips.get(selectedIndex));
        clips.add(selectedIndex + 1, newClip);

        EditSessionHolder.getInstance().setProject(project);
        timelineController.insertClipFromTemplate(selectedIndex);

        prepareTimeline();
        timelineController.reloadClips();
        // Example: with a selected clip 0 of 3000 ms, the copy starts at 3000 and the cursor is
        // set to 3001.
        long dur = timelineController.durationBefore(selectedIndex + 1) + 1;
        timelineController.setSeekTime(dur);

        player.seekTo(selectedIndex + 1, 0L);
        timelineController.setSeeking(true);
        timelineController.seekToTime(dur);
        project.setCreatedTime(0L);
        project.setQuality(selectedIndex + 1);
        timelineController.updateTransportButtons();
        timelineController.refreshClipVisibility();
    }

    /**
     * Sets new trims on one clip and rebuilds. The cursor is then clamped into the selected clip's
     * new span. Example: the clip starts at 3000 and is trimmed to 500–2500, so it ends at 5000. A
     * cursor at 6200 becomes 5000, and the player seeks to 2000 inside the clip.
     */
    public void trimClip(int clipPos, long trimStart, long trimEnd) {
        Project project = new Project(EditSessionHolder.getInstance().getProject());
        List<SessionState> clips = project.getLayers();
        SessionState clip = clips.get(clipPos);
        clip.setTrimStart(trimStart);
        clip.setTrimEnd(trimEnd);
        EditSessionHolder.getInstance().setProject(project);

        prepareTimeline();
        timelineController.reloadClips();
        int selectedIndex = timelineController.getSelectedIndex();

        long trPos = timelineController.getCurrentTime();
        long clipStartTs = timelineController.durationBefore(selectedIndex);
        long clipEndTs = clipStartTs + trimEnd - trimStart;
        if (trPos > clipEndTs) {
            trPos = clipEndTs;
        } else if (trPos < clipStartTs) {
            // Below the start, the cursor goes 1 ms inside the clip rather than onto its first
            // millisecond.
            trPos = clipStartTs + 1;
        }

        player.seekTo(selectedIndex, trPos - clipStartTs);
        timelineController.setSeekTime(trPos);
        timelineController.setSeeking(true);
        timelineController.seekToTime(trPos);
        project.setCreatedTime(trPos - clipStartTs);
        project.setQuality(selectedIndex);

        timelineController.reloadClips();
        timelineController.updateTransportButtons();
        timelineController.refreshClipVisibility();
    }

    /**
     * Runs on each playlist item change, including loops and rebuilds. It updates clipIndex and
     * applies clip volume unless an intensity panel is open.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);

        clipIndex = player.getCurrentMediaItemIndex();
        if (timelineSyncEnabled) {
            timelineController.applyClipVolume();
        }
        // During a rebuild the selection is kept, because the item change comes from
        // prepareTimeline rather than from playback.
        if (!preparing) {
            timelineController.clearSelectionIfMoved();
        }

        long currentTime = System.currentTimeMillis();
        // Filters are swapped on a clip change only during playback after the first frame. Before
        // that, onVideoSizeChanged applies them.
        if (player.isPlaying() && firstFrameRendered && (currentTime - lastFrameTime) > 0) {
            playerView.updateClipRotation(clipIndex);
            if (applyFiltersOnPlay) {
                applyFilters();
            }
        }
    }

    /**
     * Starts or pauses playback.
     */
    public void togglePlayPause() {
        // The flag flips right away; onIsPlayingChanged later sets it from the player's real state.
        playing = !playing;
        if (playing) {
            // A player stuck buffering is rebuilt and returned to the same item and position
            // before play is requested.
            if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                int idx = player.getCurrentMediaItemIndex();
                long pos = player.getCurrentPosition();
                prepareTimeline();
                player.seekTo(idx, pos);
            }
            player.play();
        } else {
            player.pause();
        }
    }

    public int getCurrentClipIndex() {
        return clipIndex;
    }

    /**
     * Starts the 30 ms progress loop and keeps the screen on while playing. When playback stops,
     * it cancels the pending tick and allows the screen to turn off. The timeline's icon is
     * switched in both cases.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
        playing = isPlaying;
        if (playing) {
            mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 30);
            VideoUtils.setKeepScreenOn(this, true);

            timelineController.showMutedIcon();
        } else {
            mainHandler.removeMessages(MSG_UPDATE_PROGRESS);
            VideoUtils.setKeepScreenOn(this, false);

            timelineController.showUnmutedIcon();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    /**
     * Builds all four adjustable stages from the clip, whatever their values, plus the lookup
     * stage when the clip has one. It also stores the clip as editingClip. Because every stage
     * then exists, applyClipToFilters can later change any value in place.
     */
    public void applyClipFilters(SessionState clip) {
        editingClip = clip;
        List<NoOpFilter> filters = new ArrayList<>();

        filterParams = new FilterParams();
        filterParams.setTint(clip.getTint());
        filterParams.setFade(clip.getFade());
        filterParams.setSaturation(clip.getSaturation());
        filterParams.setShadow(clip.getShadow());
        filterParams.setHighlight(clip.getHighlight());
        filterParams.setHue(clip.getHue());
        filterParams.setOpacity(clip.getOpacity());
        filters.add(filterParams);

        contrastFilter = new ContrastFilter();
        contrastFilter.setBlur(clip.getBlur());
        contrastFilter.setWarmth(clip.getWarmth());
        filters.add(contrastFilter);

        saturationFilter = new SaturationFilter();
        saturationFilter.setContrast(clip.getContrast() / 100.0f);
        filters.add(saturationFilter);

        vignetteFilter = new VignetteFilter();
        float vigR = 0.75f - clip.getSharpness() * 0.3f / 100;
        vignetteFilter.setVignetteStart(vigR);
        // The vignette ends at a fixed 0.75. Only its start moves with sharpness.
        vignetteFilter.setVignetteEnd(0.75f);
        filters.add(vignetteFilter);

        // The previous lookup filter is released even if the new clip has none.
        if (gpuFilter != null) {
            gpuFilter.release();
        }
        if (clip.getFilterId() != -1) {
            Bitmap lookupBitmap = BitmapUtils.decode(FilterDownloader.getLookupPathById(clip.getFilterId()));
            gpuFilter = new GpuFilter(lookupBitmap);
            gpuFilter.setIntensity(clip.getFilterIntensity() / 100.0f);
            filters.add(gpuFilter);
        }

        // The group is installed on the view. Stage order is adjustments, blur and warmth,
        // contrast, vignette, then lookup.
        filterGroup = new FilterGroup(filters);
        playerView.setGlFilter(filterGroup);
    }

    /**
     * Sets up the editing screen once the intent yielded clips. The timeline is created before
     * setupPlayer, which hands it the player. The sticker view is found before the layout wait,
     * which resizes it. saveOverlay and controlsContainer can be assigned after waitForLayout
     * because its pre-draw callback runs on a later frame.
     */
    protected void setupViews() {
        // videoWidth stays 0 when readIntentClips returned early, and then no views or player are
        // created.
        if (videoWidth == 0) return;

        findViewById(ViewIds.viewIdSmallF).setOnClickListener(this);
        findViewById(ViewIds.viewIdSmallE).setOnClickListener(this);

        timelineController = new TimelineController(this);
        stickerView = findViewById(ViewIds.viewIdI0);
        setupPlayer();
        waitForLayout();

        timelineController.reloadClips();

        initViews();

        controlsContainer = findViewById(ViewIds.viewIdSmallL0);
        findViewById(ViewIds.viewIdH).setOnClickListener(this);

        timelineController.refreshClipVisibility();
        // A panel requested through the launch intent opens 200 ms after setup.
        if (pendingCid != null) {
            mainHandler.postDelayed(() -> runPendingAction(), 200);
        }
    }

    /**
     * Builds only the filters whose settings differ from 0, and the lookup filter only when
     * filterId is not -1. If nothing applies, a plain NoOpFilter is set.
     */
    protected void applyFilters() {
        List<NoOpFilter> filters = new ArrayList<>();
        // Reads the current clip from the shared project by clipIndex.
        SessionState clip = EditSessionHolder.getInstance().getProject().getLayers().get(clipIndex);

        // Example: a clip whose settings are all 0, with filter id −1, adds no stage and gets a
        // plain NoOpFilter.
        if (clip.getTint() != 0 || clip.getFade() != 0 || clip.getSaturation() != 0 ||
                clip.getShadow() != 0 || clip.getHighlight() != 0 || clip.getHue() != 0 || clip.getOpacity() != 0) {
            filterParams = new FilterParams();
            filterParams.setTint(clip.getTint());
            filterParams.setFade(clip.getFade());
            filterParams.setSaturation(clip.getSaturation());
            filterParams.setShadow(clip.getShadow());
            filterParams.setHighlight(clip.getHighlight());
            filterParams.setHue(clip.getHue());
            filterParams.setOpacity(clip.getOpacity());
            filters.add(filterParams);
        }

        if (clip.getBlur() != 0 || clip.getWarmth() != 0) {
            contrastFilter = new ContrastFilter();
            contrastFilter.setBlur(clip.getBlur());
            contrastFilter.setWarmth(clip.getWarmth());
            filters.add(contrastFilter);
        }

        if (clip.getContrast() != 0) {
            saturationFilter = new SaturationFilter();
            saturationFilter.setContrast(clip.getContrast() / 100.0f);
            filters.add(saturationFilter);
        }

        if (clip.getSharpness() != 0) {
            vignetteFilter = new VignetteFilter();
            float vigR = 0.75f - clip.getSharpness() * 0.3f / 100;
            vignetteFilter.setVignetteStart(vigR);
            vignetteFilter.setVignetteEnd(0.75f);
            filters.add(vignetteFilter);
        }

        // The previous lookup filter is released before a new one is decoded, so only one lookup
        // texture is kept.
        if (gpuFilter != null) {
            gpuFilter.release();
        }
        if (clip.getFilterId() != -1) {
            Bitmap lookupBitmap = BitmapUtils.decode(FilterDownloader.getLookupPathById(clip.getFilterId()));
            gpuFilter = new GpuFilter(lookupBitmap);
            gpuFilter.setIntensity(clip.getFilterIntensity() / 100.0f);
            filters.add(gpuFilter);
        }

        if (!filters.isEmpty()) {
            filterGroup = new FilterGroup(filters);
            playerView.setGlFilter(filterGroup);
        } else {
            playerView.setGlFilter(new NoOpFilter());
        }
    }

    /**
     * Replaces every sticker with a TextSticker built from each Effect's source and a copy of its
     * matrix. Existing stickers are removed first. When asked, they are rescaled from the size
     * captured on leaving edit mode to the view's current size.
     */
    public void restoreStickers(List<Effect> effects, boolean updateMatrix) {
        stickerView.removeAllStickers();

        for (int i = 0; i < effects.size(); i++) {
            Effect e = effects.get(i);
            StickerItem item = new TextSticker(context, e.getSource());
            item.setMatrix(new Matrix(e.getMatrix()));
            stickerView.addSticker(item);
        }

        if (updateMatrix) {
            stickerView.resizeStickers(stickerWidth, stickerHeight, stickerView.getWidth(), stickerView.getHeight());
        }
    }

    /**
     * Opens the panel named by pendingCid, for example "001" for the intensity panel. Any other
     * non-empty value opens nothing. pendingCid is reset afterwards, so each code runs once.
     */
    private void runPendingAction() {
        if (TextUtils.isEmpty(pendingCid)) {
            return;
        }
        switch (pendingCid) {
            case "001":
                openIntensityPanel();
                break;
            case "002":
                openTemplatePanel();
                break;
            case "003":
                openTextPanel();
                break;
            case "004":
                openVisualSettings();
                break;
            case "005":
                openVisualEffectPanel();
                break;
            case "006":
                openVisualOverlayPanel();
                break;
            case "008":
                openStickerEditor();
                break;
        }
        pendingCid = null;
    }

    /**
     * Sends the current layer list and this clip's rotation to the view, without touching the
     * playlist.
     */
    public void refreshClipRotation() {
        List<SessionState> clips = EditSessionHolder.getInstance().getProject().getLayers();
        playerView.setClipInfoList(clips);
        SessionState clip = clips.get(clipIndex);
        playerView.updateClipTransform(clipIndex, clip.getRotation());
    }

    /**
     * Snapshots the stickers into Effects with copied matrices, the reverse of restoreStickers. It
     * returns an empty list when there are none.
     */
    public List<Effect> getStickerEffects() {
        List<Effect> out = new ArrayList<>();
        if (stickerView.getStickerCount() == 0) {
            return out;
        }
        for (int i = 0; i < stickerView.getStickers().size(); i++) {
            StickerItem item = stickerView.getStickers().get(i);
            Effect e = new Effect();
            e.setSource(item.getParent());
            e.setMatrix(new Matrix(item.getMatrix()));
            out.add(e);
        }
        return out;
    }

    /**
     * Builds the player, binds it to the GL view and loads the playlist before adding this
     * activity as listener and passing the player to the timeline. Any exception is logged, and
     * the player or view may then stay unset.
     */
    protected void setupPlayer() {
        try {
            player = new ExoPlayer.Builder(this)
                    .build();
            playerView = findViewById(ViewIds.viewIdSmallR);
            playerView.setSimpleExoPlayer(player);

            prepareTimeline();

            player.addListener(this);

            timelineController.setPlayer(player);
        } catch (Exception e) {
            Logger.logError(VideosEditActivity.class.getSimpleName(), "setupPlayer e=" + e.getMessage());
        }
    }

    /**
     * Turns each picked file into a layer. Rotation and audio presence are read from the file.
     */
    private void appendMediaClips(ArrayList<MediaFileInfo> infos, List<SessionState> dstClips) {
        for (MediaFileInfo info : infos) {
            int rot = VideoUtils.getVideoOrientation(info.getPath());
            // For 90° or 270° rotation, width and height swap. Example: 1920×1080 with rotation 90
            // becomes 1080×1920.
            int width = rot % 180 == 0 ? info.getWidth() : info.getHeight();
            int height = rot % 180 == 0 ? info.getHeight() : info.getWidth();
            SessionState clip = new SessionState(info.getId(), info.getPath(), (int) info.getDuration(), width, height, rot);
            clip.setHasAudio(VideoUtils.hasAudioTrack(info.getPath()));
            dstClips.add(clip);
        }
    }

    /**
     * Loads the picked clips into the shared project. The activity finishes when no clips came or
     * the first file's duration is not positive. The project's ratio and the stored video size
     * come from the first clip.
     */
    protected void readIntentClips() {
        ArrayList<MediaFileInfo> infos = (ArrayList<MediaFileInfo>) getIntent().getSerializableExtra("extra_file_name");
        if (infos == null || infos.isEmpty()) {
            finish();
            return;
        }
        Project project = EditSessionHolder.getInstance().getProject();
        long videoDuration = VideoUtils.getVideoDuration(infos.get(0).getPath());
        if (videoDuration <= 0) {
            finish();
            return;
        }
        AnalyticsTracker.getInstance().logEvent(getString(StringIds.eventEditorOpened), "", "");

        // Clips are appended straight to the current project's layers, so any layers already there
        // stay first.
        appendMediaClips(infos, project.getLayers());
        // Example: a 1080×1920 first clip gives a ratio of 0.5625.
        float ratio = project.getLayers().get(0).getWidth() * 1.0f / project.getLayers().get(0).getHeight();
        videoWidth = project.getLayers().get(0).getWidth();
        videoHeight = project.getLayers().get(0).getHeight();
        project.setAspectRatio(ratio);
        project.setDirty(false);
        project.setQuality(0);
        project.setCreatedTime(0L);
        EditSessionHolder.getInstance().setProject(project);

        // Handler and dialog exist only after both checks pass. Later code assumes they do
        // whenever setupViews ran.
        mainHandler = new MainHandler(this);
        loadingDialog = new LoadingDialog(context);
        pendingCid = getIntent().getStringExtra("cid");
    }

    /**
     * Waits for the root's first pre-draw with a non-zero width, then removes the listener so the
     * work runs once. Returning false skips that one draw while sizes change. The save label is
     * placed at 30% of screen height, so a 2000 px screen gives a margin of 600.
     */
    protected void waitForLayout() {
        final RelativeLayout root = findViewById(ViewIds.viewIdSmallY0);
        root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (root.getWidth() > 0 && !isFinishing()) {
                    root.getViewTreeObserver().removeOnPreDrawListener(this);

                    TextView tv_save = saveOverlay.findViewById(ViewIds.viewIdSmallU1);
                    ConstraintLayout.LayoutParams tvSaveParams = (ConstraintLayout.LayoutParams) tv_save.getLayoutParams();
                    tvSaveParams.topMargin = (int) (ScreenUtils.getScreenHeight() * 3.0f / 10.0f);
                    tv_save.setLayoutParams(tvSaveParams);

                    containerHeight = root.getHeight();
                    updatePreviewSize();
                    // The jump to the start comes 50 ms after the preview is resized.
                    mainHandler.sendEmptyMessageDelayed(MSG_SEEK_TO_START, 50);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Swaps two sets of controls. With true, sixteen views are hidden and four shown. On the next
     * laid-out frame the preview is re-fitted, and the cursor is synced to the player.
     * Filters-on-play and timeline sync are turned back on, editingClip is cleared, and filters,
     * volume and timeline state are reapplied.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            findViewById(ViewIds.viewIdZ).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallI0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallG).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdY).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallA0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallE0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallB0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallK0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallY1).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdV).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallN).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallN0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdC0).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallZ1).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallI).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallH).setVisibility(View.GONE);

            findViewById(ViewIds.viewIdSmallO).setVisibility(View.VISIBLE);
            findViewById(ViewIds.viewIdP).setVisibility(View.VISIBLE);
            findViewById(ViewIds.viewIdSmallJ).setVisibility(View.VISIBLE);
            findViewById(ViewIds.viewIdSmallJ0).setVisibility(View.VISIBLE);

            final RelativeLayout root = findViewById(ViewIds.viewIdSmallY0);
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (root.getWidth() > 0 && !isFinishing()) {
                        root.getViewTreeObserver().removeOnPreDrawListener(this);
                        updatePreviewSize();

                        // Rebuilds the absolute cursor time from the player's item and position,
                        // since a panel may have moved it.
                        long pos = timelineController.durationBefore(clipIndex) + player.getCurrentPosition();
                        timelineController.seekToTime(pos);

                        applyFiltersOnPlay = true;
                        timelineSyncEnabled = true;
                        editingClip = null;
                        applyFilters();

                        timelineController.applyClipVolume();
                        timelineController.updateTransportButtons();
                        timelineController.refreshClipVisibility();
                        return false;
                    }
                    return true;
                }
            });
        } else {
            // With false, the four views are hidden and one is shown. After re-fitting, the
            // sticker view's size is captured 100 ms later so restoreStickers can rescale from it.
            findViewById(ViewIds.viewIdSmallO).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdP).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallJ).setVisibility(View.GONE);
            findViewById(ViewIds.viewIdSmallJ0).setVisibility(View.GONE);

            findViewById(ViewIds.viewIdSmallN).setVisibility(View.VISIBLE);

            final RelativeLayout root = findViewById(ViewIds.viewIdSmallY0);
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (root.getWidth() > 0 && !isFinishing()) {
                        root.getViewTreeObserver().removeOnPreDrawListener(this);
                        updatePreviewSize();

                        stickerView.postDelayed(() -> captureStickerSize(), 100);
                        return false;
                    }
                    return true;
                }

                private void captureStickerSize() {
                    stickerWidth = stickerView.getWidth();
                    stickerHeight = stickerView.getHeight();
                }
            });
        }
    }

    /**
     * Panels keep applyFiltersOnPlay false while they edit a clip's filters live. Each panel is
     * created once, reused, and re-initialised for the current clip every time it opens.
     */
    public void openVisualSettings() {
        panelOpen = true;
        applyFiltersOnPlay = false;
        if (settingsPanel == null) {
            settingsPanel = new VisualSettingsPanel(this, player);
        }
        settingsPanel.init(clipIndex);
        settingsPanel.showControls();
    }

    public void openVisualEffectPanel() {
        panelOpen = true;
        applyFiltersOnPlay = false;
        if (effectPanel == null) {
            effectPanel = new VisualEffectPanel(this, player);
        }
        effectPanel.init(clipIndex);
        effectPanel.showControls();
    }

    public void openVisualOverlayPanel() {
        panelOpen = true;
        applyFiltersOnPlay = false;
        if (overlayPanel == null) {
            overlayPanel = new VisualOverlayPanel(this, player);
        }
        overlayPanel.init(clipIndex);
        overlayPanel.showControls();
    }

    public void openTextPanel() {
        panelOpen = true;
        applyFiltersOnPlay = false;
        if (textPanel == null) {
            textPanel = new TextPanel(this, player);
        }
        textPanel.setClipIndex(clipIndex);
        textPanel.show();
    }

    /**
     * The intensity panel also stops clip transitions from applying timeline volume until edit
     * mode returns.
     */
    public void openIntensityPanel() {
        panelOpen = true;
        applyFiltersOnPlay = false;
        timelineSyncEnabled = false;
        if (intensityPanel == null) {
            intensityPanel = new VideosIntensityPanel(this, player);
        }
        intensityPanel.init(clipIndex);
        intensityPanel.showControls();
    }

    /**
     * The template, music and sticker panels leave filters-on-play enabled, so the project's
     * filters keep being reapplied while they are open.
     */
    public void openTemplatePanel() {
        panelOpen = true;
        applyFiltersOnPlay = true;
        if (templatePanel == null) {
            templatePanel = new TemplateEditPanel(this, player, stickerView);
        }
        templatePanel.init(clipIndex);
        templatePanel.onResumeUi();
    }

    public void openMusicPanel() {
        panelOpen = true;
        applyFiltersOnPlay = true;
        if (musicPanel == null) {
            musicPanel = new MusicPanel(this, player);
        }
        musicPanel.setClipIndex(clipIndex);
        musicPanel.show();
    }

    public void openStickerEditor() {
        panelOpen = true;
        applyFiltersOnPlay = true;
        if (stickerPresenter == null) {
            stickerPresenter = new StickerEditPresenter(this, player);
        }
        stickerPresenter.init(clipIndex);
        stickerPresenter.onResumeUi();
    }

    /**
     * Request code 16 returns to onActivityResult, which inserts the picked files through
     * appendClipsFromResult.
     */
    public void openPicker() {
        panelOpen = true;
        Intent picker = new Intent(context, PickerActivity.class);
        picker.putExtra("extra_from_where", 7);
        startActivityForResult(picker, 16);
    }

    /**
     * Opens a per-clip screen on the current clip at the player's spot; its result comes back to
     * onActivityResult under the request code.
     */
    public void openClipActivity(Class<?> screen, int requestCode) {
        // The child screen gets the clip index, the position inside that clip and the play state.
        // onActivityResult reads the same index and position keys back.
        panelOpen = true;
        Intent intent = new Intent(context, screen);
        intent.putExtra("extra_clip_index", clipIndex);
        intent.putExtra("extra_clip_position", player.getCurrentPosition());
        intent.putExtra("extra_clip_play_pause", playing);
        startActivityForResult(intent, requestCode);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Rebuilds the whole player playlist from the clips in EditSessionHolder, so every edit must
     * install its project with setProject before calling this. It sets preparing, which stays true
     * until the onVideoSizeChanged callback clears it.
     */
    public void prepareTimeline() {
        // The player is stopped only when it already has items, so the first build does not stop
        // an empty player.
        if (player.getMediaItemCount() > 0) {
            player.stop();
        }
        preparing = true;
        DefaultDataSource.Factory dsFactory = new DefaultDataSource.Factory(context);
        ConcatenatingMediaSource msGroup = new ConcatenatingMediaSource();
        List<SessionState> clips = EditSessionHolder.getInstance().getProject().getLayers();
        for (SessionState item : clips) {
            MediaSource ms = new ProgressiveMediaSource.Factory(dsFactory)
                    .createMediaSource(MediaItem.fromUri(item.getPath()));
            // ClippingMediaSource takes microseconds, so trims in milliseconds are multiplied by
            // 1000. Example: 1500 ms becomes 1500000.
            ms = new ClippingMediaSource(ms, item.getTrimStart() * 1000L, item.getTrimEnd() * 1000L);
            msGroup.addMediaSource(ms);
        }
        player.setMediaSource(msGroup);
        player.prepare();
        player.setPlayWhenReady(false);
        // The playlist loops from the last clip back to the first, and play is left to
        // togglePlayPause.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        // Clip info, including rotation, is passed to the view for every item in the new playlist.
        playerView.setClipInfoList(clips);
    }

    public void updateStickerOverlay(long time) {
        stickerView.setCurrentTime(time);
    }

    /**
     * Current laid-out size of the player view, which can be 0 before layout.
     */
    public Size getPreviewSize() {
        return new Size(playerView.getWidth(), playerView.getHeight());
    }

    /**
     * Size the preview would take at a given ratio, computed without changing any layout.
     */
    public Size getPreviewSizeForRatio(float ratio) {
        RelativeLayout previewLayout = (RelativeLayout) playerView.getParent();
        return VideoUtils.computeFitSize(previewLayout.getWidth(), previewLayout.getHeight(), ratio);
    }

    /**
     * Rebuilds the stickers only when the effect lists of the two projects differ.
     */
    public void onStickersChanged(Project oldProject, Project newProject, boolean updateMatrix) {
        List<Effect> oldEffects = oldProject.getEffects();
        List<Effect> curEffects = newProject.getEffects();
        if (StickerModel.areItemsEqual(oldEffects, curEffects)) {
            return;
        }
        restoreStickers(curEffects, updateMatrix);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a save is running, so cancelling is left to the cancel button.
        if (saveOverlay.isShown()) {
            return;
        }

        // Releases whichever panels are showing, then returns to edit mode instead of leaving the
        // screen.
        if (panelOpen) {
            panelOpen = false;
            if (settingsPanel != null && settingsPanel.isPanelShown()) {
                settingsPanel.release();
            }
            if (effectPanel != null && effectPanel.isPanelShown()) {
                effectPanel.release();
            }
            if (overlayPanel != null && overlayPanel.isPanelShown()) {
                overlayPanel.release();
            }
            if (textPanel != null && textPanel.isShowing()) {
                textPanel.release();
            }
            if (templatePanel != null && templatePanel.isStickerPanelShown()) {
                templatePanel.release();
            }
            if (musicPanel != null && musicPanel.isShowing()) {
                musicPanel.release();
            }
            if (stickerPresenter != null && stickerPresenter.isPanelShown()) {
                stickerPresenter.release();
            }
            if (intensityPanel != null && intensityPanel.isHintVisible()) {
                intensityPanel.release();
            }
            setEditMode(true);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Resumes the GL view and reinstalls filters. They come from the project, or from the clip a
     * panel is editing. After a pause with no panel open, the player returns to the item and
     * position saved in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logInfo("lhu", "onResume=====");
        playerView.onResume();

        if (applyFiltersOnPlay) {
            applyFilters();
        } else if (editingClip != null) {
            applyClipFilters(editingClip);
        }
        if (FFmpegManager.getInstance().isDebugMode()) {
            controlsContainer.setVisibility(View.GONE);
        }

        if (pausedByActivity && !panelOpen) {
            player.seekTo(savedClipIndex, savedPosition);
        }
        pausedByActivity = false;
    }

    /**
     * Pauses playback and cancels a running save. Unless finishing, it records the player's spot.
     * Example: position 4950 in a 5000 ms item is less than 100 from the end, so it becomes 4850
     * and the player seeks there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.logInfo("lhu", "onPause=====");
        playerView.onPause();
        if (playing) {
            player.pause();
        }
        if (saveOverlay.isShown() && muxer != null) {
            muxer.cancel();
            saveOverlay.setVisibility(View.GONE);
        }

        if (!isFinishing()) {
            savedPosition = player.getCurrentPosition();
            savedClipIndex = player.getCurrentMediaItemIndex();
            // Step back from the very end so playback can resume
            if (player.getDuration() - savedPosition < 100) {
                savedPosition = savedPosition - 100;
                player.seekTo(savedClipIndex, savedPosition);
            }
        }
        // Set on every pause, including one caused by a child screen. onResume skips the restore
        // while panelOpen is true.
        pausedByActivity = true;
    }

    /**
     * Picker results (code 16) with data only insert clips. For other codes, an OK result
     * refreshes what that screen changed: code 9 filters, code 18 clip visibility, code 20 preview
     * size. Then the transport buttons are updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16 && data != null && resultCode == RESULT_OK) {
            appendClipsFromResult(data);
        } else {
            if (requestCode == 9) {
                if (resultCode == RESULT_OK) {
                    applyFilters();
                }
            } else if (requestCode == 18) {
                if (resultCode == RESULT_OK) {
                    timelineController.refreshClipVisibility();
                }
            } else if (requestCode == 20) {
                if (resultCode == RESULT_OK) {
                    updatePreviewSize();
                }
            }

            if (resultCode == RESULT_OK) {
                timelineController.updateTransportButtons();
            }

            // Any result with data schedules a seek 100 ms later. Missing extras default to the
            // current clip and getCurrentPosition().
            if (data != null) {
                Message msg = mainHandler.obtainMessage(MSG_RESTORE_AFTER_SUBPANEL);
                msg.arg1 = data.getIntExtra("extra_clip_index", clipIndex);
                long pos = data.getLongExtra("extra_clip_position", player.getCurrentPosition());
                msg.obj = pos;
                mainHandler.sendMessageDelayed(msg, 100);
            }
        }
    }

    /**
     * The layout must be set before readIntentClips, which can finish the activity. setupViews
     * then skips itself when no clips were read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityVideosEdit);
        readIntentClips();
        setupViews();
    }

    /**
     * A new intent opens the requested panel at once, unless a panel is already open. In that case
     * the intent is ignored and getIntent keeps the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (panelOpen) {
            return;
        }
        setIntent(intent);
        pendingCid = intent.getStringExtra("cid");
        runPendingAction();
    }

    /**
     * Releases player, GL, filters and session before the activity finishes, whatever path calls
     * finish.
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    /**
     * Dispatches the toolbar clicks. One button leaves the screen, one starts a save, the cancel
     * button stops a running export, and the last passes request code 34 to
     * FFmpegManager.requestPermission.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ViewIds.viewIdSmallF) {
            finish();
        } else if (v.getId() == ViewIds.viewIdSmallE) {
            startSave();
        } else if (v.getId() == ViewIds.viewIdG) {
            // Cancelling is left to the Muxer, whose discard callback then posts the message that
            // cleans up.
            if (muxer != null) {
                muxer.cancel();
            }
        } else if (v.getId() == ViewIds.viewIdH) {
            FFmpegManager.getInstance().requestPermission(this, 34);
        }
    }
}
