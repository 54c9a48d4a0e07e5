/*
 * Defines the engine that a VideoView creates through a PlayerFactory and drives through its
 * abstract methods. The engine answers asynchronously through the PlayerEventListener set here.
 */
package com.jalsario.ai.photo.widgets.videoplayer.player;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import java.util.Map;

/**
 * A media engine behind a VideoView; it reports back through its PlayerEventListener.
 */
public abstract class AbstractPlayer {

    /** onInfo codes */
    public static final int MEDIA_INFO_RENDERING_START = 3;
    /**
     * VideoView turns these codes into its own states: rendering start gives playing, buffering
     * start gives buffering, buffering end gives buffered.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public interface PlayerEventListener {
        void onError();

        void onCompletion();

        void onInfo(int what, int extra);

        void onPrepared();

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Null until set; subclasses call it to report prepared, info, completion, error and size.
     */
    protected PlayerEventListener playerEventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    public abstract void initPlayer();

    /**
     * VideoView passes null headers.
     */
    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void setDataSourceFd(AssetFileDescriptor fd);

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract long getBufferedPosition();

    public abstract void setVolume(float volume);

    public abstract float getVolume();

    public abstract void setStereoVolume(float leftVolume, float rightVolume);

    public abstract void setLooping(boolean isLooping);

    public abstract void setVideoSurface(Surface surface);

    public abstract int getCurrentWindowIndex();
}
