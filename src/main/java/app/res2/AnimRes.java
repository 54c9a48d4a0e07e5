package app.res2;

/**
 * These hard-coded ids stay valid only while the built resource table assigns these same values.
 */
public final class AnimRes {
    public static final int animIn = 2130772000;
    public static final int animOut = 2130772001;
}
