/*
 * Bundles the settings for one paint stroke: pen type, colour, alpha, pen scale and render type,
 * all fixed at creation. The redo-undo manager compares render types between consecutive entries
 * and checks for the eraser pen type when it builds render images.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

public class APLPaintProOperationParam {
    private int alpha;
    private int color;
    private float penScale;
    private APLAdjustPenType pType;
    private APLMakeupPublic.APLPaintProRenderType renderType;

    APLPaintProOperationParam(APLAdjustPenType type, int color, int alpha, float penScale, APLMakeupPublic.APLPaintProRenderType renderType) {
        this.pType = type;
        this.color = color;
        this.alpha = alpha;
        this.penScale = penScale;
        this.renderType = renderType;
    }

    /**
     * The penScaleAdd argument is stored unchanged as penScale; no value is scaled or validated.
     */
    public static APLPaintProOperationParam createWith(APLAdjustPenType penType, int color, int alpha, float penScaleAdd, APLMakeupPublic.APLPaintProRenderType renderType) {
        return new APLPaintProOperationParam(penType, color, alpha, penScaleAdd, renderType);
    }

    public int getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public float getPenScale() {
        return penScale;
    }

    public APLAdjustPenType getPenType() {
        return pType;
    }

    public APLMakeupPublic.APLPaintProRenderType getRenderType() {
        return renderType;
    }
}
