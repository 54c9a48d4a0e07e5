package app.video.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.jalsario.videos.feature.gpuv.EPlayerView;
import com.jalsario.videos.widgets.slidebar.ThumbnailSliderBar;

import com.google.android.exoplayer2.video.VideoSize;

import filter.FilterDownloader;
import filters.GpuFilter;

import app.project.SessionState;
import app.videos.thumbnail.ThumbnailStripAdapter;

import filters.NoOpFilter;
import filters.ContrastFilter;
import filters.FilterGroup;
import filters.SaturationFilter;
import filters.VignetteFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import config.LimitConfig;
import session.EditSessionHolder;
import resources.DrawableRes;
import resources.FFmpegManager;
import resources.ViewIds;
import filters.FilterParams;
import video2.VideoUtils;

@Deprecated
public class PlayerActivity extends BaseActivity
        implements ThumbnailSliderBar.ProgressChangeListener {
    protected EPlayerView playerView;
    protected ExoPlayer player;
    protected PlayerActivity.PlayerHandler playerHandler;
    protected ThumbnailStripAdapter thumbAdapter;
    protected ImageView playPauseButton;
    protected ThumbnailSliderBar sliderBar;
    protected FilterParams primaryFilter;
    protected VignetteFilter secondaryFilter;
    protected SaturationFilter tertiaryFilter;
    protected ContrastFilter quaternaryFilter;
    protected GpuFilter overlayFilter;
    protected FilterGroup filterGroup;
    protected ViewGroup overlayContainer;
    protected boolean playing = false;
    protected long seekPosition = 0;
    protected boolean seekPending = false;
    private boolean seekInClip = false;
    protected int clipIndex = 0;
    protected boolean firstFrameRendered = false;
    protected List<SessionState> clipList;
    protected long firstRenderTime = 0;
    protected long lastRenderTime = 0;

    /**
     * Static, so computed once when the class loads: screen width minus 70 dp, split evenly across
     * LimitConfig.thumbCount thumbnails. On a 1080 px screen at density 3 (210 px) with 10
     * thumbnails, each is 87 px wide.
     */
    private static final int timelineWidth = ScreenUtils.getScreenWidth()-(int) DensityUtils.dpToPx(70);
    private static final int thumbWidth = timelineWidth / LimitConfig.thumbCount;

    protected boolean resultChanged = false;
    protected long savedPosition;
    protected int savedClipIndex;
    protected boolean resumedFromPause = false;

    /**
     * Maps a global timeline position to the clip index it falls within
     * @param targetPosition global position in milliseconds
     * @return index of the clip at that position
     */
    private int clipIndexAt(long targetPosition) {
        // Each clip contributes getTrimEnd() - getTrimStart() ms. With lengths 4000 and 3000,
        // position 3999 gives 0 and 5000 gives 1. A position at or past the 7000 total matches no
        // clip and falls back to 0.
        int idx = 0;
        int offset = 0;
        for (int i = 0; i < clipList.size(); i++) {
            offset += clipList.get(i).getTrimEnd() - clipList.get(i).getTrimStart();
            if (targetPosition < offset) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Calculates current global seek position from player state
     */
    private int currentSeekPosition() {
        // Sum of the start offset of the index player.getCurrentMediaItemIndex() reports and player.getCurrentPosition(), narrowed to
        // int; onPlaybackStateChanged compares it with seekPosition.
        return (int) (clipStartOffset(player.getCurrentMediaItemIndex())
                + player.getCurrentPosition());
    }

    /**
     * Sums durations of all clips preceding the given clip index
     * @param index clip index
     * @return total offset in milliseconds
     */
    private int clipStartOffset(int index) {
        // Counts only clips before index, so index 0 gives 0 and an index past the end gives the
        // whole total.
        int offset = 0;
        for (int i = 0; i < clipList.size() && i < index; i++) {
            offset += clipList.get(i).getTrimEnd() - clipList.get(i).getTrimStart();
        }
        return offset;
    }

    /**
     * Moves the seek thumb to match a pre-calculated global position
     * @param globalPos global timeline position in milliseconds
     */
    private void updateSeekThumb(int globalPos) {
        // seekPosition is relative to the clip and globalPos is that clip's start, so a start of
        // 4000 with seekPosition 1500 puts the thumb at 5500.
        sliderBar.setSeekThumbPos((int) seekPosition + globalPos);
        sliderBar.invalidate();
    }

    /**
     * Builds a ConcatenatingMediaSource from clipList,
     * prepares the player, sets repeat mode, and seeks to the initial position
     */
    private void preparePlayer() {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        for (SessionState ci : clipList) {
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(ci.getPath()));
            // ClippingMediaSource takes microseconds, so millisecond values are scaled by 1000.
            // Each clip plays from getTrimStart() to getTrimEnd(): 1000 and 5000 ms become
            // 1,000,000 and 5,000,000 us, a 4000 ms span matching the length the timeline math
            // uses.
            concatenatingMediaSource.addMediaSource(new ClippingMediaSource(
                    mediaSource, ci.getTrimStart() * 1000L, ci.getTrimEnd() * 1000L));
        }
        player.setMediaSource(concatenatingMediaSource);
        player.prepare();
        player.setPlayWhenReady(playing);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The first seek uses clipIndex and seekPosition from the intent; seekPending lets onPlaybackStateChanged
        // check the result once the player is ready.
        player.seekTo(clipIndex, seekPosition);
        seekPending = true;
        seekInClip = true;
    }

    /**
     * Sizes the player view to fit its container with the session aspect ratio
     * once the container has been laid out
     */
    protected void setupPlayerLayout() {
        RelativeLayout rl = findViewById(ViewIds.playerContainer);
        rl.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Until the container has a width, returning true lets the frame draw and keeps
                // the listener. Once sized, it removes itself so the resize runs once, and
                // returning false cancels this frame so the next one uses the new size.
                if (rl.getWidth() > 0) {
                    rl.getViewTreeObserver().removeOnPreDrawListener(this);
                    float ratio = EditSessionHolder.getInstance().getSession().getAspectRatio();
                    Size bounds = VideoUtils.computeFitSize(rl.getWidth(), rl.getHeight(), ratio);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                    lp.width = bounds.getWidth();
                    lp.height = bounds.getHeight();
                    playerView.setLayoutParams(lp);
                    // The overlay is aligned to the player view's top-left and shown only outside
                    // debug mode.
                    if (!FFmpegManager.getInstance().isDebugMode()) {
                        lp = (RelativeLayout.LayoutParams) overlayContainer.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_TOP, ViewIds.playerView);
                        lp.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.playerView);
                        overlayContainer.setLayoutParams(lp);
                        overlayContainer.setVisibility(View.VISIBLE);
                    }
                    playerView.onResume();
                    applyVolume();
                    // When paused, a seek is posted 50 ms later via MSG_SEEK_POSITION_ASYNC.
                    if (!playing) {
                        playerHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_SEEK_POSITION_ASYNC, 50);
                    }
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Configures the thumbnail strip adapter, slider bar, and play/pause icon
     */
    protected void setupSlider() {
        RecyclerView rv = findViewById(ViewIds.thumbnailList);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbnailStripAdapter(context, thumbWidth, LimitConfig.thumbCount, clipList);
        rv.setAdapter(thumbAdapter);
        sliderBar = findViewById(ViewIds.sliderBar);
        sliderBar.setProgressChangeListener(this);
        playPauseButton = findViewById(ViewIds.playPauseButton);
        playPauseButton.setOnClickListener(this);
        // The tick count equals the total timeline length, one tick per millisecond; spos is the
        // start of clipIndex, computed as in clipStartOffset.
        int tc = 0;
        for (SessionState ci : clipList)
            tc += ci.getTrimEnd() - ci.getTrimStart();
        int spos = 0;
        for (int i = 0; i < clipIndex && i < clipList.size(); i++) {
            spos += clipList.get(i).getTrimEnd() - clipList.get(i).getTrimStart();
        }
        sliderBar.setTickCount(tc);
        sliderBar.setSelectedRange(0, tc);
        int thumbPos = spos;
        // Thumb placement is posted 100 ms later.
        sliderBar.postDelayed(() -> { updateSeekThumb(thumbPos); }, 100);
    }

    protected void togglePlayPause() {
        // playing flips before the player call; onIsPlayingChanged writes it again when the player reports its
        // state.
        playing = !playing;
        if (playing) player.play();
        else player.pause();
    }

    protected void showPlayIcon() {
        playPauseButton.setImageResource(DrawableRes.playIcon);
    }

    protected void showPauseIcon() {
        playPauseButton.setImageResource(DrawableRes.pauseIcon);
    }

    /**
     * Pauses during scrubbing; seeks to target clip and position when the player is ready,
     * pulling back 30ms when the position equals the duration
     * @param view seek bar
     * @param newProgress progress in milliseconds
     */
    @Override
    public void onProgressChanged2(ThumbnailSliderBar view, long newProgress) {
        if (playing) player.pause();
        seekInClip = false;
        if (player.getPlaybackState() == Player.STATE_READY) {
            int currentClipIndex = player.getCurrentMediaItemIndex();
            // This local shadows the field; the field changes only in onMediaItemTransition.
            int clipIndex = clipIndexAt(newProgress);
            long clipPosition = newProgress - clipStartOffset(clipIndex); // seek position within the target clip
            // When the slider reports exactly the value player.getDuration() returns, the target
            // moves 30 ms earlier so the seek lands before that end point.
            if (newProgress == player.getDuration()) {
                clipPosition -= 30;
            }
            seekPosition = clipStartOffset(clipIndex) + clipPosition;
            if (currentClipIndex == clipIndex) {
                player.seekTo(clipPosition);
            } else {
                player.seekTo(clipIndex, clipPosition);
            }
            seekPending = true;
        } else {
            // While the player is not ready, only the global position is stored and no seek is
            // issued.
            seekPosition = newProgress;
            if (seekPosition == player.getDuration()) {
                seekPosition -= 30;
            }
        }
    }

    /**
     * Sets player volume to zero for muted clips or clips with
     * a value of zero; applies the percentage as volume otherwise
     */
    protected void applyVolume() {
        // Reads the clip at the field clipIndex, so it follows the latest transition. A muted
        // clip or getVolume() of 0 passes 0; otherwise the value is scaled, so 80 passes 0.8.
        SessionState ci = clipList.get(clipIndex);
        if (ci.isMuted() || ci.getVolume() == 0) {
            player.setVolume(0);
        } else {
            player.setVolume((float) ci.getVolume() / 100);
        }
    }

    @Override
    public void finish() {
        // The position extras are sent whatever the result code; RESULT_OK only when
        // resultChanged.
        Intent intent = new Intent();
        if (player != null) {
            intent.putExtra("extra_clip_index", player.getCurrentMediaItemIndex());
            intent.putExtra("extra_clip_position", player.getCurrentPosition());
        }
        setResult(resultChanged ? RESULT_OK : RESULT_CANCELED, intent);
        // Resources are released before super.finish(); overridePendingTransition(0, 0) turns off
        // the exit animation.
        release();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ViewIds.playPauseButton) {
            togglePlayPause();
        } else if (v.getId() == ViewIds.permissionButton) {
            FFmpegManager.getInstance().requestPermission(this, 34);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saves current playback position and clip index when backgrounding
     */
    @Override
    protected void onPause() {
        super.onPause();
        playerView.onPause();
        if (playing) player.pause();
        // State is saved only when not finishing. A saved position within 100 ms of
        // player.getDuration() moves the player 100 ms back, so 9950 of 10000 becomes 9850.
        if (!isFinishing()) {
            // Save current state when activity is paused
            savedPosition = player.getCurrentPosition();
            savedClipIndex = player.getCurrentMediaItemIndex();
            // Seek 100ms back if near the end
            long totalDuration = player.getDuration();
            if (totalDuration - savedPosition < 100) {
                savedPosition = savedPosition - 100;
                player.seekTo(savedClipIndex, savedPosition);
            }
        }
        // Set on every pause, so onResume restores the saved position only after a pause, not on
        // the first resume.
        resumedFromPause = true;
    }

    /**
     * Reapplies filters and restores playback state after a pause
     */
    @Override
    protected void onResume() {
        super.onResume();
        playerView.onResume();
        // The filter chain is rebuilt from the current clip on every resume.
        applyFilters();
        if (playing) player.play();
        if (resumedFromPause) {
            player.seekTo(savedClipIndex, savedPosition);
        }
        resumedFromPause = false;
    }

    protected void release() {
        // The null checks cover setupViews returning early on an empty list and initPlayer failing
        // inside its try.
        if (playerView != null) {
            playerView.onPause();
            playerView.releaseGl();
        }
        if (player != null) {
            player.stop();
            player.release();
        }
        if (filterGroup != null) filterGroup.release();
    }

    /**
     * Reads clip index, play state and position from the intent.
     * Finishes if the clip list is empty.
     */
    protected void readIntentExtras() {
        // An empty list ends the activity before the extras are read and before playerHandler
        // exists; setupViews returns on the same condition.
        if (clipList.isEmpty()) {
            finish();
            return;
        }
        clipIndex = getIntent().getIntExtra("extra_clip_index", 0);
        playing = getIntent().getBooleanExtra("extra_clip_play_pause", false);
        seekPosition = getIntent().getLongExtra("extra_clip_position", 0);
        playerHandler = new PlayerHandler(this);
    }

    /**
     * Sets up the player, thumbnail slider, play/pause button, and overlay container
     */
    protected void setupViews() {
        if (clipList.isEmpty()) {
            return;
        }
        initPlayer();
        setupPlayerLayout();
        setupSlider();
        overlayContainer = findViewById(ViewIds.overlayContainer);
        findViewById(ViewIds.permissionButton).setOnClickListener(this);
    }

    /**
     * Reconstructs the GPU filter chain from the current clip's adjustment
     * values; applies a plain base filter when no adjustments exist
     */
    protected void applyFilters() {
        // Filters run in the order added, each only when its values are nonzero.
        List<NoOpFilter> filters = new ArrayList<>();
        SessionState ci = clipList.get(clipIndex);
        if (ci.getTint() != 0 || ci.getFade() != 0 || ci.getSaturation() != 0 ||
                ci.getShadow() != 0 || ci.getHighlight() != 0 || ci.getHue() != 0 ||
                ci.getOpacity() != 0) {
            primaryFilter = new FilterParams();
            primaryFilter.setTint(ci.getTint());
            primaryFilter.setFade(ci.getFade());
            primaryFilter.setSaturation(ci.getSaturation());
            primaryFilter.setShadow(ci.getShadow());
            primaryFilter.setHighlight(ci.getHighlight());
            primaryFilter.setHue(ci.getHue());
            primaryFilter.setOpacity(ci.getOpacity());
            filters.add(primaryFilter);
        }
        if (ci.getBlur() != 0 || ci.getWarmth() != 0) {
            quaternaryFilter = new ContrastFilter();
            quaternaryFilter.setBlur(ci.getBlur());
            quaternaryFilter.setWarmth(ci.getWarmth());
            filters.add(quaternaryFilter);
        }
        if (ci.getContrast() != 0) {
            tertiaryFilter = new SaturationFilter();
            tertiaryFilter.setContrast(ci.getContrast() / 100.f);
            filters.add(tertiaryFilter);
        }
        if (ci.getSharpness() != 0) {
            secondaryFilter = new VignetteFilter();
            // Sharpness 50 gives radius 0.6 and 100 gives 0.45.
            float r = 0.75f - ci.getSharpness() * 0.3f / 100f; // larger sharpness => smaller radius
            secondaryFilter.setVignetteStart(r);
            secondaryFilter.setVignetteEnd(0.75f);
            filters.add(secondaryFilter);
        }
        // The previous overlay is released even when this clip has none; getFilterId() of -1 means no
        // overlay.
        if (overlayFilter != null) overlayFilter.release();
        if (ci.getFilterId() != -1) {
            Bitmap overlay = BitmapUtils.loadBitmap(
                    FilterDownloader.getLookupPathById(ci.getFilterId()));
            overlayFilter = new GpuFilter(overlay);
            overlayFilter.setIntensity(ci.getFilterIntensity() / 100.f);
            filters.add(overlayFilter);
        }
        // With nothing added, a plain NoOpFilter replaces any earlier chain.
        if (!filters.isEmpty()) {
            filterGroup = new FilterGroup(filters);
            playerView.setGlFilter(filterGroup);
        } else {
            playerView.setGlFilter(new NoOpFilter());
        }
    }

    /**
     * Creates the player, attaches it to the EPlayerView,
     * and registers a player listener
     */
    protected void initPlayer() {
        // Any exception here is only logged, which can leave player or playerView null.
        try {
            player = new ExoPlayer.Builder(this).build();
            playerView = findViewById(ViewIds.playerView);
            playerView.setSimpleExoPlayer(player);
            playerView.setClipInfoList(clipList);
            preparePlayer();
            player.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(VideoSize info) {
                    Player.Listener.super.onVideoSizeChanged(info);
                    // Records the first render time and sets firstFrameRendered, which gate the
                    // rotation update in onMediaItemTransition, then rebuilds the filters.
                    firstRenderTime = System.currentTimeMillis();
                    playerView.updateClipRotation(clipIndex);
                    firstFrameRendered = true;
                    applyFilters();
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                    Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                    // Keeps the field clipIndex in step with the player so applyVolume and
                    // applyFilters read the playing clip. Rotation is updated here only while
                    // playing, after the first render, with a positive interval since it.
                    clipIndex = player.getCurrentMediaItemIndex();
                    applyVolume();
                    lastRenderTime = System.currentTimeMillis();
                    if (player.isPlaying() && firstFrameRendered) {
                        long renderInterval = lastRenderTime - firstRenderTime;
                        if (renderInterval > 0) {
                            playerView.updateClipRotation(clipIndex);
                        }
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    // While playing, a 30 ms MSG_EMPTY_PROGRESS tick drives the slider thumb;
                    // stopping removes the pending tick.
                    playing = isPlaying;
                    if (playing) {
                        playerHandler.sendEmptyMessageDelayed(PlayerHandler.MSG_EMPTY_PROGRESS, 30);
                        showPauseIcon();
                    } else {
                        playerHandler.removeMessages(PlayerHandler.MSG_EMPTY_PROGRESS);
                        showPlayIcon();
                    }
                }

                /**
                 * Once the player is ready after a seek, seeks again if the
                 * position differs from the requested one
                 * @param state new playback state
                 */
                @Override
                public void onPlaybackStateChanged(int state) {
                    Player.Listener.super.onPlaybackStateChanged(state);
                    // seekPending is cleared on the first ready state either way, so at most one
                    // correction is posted per seek; removing first keeps at most one
                    // MSG_PROGRESS_CHANGED queued.
                    if (seekPending && state == Player.STATE_READY) {
                        if (seekInClip) {
                            // The intent position lies within clipIndex, so it is checked in-clip.
                            if (player.getCurrentMediaItemIndex() != clipIndex
                                    || player.getCurrentPosition() != seekPosition) {
                                player.seekTo(clipIndex, seekPosition);
                            }
                        } else {
                            int currentSeekPos = currentSeekPosition();
                            if (seekPosition != currentSeekPos) {
                                playerHandler.removeMessages(PlayerHandler.MSG_PROGRESS_CHANGED);
                                playerHandler.sendEmptyMessage(PlayerHandler.MSG_PROGRESS_CHANGED);
                            }
                        }
                        seekInClip = false;
                        seekPending = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles periodic UI refresh, seek position updates,
     * and initial async seek posted by the activity
     */
    static class PlayerHandler extends Handler {
        private static final int MSG_PROGRESS_CHANGED = 4103;
        private static final int MSG_EMPTY_PROGRESS = 4102;
        private static final int MSG_SEEK_POSITION_ASYNC = 4121;

        /**
         * A weak reference, so queued messages do not keep the activity reachable; messages are
         * dropped once it is gone or finishing.
         */
        private final WeakReference<PlayerActivity> activityRef;

        public PlayerHandler(PlayerActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_PROGRESS_CHANGED: {
                    // Re-seeks to the stored global seekPosition, split into clip index and
                    // in-clip offset as in onProgressChanged2; nothing happens unless the player
                    // is ready.
                    if (activity.player.getPlaybackState() == Player.STATE_READY) {
                        int currentClipIndex = activity.player.getCurrentMediaItemIndex();
                        int clipIndex = activity.clipIndexAt(activity.seekPosition);
                        long newProgress = activity.seekPosition - activity.clipStartOffset(clipIndex);
                        if (currentClipIndex == clipIndex) {
                            activity.player.seekTo(newProgress);
                        } else {
                            activity.player.seekTo(clipIndex, newProgress);
                        }
                    }
                    break;
                }
                case MSG_EMPTY_PROGRESS: {
                    // Reposts itself every 30 ms while playing; the first tick after playback
                    // stops ends the loop.
                    if (activity.player.isPlaying()) {
                        sendEmptyMessageDelayed(MSG_EMPTY_PROGRESS, 30);
                        activity.sliderBar.setSeekThumbPos(activity.currentSeekPosition());
                    } else {
                        removeMessages(MSG_EMPTY_PROGRESS);
                    }
                    break;
                }
                case MSG_SEEK_POSITION_ASYNC: {
                    // Two seeks in a row: first into clipIndex 30 ms past seekPosition, or 30 ms
                    // before it when within 100 ms of player.getDuration() (9950 of 10000 uses
                    // 9920), then to seekPosition itself.
                    long newProgress = activity.seekPosition + 30;
                    if (activity.player.getDuration() - activity.seekPosition < 100)
                        newProgress = activity.seekPosition - 30;
                    activity.player.seekTo(activity.clipIndex, newProgress);
                    activity.player.seekTo(activity.seekPosition);
                    break;
                }
            }
        }
    }
}
