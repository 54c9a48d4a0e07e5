/*
 * Common contract for settings holders: each reports the DataStyleParser.DPParamType it carries.
 */
package arcsoft.aisg.dataprovider;

public interface DPBaseParam {

    DataStyleParser.DPParamType getObjParamType();
}
