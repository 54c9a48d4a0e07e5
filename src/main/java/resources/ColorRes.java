package resources;

/** Colours. The app's R values, so compile-time constants. */
public final class ColorRes {
    public static final int border = com.jalsario.ai.R.color.border;
    public static final int label = com.jalsario.ai.R.color.label;

    private ColorRes() {
    }
}
