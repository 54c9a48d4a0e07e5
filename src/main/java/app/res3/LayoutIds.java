/*
 * Holds a single layout resource id as a constant that a static initializer assigns once.
 */
package app.res3;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2130968925;
    }
}
