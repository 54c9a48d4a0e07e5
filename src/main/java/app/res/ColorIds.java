/*
 * Collects colour resource ids from the generated R class so other code can refer to them through
 * one class; each field is a plain copy with no lookup at runtime.
 */
package app.res;

/** Colours. The app's R values, so compile-time constants. */
public final class ColorIds {
    /**
     * The right-hand side names the resource, so renaming a colour resource breaks compilation
     * here until the reference is updated.
     */
    public static final int SELECTED_BORDER = com.jalsario.ai.R.color.SELECTED_BORDER;
    public static final int STYLE_BACKGROUND = com.jalsario.ai.R.color.STYLE_BACKGROUND;
    public static final int cardText = com.jalsario.ai.R.color.cardText;
    public static final int chosenColor = com.jalsario.ai.R.color.chosenColor;
    public static final int colorTextPrimary = com.jalsario.ai.R.color.colorTextPrimary;
    public static final int dialogCancelText = com.jalsario.ai.R.color.dialogCancelText;
    public static final int dialogText = com.jalsario.ai.R.color.dialogText;
    public static final int divider = com.jalsario.ai.R.color.divider;
    /**
     * Single-letter fields are kept as named, and their resource names are the same letters.
     */
    public static final int e = com.jalsario.ai.R.color.e;
    public static final int f = com.jalsario.ai.R.color.f;
    public static final int fillColor = com.jalsario.ai.R.color.fillColor;
    public static final int gradientStart = com.jalsario.ai.R.color.gradientStart;
    public static final int j = com.jalsario.ai.R.color.j;
    public static final int likeColor = com.jalsario.ai.R.color.likeColor;
    public static final int main_color = com.jalsario.ai.R.color.main_color;
    public static final int roundedFill = com.jalsario.ai.R.color.roundedFill;
    public static final int unchosenColor = com.jalsario.ai.R.color.unchosenColor;
    public static final int videoGradientEnd = com.jalsario.ai.R.color.videoGradientEnd;
    public static final int videoGradientStart = com.jalsario.ai.R.color.videoGradientStart;

    /**
     * Private and empty, because the class only holds constants.
     */
    private ColorIds() {
    }
}
