/*
 * Has the same layout as the contour holder, with an enable flag, light and shadow tags and
 * per-area items for each pass, but reports DPParamType_EyecolorConcealer.
 */
package arcsoft.aisg.dataprovider;

public class DataEyecolorConcealerParam implements DPBaseParam {
    public boolean ACP_Enable;
    public String ACP_LightTag;
    public String ACP_ShadowTag;
    public EyecolorConcealerItemParam lightForeheadParam,lightCheekParam,lightChinParam,lightNoseParam;
    public EyecolorConcealerItemParam shadowForeheadParam,shadowCheekParam,shadowChinParam,shadowNoseParam;

    protected DataEyecolorConcealerParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_EyecolorConcealer;
    }

    /**
     * Has the same fields as ContourItemParam but is a distinct type, so items cannot be passed
     * between the two holders without copying.
     */
    public static class EyecolorConcealerItemParam{
        public int m_intensity;
        public String m_template;
        public int m_color;
    }
}
