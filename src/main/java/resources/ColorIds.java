package resources;

/** Colours. The app's R values, so compile-time constants. */
public final class ColorIds {
    public static final int colorSelected = com.jalsario.ai.R.color.colorSelected;
    public static final int colorUnselected = com.jalsario.ai.R.color.colorUnselected;

    private ColorIds() {
    }
}
