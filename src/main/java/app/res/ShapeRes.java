package app.res;

/** Shape drawables. The app's R values, so compile-time constants. */
public final class ShapeRes {
    public static final int AI_HINT_BACKGROUND = com.jalsario.ai.R.drawable.bg_ai_hint;

    private ShapeRes() {
    }
}
