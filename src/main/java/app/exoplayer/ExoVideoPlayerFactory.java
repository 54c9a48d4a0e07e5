/*
 * Supplies ExoVideoPlayer instances: create returns a new factory, and createPlayer builds a fresh
 * player each call, with initPlayer not yet run.
 */
package app.exoplayer;

import android.content.Context;

import com.jalsario.ai.photo.widgets.videoplayer.player.PlayerFactory;

public class ExoVideoPlayerFactory extends PlayerFactory<ExoVideoPlayer> {

    /**
     * 创建ExoVideoPlayerFactory实例
     */
    public static ExoVideoPlayerFactory create() {
        return new ExoVideoPlayerFactory();
    }

    @Override
    public ExoVideoPlayer createPlayer(Context context) {
        return new ExoVideoPlayer(context);
    }

}
