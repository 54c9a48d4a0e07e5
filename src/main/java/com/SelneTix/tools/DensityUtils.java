package com.SelneTix.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp and sp to pixel conversions. The forms without a Context use the system display metrics;
 * the forms with one use that Context's. Callers know the same conversion by several names.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    private static float density(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    /** Rounds half away from zero, so small negative offsets stay negative. */
    private static int round(float px) {
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    public static float dpToPx(float dp) {
        return dp * density(null);
    }

    public static int dpToPx(Context context, float dp) {
        return round(dp * density(context));
    }

    public static float dpToPxF(float dp) {
        return dpToPx(dp);
    }

    public static float dpToPxFloat(float dp) {
        return dpToPx(dp);
    }

    public static float dpToPxSystem(float dp) {
        return dpToPx(dp);
    }

    public static float dp(float dp) {
        return dpToPx(dp);
    }

    public static float toPx(float dp) {
        return dpToPx(dp);
    }

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2pxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics()));
    }
}
