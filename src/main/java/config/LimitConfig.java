package config;

/** Fixed limits of the video editor. */
public final class LimitConfig {
    /** Thumbnails in a clip's frame strip. */
    public static final int thumbCount = 10;
    /** Videos the picker lets one choose at a time. */
    public static final int maxSelectionCount = 9;

    private LimitConfig() {
    }
}
