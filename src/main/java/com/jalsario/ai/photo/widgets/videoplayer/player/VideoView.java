/*
 * Runs one video through a small state machine held in state. setState is the only writer and
 * notifies the listener only on real changes. start creates the player and a TextureView when
 * missing, sets the url and prepares. The player's callbacks then move the state: onPrepared to
 * prepared (and starts playback), onInfo to playing or buffering, then completion or error. The
 * TextureView's surface is handed to the player when it becomes available. release tears
 * everything down and returns to idle, so start can run again.
 */
package com.jalsario.ai.photo.widgets.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Plays one video from a url or path in a TextureView, with the player that its PlayerFactory
 * makes, and reports each state change to its OnStateChangeListener.
 */
public class VideoView extends FrameLayout implements AbstractPlayer.PlayerEventListener, TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    /** start() had no player factory or no url */
    public static final int STATE_START_ABORT = 6;
    public static final int STATE_BUFFERING = 7;
    public static final int STATE_BUFFERED = 8;

    public interface OnStateChangeListener {
        /** the player's screen mode changed */
        void onPlayerStateChanged(int playerState);

        /** one of the STATE_ values */
        void onPlayStateChanged(int playState);
    }

    private PlayerFactory<? extends AbstractPlayer> playerFactory;
    private AbstractPlayer player;
    private OnStateChangeListener stateListener;
    private TextureView textureView;
    private Surface surface;
    private String url;
    private int state = STATE_IDLE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerFactory(PlayerFactory<? extends AbstractPlayer> factory) {
        this.playerFactory = factory;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public int getCurrentPlayState() {
        return state;
    }

    /** Starts from idle (prepares the source first) or resumes after a pause. */
    public void start() {
        // A pause resumes directly without preparing again.
        if (state == STATE_PAUSED && player != null) {
            player.start();
            setState(STATE_PLAYING);
            return;
        }
        // Calls while preparing, prepared, playing or buffering are ignored, so repeated start
        // calls do not prepare twice.
        if (state != STATE_IDLE && state != STATE_ERROR && state != STATE_START_ABORT && state != STATE_PLAYBACK_COMPLETED) return;
        if (playerFactory == null || url == null || url.isEmpty()) {
            setState(STATE_START_ABORT);
            return;
        }
        // The player is kept across starts; after completion or error the same instance gets the
        // source again.
        if (player == null) {
            player = playerFactory.createPlayer(getContext());
            player.setPlayerEventListener(this);
            player.initPlayer();
        }
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            // Index 0 puts the video under any other children of this layout.
            addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        player.setDataSource(url, null);
        player.prepare();
        setState(STATE_PREPARING);
    }

    public void pause() {
        // A pause is accepted from prepared and buffering states too, not only while playing.
        if (player != null && (state == STATE_PLAYING || state == STATE_PREPARED || state == STATE_BUFFERING || state == STATE_BUFFERED)) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        // Idle is among the states start accepts, so playback can begin again with a fresh player.
        setState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void setState(int newState) {
        // Repeats are dropped, so listeners see each state once per change.
        if (state == newState) return;
        state = newState;
        if (stateListener != null) stateListener.onPlayStateChanged(newState);
    }

    @Override
    public void onPrepared() {
        setState(STATE_PREPARED);
        // Playback starts as soon as preparing ends; the state stays prepared until the
        // rendering-start info arrives.
        player.start();
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == AbstractPlayer.MEDIA_INFO_RENDERING_START) {
            setState(STATE_PLAYING);
        } else if (what == AbstractPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == AbstractPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_BUFFERED);
        }
    }

    @Override
    public void onCompletion() {
        setState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        setState(STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Only a relayout is requested; the reported size is not stored.
        if (textureView != null && width > 0 && height > 0) textureView.requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // When no player exists yet, the surface is kept but not handed to one.
        if (player != null) player.setVideoSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
