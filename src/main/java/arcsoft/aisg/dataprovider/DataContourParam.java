/*
 * Holds contour settings: an enable flag, light and shadow tags, and one ContourItemParam per face
 * area for each pass, reporting DPParamType_Contour.
 */
package arcsoft.aisg.dataprovider;

public class DataContourParam implements DPBaseParam{
    public boolean ACP_Enable;
    public String ACP_LightTag;
    public String ACP_ShadowTag;
    /**
     * These eight item fields start null, so readers must check each area before use.
     */
    public ContourItemParam lightForeheadParam,lightCheekParam,lightChinParam,lightNoseParam;
    public ContourItemParam shadowForeheadParam,shadowCheekParam,shadowChinParam,shadowNoseParam;

    protected DataContourParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Contour;
    }

    public static class ContourItemParam{
        public int m_intensity;
        public String m_template;
        public int m_color;
    }
}
