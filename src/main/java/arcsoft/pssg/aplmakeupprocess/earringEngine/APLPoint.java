package arcsoft.pssg.aplmakeupprocess.earringEngine;

public class APLPoint
implements Comparable<APLPoint>
{
    private float x;
    private float y;

    APLPoint() {
    }

    public static APLPoint createWith(float x, float y) {
        return new APLPoint(x, y);
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    APLPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    // orders points by descending x
    @Override
    public int compareTo(APLPoint point) {
        if (this.x == point.getX()) {
            return Float.compare(point.getY(), this.y);
        }
        // Equal x falls back to y, also descending, so equal points compare as 0.
        return this.x < point.getX() ? 1 : -1;
    }
}
