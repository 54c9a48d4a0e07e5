/*
 * Pairs a rendered paint mask with the render type it belongs to; both are stored as given and
 * exposed through getters.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;

public class APLRenderParam {
    private APLPaintMask renderImage;
    private APLMakeupPublic.APLPaintProRenderType rType;

    APLRenderParam(APLPaintMask mask, APLMakeupPublic.APLPaintProRenderType type) {
        renderImage = mask;
        rType = type;
    }

    public static APLRenderParam createWith(APLPaintMask mask, APLMakeupPublic.APLPaintProRenderType type) {
        return new APLRenderParam(mask, type);
    }

    public APLPaintMask getRenderImage() {
        return renderImage;
    }

    public APLMakeupPublic.APLPaintProRenderType getRenderType() {
        return rType;
    }
}
