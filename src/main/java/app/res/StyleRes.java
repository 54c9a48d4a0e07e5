/*
 * Gives five of the app's dialog and popup themes static names, so other code can pass them
 * wherever a style resource is expected.
 */
package app.res;

/** Themes. The app's R values, so compile-time constants. */
public final class StyleRes {
    public static final int BottomDialogTheme = com.jalsario.ai.R.style.BottomDialogTheme;
    public static final int a = com.jalsario.ai.R.style.RoundedAlertDialog;
    public static final int dialogTheme = com.jalsario.ai.R.style.dialogTheme;
    public static final int loadingDialog = com.jalsario.ai.R.style.LoadingDialog;
    public static final int purchasePopup = com.jalsario.ai.R.style.purchasePopup;

    private StyleRes() {
    }
}
