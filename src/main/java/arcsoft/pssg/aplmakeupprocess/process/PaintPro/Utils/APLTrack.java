/*
 * Holds a stroke track, made of a list of points and a line width, and derives a padded bounding
 * box or a rescaled copy from it. The point list is stored and returned by reference.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class APLTrack {
    private ArrayList<android.graphics.Point> points;
    private int lineWidth;

    APLTrack(ArrayList<Point> points, int width) {
        this.points = points;
        this.lineWidth = width;
    }

    public static APLTrack createWith(ArrayList<Point> points, int width) {
        return new APLTrack(points, width);
    }


    /**
     * Pads the points' extent by the line width on every side. For example, points (10,20) and
     * (50,5) with width 3 give (7,2,53,23). A zero width or fewer than two points gives an empty
     * rect.
     */
    public Rect boundingBox() {

        if (this.lineWidth == 0 || points.size() < 2) {
            return new Rect(0, 0, 0, 0);
        }


        Point point0 = points.get(0);
        int maxX = point0.x;
        int maxY = point0.y;
        int minX = point0.x;
        int minY = point0.y;
        for (Point point : points) {
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
        }
        return new Rect(minX - lineWidth, minY - lineWidth, maxX + lineWidth, maxY + lineWidth);
    }

    /**
     * Scales each point per axis with truncation toward zero, and scales the width by the larger
     * of the two ratios. For example, width 4 with ratios 0.5 and 1.5 becomes 6.
     */
    public APLTrack cloneWithScale(float wratio, float hratio) {
        ArrayList<Point> originPoints = getPoints();
        ArrayList<Point> newPoints = new ArrayList<>();
        for (Point point : originPoints) {
            newPoints.add(new Point((int) (point.x * wratio), (int) (point.y * hratio)));
        }
        int width = (int) (lineWidth * Math.max(wratio, hratio));
        APLTrack track = new APLTrack(newPoints, width);
        return track;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }
}
