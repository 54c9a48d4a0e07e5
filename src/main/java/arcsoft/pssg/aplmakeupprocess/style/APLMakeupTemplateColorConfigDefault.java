/*
 * Returns a built-in default color for a few template types: the two contour types, the two eye
 * color concealer types and bronzer. Every other type gets 0. The two concealer types share one
 * value.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

public class APLMakeupTemplateColorConfigDefault implements APLMakeupAppProvide.APLMakeupTemplateColorConfig {
    public APLMakeupTemplateColorConfigDefault()
    {
        super();
    }

    @Override
    public int getDefaultTemplateColor(APLMakeupAppProvide.APLResTemplateType templateType)
    {
        int defaultColor = 0x0;

        // A null templateType makes this switch throw NullPointerException.
        switch (templateType)
        {
            case APLResTemplateType_ContourShadow            : defaultColor = 0x712D08; break; // contour shadow
            case APLResTemplateType_ContourLight             : defaultColor = 0xFFEADE; break; // contour light
            case APLResTemplateType_EyecolorConcealerLight   : defaultColor = 0xFF9242; break; // light concealer
            case APLResTemplateType_EyecolorConcealerShadow  : defaultColor = 0xFF9242; break; // shadow concealer uses the same value
            case APLResTemplateType_Bronzer                  : defaultColor = 0xDBA385; break; // bronzer value

            // Callers cannot tell a real color of 0 from this no-default result.
            default                                               : defaultColor = 0x0; break;
        }

        return defaultColor;
    }
}
