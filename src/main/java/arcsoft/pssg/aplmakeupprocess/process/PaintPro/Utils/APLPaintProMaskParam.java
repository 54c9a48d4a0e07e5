/*
 * Holds the inputs for building one paint stroke mask: a point list, a render type and a pen
 * scale, all set at creation through createWith. The point list is kept and returned by reference,
 * so later changes a caller makes to that list show up here.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils;

import android.graphics.Point;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;

import java.util.ArrayList;

public class APLPaintProMaskParam {
    private float penScale;
    private APLMakeupPublic.APLPaintProRenderType renderType;
    private ArrayList<Point> points;

    APLPaintProMaskParam() {
    }

    public static APLPaintProMaskParam createWith(ArrayList<Point> points, APLMakeupPublic.APLPaintProRenderType renderType,
                                                  float scale) {
        APLPaintProMaskParam param = new APLPaintProMaskParam();
        param.initWith(points, renderType, scale);
        return param;
    }

    /**
     * Builds a new instance that keeps this one's render type and pen scale but uses the given
     * points; this instance is left unchanged.
     */
    public APLPaintProMaskParam cloneWithAdjustPoints(ArrayList<Point> points) {
        return APLPaintProMaskParam.createWith(points, getRenderType(),
                getPenScale());
    }

    public float getPenScale() {
        return penScale;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public APLMakeupPublic.APLPaintProRenderType getRenderType() {
        return renderType;
    }

    void initWith(ArrayList<Point> points, APLMakeupPublic.APLPaintProRenderType renderType, float scale) {
        this.points = points;
        this.renderType = renderType;
        this.penScale = scale;
    }
}
