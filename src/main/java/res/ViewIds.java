package res;

/** View ids. The app's R values, so compile-time constants. */
public final class ViewIds {
    public static final int indicator = com.jalsario.ai.R.id.indicator;
    public static final int tab_view = com.jalsario.ai.R.id.tab_view;

    private ViewIds() {
    }
}
