/*
 * Holds earring settings and reports DPParamType_Earring; eIntensity is a boxed Integer, so it
 * stays null until set.
 */
package arcsoft.aisg.dataprovider;

public class DataEarringParam implements DPBaseParam{
    public boolean eEnable;
    public float eStandardSize;
    public String eTemplate;
    public Integer eIntensity;

    protected DataEarringParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Earring;
    }
}
