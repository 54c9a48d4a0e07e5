/*
 * Holds face-shape settings whose reported type is whatever the creator passed in; no setter
 * exists, so it cannot change afterwards, and null is accepted.
 */
package arcsoft.aisg.dataprovider;

public class DataFaceShapeParam implements DPBaseParam{
    public boolean faceShape_Enable;
    public String faceShape_Template;
    public Integer faceShape_Intensity;
    public String faceShapeTag;
    public String fsModelIdentity;
    private DataStyleParser.DPParamType type;

    protected DataFaceShapeParam(DataStyleParser.DPParamType type) {
        this.type = type;
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return type;
    }
}
