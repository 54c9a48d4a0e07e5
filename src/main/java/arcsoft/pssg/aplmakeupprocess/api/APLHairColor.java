/*
 * Describes a hair color as a type plus an optional template identity, built only through static
 * factories. Equality compares the type first. None colors are all equal, and the others also
 * compare identity via APLMakeupItem.whetherSameObject. getHashKey builds a string key from the
 * type code and the identity.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 *配置好有效性
 *如果为normal color
 * colorType为normal
 * mtemplateIdentity: colorObject的templateIdentity
 *如果为clear color
 * colorType为none
 * mtemplateIdentity: null
 * */

public class APLHairColor {

    /**
     * Private, so every instance comes from a factory that sets both fields through initWith.
     */
    private APLHairColor(){}

    private String mtemplateIdentity;
    private APLHairColorType mcolorType;

    public enum APLHairColorType {
        APLHairColorType_None(0),
        APLHairColorType_Normal(1),
        APLHairColorType_Rainbow(2),//彩虹正常
        APLHairColorType_Rainbow_Bright(3),//彩虹闪耀
        APLHairColorType_HighLights(4);//挑染正常 or 闪耀

        /**
         * Codes run 0 to 4 and feed both hashCode and getHashKey.
         */
        final int nativeInt;

        private APLHairColorType(int nativeValue) {
            nativeInt = nativeValue;
        }
    }

    public static APLHairColor clearHairColor(){
        // A cleared color has type None and a null identity, as the class comment requires.
        return initWith(APLHairColorType.APLHairColorType_None,null);
    }

    public static APLHairColor highLightsHairColorWith(String templateIdentity){
        return initWith(APLHairColorType.APLHairColorType_HighLights,templateIdentity);
    }

    private static APLHairColor initWith(APLHairColorType colorType,String templateIdentity){
        APLHairColor ret = new APLHairColor();
        ret.mcolorType = colorType;
        ret.mtemplateIdentity = templateIdentity;
        return ret;
    }

    public static APLHairColor normalHairColorWithTemplate(String templateIdentity){
        return initWith(APLHairColorType.APLHairColorType_Normal,templateIdentity);
    }

    public static APLHairColor rainbowHairColorWithTemplate(String templateIdentity){
        // Gives Rainbow_Bright, while rainbowNormalHairColorWith below gives plain Rainbow.
        return initWith(APLHairColorType.APLHairColorType_Rainbow_Bright,templateIdentity);
    }

    public static APLHairColor rainbowNormalHairColorWith(String templateIdentity){
        return initWith(APLHairColorType.APLHairColorType_Rainbow,templateIdentity);
    }

    public APLHairColorType colorType(){
        return this.mcolorType;
    }

    @Override
    public boolean equals(Object o) {
        // With a None type, any two instances are equal whatever identity they hold.
        if(o == null){return false;}
        if(!(o instanceof APLHairColor)){return false;}
        APLHairColor objectTocompare = (APLHairColor)o;
        if(this.mcolorType != objectTocompare.mcolorType){return false;}
        if(this.mcolorType == APLHairColorType.APLHairColorType_None){return true;}
        if(!APLMakeupItem.whetherSameObject(mtemplateIdentity,objectTocompare.mtemplateIdentity)){return false;}

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the type code. Equal objects always share a type, so this stays consistent
        // with equals, but all colors of one type collide.
        return mcolorType.nativeInt;
    }

    public String getHashKey(){
        // For None the key is just the code, for example 0. The other types join code and
        // identity, so Normal with identity abc gives 1_abc.
        String retStr = "";
        switch(mcolorType){
            case APLHairColorType_None:{
                retStr = DataStyleParser.ENStrFormat("%d",mcolorType.nativeInt);
                break;
            }
            case APLHairColorType_Normal:
            case APLHairColorType_Rainbow:
            case APLHairColorType_Rainbow_Bright:
            case APLHairColorType_HighLights:{
                String temp;
                // A missing identity becomes the literal unknown, for example 4_unknown for a
                // HighLights color without a template.
                if(mtemplateIdentity == null){
                    temp = "unknown";
                }
                else{
                    temp = mtemplateIdentity;
                }
                retStr = DataStyleParser.ENStrFormat("%d_%s",mcolorType.nativeInt,temp);
                break;
            }
        }
        return retStr;
    }

    public boolean isNormalColor(){
        // True for every non-None type with an identity, Rainbow and HighLights included, not only
        // Normal.
        return this.mcolorType != APLHairColorType.APLHairColorType_None && this.mtemplateIdentity != null;
    }

    public boolean isRainbowBright(){
        return this.mcolorType == APLHairColorType.APLHairColorType_Rainbow_Bright;
    }


    public String templateIdentity(){
        return this.mtemplateIdentity;
    }

}
