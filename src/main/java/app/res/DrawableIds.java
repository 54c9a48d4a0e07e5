package app.res;

/** Drawables. The app's R values, so compile-time constants. */
public final class DrawableIds {
    public static final int primaryIcon = com.jalsario.ai.R.drawable.ic_item_primary;

    private DrawableIds() {
    }
}
