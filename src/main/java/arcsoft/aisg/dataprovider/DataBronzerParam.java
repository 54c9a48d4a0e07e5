/*
 * Inherits every contour field unchanged but reports DPParamType_Bronzer, so callers must check
 * the type, not instanceof DataContourParam.
 */
package arcsoft.aisg.dataprovider;

public class DataBronzerParam extends DataContourParam{

    protected DataBronzerParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Bronzer;
    }
}
