/*
 * Returns the straight-line distance between two points, computed in double.
 */
package app.image;

public class PointMath {
    public static float distance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }
}
