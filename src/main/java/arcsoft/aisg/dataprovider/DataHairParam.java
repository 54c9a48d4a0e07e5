/*
 * Holds hair settings and reports DPParamType_Hair; the int constants name values for
 * hair_ColorType and hair_Type.
 */
package arcsoft.aisg.dataprovider;

public class DataHairParam implements DPBaseParam{
    public boolean hair_Enable;
    /**
     * A new object starts with these two at 100 and 20, unlike the other ints, which start at 0.
     */
    public int hair_Intensity = 100;
    public int hair_LightIntensity = 20;
    public String hair_Template;
    public String hair_Color_Template;
    public int hair_ColorType;
    public String hairTag;

    /**
     * hair_ColorType and hair_Type are plain ints, so they can hold values outside these constants
     * and start at 0, which matches none of them; nothing here checks them.
     */
    public static final int HAIR_COLORTYPE_Normal = 1;
    public static final int HAIR_COLORTYPE_Rainbow = 2;
    public static final int HAIR_COLORTYPE_Rainbow_Bright = 3;
    public static final int HAIR_COLORTYPE_High_Lights = 4;
    public static final int HAIRTYPE_REALHAIL = 1;
    public static final int HAIRTYPE_WIG = 2;
    public int hair_Type;

    protected DataHairParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Hair;
    }
}
