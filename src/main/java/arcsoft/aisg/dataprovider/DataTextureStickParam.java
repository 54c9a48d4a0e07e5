/*
 * Holds texture-stick settings: an enable flag plus a list of templates, each with an intensity
 * and a template name. It reports the TextureStick type, the key it is stored under in the
 * parser's map.
 */
package arcsoft.aisg.dataprovider;

import java.util.ArrayList;

public class DataTextureStickParam  implements DPBaseParam {

    public static class TemplateInfo {

        public Integer tstick_Intensity;
        public String tstick_Template;

        TemplateInfo()
        {

        }

    }


    public boolean tstick_Enable;
    public ArrayList<TemplateInfo> templateInfos;

    protected  DataTextureStickParam()
    {

    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_TextureStick;
    }
}
