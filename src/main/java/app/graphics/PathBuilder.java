/*
 * Builds quadratic-curve Paths through integer points, open or closed; both return null for a null
 * or empty list.
 */
package app.graphics;

import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

public class PathBuilder {

    public static Path createSmoothPath(List<Point> points) {

        if (points == null || points.isEmpty())
            return null;

        Path path = new Path();

        Point p = points.get(0);

        path.moveTo(p.x, p.y);

        for (int i = 1; i < points.size(); i++) {

            Point a = points.get(i);
            Point b = (i == points.size() - 1) ? a : points.get(i + 1);

            // Each point is the control and the curve ends at the integer midpoint to the next;
            // the last point is its own neighbor, so (0,0),(10,0),(20,10) curves to (15,5), then
            // ends at (20,10).
            path.quadTo(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2);
        }


        return path;
    }

    public static Path createClosedSmoothPath(List<Point> points) {

        if (points == null || points.isEmpty())
            return null;

        Path path = new Path();

        Point p = points.get(0);
        Point l = points.get(points.size() - 1);

        // Starts at the last-first midpoint; the final segment wraps back to it without close().
        path.moveTo((l.x + p.x) / 2, (l.y + p.y) / 2);

        for (int i = 0; i < points.size(); i++) {

            Point a = points.get(i);
            Point b = (i == points.size() - 1) ? p : points.get(i + 1);

            path.quadTo(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2);
        }

        return path;
    }

}
