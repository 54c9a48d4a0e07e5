/*
 * Supplies the starting intensity for each makeup item type, and for some types per sub-item
 * index. Most types map to one fixed number. Eyebrow, IrisColor, LipLine and Hair depend on the
 * sub-item index. Any type not listed gets 0. The one-argument form is the two-argument form with
 * index 0.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupDefaultIntensityConfigDefault implements APLMakeupAppProvide.APLMakeupDefaultIntensityConfig {
    public APLMakeupDefaultIntensityConfigDefault()
    {
        super();
    }

    /**
     * Passes sub-item index 0, so Eyebrow yields 40, LipLine 30, Hair 100 and IrisColor 50.
     */
    @Override
    public int getDefaultIntensityByItemType(APLMakeupItemType itemType)
    {
        return getDefaultIntensityByItemType(itemType, 0);
    }

    @Override
    public int getDefaultIntensityByItemType(APLMakeupItemType itemType, int subItemIndex)
    {
        int defIntensity = 0;

        // A switch on a null enum throws NullPointerException, so itemType must be non-null.
        switch (itemType)
        {
            case APLMakeupItemType_Foundation  :
                defIntensity = 75;
                break;

            case APLMakeupItemType_Blush       :
            case APLMakeupItemType_Eyeline     :
                defIntensity = 45;
                break;

            case APLMakeupItemType_Eyebrow     :
                // Only sub-item 0 gets 40. Index 1 or any other index yields 0.
                defIntensity = (0 == subItemIndex) ? 40 : 0;
                break;

            case APLMakeupItemType_Lipstick    :
            case APLMakeupItemType_Gloss       :
            case APLMakeupItemType_SuperGloss  :
            case APLMakeupItemType_LipMatte    :
            case APLMakeupItemType_Satin       :
                defIntensity = 30;
                break;

            case APLMakeupItemType_MultiColorEyeshadow :
            case APLMakeupItemType_Eyeshadow           :
            case APLMakeupItemType_EyeshadowUpper      :
            case APLMakeupItemType_EyeshadowLower      :
                defIntensity = 32;
                break;

            case APLMakeupItemType_Glitter             : // glitter and color glitter
            case APLMakeupItemType_GlitterUpper        :
            case APLMakeupItemType_GlitterLower        :
            case APLMakeupItemType_ColorGlitter_Upper  :
            case APLMakeupItemType_ColorGlitter_Lower  :
            case APLMakeupItemType_LipTattoo           :
            case APLMakeupItemType_Contour             :
            case APLMakeupItemType_EyecolorConcealer   :
            case APLMakeupItemType_Bronzer             :
            case APLMakeupItemType_ImgFreckle          :
            case APLMakeupItemType_TextureStick        :
                defIntensity = 50;
                break;

            case APLMakeupItemType_Eyelash             :
            case APLMakeupItemType_ColorEyeline_Upper  :
            case APLMakeupItemType_ColorEyeline_Lower  :
            case APLMakeupItemType_FacePaint           :
            case APLMakeupItemType_FacePaint2          :
            case APLMakeupItemType_LipGlitter          :
            case APLMakeupItemType_DoubleEyeLid        :
            case APLMakeupItemType_Earring             :
            case APLMakeupItemType_HairDecoration             :
                defIntensity = 100;
                break;

            case APLMakeupItemType_FaceShape       :
            case APLMakeupItemType_Freckle         :
            case APLMakeupItemType_StyleIntensity  :
                defIntensity = 80;
                break;

            case APLMakeupItemType_IrisColor       :
                // The test is reversed from the other indexed cases: index 1 gets 70, and every
                // other index, including 0, gets 50.
                defIntensity = (1 == subItemIndex) ? 70 : 50;
                break;

            case APLMakeupItemType_Reflection      :
                defIntensity = 70;
                break;

            case APLMakeupItemType_LipLine         :  // use the same as lipstick
                // Only sub-item 0 gets 30, the same as Lipstick. Any other index gives 0.
                defIntensity = (0 == subItemIndex) ? 30 : 0;
                break;

            case APLMakeupItemType_Hair            :
                // Two-level choice: index 0 gives 100, index 1 gives 65, and index 2 or a negative
                // index gives 0.
                defIntensity = (0 == subItemIndex) ? 100 : ((1 == subItemIndex) ? 65 : 0);
                break;

            // Types not named in any case above, including ones added to the enum later, get 0
            // unless a case is added.
            default                                :
                defIntensity = 0;
        }

        return defIntensity;
    }
}
