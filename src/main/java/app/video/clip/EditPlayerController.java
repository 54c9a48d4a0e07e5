/*
 * Connects a thumbnail timeline slider and a play/pause button to an ExoPlayer that plays several
 * trimmed clips back to back. Timeline positions are global milliseconds over the summed trim
 * lengths; clipIndexAt and clipStartOffset turn them into a clip index and an in-clip offset for
 * seeking. A seek made before the player is ready is stored in seekPosition and replayed from
 * onPlaybackStateChanged. While playing, a main-thread handler polls every 30 ms to move the
 * slider thumb. clipList must be filled before init, and release unregisters everything.
 */
package app.video.clip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.project.SessionState;
import app.videos.thumbnail.ThumbnailStripAdapter;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.widgets.slidebar.ThumbnailSliderBar;

import java.lang.ref.WeakReference;
import java.util.List;

import config.LimitConfig;
import resources.DrawableRes;
import resources.ViewIds;

/**
 * Controller for timeline seeking, play/pause and the progress bar
 * of {@link VideosEditActivity}.
 */
public class EditPlayerController
        implements ThumbnailSliderBar.ProgressChangeListener,
                   View.OnClickListener,
                   Player.Listener {

    /**
     * Timeline spans the screen width minus 68 dp, split evenly among the thumbnails; e.g. a 1080
     * px screen at density 3 gives 1080 - 204 = 876, and 10 thumbnails would each be 87 px after
     * integer division.
     */
    private static final int timelineWidth =
            ScreenUtils.getScreenWidth() - (int) DensityUtils.dpToPx(68);
    private static final int thumbWidth =
            timelineWidth / LimitConfig.thumbCount;

    protected final VideosEditActivity activity;
    protected final ExoPlayer player;

    protected ThumbnailSliderBar sliderBar;
    protected ThumbnailStripAdapter thumbAdapter;
    protected ImageView playButton;
    protected boolean playing;
    protected long seekPosition = 0;
    protected boolean seekPending;
    protected List<SessionState> clipList;
    protected int clipIndex;
    protected ControllerHandler handler;

    public EditPlayerController(
            VideosEditActivity activity,
            ExoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /**
     * Seeks to the selected position, pausing first during scrubbing.
     * Maps the global timeline position to a clip index and offset.
     *
     * @param view      seek bar
     * @param progress  progress in milliseconds
     */
    @Override
    public void onProgressChanged2(
            ThumbnailSliderBar view, long progress) {
        // seekPending is set in both branches. When the player is not ready only the global
        // position is stored, and onPlaybackStateChanged replays it once ready.
        if (playing) player.pause();
        if (player.getPlaybackState() == Player.STATE_READY) {
            int currentClipIndex = player.getCurrentMediaItemIndex();
            int clipIndex = clipIndexAt(progress);
            seekPosition = progress;
            // Converts the global position to an offset inside the target clip; with clip lengths
            // 4000 and 3000, progress 5000 gives clip 1 and offset 5000 - 4000 = 1000.
            progress -= clipStartOffset(clipIndex);
            // Within the current clip only the position changes; otherwise the index form moves
            // playback to the other clip.
            if (currentClipIndex == clipIndex) {
                player.seekTo(progress);
            } else {
                player.seekTo(clipIndex, progress);
            }
        } else {
            seekPosition = progress;
        }
        seekPending = true;
    }

    /**
     * Walks the clips with a running end time and returns the first clip whose end is past the
     * target. With lengths 4000 and 3000, 3999 gives 0 and 4000 gives 1. A target at or beyond the
     * 7000 total matches nothing and falls back to 0.
     */
    protected int clipIndexAt(long targetTimelinePosition) {
        int clipIndex = 0;
        int totalDuration = 0;
        for (int i = 0; i < clipList.size(); i++) {
            totalDuration +=
                    clipList.get(i).getTrimEnd() - clipList.get(i).getTrimStart();
            if (targetTimelinePosition < totalDuration) {
                clipIndex = i;
                break;
            }
        }
        return clipIndex;
    }

    /**
     * Global position is the start of the player's current clip plus its position inside that
     * clip, narrowed to int so it can be compared with seekPosition and passed to the slider.
     */
    protected int currentSeekPosition() {
        return (int) (clipStartOffset(player.getCurrentMediaItemIndex()) + player.getCurrentPosition());
    }

    /**
     * Sums the lengths of clips before the index: 0 for index 0, and the whole timeline for an
     * index at or past the list size.
     */
    protected int clipStartOffset(int clipIndex) {
        int start = 0;
        for (int i = 0; i < clipList.size() && i < clipIndex; i++) {
            start += clipList.get(i).getTrimEnd() - clipList.get(i).getTrimStart();
        }
        return start;
    }

    protected String getStringRes(int resId) {
        return activity.getString(resId);
    }

    /**
     * clipIndex must be stored before setupSlider, which uses it to place the thumb, and the
     * handler must exist before any listener callback can post to it.
     */
    public void init(int clipIndex) {
        this.clipIndex = clipIndex;
        seekPosition = player.getCurrentPosition();
        player.addListener(this);
        handler = new ControllerHandler(this);
        setupSlider();
        playing = player.isPlaying();
    }

    protected void setupSlider() {
        RecyclerView rv = findViewAt(ViewIds.thumbnailList);
        rv.setLayoutManager(
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter =
                new ThumbnailStripAdapter(activity, thumbWidth, LimitConfig.thumbCount, clipList);
        rv.setAdapter(thumbAdapter);
        sliderBar = findViewAt(ViewIds.sliderBar);
        sliderBar.setProgressChangeListener(this);
        playButton = findViewAt(ViewIds.playPauseButton);
        playButton.setOnClickListener(this);
        // Total length sets the slider scale, while the summed length of clips before clipIndex is
        // the start of the current clip on the timeline.
        int totalMillis = 0;
        for (SessionState ci : clipList)
            totalMillis += ci.getTrimEnd() - ci.getTrimStart();
        int totalMillisForCurrentClip = 0;
        for (int i = 0; i < clipIndex && i < clipList.size(); i++) {
            totalMillisForCurrentClip += clipList.get(i).getTrimEnd() - clipList.get(i).getTrimStart();
        }
        sliderBar.setTickCount(totalMillis);
        sliderBar.setSelectedRange(0, totalMillis);
        int thumbOffset = totalMillisForCurrentClip;
        // Position the thumb once the slider has been laid out
        sliderBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits until the slider has a width, then removes itself so the thumb is placed
                // once. seekPosition here is the in-clip position read in init, so with lengths
                // 4000 and 3000, clipIndex 1 and position 500, the thumb goes to 4500. Returning
                // false skips the current frame so the redraw uses the new position.
                if (sliderBar.getWidth() > 0 && !activity.isFinishing()) {
                    sliderBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    sliderBar.setSeekThumbPos((int) seekPosition + thumbOffset);
                    sliderBar.invalidate();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Restarts the 30 ms thumb polling and the pause icon when playback was already running as the
     * UI returns.
     */
    public void onResumeUi() {
        View ccg = findViewAt(ViewIds.controlGroup);
        ccg.setVisibility(View.VISIBLE);
        if (playing) {
            handler.sendEmptyMessageDelayed(
                    ControllerHandler.MSG_PROGRESS_CHANGED_END, 30);
            showPauseIcon();
        }
    }

    /**
     * The flag changes before the player acts; onIsPlayingChanged later overwrites it with the
     * state the player reports.
     */
    protected void togglePlayPause() {
        playing = !playing;
        if (playing) player.play();
        else player.pause();
    }

    protected void showPlayIcon() {
        playButton.setImageResource(DrawableRes.playIcon);
    }

    protected void showPauseIcon() {
        playButton.setImageResource(DrawableRes.pauseIcon);
    }

    /**
     * Starts the polling loop on play and removes any queued tick on pause, so only one loop runs
     * at a time.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
        playing = isPlaying;
        if (playing) {
            handler.sendEmptyMessageDelayed(
                    ControllerHandler.MSG_PROGRESS_CHANGED_END, 30);
            showPauseIcon();
        } else {
            handler.removeMessages(
                    ControllerHandler.MSG_PROGRESS_CHANGED_END);
            showPlayIcon();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.playPauseButton) {
            togglePlayPause();
        }
    }

    /**
     * After a seek finishes, compares the requested global position with the actual one and, if
     * they differ, queues one replay of the seek, dropping any earlier pending replay. seekPending
     * is cleared only on STATE_READY.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        if (seekPending && playbackState == Player.STATE_READY) {
            if (seekPosition != currentSeekPosition()) {
                handler.removeMessages(ControllerHandler.MSG_PROGRESS_CHANGED);
                handler.sendEmptyMessage(ControllerHandler.MSG_PROGRESS_CHANGED);
            }
            seekPending = false;
        }
    }

    /**
     * Stops both message kinds before dropping the handler so no queued tick touches the slider
     * afterwards.
     */
    public void release() {
        if (playing) player.pause();
        if (handler != null) {
            handler.removeMessages(ControllerHandler.MSG_PROGRESS_CHANGED_END);
            handler.removeMessages(ControllerHandler.MSG_PROGRESS_CHANGED);
        }
        playButton.setOnClickListener(null);
        sliderBar.setProgressChangeListener(null);
        thumbAdapter = null;
        handler = null;
        player.removeListener(this);
    }

    protected <T extends View> T findViewAt(int id) {
        return activity.findViewById(id);
    }

    /**
     * Tears down this controller's listeners before switching the activity's mode.
     */
    protected void finishEditing() {
        release();
        activity.setEditMode(true);
    }

    /**
     * Runs on the main looper; the weak reference lets queued messages outlive the controller
     * without keeping it alive, and messages are ignored once it has been collected.
     */
    static class ControllerHandler extends Handler {
        static final int MSG_PROGRESS_CHANGED = 4128;
        static final int MSG_PROGRESS_CHANGED_END = 4130;
        private final WeakReference<EditPlayerController> controllerRef;

        public ControllerHandler(EditPlayerController view) {
            super(Looper.getMainLooper());
            this.controllerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            EditPlayerController controller = controllerRef.get();
            if (controller == null) return;

            switch (msg.what) {
                // Repeats the clip-and-offset mapping of onProgressChanged2 from the stored
                // seekPosition, and does nothing unless the player is ready.
                case MSG_PROGRESS_CHANGED: {
                    if (controller.player.getPlaybackState() == Player.STATE_READY) {
                        int currentClipIndex = controller.player.getCurrentMediaItemIndex();
                        int clipIndex = controller.clipIndexAt(controller.seekPosition);
                        long progress =
                                controller.seekPosition - controller.clipStartOffset(clipIndex);
                        if (currentClipIndex == clipIndex) {
                            controller.player.seekTo(progress);
                        } else {
                            controller.player.seekTo(clipIndex, progress);
                        }
                    }
                    break;
                }
                case MSG_PROGRESS_CHANGED_END: {
                    // Reschedules itself every 30 ms only while the player is playing, moving the
                    // thumb to the global position; once playback stops the loop ends.
                    if (controller.player.isPlaying()) {
                        sendEmptyMessageDelayed(
                                MSG_PROGRESS_CHANGED_END, 30);
                        int progress = controller.currentSeekPosition();
                        controller.sliderBar.setSeekThumbPos(progress);
                    } else {
                        removeMessages(MSG_PROGRESS_CHANGED_END);
                    }
                }
            }
        }
    }
}
