/*
 * Names the app's R.styleable attribute arrays under the names the custom views use. Some names
 * are aliases: the simple and vertical seek bars share the SimpleSeekBar and SeekBarLayout arrays.
 */
package app.attrs;

/** Styleable attribute arrays and the positions of their attributes. The app's R values, so compile-time constants. */
public final class StyleableIds {
    public static final int[] ROTATE_CROP_ATTRS = com.jalsario.ai.R.styleable.RotateandCropView;
    public static final int[] editTabBarLayout = com.jalsario.ai.R.styleable.EditTabBarLayout;
    public static final int[] maskImageViewAttrs = com.jalsario.ai.R.styleable.MaskImageView;
    public static final int[] simpleHorizontalSeekBar = com.jalsario.ai.R.styleable.SimpleSeekBar;
    public static final int[] simpleHorizontalSeekBarLayout = com.jalsario.ai.R.styleable.SeekBarLayout;
    public static final int[] strikeLineTextViewAttrs = com.jalsario.ai.R.styleable.StrikeLineTextView;
    public static final int[] templateButtonAttrs = com.jalsario.ai.R.styleable.TemplateButton;
    /**
     * This is the same array as simpleHorizontalSeekBar, so both bars read one attribute set with
     * the same indices.
     */
    public static final int[] verticalSeekBar = com.jalsario.ai.R.styleable.SimpleSeekBar;
    public static final int[] verticalSeekBarLayout = com.jalsario.ai.R.styleable.SeekBarLayout;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private StyleableIds() {
    }
}
