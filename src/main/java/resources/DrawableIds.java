package resources;

/** Dimensions. The app's R values, so compile-time constants. */
public final class DrawableIds {
    public static final int footerDrawableId = com.jalsario.ai.R.dimen.style_icon_item_width;
    public static final int sideMenuDrawableId = com.jalsario.ai.R.dimen.style_icon_item_height;

    private DrawableIds() {
    }
}
