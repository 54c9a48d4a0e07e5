/*
 * Holds one view id as a fixed integer literal, unlike AnimRes, which reads R.
 */
package app.res2;

public final class IdRes {
    public static final int viewId = 2131231469;
}
