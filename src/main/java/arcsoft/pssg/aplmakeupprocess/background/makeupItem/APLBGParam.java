/*
 * Describes how a background image is placed with a Point offset, a scale factor and a rotation
 * angle; the default is offset (0, 0), scale 1.0 and angle 0.0. Each cloneWith method returns a
 * new value with one field changed.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import android.graphics.Point;

import java.util.Objects;

public class APLBGParam {
    /**
     * The Point is stored by reference and shared with clones, so mutating it changes every
     * parameter built from it.
     */
    private Point offset;
    private float scale;
    private float angle;

    APLBGParam() {
    }

    public static APLBGParam createWithDefualtParam() {
        return createWithOffset(new Point(0, 0), 1.0f, 0.0f);
    }

    public static APLBGParam createWithOffset(Point offset, float scale, float angle) {
        APLBGParam param = new APLBGParam();
        param.initWithOffset(offset, scale, angle);
        return param;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof APLBGParam))
            return false;

        APLBGParam other = (APLBGParam) obj;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike the
        // == operator.
        return (Float.compare(other.scale, this.scale) == 0 &&
                Float.compare(other.angle, this.angle) == 0 &&
                Objects.equals(this.offset, other.offset));
    }

    @Override
    public int hashCode() {
        return Objects.hash(offset, scale, angle);
    }

    public APLBGParam cloneWithAngle(float angle) {
        return createWithOffset(offset, scale, angle);
    }

    public APLBGParam cloneWithOffset(Point point) {
        return createWithOffset(point, scale, angle);
    }

    public APLBGParam cloneWithScale(float scale) {
        return createWithOffset(offset, scale, angle);
    }

    public float getAngle() {
        return angle;
    }

    public Point getOffset() {
        return offset;
    }

    public float getScale() {
        return scale;
    }

    public boolean isValidParam() {
        // Reports invalid only when angle, scale and offset are all zero at once, so the default
        // with scale 1.0 is valid; offset must not be null here.
        return !(Float.compare(angle, 0.0f) == 0 &&
                Float.compare(scale, 0.0f) == 0 &&
                offset.equals(new Point(0, 0)));
    }

    void initWithOffset(Point offset, float scale, float angle) {
        this.offset = offset;
        this.scale = scale;
        this.angle = angle;
    }
}
