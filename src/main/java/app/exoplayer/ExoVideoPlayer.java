package app.exoplayer;

import a8.n_2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.Surface;

import c8.e_2;
import c8.l_2;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.l1_2;
import com.google.android.exoplayer2.m1_2;
import com.google.android.exoplayer2.r1_2;
import com.google.android.exoplayer2.source.j_2;
import com.google.android.exoplayer2.source.p_2;
import com.jalsario.ai.photo.widgets.videoplayer.player.AbstractPlayer;
import com.jalsario.ai.photo.widgets.videoplayer.player.PlayerConfig;

import d8.z_2;

import java.util.Map;

import k6.c_2;
import k6.d_2;
import k6.l0_2;
import k6.y_2;

import l6.n1_2;

import y7.a0_2;
import y7.m_2;
import y7.t_2;

/**
 * exo播放器
 */
public class ExoVideoPlayer extends AbstractPlayer implements m1_2.d_2 {

    /**
     * 上下文
     */
    protected Context appContext;
    protected r1_2 exoPlayer;
    protected p_2 mediaSource;    //媒体资源
    protected MediaSourceProvider mediaSourceFactory;        //媒体资源工厂类

    /**
     * Kept so a volume set before the player exists is applied in prepare(); release() resets it,
     * and getVolume then falls back to 1.0.
     */
    private l1_2 playbackParameters;

    private l0_2 loadControl;
    private a0_2 dataSourceFactory;
    private y_2 bandwidthMeter;

    /**
     * Set by prepare() and cleared by the first state-3 callback, stop() or release(). While it is
     * set, state 3 reports preparation instead of buffering ended.
     */
    private boolean prepared;

    public ExoVideoPlayer(Context context) {
        appContext = context.getApplicationContext();
        mediaSourceFactory = MediaSourceProvider.getInstance(context);
    }

    @Override
    public void initPlayer() {
        // loadControl, dataSourceFactory and bandwidthMeter are created once and reused by later
        // initPlayer calls; the renderers factory is built fresh each time.
        if (loadControl == null) {
            loadControl = new d_2(appContext);
        }
        if (dataSourceFactory == null) {
            dataSourceFactory = new m_2(appContext);
        }
        j_2 renderersFactory = new j_2(appContext);
        if (bandwidthMeter == null) {
            bandwidthMeter = new c_2();
        }
        r1_2.a_2 builder = new r1_2.a_2(
                appContext,
                loadControl,
                dataSourceFactory,
                renderersFactory,
                bandwidthMeter,
                n_2.l(appContext),
                new n1_2(e_2.a));
        exoPlayer = builder.a();

        // startPlayback uses exoPlayer without a null check, so it must follow the builder call.
        startPlayback();

        // The logging listener is attached only when logging is on and the data source factory is
        // a t_2.
        if (PlayerConfig.getInstance().logEnabled && dataSourceFactory instanceof t_2) {
            exoPlayer.b(new l_2((t_2) dataSourceFactory, "ExoPlayer"));
        }
        // release() removes this listener before releasing the player.
        exoPlayer.G(this);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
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
        if (playbackParameters != null) {
            exoPlayer.d(playbackParameters);
        }
        prepared = true;
        exoPlayer.a(mediaSource);
        exoPlayer.prepare();
    }

    public void startPlayback() {
        exoPlayer.D(true);
    }

    @Override
    public void setVolume(float volume) {
        // Stored even when no player exists yet; prepare() applies it later.
        playbackParameters = new l1_2(volume);
        if (exoPlayer != null) {
            exoPlayer.d(playbackParameters);
        }
    }

    @Override
    public float getVolume() {
        if (playbackParameters != null) {
            return playbackParameters.o;
        }
        //默认为1
        return 1.0f;
    }

    @Override
    public void start() {
        if (exoPlayer == null)
            return;
        exoPlayer.D(true);
    }

    @Override
    public void J(z_2 videoSizeInfo) {
        final PlayerEventListener listener = this.playerEventListener;
        if (listener != null) {
            listener.onVideoSizeChanged(videoSizeInfo.o, videoSizeInfo.p);
            // onInfo 10001 follows the size callback only when q is positive.
            if (videoSizeInfo.q > 0) {
                this.playerEventListener.onInfo(10001, videoSizeInfo.q);
            }
        }
    }

    @Override
    public void pause() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.D(false);
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.k0();
            //clear Video Surface
            exoPlayer.g(null);
            // Clearing the flag keeps the next state-3 callback from being reported as a fresh
            // preparation.
            prepared = false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (exoPlayer == null) {
            return false;
        }
        int state = exoPlayer.J();
        // only the buffering (2) and ready (3) states can be playing
        switch (state) {
            case 2:
            case 3:
                return exoPlayer.n();
            default:
                return false;
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (exoPlayer != null) {
            exoPlayer.Q(isLooping ? 2 : 0);
        }
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if (exoPlayer != null) {
            exoPlayer.g(surface);
        }
    }

    @Override
    public void setStereoVolume(float leftVolume, float rightVolume) {
        if (exoPlayer != null) {
            //设置音量
            exoPlayer.e((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return exoPlayer == null ? 0 : exoPlayer.l0();
    }

    @Override
    public long getCurrentPosition() {
        if (exoPlayer == null)
            return 0;
        return exoPlayer.h0();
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
    public void q0(int playbackState) {
        PlayerEventListener listener = this.playerEventListener;
        if (listener == null) return;
        // Until the first state 3 after prepare(), states 2 and 4 are not reported at all.
        if (prepared) {
            if (playbackState == 3) {
                listener.onPrepared();
                // 3: video rendering started
                this.playerEventListener.onInfo(3, 0);
                prepared = false;
            }
        } else {
            switch (playbackState) {
                case 2:
                    // 701: buffering started
                    listener.onInfo(701, getCurrentWindowIndex());
                    break;
                case 3:
                    // 702: buffering ended
                    listener.onInfo(702, getCurrentWindowIndex());
                    break;
                case 4:
                    listener.onCompletion();
                    break;
            }
        }
    }

    @Override
    public void e0(PlaybackException error) {
        if (playerEventListener != null) {
            playerEventListener.onError();
        }
    }

    @Override
    public void seekTo(long time) {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.z(time);
    }

    @Override
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.t(this);
            exoPlayer.release();
            // Nulling the field makes every later call that checks exoPlayer a no-op until
            // initPlayer runs again.
            exoPlayer = null;
        }
        prepared = false;
        playbackParameters = null;
    }

}
