package com.jalsario.ai.photo.widgets.videoplayer.player;

/**
 * Settings shared by every player.
 */
public class PlayerConfig {
    private static final PlayerConfig INSTANCE = new PlayerConfig();

    /** players log their data source traffic when set */
    public boolean logEnabled;

    public static PlayerConfig getInstance() {
        return INSTANCE;
    }
}
