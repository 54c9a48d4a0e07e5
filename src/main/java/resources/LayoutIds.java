/*
 * Maps layout resource ids to field names that often differ from the file names, such as
 * activityCrop for activity_video_crop and pickerLayout for activity_picker. Renaming a layout
 * file therefore only needs the right-hand side changed here.
 */
package resources;

/** Layouts. The app's R values, so compile-time constants. */
public final class LayoutIds {
    public static final int activityCrop = com.jalsario.ai.R.layout.activity_video_crop;
    public static final int activityFilter = com.jalsario.ai.R.layout.activity_video_filter;
    public static final int activityFullScreen = com.jalsario.ai.R.layout.activity_full_screen;
    public static final int activityVideosEdit = com.jalsario.ai.R.layout.activity_videos_edit;
    public static final int activityVolume = com.jalsario.ai.R.layout.activity_volume;
    /**
     * These three keep snake_case names while their neighbours use camelCase, and callers must
     * refer to them exactly as spelled.
     */
    public static final int activity_colors = com.jalsario.ai.R.layout.activity_video_colors;
    public static final int activity_details = com.jalsario.ai.R.layout.activity_video_details;
    public static final int activity_lights = com.jalsario.ai.R.layout.activity_video_lights;
    public static final int contentItem = com.jalsario.ai.R.layout.item_content;
    public static final int hintSeekBar = com.jalsario.ai.R.layout.layout_video_hintseekbar;
    public static final int loadingLayout = com.jalsario.ai.R.layout.layout_loading;
    public static final int mediaItem = com.jalsario.ai.R.layout.item_media;
    public static final int pickerLayout = com.jalsario.ai.R.layout.activity_picker;
    public static final int simpleVerticalSeekBarLayout = com.jalsario.ai.R.layout.layout_video_simpleseekbar;
    /**
     * If a layout is removed or renamed in the app, its R field disappears. The matching line here
     * then fails to compile, rather than the app failing at inflation time.
     */
    public static final int tabLayout = com.jalsario.ai.R.layout.layout_edit_tab;
    public static final int templateButtonLayout = com.jalsario.ai.R.layout.layout_video_stylebutton;
    public static final int thumbnailItem = com.jalsario.ai.R.layout.item_thumbnail_strip;
    public static final int verticalSeekBarExLayout = com.jalsario.ai.R.layout.layout_video_vertical_seekbar_ex;
    public static final int videoGridItem = com.jalsario.ai.R.layout.item_video_grid;
    public static final int videoListItem = com.jalsario.ai.R.layout.item_video_list;

    private LayoutIds() {
    }
}
