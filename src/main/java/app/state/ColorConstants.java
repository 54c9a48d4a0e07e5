package app.state;

/** The "no color" value of the color lists: the same as ImageFormat.NO_COLOR. */
public final class ColorConstants {

    public static final int NO_SELECTION = ImageFormat.NO_COLOR;
    public static final int COLOR_NONE = ImageFormat.NO_COLOR;

    private ColorConstants() {
    }
}
