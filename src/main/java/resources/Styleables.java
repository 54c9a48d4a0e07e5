/*
 * Names the SimpleSeekBar styleable array and the positions of its attributes, without the sb
 * prefix the attributes themselves carry.
 */
package resources;

/** Styleable attribute arrays and the positions of their attributes. The app's R values, so compile-time constants. */
public final class Styleables {
    /**
     * This is the same array as Log2.seekBarAttrs. These indices, including the two centre-mark
     * ones not named there, apply only to a TypedArray obtained with it.
     */
    public static final int[] SimpleSeekBar = com.jalsario.ai.R.styleable.SimpleSeekBar;
    public static final int SimpleSeekBar_canDrag = com.jalsario.ai.R.styleable.SimpleSeekBar_sbCanDrag;
    public static final int SimpleSeekBar_centerMarkSize = com.jalsario.ai.R.styleable.SimpleSeekBar_sbCenterMarkSize;
    public static final int SimpleSeekBar_centerMarkStroke = com.jalsario.ai.R.styleable.SimpleSeekBar_sbCenterMarkStroke;
    public static final int SimpleSeekBar_progressColor = com.jalsario.ai.R.styleable.SimpleSeekBar_sbProgressColor;
    public static final int SimpleSeekBar_progressThickness = com.jalsario.ai.R.styleable.SimpleSeekBar_sbProgressThickness;
    public static final int SimpleSeekBar_thumbRadius = com.jalsario.ai.R.styleable.SimpleSeekBar_sbThumbRadius;
    public static final int SimpleSeekBar_trackColor = com.jalsario.ai.R.styleable.SimpleSeekBar_sbTrackColor;
    /**
     * The field order here says nothing about attribute order, so always read through the named
     * index.
     */
    public static final int SimpleSeekBar_trackThickness = com.jalsario.ai.R.styleable.SimpleSeekBar_sbTrackThickness;

    private Styleables() {
    }
}
