/*
 * Stores a 226-point face landmark set as a flat array of x, y floats and derives two other views
 * from it. cacheIntKeyPoints packs a subset of 95 points into the integer array that
 * getAllIntKeyPoints returns, which APLContourEngine passes to its native call.
 * getDisplayKeyPoints picks the 35 points listed in s_displayKeyPointsIndex.
 * cloneWithDisplayKeyPoints works the other way, writing edited display points back into a copy of
 * the full set. Each factory and clone copies or builds the float array first and then rebuilds
 * the integer cache from it.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.util.Arrays;

public class APLFaceOutline {

    /**
     * Float arrays hold twice this many values, one x then one y for each landmark.
     */
    public static final int FOT_LANDMARKS = 226;

    /**
     * Landmark numbers in display order; display slots 28 and 31, which hold landmarks 41 and 63,
     * are treated as eyebrow middles in the two methods below.
     */
    static int[]  s_displayKeyPointsIndex = {6,30,77,83,89,95,101,107,113,119,
            133,139,148,150,152,154,156,158,160,162,
            164,168,170,172,176,180,184,37,41,47,
            57,63,67,188,189};
    private static final int EYEBROW_LEFT_MIDDLE_POINT_DISPLAY_INDEX = 28;
    private static final int EYEBROW_RIGHT_MIDDLE_POINT_DISPLAY_INDEX = 31;

    // 左眉的中点
    private static final int EYEBROW_LEFT_UPPER_POINT_INDEX = 41;
    private static final int EYEBROW_LEFT_LOWER_POINT_INDEX = 53;

    // 右眉的中点
    private static final int EYEBROW_RIGHT_UPPER_POINT_INDEX = 63;
    private static final int EYEBROW_RIGHT_LOWER_POINT_INDEX = 71;

    private static final int NOSEIDX = 75;
    private static final int FACEIDX = 19;

    private float []   mkeyPoints;
    private int    [] m_intKeyPoints;

    private APLFaceOutline() {
    }

    private void cacheIntKeyPoints() {
        if (mkeyPoints == null) {
            m_intKeyPoints = null;
        } else {
            if (m_intKeyPoints == null) {
                // With the required 452 floats this is 2 * 95 = 190 ints.
                m_intKeyPoints = new int[(mkeyPoints.length / 226) * 95];
            }

            int i;
            // Keeps every other landmark from 0 to 186: the even ones below 37, the odd ones from
            // 37 to 147, and the even ones from 148 to 186, which gives 19 + 56 + 20 = 95 points;
            // landmarks 187 to 225 are not used. The pair slot is i/2 in the first band and i/2 +
            // 1 after it, e.g. landmark 37 goes to ints 38 and 39 and landmark 148 to ints 150 and
            // 151, so the slots follow each other without gaps. The casts truncate toward zero.
            for (i = 0; i < 187;i++) {
                if (i < 37 && i % 2 == 0) {
                    m_intKeyPoints[i] = (int)this.mkeyPoints[i * 2];
                    m_intKeyPoints[i + 1] = (int)this.mkeyPoints[i * 2 + 1];
                } else if (i >= 37 && i < 148 && i % 2 == 1) {
                    m_intKeyPoints[2 * (i / 2 + 1)] = (int)this.mkeyPoints[i * 2];
                    m_intKeyPoints[2 * (i / 2 + 1) + 1] = (int)this.mkeyPoints[2 * i + 1];
                } else if (i >= 148 && i < 187 && i % 2 == 0) {
                    m_intKeyPoints[2 * (i / 2 + 1)] = (int)this.mkeyPoints[2 * i];
                    m_intKeyPoints[2 * (i / 2 + 1) + 1] = (int)this.mkeyPoints[2 * i + 1];
                }
            }
        }
    }

    public static APLFaceOutline createWith(float[] keyPoints) {
        // Only an array of exactly 452 floats is accepted; any other length gives null.
        if (keyPoints == null || keyPoints.length != APLFaceOutline.FOT_LANDMARKS * 2)
            return null;

        APLFaceOutline toReturn = new APLFaceOutline();
        // Copied, so later changes to the caller's array leave this outline as it is.
        toReturn.mkeyPoints = Arrays.copyOf(keyPoints, keyPoints.length);
        toReturn.cacheIntKeyPoints();

        return toReturn;
    }

    public static APLFaceOutline createWithInts(int[] keyPoints) {
        APLFaceOutline toReturn = null;

        if (keyPoints == null) return null;

        // An int array of the wrong length gives null, as in the float factory.
        if (keyPoints.length == APLFaceOutline.FOT_LANDMARKS * 2) {
            toReturn = new APLFaceOutline();
            toReturn.mkeyPoints = new float[keyPoints.length];
            for(int i = 0; i < keyPoints.length; i++) {
                toReturn.mkeyPoints[i] = keyPoints[i];
            }
            toReturn.cacheIntKeyPoints();
        }

        return toReturn;
    }

    public APLFaceOutline cloneWith(float scaleX, float scaleY) {

        if (mkeyPoints == null)
            return null;

        float[] orgKPs = Arrays.copyOf(mkeyPoints, mkeyPoints.length);
        // Scales each x by scaleX and each y by scaleY in the copy; this outline keeps its own
        // points.
        for (int i = 0; i < APLFaceOutline.FOT_LANDMARKS; i++) {
            orgKPs[2 * i] *= scaleX;
            orgKPs[2 * i + 1] *= scaleY;
        }

        APLFaceOutline newOutLine = new APLFaceOutline();
        newOutLine.mkeyPoints = orgKPs;
        newOutLine.cacheIntKeyPoints();

        return newOutLine;
    }

    public APLFaceOutline cloneWithDisplayKeyPoints(int[] displayKps) {

        int i;
        float[] kps;
        // Needs exactly 70 ints, one x, y pair for each display slot in s_displayKeyPointsIndex
        // order.
        if (displayKps == null || displayKps.length != s_displayKeyPointsIndex.length * 2)
            return null;

        if (this.getAllKeyPoints() != null) {
            kps = Arrays.copyOf(mkeyPoints, mkeyPoints.length);
        } else {
            kps = new float[APLFaceOutline.FOT_LANDMARKS * 2];
        }

        i = 0;
        int j = 0;
        for (int index: APLFaceOutline.s_displayKeyPointsIndex) {
            int displayIdx = index * 2;

            // Display slots 28 and 31 hold an eyebrow middle rather than a real landmark, so both
            // the upper and the lower eyebrow point move by the change in their midpoint. Example:
            // upper (100, 40) and lower (100, 50) have midpoint (100, 45); a new middle of (104,
            // 47) moves them to (104, 42) and (104, 52).
            if (i == 28 || i == 31) {
                // 注意眉毛
                int upperIndex = APLFaceOutline.EYEBROW_LEFT_UPPER_POINT_INDEX;
                int lowerIndex = APLFaceOutline.EYEBROW_LEFT_LOWER_POINT_INDEX;
                if (i == 31) {
                    upperIndex = APLFaceOutline.EYEBROW_RIGHT_UPPER_POINT_INDEX;
                    lowerIndex = APLFaceOutline.EYEBROW_RIGHT_LOWER_POINT_INDEX;
                }

                upperIndex *= 2; lowerIndex *= 2;
                float upperX = kps[upperIndex];
                float upperY = kps[upperIndex + 1];
                float lowerX = kps[lowerIndex];
                float lowerY = kps[lowerIndex + 1];
                float newMiddleX = displayKps[j];
                float newMiddleY = displayKps[j + 1];
                float lastMiddleX = (upperX + lowerX) / 2;
                float lastMiddleY = (upperY + lowerY) / 2;
                float stepX = newMiddleX - lastMiddleX;
                float stepY = newMiddleY - lastMiddleY;

                kps[upperIndex] = stepX + upperX;
                kps[upperIndex + 1] = stepY + upperY;
                kps[lowerIndex] = stepX + lowerX;
                kps[lowerIndex + 1] = stepY + lowerY;

            } else {
                kps[displayIdx] = displayKps[j];
                kps[displayIdx + 1] = displayKps[j + 1];
            }

            j += 2;
            i++;
        }

        APLFaceOutline newOutline = new APLFaceOutline();
        newOutline.mkeyPoints = kps;
        newOutline.cacheIntKeyPoints();

        return newOutline;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof APLFaceOutline)) return false;
        APLFaceOutline outLine = (APLFaceOutline)o;
        // Compares only the float landmarks, since the integer cache is derived from them.
        return Arrays.equals(outLine.mkeyPoints, this.mkeyPoints);
    }

    public int[] getAllIntKeyPoints() {
        // Returns the cached array itself, not a copy.
        return m_intKeyPoints;
    }

    public float [] getAllKeyPoints() {
        return mkeyPoints;
    }

    public int[] getDisplayKeyPoints() {
        if (mkeyPoints == null) return null;

        int i = 0,j = 0;
        int[] kps = new int[APLFaceOutline.s_displayKeyPointsIndex.length * 2];
        for (int index: APLFaceOutline.s_displayKeyPointsIndex) {
            int newIndex = index * 2;
            if (i == 28 || i == 31) {
                // 注意眉毛
                int upperIndex = APLFaceOutline.EYEBROW_LEFT_UPPER_POINT_INDEX;
                int lowerIndex = APLFaceOutline.EYEBROW_LEFT_LOWER_POINT_INDEX;
                if (i == 31) {
                    upperIndex = APLFaceOutline.EYEBROW_RIGHT_UPPER_POINT_INDEX;
                    lowerIndex = APLFaceOutline.EYEBROW_RIGHT_LOWER_POINT_INDEX;
                }

                upperIndex *= 2; lowerIndex *= 2;
                float upperX = mkeyPoints[upperIndex];
                float upperY = mkeyPoints[upperIndex + 1];
                float lowerX = mkeyPoints[lowerIndex];
                float lowerY = mkeyPoints[lowerIndex + 1];
                // The cast applies to the sum before halving, e.g. 101.7 + 104.2 becomes 205, and
                // integer division then gives 102.
                kps[j] = (int)(upperX + lowerX) / 2;
                kps[j + 1] = (int)(upperY + lowerY) / 2;

            } else {
                kps[j] = (int)mkeyPoints[newIndex];
                kps[j + 1] = (int)mkeyPoints[newIndex + 1];
            }

            j += 2;
            i++;
        }

        return kps;

    }

}
