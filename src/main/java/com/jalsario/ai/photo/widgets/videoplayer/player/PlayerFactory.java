package com.jalsario.ai.photo.widgets.videoplayer.player;

import android.content.Context;

/**
 * Makes the player that a VideoView drives.
 */
public abstract class PlayerFactory<P extends AbstractPlayer> {
    public abstract P createPlayer(Context context);
}
