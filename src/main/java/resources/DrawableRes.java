/*
 * Gathers drawable resource ids under field names that often differ from the resource names, so
 * code refers to these fields rather than to the app's R class.
 */
package resources;

/** Drawables. The app's R values, so compile-time constants. */
public final class DrawableRes {
    /**
     * The closed and opened arrows are separate drawables, so switching between them means
     * swapping ids.
     */
    public static final int albumArrowClosed = com.jalsario.ai.R.drawable.ic_album_arrow_closed;
    public static final int albumArrowOpened = com.jalsario.ai.R.drawable.ic_album_arrow_opened;
    public static final int allMutedIcon = com.jalsario.ai.R.drawable.ic_all_muted;
    public static final int badgeIcon = com.jalsario.ai.R.drawable.ic_badge;
    public static final int blurBackground = com.jalsario.ai.R.drawable.bg_blur;
    public static final int defaultImage = com.jalsario.ai.R.drawable.ic_template_default;
    /**
     * icPause and pauseIcon both point at ic_pause, just as icPlay and playIcon point at ic_play.
     * Each pair therefore holds one equal id, and either name works in comparisons.
     */
    public static final int icPause = com.jalsario.ai.R.drawable.ic_pause;
    public static final int icPlay = com.jalsario.ai.R.drawable.ic_play;
    public static final int icon = com.jalsario.ai.R.drawable.ic_timeline_marker;
    public static final int mutedIcon = com.jalsario.ai.R.drawable.ic_muted;
    public static final int notAllMutedIcon = com.jalsario.ai.R.drawable.ic_not_all_muted;
    public static final int pauseIcon = com.jalsario.ai.R.drawable.ic_pause;
    /**
     * placeholder, placeholderGrid, placeholderList and thumbnailPlaceholder are four separate
     * drawables, so using one in place of another changes what is shown.
     */
    public static final int placeholder = com.jalsario.ai.R.drawable.placeholder;
    public static final int placeholderGrid = com.jalsario.ai.R.drawable.placeholder_grid;
    public static final int placeholderList = com.jalsario.ai.R.drawable.placeholder_list;
    public static final int playIcon = com.jalsario.ai.R.drawable.ic_play;
    public static final int seekBarThumb = com.jalsario.ai.R.drawable.ic_seekbar_thumb;
    public static final int thumbnailPlaceholder = com.jalsario.ai.R.drawable.placeholder_thumbnail;
    public static final int unmutedIcon = com.jalsario.ai.R.drawable.ic_unmuted;

    private DrawableRes() {
    }
}
