/*
 * Provides default and empty template identities per template type. The default lookup starts from
 * an empty string and sets a value only for glitter and normal hair color. The empty lookup starts
 * from "none.ini", swaps in a per-type file name for upper and lower eyelash and eyeline, and
 * returns null for wig.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

public class APLMakeupTemplateIdentityConfigDefault implements APLMakeupAppProvide.APLMakeupTemplateIdentityConfig {
    public APLMakeupTemplateIdentityConfigDefault()
    {
        super();
    }

    @Override
    public String getDefaultTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType templateType)
    {
        // Unlisted types get an empty string here, not null, so callers test for emptiness rather
        // than null.
        String defId = "";

        switch (templateType)
        {
            case APLResTemplateType_Glitter                : defId = "glitter_01.ini"; break;
            // For this type the identity is a hex color string rather than an ini file name.
            case APLResTemplateType_HairColorNormal        : defId = "240a2f"; break; // default is normal color

            default:
                break;
        }

        return defId;
    }

    /* it's for empty intent; every type gets a valid value except wig */
    @Override
    public String getEmptyTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType templateType)
    {
        // Types without their own case receive this shared fallback.
        String emptyId = "none.ini";

        switch (templateType)
        {
            case APLResTemplateType_Eyelash_Upper         : emptyId = "eyelash_upper0.ini"; break;
            case APLResTemplateType_Eyelash_Lower         : emptyId = "eyelash_lower0.ini"; break;
            case APLResTemplateType_Eyeline_Upper         : emptyId = "eyeline_upper0.ini"; break;
            case APLResTemplateType_Eyeline_Lower         : emptyId = "eyeline_lower0.ini"; break;
            // Callers must handle null for this type, because every other branch returns a
            // non-null string.
            case APLResTemplateType_Wig                    : emptyId = null; break;                   // no empty value for Wig

            default                                    : break;                                        // return the default emptyIdentity
        }

        return emptyId;
    }
}
