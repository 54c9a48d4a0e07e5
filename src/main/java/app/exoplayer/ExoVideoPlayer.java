/*
 * Wraps an ExoPlayer behind the AbstractPlayer interface and turns ExoPlayer's state, size and
 * error callbacks into the PlayerEventListener calls the widget expects. Callers must run
 * initPlayer, then setDataSource, then prepare; prepare quietly does nothing if either earlier
 * step is missing. The prepared flag links prepare with onPlaybackStateChanged, so the first ready
 * state reports preparation and later ones report buffering. Most control methods return quietly
 * or give a default while exoPlayer is null, which is the case before initPlayer and after
 * release.
 */
package app.exoplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;
import com.jalsario.ai.photo.widgets.videoplayer.player.AbstractPlayer;
import com.jalsario.ai.photo.widgets.videoplayer.player.PlayerConfig;

import java.util.Map;

/**
 * exo播放器
 */
public class ExoVideoPlayer extends AbstractPlayer implements Player.Listener {

    /**
     * 上下文
     */
    protected Context appContext;
    /**
     * The live player; it is null before initPlayer and after release, and the null checks
     * throughout the class test for exactly that.
     */
    protected ExoPlayer exoPlayer;
    /**
     * Set by setDataSource but handed to the player only in prepare, so changing it later has no
     * effect until prepare runs again.
     */
    protected MediaSource mediaSource;    //媒体资源
    protected MediaSourceProvider mediaSourceFactory;        //媒体资源工厂类

    /**
     * Last value given to setVolume, kept so prepare can apply it and getVolume can report it;
     * null means none was set since construction or release.
     */
    private Float volumeLevel;

    /**
     * These three are built lazily in initPlayer and are not cleared by release, so a later
     * initPlayer hands the same instances to the new player.
     */
    private RenderersFactory renderersFactory;
    private TrackSelector trackSelector;
    private LoadControl loadControl;

    /**
     * Set by prepare() and cleared by the first STATE_READY callback, stop() or release(). While it
     * is set, STATE_READY reports preparation instead of buffering ended.
     */
    private boolean prepared;

    /**
     * Keeping the application context rather than the caller's means the player holds no reference
     * to an Activity.
     */
    public ExoVideoPlayer(Context context) {
        appContext = context.getApplicationContext();
        mediaSourceFactory = MediaSourceProvider.getInstance(context);
    }

    @Override
    public void initPlayer() {
        // renderersFactory, trackSelector and loadControl are created once and reused by later
        // initPlayer calls; the media source factory is built fresh each time.
        if (renderersFactory == null) {
            renderersFactory = new DefaultRenderersFactory(appContext);
        }
        if (trackSelector == null) {
            trackSelector = new DefaultTrackSelector(appContext);
        }
        DefaultMediaSourceFactory defaultMediaSourceFactory = new DefaultMediaSourceFactory(appContext);
        if (loadControl == null) {
            loadControl = new DefaultLoadControl();
        }
        ExoPlayer.Builder builder = new ExoPlayer.Builder(
                appContext,
                renderersFactory,
                defaultMediaSourceFactory,
                trackSelector,
                loadControl,
                DefaultBandwidthMeter.getSingletonInstance(appContext),
                new DefaultAnalyticsCollector(Clock.DEFAULT));
        exoPlayer = builder.build();

        // Sets playWhenReady before any media is attached, so playback starts by itself once
        // prepare brings the player to the ready state.
        startPlayback();

        // The logging listener is attached only when logging is on and the track selector is a
        // MappingTrackSelector.
        if (PlayerConfig.getInstance().logEnabled && trackSelector instanceof MappingTrackSelector) {
            exoPlayer.addAnalyticsListener(new EventLogger((MappingTrackSelector) trackSelector, "ExoPlayer"));
        }
        // Registers this object for the callbacks below; release detaches it again before
        // releasing the player.
        exoPlayer.addListener(this);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        // Only builds the source; nothing reaches the player until prepare calls setMediaSource.
        mediaSource = mediaSourceFactory.getMediaSource(path, headers);
    }

    @Override
    public void setDataSourceFd(AssetFileDescriptor fd) {
    }

    @Override
    public void prepare() {
        if (exoPlayer == null)
            return;
        if (mediaSource == null)
            return;
        // Applies a volume set before initPlayer, at a time when setVolume could only store it.
        if (volumeLevel != null) {
            exoPlayer.setVolume(volumeLevel);
        }
        // Raised before preparing so that the coming STATE_READY callback is read as preparation
        // finished.
        prepared = true;
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
    }

    /**
     * Needs exoPlayer to exist; initPlayer calls it right after building the player.
     */
    public void startPlayback() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setVolume(float volume) {
        // Stored even when there is no player yet, so prepare can apply it later.
        volumeLevel = volume;
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    @Override
    public float getVolume() {
        if (volumeLevel != null) {
            return volumeLevel;
        }
        //默认为1
        return 1.0f;
    }

    @Override
    public void start() {
        if (exoPlayer == null)
            return;
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSizeInfo) {
        final PlayerEventListener listener = this.playerEventListener;
        if (listener != null) {
            listener.onVideoSizeChanged(videoSizeInfo.width, videoSizeInfo.height);
            // Rotation that the renderer did not apply itself is forwarded as an info event, only
            // when positive; zero rotation sends nothing.
            if (videoSizeInfo.unappliedRotationDegrees > 0) {
                this.playerEventListener.onInfo(10001, videoSizeInfo.unappliedRotationDegrees);
            }
        }
    }

    @Override
    public void pause() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            // The player object itself stays, so initPlayer is not needed again, but prepare is,
            // because the media items are cleared.
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
            //clear Video Surface
            exoPlayer.setVideoSurface(null);
            // Clearing the flag keeps the next STATE_READY callback from being reported as a fresh
            // preparation.
            prepared = false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (exoPlayer == null) {
            return false;
        }
        int state = exoPlayer.getPlaybackState();
        // only the buffering and ready states can be playing
        switch (state) {
            case Player.STATE_BUFFERING:
            case Player.STATE_READY:
                // True while the player means to play, including buffering stalls; a ready player
                // that is paused reports false.
                return exoPlayer.getPlayWhenReady();
            default:
                return false;
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (exoPlayer != null) {
            // 2 and 0 are ExoPlayer's REPEAT_MODE_ALL and REPEAT_MODE_OFF, so looping repeats the
            // whole media list.
            exoPlayer.setRepeatMode(isLooping ? 2 : 0);
        }
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void setStereoVolume(float leftVolume, float rightVolume) {
        // Averages the two channels into one volume, e.g. 0.2 and 0.8 give 0.5; volumeLevel is not
        // updated, so getVolume keeps the last setVolume value.
        if (exoPlayer != null) {
            //设置音量
            exoPlayer.setVolume((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        // Index of the current item in the player's media list, also sent as the extra value of
        // buffering info events.
        return exoPlayer == null ? 0 : exoPlayer.getCurrentMediaItemIndex();
    }

    @Override
    public long getCurrentPosition() {
        if (exoPlayer == null)
            return 0;
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (exoPlayer == null)
            return 0;
        return exoPlayer.getDuration();
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        PlayerEventListener listener = this.playerEventListener;
        if (listener == null) return;
        // Until the first STATE_READY after prepare(), STATE_BUFFERING and STATE_ENDED are not
        // reported at all.
        if (prepared) {
            // Example: after prepare the player goes BUFFERING then READY; the BUFFERING is
            // dropped, READY sends onPrepared and rendering start and clears the flag, so a later
            // BUFFERING then READY send buffering start and buffering end.
            if (playbackState == Player.STATE_READY) {
                listener.onPrepared();
                this.playerEventListener.onInfo(MEDIA_INFO_RENDERING_START, 0);
                prepared = false;
            }
        } else {
            // STATE_IDLE matches no case and sends no event.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    listener.onInfo(MEDIA_INFO_BUFFERING_START, getCurrentWindowIndex());
                    break;
                case Player.STATE_READY:
                    listener.onInfo(MEDIA_INFO_BUFFERING_END, getCurrentWindowIndex());
                    break;
                case Player.STATE_ENDED:
                    listener.onCompletion();
                    break;
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (playerEventListener != null) {
            // The exception itself is not passed on; the listener only learns that an error
            // happened.
            playerEventListener.onError();
        }
    }

    @Override
    public void seekTo(long time) {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.seekTo(time);
    }

    @Override
    public void release() {
        if (exoPlayer != null) {
            // Detaching before release keeps this object out of any further player callbacks.
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
        // Reset even when there was no player, so getVolume returns 1.0 again and the next prepare
        // applies no stored volume.
        prepared = false;
        volumeLevel = null;
    }

}
