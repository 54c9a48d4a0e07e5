/*
 * Exposes three styleable arrays, for ThumbnailSliderBar, SimpleSeekBar and SeekBarLayout, each
 * followed by the attribute positions inside it, for reading a view's XML attributes from a
 * TypedArray.
 */
package resources;

/** Styleable attribute arrays and the positions of their attributes. The app's R values, so compile-time constants. */
public final class Log2 {
    /**
     * Pass this array to obtainStyledAttributes and read with the ThumbnailSliderBar_ indices
     * below. An index only means something against the array it was generated for.
     */
    public static final int[] ThumbnailSliderBar = com.jalsario.ai.R.styleable.ThumbnailSliderBar;
    public static final int ThumbnailSliderBar_leftThumbDrawable = com.jalsario.ai.R.styleable.ThumbnailSliderBar_leftThumbDrawable;
    public static final int ThumbnailSliderBar_leftThumbWidth = com.jalsario.ai.R.styleable.ThumbnailSliderBar_leftThumbWidth;
    public static final int ThumbnailSliderBar_rightThumbDrawable = com.jalsario.ai.R.styleable.ThumbnailSliderBar_rightThumbDrawable;
    public static final int ThumbnailSliderBar_rightThumbWidth = com.jalsario.ai.R.styleable.ThumbnailSliderBar_rightThumbWidth;
    public static final int ThumbnailSliderBar_seekThumbDrawable = com.jalsario.ai.R.styleable.ThumbnailSliderBar_seekThumbDrawable;
    public static final int ThumbnailSliderBar_trackColor = com.jalsario.ai.R.styleable.ThumbnailSliderBar_trackColor;
    public static final int ThumbnailSliderBar_trackInset = com.jalsario.ai.R.styleable.ThumbnailSliderBar_trackInset;
    /**
     * This is the same array as Styleables.SimpleSeekBar under another field name. The six
     * positions that follow index into it, for example getColor(trackColorAttr, fallback) on the
     * TypedArray obtained with seekBarAttrs.
     */
    public static final int[] seekBarAttrs = com.jalsario.ai.R.styleable.SimpleSeekBar;
    public static final int trackColorAttr = com.jalsario.ai.R.styleable.SimpleSeekBar_sbTrackColor;
    public static final int progressColorAttr = com.jalsario.ai.R.styleable.SimpleSeekBar_sbProgressColor;
    public static final int trackWidthAttr = com.jalsario.ai.R.styleable.SimpleSeekBar_sbTrackThickness;
    public static final int progressWidthAttr = com.jalsario.ai.R.styleable.SimpleSeekBar_sbProgressThickness;
    public static final int thumbRadiusAttr = com.jalsario.ai.R.styleable.SimpleSeekBar_sbThumbRadius;
    public static final int canDragAttr = com.jalsario.ai.R.styleable.SimpleSeekBar_sbCanDrag;
    /**
     * showIndicatorAttr is a position within indicatorAttrs, not within the seek bar array above.
     */
    public static final int[] indicatorAttrs = com.jalsario.ai.R.styleable.SeekBarLayout;
    public static final int showIndicatorAttr = com.jalsario.ai.R.styleable.SeekBarLayout_showIndicator;

    private Log2() {
    }
}
