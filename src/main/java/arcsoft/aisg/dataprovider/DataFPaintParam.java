/*
 * Holds face-paint settings, with type defaulting to DPParamType_FPaint so plain instances report
 * that type.
 */
package arcsoft.aisg.dataprovider;

public class DataFPaintParam implements DPBaseParam{
    public boolean fPaint_Enable;
    public String fp2Tag;
    public Integer fPaint_Intensity;
    public String fPaint_Template;
    private DataStyleParser.DPParamType type =DataStyleParser.DPParamType.DPParamType_FPaint;

    protected DataFPaintParam() {
    }

    /**
     * Replaces the default type after construction, so one field set can be reported under any
     * DPParamType; passing null makes getObjParamType return null.
     */
    public static DataFPaintParam createParamWith(DataStyleParser.DPParamType type){
        DataFPaintParam obj = new DataFPaintParam();
        obj.type = type;
        return obj;
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return type;
    }
}
