/*
 * The view listens to its own SurfaceTexture, so the surface appearing or going away drives the
 * player just as the source setters do. openPlayer alone builds a MediaPlayer, and it returns
 * early until both a surface and a source exist. setSource, play() and onSurfaceTextureAvailable
 * can each call it. The prepared listener sets prepared and starts playback if playWhenPrepared is
 * set. stopPlayback drops the player but keeps the source, so the player can be opened again
 * later.
 */
package com.jalsario.ai.photo.widgets.videoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video (a file path, a URI or an asset) into a TextureView with a MediaPlayer. The
 * player is made once both the source and the view's surface are there; play/start before it is
 * prepared starts it as soon as it is. The callback hears the player's events.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Each method is reached from the matching MediaPlayer listener in openPlayer. onError is also
     * called with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO when setting the source or starting
     * preparation throws.
     */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onError(MediaPlayer mp, int what, int extra);

        void onInfo(MediaPlayer mp, int what, int extra);
    }

    private MediaPlayer player;
    private Surface surface;
    private String path;
    private Uri uri;
    private AssetFileDescriptor asset;
    private MediaPlayerCallback callback;
    private boolean prepared;
    /**
     * play sets this, pause clears it, and it is read when preparation finishes. stopPlayback
     * leaves it alone, so a player reopened on a new surface starts by itself if play was the last
     * request.
     */
    private boolean playWhenPrepared;

    public TextureVideoView(Context context) {
        this(context, null, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVideoPath(String path) {
        setSource(path, null, null);
    }

    public void setVideoURI(Uri uri) {
        setSource(null, uri, null);
    }

    public void setAssetsVideo(AssetFileDescriptor asset) {
        setSource(null, null, asset);
    }

    /**
     * The old player is released first. All three fields are then overwritten, so only the latest
     * source is kept and openPlayer's if-chain sees just that one.
     */
    private void setSource(String path, Uri uri, AssetFileDescriptor asset) {
        stopPlayback();
        this.path = path;
        this.uri = uri;
        this.asset = asset;
        openPlayer();
    }

    private void openPlayer() {
        if (surface == null || (path == null && uri == null && asset == null)) {
            return;
        }
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) {
                callback.onPrepared(mp);
            }
            if (playWhenPrepared) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (callback != null) {
                callback.onCompletion(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) {
                callback.onError(mp, what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (callback != null) {
                callback.onInfo(mp, what, extra);
            }
            return false;
        });
        try {
            if (path != null) {
                player.setDataSource(path);
            } else if (uri != null) {
                player.setDataSource(getContext(), uri);
            } else {
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            }
            // Preparation finishes later, in the prepared listener. Until then prepared stays
            // false and play() only records the request.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            stopPlayback();
        }
    }

    /**
     * With no player it tries to open one, which starts on prepare because the flag is now set.
     * With a prepared player it starts at once. While the player is still preparing, setting the
     * flag is enough.
     */
    public void play() {
        playWhenPrepared = true;
        if (player == null) {
            openPlayer();
        } else if (prepared) {
            player.start();
        }
    }

    public void start() {
        play();
    }

    /** Starts again after pause(). */
    public void resume() {
        play();
    }

    public void pause() {
        playWhenPrepared = false;
        // prepared is false whenever player is null, because stopPlayback clears both together, so
        // this check keeps isPlaying() from running on null.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    /** Releases the player; the source stays, so a new surface or play() can open it again. */
    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the Surface it renders into.
        stopPlayback();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
