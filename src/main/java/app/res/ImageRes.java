package app.res;

/** Drawables. The app's R values, so compile-time constants. */
public final class ImageRes {
    public static final int badgeIcon = com.jalsario.ai.R.drawable.ic_badge;

    private ImageRes() {
    }
}
