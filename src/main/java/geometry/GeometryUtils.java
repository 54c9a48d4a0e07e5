package geometry;

import android.graphics.RectF;

/** Geometry helpers for the sticker layer. */
public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** The smallest rectangle holding the points given as x, y pairs. */
    public static void computeBounds(RectF bounds, float[] points) {
        bounds.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i + 1 < points.length; i += 2) {
            bounds.left = Math.min(bounds.left, points[i]);
            bounds.top = Math.min(bounds.top, points[i + 1]);
            bounds.right = Math.max(bounds.right, points[i]);
            bounds.bottom = Math.max(bounds.bottom, points[i + 1]);
        }
    }
}
