/*
 * Holds hair-decoration settings and reports DPParamType_HairDecoration; hIntensity is boxed, so
 * it stays null until set.
 */
package arcsoft.aisg.dataprovider;

public class DataHairDecorationParam implements DPBaseParam{
    public boolean hEnable;
    public String hTemplate;
    public Integer hIntensity;

    protected DataHairDecorationParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_HairDecoration;
    }
}
