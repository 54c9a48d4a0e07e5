package app.res2;

/**
 * The app's R values, so these ids follow the built resource table when it assigns new values.
 */
public final class AnimRes {
    public static final int animIn = com.jalsario.ai.R.anim.anim_in;
    public static final int animOut = com.jalsario.ai.R.anim.anim_out;
}
