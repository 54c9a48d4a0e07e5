package resources;

/** Themes. The app's R values, so compile-time constants. */
public final class StyleIds {
    public static final int defaultStyleId = com.jalsario.ai.R.style.style_custom_loading;

    private StyleIds() {
    }
}
