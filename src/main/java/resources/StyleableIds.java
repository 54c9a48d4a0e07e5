package resources;

/** Styleable attribute arrays and the positions of their attributes. The app's R values, so compile-time constants. */
public final class StyleableIds {
    public static final int[] tabStyleable = com.jalsario.ai.R.styleable.EditTabBarLayout;
    public static final int tabTextSizeAttr = com.jalsario.ai.R.styleable.EditTabBarLayout_tabBarTextSize;
    public static final int tabStyleAttr = com.jalsario.ai.R.styleable.EditTabBarLayout_tabBarStyle;

    private StyleableIds() {
    }
}
