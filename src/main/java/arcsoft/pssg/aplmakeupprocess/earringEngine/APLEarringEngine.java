/*
 * Places a pair of earrings on a face. From a landmark list of at least 95 points and the face
 * model's pitch, roll and yaw, it picks two contour points and pushes each outward by a
 * pose-dependent offset to get the anchors. An anchor is marked hidden when it falls inside the
 * convex hull of all landmarks. processEarringWith runs this and packs cheek width, visibility and
 * anchors into APLEarringInfo. getEarringMatrix turns an anchor plus a user scale, rotation and
 * offset into a draw matrix, and renderEarring draws the earring and its mirrored copy with two
 * such matrices.
 */
package arcsoft.pssg.aplmakeupprocess.earringEngine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

import java.util.ArrayList;
import java.util.Collections;

public class APLEarringEngine
{
    /**
     * Package-private, so outside this package instances come from createEarringEngine; the engine
     * has no fields, so one instance can serve any number of calls.
     */
    APLEarringEngine() {
    }

    public static APLEarringEngine createEarringEngine() {
        return new APLEarringEngine();
    }

    /**
     * Euclidean distance; the squared terms are computed in float before the square root, e.g.
     * (0,0) to (3,4) gives 5.
     */
    private double distanceBetweenP1(APLPoint first, APLPoint second) {
        return Math.sqrt((first.getX() - second.getX()) * (first.getX() - second.getX()) + (first.getY() - second.getY()) * (first.getY() - second.getY()));
    }

    // Convex hull of the given points (Andrew's monotone chain)
    private ArrayList<APLPoint> getAndrewScan(ArrayList<APLPoint> points) {
        // Works on a sorted copy, so the caller's landmark order is untouched; APLPoint sorts by
        // descending x then descending y, so the scan runs from right to left.
        ArrayList<APLPoint> lower = new ArrayList<APLPoint>();
        ArrayList<APLPoint> upper = new ArrayList<APLPoint>();
        if (points.size() < 3) return null;
        ArrayList<APLPoint> sorted = new ArrayList<APLPoint>(points);
        Collections.sort(sorted);
        lower.add(sorted.get(0));
        lower.add(sorted.get(1));
        upper.add(sorted.get(sorted.size() - 1));
        upper.add(sorted.get(sorted.size() - 2));
        // Each new point pops the chain's last point while the last turn isn't strictly clockwise,
        // so collinear points are dropped as well as counterclockwise ones.
        for (int i = 2; i < sorted.size(); i++) {
            int count = lower.size();
            while (count >= 2) {
                if (isClockwise(lower.get(count - 2), lower.get(count - 1), sorted.get(i)))
                    break;
                if (lower.size() >= 1) lower.remove(lower.size() - 1);
                count--;
            }
            lower.add(sorted.get(i));
        }
        // The second chain walks the sorted list backwards from the third-last point, seeded with
        // the last two points, using the same pop rule.
        for (int i = sorted.size() - 3; i >= 0; i--) {
            int count = upper.size();
            while (count >= 2) {
                if (isClockwise(upper.get(count - 2), upper.get(count - 1), sorted.get(i)))
                    break;
                if (upper.size() >= 1) upper.remove(upper.size() - 1);
                count--;
            }
            upper.add(sorted.get(i));
        }
        // Appends the first chain without its two ends, which already open and close the second
        // chain, so no vertex appears twice.
        for (int i = 1; i < lower.size() - 1; i++) {
            upper.add(lower.get(i));
        }
        return upper;
    }

    /**
     * Distance between landmarks 3 and 33; it scales the visibility margin and is returned in
     * APLEarringInfo.
     */
    private float getCheekWidth(ArrayList<APLPoint> points) {
        return (float)distanceBetweenP1(points.get(3), points.get(33));
    }

    private APLPoint getEarringArchorPoint(APLPoint basePoint, double offset, APLFaceModel faceModel, boolean isLeft) {
        APLPoint base = new APLPoint(basePoint.getX(), basePoint.getY());
        // Same 7-degree pitch shift as getEarringPoints, so both methods see the same pose.
        float pitch = faceModel.getmPitch() - 7.0F;
        float roll = faceModel.getmRoll();
        float yaw = faceModel.getmYaw();
        double rollRad = roll * Math.PI / 180.0D;
        double yawRad = yaw * Math.PI / 180.0D;
        double pitchRad = pitch * Math.PI / 180.0D;
        // Four entries of a rotation built from yaw, pitch and roll, with the same offset fed to
        // both axes: offsetX = (r00 + r01) * offset and offsetY = (r10 + r11) * offset. With all
        // three angles at zero (raw pitch 7), both equal offset, so an offset of 14 puts the left
        // anchor at x - 14, y + 14.
        double r00 = Math.cos(yawRad) * Math.cos(pitchRad);
        double r10 = Math.sin(rollRad) * Math.sin(yawRad) * Math.cos(pitchRad) - Math.cos(rollRad) * Math.sin(pitchRad);
        double r01 = Math.cos(yawRad) * Math.sin(pitchRad);
        double r11 = Math.sin(rollRad) * Math.sin(yawRad) * Math.sin(pitchRad) + Math.cos(rollRad) * Math.cos(pitchRad);
        double offsetX = r00 * offset + r01 * offset;
        double offsetY = r10 * offset + r11 * offset;
        double anchorX = base.getX();
        if (isLeft) anchorX -= offsetX; else
            anchorX += offsetX;
        double anchorY = base.getY() + offsetY;
        // The rules below overwrite anchorX in order, so the last matching rule wins. Yaw above 10
        // always shifts left and negative yaw always shifts right, whichever ear this is.
        if (yaw > 10.0F) {
            anchorX = base.getX() - offsetX;
        }else if (yaw < 0) {
            anchorX = base.getX() + offsetX;
        }
        // Applies only when roll dominates after truncation to int. A roll of exactly 30 or 40
        // matches none of the bands and keeps the earlier x; above 40 and below -20 the shift
        // ignores isLeft.
        if ((Math.abs((int)roll) > Math.abs((int)yaw)) && (Math.abs((int)roll) > Math.abs((int)pitch))) {
            if ((roll > 30) && (roll < 40)) {
                if (isLeft) anchorX = base.getX() + offsetX / 3.0D; else
                    anchorX = base.getX() - offsetX / 3.0D;
            } else if (roll > 40) {
                anchorX = base.getX() + offsetX * 0.5D;
            } else if (roll < -20) {
                anchorX = base.getX() - offsetX / 3.0D;
            }
        }
        // A dominant pitch (compared without truncation) undoes the yaw and roll overrides and
        // restores the plain side-based x, and also resets y.
        if ((Math.abs(pitch) > Math.abs(roll)) && (Math.abs(pitch) > Math.abs(yaw))) {
            if (isLeft) anchorX = base.getX() - offsetX; else
                anchorX = base.getX() + offsetX;
            anchorY = base.getY() + offsetY;
        }
        return new APLPoint((float)anchorX, (float)anchorY);
    }

    /**
     * Chooses one left and one right landmark index from the pose, then derives both anchors from
     * them. The if/else chain is first-match, so branch order decides overlapping poses: pitch
     * dominance is checked first, then roll in the 15..40 band, then positive roll up to 26, then
     * yaw-driven cases, with 3 and 33 as the fallback.
     */
    private ArrayList<APLPoint> getEarringPoints(ArrayList<APLPoint> points, APLFaceModel faceModel) {
        float pitch = faceModel.getmPitch() - 7.0F;
        float roll = faceModel.getmRoll();
        float yaw = faceModel.getmYaw();
        int leftIndex;
        int rightIndex;
        // Dominance here compares int-truncated magnitudes, so pitch -4.9 and roll 4.2 tie at 4
        // and this branch is skipped.
        if ((Math.abs((int)pitch) > Math.abs((int)roll)) && (Math.abs((int)pitch) > Math.abs((int)yaw)))
        {
            if (pitch > 26) {
                leftIndex = 7; rightIndex = 29;
            }
            else if (pitch > 7)
            {
                leftIndex = 6; rightIndex = 30;
            }
            else if ((pitch > -4) && (pitch < 7) && (yaw < 0) && (roll > 0) && (roll < 0.2D))
            {
                leftIndex = 4; rightIndex = 32;
            }
            else if ((pitch > -4) && (pitch < 7) && (yaw < 0) && (roll > 0) && (roll < 0.5D))
            {
                leftIndex = 5; rightIndex = 31;
            }
            else if ((pitch < -4) && (roll > -1) && (roll < 3) && (yaw < 0) && (yaw > -1))
            {
                leftIndex = 4; rightIndex = 32;
            }
            else if (((pitch > -4) && (pitch < 7) && (yaw < 0)) || ((yaw < 0) && (yaw > -0.5)) || ((pitch > -8) && (pitch < -4) && (roll > 0)) || ((pitch > 5) && (pitch < 6) && (yaw > 0) && (roll > 0)))
            {
                leftIndex = 3; rightIndex = 33;
            }
            else if ((pitch > -4) && (pitch < 7) && (Math.abs((int)yaw) == 1))
            {
                leftIndex = 5; rightIndex = 31;
            }
            else if (((pitch > -4) && (pitch < 7)) || ((pitch < -11) && (pitch > -17)))
            {
                leftIndex = 4; rightIndex = 32;
            }
            else if ((pitch < -7) && (roll > 0) && (yaw < -3))
            {
                leftIndex = 5; rightIndex = 31;
            }
            else
            {
                leftIndex = 3; rightIndex = 33;
            }
        }
        else if ((Math.abs(roll) > Math.abs(pitch)) && (Math.abs(roll) > Math.abs(yaw)) && (Math.abs(roll) > 15) && (Math.abs(roll) < 40))
        {
            // Inside the roll band, only a roll between -30 and -40 reaches the widest pair, 2 and
            // 35.
            if ((roll < -15) && (roll > -20) && (yaw > 0) && ((Math.abs(roll) - Math.abs(yaw)) > 10)) {
                leftIndex = 4; rightIndex = 32;
            }
            else if ((roll < -30) && (roll > -40)) {
                leftIndex = 2; rightIndex = 35;
            }
            else if ((Math.abs(roll) - Math.abs(yaw)) > 10) {
                leftIndex = 6; rightIndex = 30;
            }
            else {
                leftIndex = 3; rightIndex = 33;
            }
        }
        else if ((roll > pitch) && (roll > yaw) && (roll > 6) && (roll < 26))
        {
            if (roll > 10) {
                leftIndex = 3; rightIndex = 33;
            }else {
                leftIndex = 6; rightIndex = 30;
            }
        }
        else if (((pitch > -1) && (pitch < 0.5) && (roll > -1) && (roll < 0)) || ((yaw > 0) && (yaw < 1) && (pitch < 1) && (pitch > 0) && (roll < 0.3) && (roll > 0)))
        {
            leftIndex = 4; rightIndex = 32;
        }
        else if (((yaw >= -26) && (yaw < -15)) || ((yaw > roll) && (yaw > pitch) && (pitch < 0) && (pitch > -1)) || ((yaw < -30) && (pitch > -20) && (pitch < -15) && (Math.abs(pitch) > Math.abs(roll))))
        {
            leftIndex = 2; rightIndex = 34;
        }
        else if ((yaw < -30) && (Math.abs(pitch) > Math.abs(roll)) && (pitch < -10) && (pitch > -15))
        {
            leftIndex = 1; rightIndex = 34;
        }
        else if (((yaw < -30) && (Math.abs(pitch) > Math.abs(roll))) || ((Math.abs((int)roll) > Math.abs((int)pitch)) && (Math.abs((int)roll) > Math.abs((int)yaw)) && (roll < -20)) || ((roll > -20) && (roll < -16) && (pitch < 18) && (pitch > 16)))
        {
            leftIndex = 1; rightIndex = 35;
        }
        else if ((yaw < -20) && (pitch < 6) && (pitch > 5) && (roll < 4) && (roll > 3))
        {
            leftIndex = 4; rightIndex = 32;
        }
        else if ((yaw > 30) && (pitch < -10) && (pitch > -15) && (roll < -20) && (roll > -26))
        {
            leftIndex = 4; rightIndex = 34;
        }
        else if ((yaw > 30) && (Math.abs(yaw) > Math.abs(pitch)) && (Math.abs(yaw) > Math.abs(roll)))
        {
            leftIndex = 1; rightIndex = 34;
        }
        else if ((yaw < -15) && (Math.abs(yaw) > Math.abs(pitch)) && (Math.abs(yaw) > Math.abs(roll)) && (Math.abs(roll) > Math.abs(pitch)) && (roll < -10) && (roll > -20))
        {
            leftIndex = 4; rightIndex = 32;
        }
        else if ((yaw < -15) && (Math.abs(yaw) > Math.abs(pitch)) && (Math.abs(yaw) > Math.abs(roll)) && (Math.abs(pitch) > Math.abs(roll)))
        {
            leftIndex = 1; rightIndex = 34;
        }
        else if ((yaw < 30) && (yaw > 20) && (pitch < -18) && (pitch > -30) && (Math.abs(pitch) > Math.abs(roll)))
        {
            leftIndex = 2; rightIndex = 34;
        }
        else
        {
            leftIndex = 3; rightIndex = 33;
        }

        // These lookups need indices up to 35, which the 95-point check in processEarringWith
        // covers.
        APLPoint leftPoint = points.get(leftIndex);
        APLPoint rightPoint = points.get(rightIndex);
        // The offset is ratio times the distance between the chosen points. Example: yaw -10 and
        // roll 5 give maxAngle 10; no special case matches and roll is at most 15, so step is
        // 0.003 and ratio becomes 0.07. With points 200 px apart the offset is 14 px; at maxAngle
        // 2 or less the ratio stays 0.04.
        double ratio = 0.04D;
        int maxAngle = Math.max(Math.abs((int)yaw), Math.abs((int)roll));
        if (maxAngle > 2) {
            double step;
            // Strong negative yaw combined with roll below -15 keeps the base ratio whatever the
            // angle.
            if ((yaw < -30) && (roll < -15))
                step = 0.0D;else {
                if (((Math.abs(roll) > 15) && (Math.abs(roll) < 20) && (Math.abs(pitch) < 18) && (Math.abs(pitch) > 16)) || ((yaw < -30) && (pitch > 20)))
                    step = 0.001D;
                else if (Math.abs(roll) > 30)
                    step = 0.005D;
                else {
                    step = Math.abs(roll) > 15 ? 0.001D : 0.003D;
                }
            }
            ratio += maxAngle * step;
        }
        double offset = distanceBetweenP1(leftPoint, rightPoint) * ratio;
        final APLPoint leftAnchor = getEarringArchorPoint(leftPoint, offset, faceModel, true);
        final APLPoint rightAnchor = getEarringArchorPoint(rightPoint, offset, faceModel, false);
        // Double-brace list with exactly two entries, left anchor first.
        return new ArrayList<APLPoint>() {
            {
                add(leftAnchor);
                add(rightAnchor);
            }
        };
    }

    /**
     * Returns [left, right] flags; an anchor is visible unless isInConvexPolygon reports it inside
     * the landmark hull beyond the margin. A hull with fewer than three vertices makes both
     * visible.
     */
    private ArrayList<Boolean> getEarringVisible(ArrayList<APLPoint> points, APLFaceModel faceModel, float cheekWidth) {
        ArrayList<APLPoint> earringPoints = getEarringPoints(points, faceModel);
        ArrayList<APLPoint> hull = getAndrewScan(points);
        if ((earringPoints.size() < 2) || (hull.size() < 3))
        {
            return new ArrayList<Boolean>() {
                {
                    add(new Boolean(true));
                    add(new Boolean(true));
                }
            };
        }
        ArrayList<Boolean> visibility = new ArrayList<Boolean>();

        for (int i = 0; i < 2; i++) {
            boolean isVisible = !this.isInConvexPolygon(hull, earringPoints.get(i), cheekWidth);
            visibility.add(new Boolean(isVisible));
        }
        return visibility;
    }

    /**
     * Sign of the 2D cross product of origin->first and origin->second; only a strictly negative
     * value counts, so collinear points give false. Example: origin (0,0), first (1,0), second
     * (0,1) gives 1, not clockwise.
     */
    private boolean isClockwise(APLPoint origin, APLPoint first, APLPoint second) {
        return (first.getX() - origin.getX()) * (second.getY() - origin.getY()) - (second.getX() - origin.getX()) * (first.getY() - origin.getY()) < 0.0D;
    }

    private boolean isClockwiseMargin(APLPoint origin, APLPoint first, APLPoint second) {
        return (first.getX() - origin.getX()) * (second.getY() - origin.getY()) - (second.getX() - origin.getX()) * (first.getY() - origin.getY()) <= 0.0D;
    }

    /**
     * Fan test from vertex 0: the point must pass the first and last fan edges, a binary search
     * finds the wedge holding it, and one edge test of that wedge decides. It relies on the vertex
     * order getAndrewScan produces.
     */
    private boolean isInConvexPolygon(ArrayList<APLPoint> polygon, APLPoint point, float cheekWidth) {
        boolean inside = false;
        if (polygon.size() < 3) return false;
        if (isClockwise(polygon.get(0), point, polygon.get(1)))
            return false;
        if (isClockwise(polygon.get(polygon.size() - 1), point, polygon.get(0)))
            return false;
        int low = 2; int high = polygon.size() - 1; int found = -1;
        while (low <= high) {
            // + binds tighter than >>, so this is the midpoint; the search keeps the smallest
            // index in 2..n-1 where the point tests clockwise against vertex 0.
            int mid = low + high >> 1;
            if (isClockwise(polygon.get(0), point, polygon.get(mid))) {
                high = mid - 1;
                found = mid;
            } else {
                low = mid + 1;
            }
        }

        // No match means the wedge that ends at the last vertex.
        if (found == -1) found = polygon.size() - 1;
        if (isClockwise(polygon.get(found), point, polygon.get(found - 1)))
        {
            inside = true;
            // The margin uses the distance to the nearest vertex, not to an edge. Example:
            // cheekWidth 250 gives a cutoff of 10 px, so an inside point 8 px from a vertex is
            // reported outside. A zero cheekWidth yields an infinite or NaN ratio that never
            // passes the test, so the point stays inside.
            double minDistanceSq = Float.MAX_VALUE;
            APLPoint vertex = new APLPoint();
            for (int n = 0; n < polygon.size(); n++) {
                vertex = polygon.get(n);
                double distanceSq = Math.pow(vertex.getX() - point.getX(), 2.0D) + Math.pow(vertex.getY() - point.getY(), 2.0D);
                if (distanceSq < minDistanceSq)
                    minDistanceSq = distanceSq;
            }
            // points too close to the outline count as outside
            if (Math.sqrt(minDistanceSq) / cheekWidth < 0.04D)
                inside = false;
        }
        return inside;
    }

    /**
     * Returns a horizontally flipped copy made with a -1 x-scale; a null bitmap comes back as
     * null.
     */
    private Bitmap mirrorEarring(Bitmap bitmap)
    {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Canvas canvas = new Canvas();
            Matrix matrix = new Matrix();
            matrix.postScale(-1.0F, 1.0F);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        }
        return bitmap;
    }

    /**
     * Scales by the base scale from getOriginalEarringScale times the user scale, rotates about
     * the scaled image's center, then translates that center to anchor + offset; half sizes and
     * the translation are truncated to int. Example: a 100x200 earring at base scale 0.03456 and
     * scale 1 gives half sizes 1 and 3, so an anchor at (300,400) with zero offset translates by
     * (299,397).
     */
    public Matrix getEarringMatrix(APLPoint anchor, float scale, float rotation, APLPoint offset, float imageSize, float referenceSize, APLPoint earringSize) {
        float earringScale = getOriginalEarringScale(imageSize, referenceSize, earringSize.getX()) * scale;
        int halfWidth = (int)(earringSize.getX() * earringScale * 0.5D);
        int halfHeight = (int)(earringSize.getY() * earringScale * 0.5D);
        float anchorX = anchor.getX() + offset.getX();
        float pivotX = halfWidth;
        float anchorY = anchor.getY() + offset.getY();
        float pivotY = halfHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(earringScale, earringScale);
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.postTranslate((int)(anchorX - pivotX), (int)(anchorY - pivotY));
        return matrix;
    }

    /**
     * Depends only on the image-to-reference ratio and the earring width, not its height; a zero
     * width or reference size makes the result non-finite.
     */
    private float getOriginalEarringScale(float imageSize, float referenceSize, float earringWidth) {
        // Example: imageSize 1080, referenceSize 500 and width 100 give a ratio of 2.16 and a
        // scale of 0.03456.
        return (float)((imageSize / referenceSize) * 2.0D / earringWidth * 0.8D);
    }

    /**
     * Returns null for a null model, a null list or fewer than 95 landmarks; otherwise it returns
     * an APLEarringInfo with ret set to true, whose anchors and visibility flags come from
     * separate getEarringPoints calls.
     */
    public APLEarringInfo processEarringWith(APLFaceModel faceModel, ArrayList<APLPoint> points)
    {
        if ((faceModel == null) || (points == null) || (points.size() < 95)) {
            return null;
        }
        ArrayList<APLPoint> earringPoints = getEarringPoints(points, faceModel);
        float cheekWidth = getCheekWidth(points);
        ArrayList<Boolean> earringVisible = getEarringVisible(points, faceModel, cheekWidth);
        if ((earringPoints == null) || (earringPoints.size() < 2) || (earringVisible == null) || (earringVisible.size() < 2)) {
            return null;
        }
        return APLEarringInfo.createWith(cheekWidth, earringVisible.get(0).booleanValue(), earringVisible.get(1).booleanValue(), earringPoints.get(0), earringPoints.get(1), true);
    }

    /**
     * Hands APLImageRenderHelper a mirrored copy ahead of the original bitmap, together with both
     * matrices and visibility flags; a null earring passes null for both.
     */
    public Bitmap renderEarring(Bitmap source, Bitmap earring, Matrix leftMatrix, Matrix rightMatrix, boolean isLeftVisible, boolean isRightVisible) {
        return APLImageRenderHelper.renderImage(source, mirrorEarring(earring), earring, leftMatrix, rightMatrix, isLeftVisible, isRightVisible);
    }
}
