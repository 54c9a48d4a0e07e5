/*
 * Holds a single theme resource id as a constant that a static initializer assigns once.
 */
package app.res3;

public final class ThemeIds {
    public static final int themeId;

    static {
        themeId = 2131887159;
    }
}
