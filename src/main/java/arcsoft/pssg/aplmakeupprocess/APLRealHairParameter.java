/*
 * Holds the hair-dye settings the UI adjusts (a color swatch image and its type, a dye strength, a
 * lightness value and an optional alpha image) and turns the two integers into the floats the
 * algorithm takes. clear and copyFrom reset or copy all five fields by assignment. equals compares
 * the images by reference and the other fields by value.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;

/**
 * 暴露给UI调整的美发参数
 */
public class APLRealHairParameter {
    
    // 染发的颜色块
    public RawImage colorImage;
    public APLHairColor.APLHairColorType hairColorType;  // 颜色块类别
    
    public int strength; // 强度, 染发的浓度
    public int lightStrength; // 颜色的明亮度
    
    public RawImage colorAlphaImage;   // 有alpha通道时需要的alpha图像
    
    public void clear() {
        this.colorImage      = null;
        this.hairColorType   = APLHairColor.APLHairColorType.APLHairColorType_None;
        this.strength        = 0;
        this.lightStrength   = 0;
        this.colorAlphaImage = null;
    }
    
    public void copyFrom(APLRealHairParameter sParam) {
        this.colorImage      = sParam.colorImage;
        this.hairColorType   = sParam.hairColorType;
        this.strength        = sParam.strength;
        this.lightStrength   = sParam.lightStrength;
        this.colorAlphaImage = sParam.colorAlphaImage;
    }
    
    
    /** 将UI的美发明亮度值 -> 美发算法光效参数值; UI0 = 算法1  */
    public float convert2AlgLightStrength() {
        // UI 0 maps to the algorithm's 1.0; for example, lightStrength 50 gives 1.5 and -100 gives
        // 0.0.
        return (1.0f + (float)this.lightStrength / 100.0f);
    }
    
    /** 将UI的美发浓浅值 -> 美发算法颜色强度参数值  */
    public float convert2UIShade() {
        // Plain division by 100, so a strength of 80 becomes 0.8.
        return (float)this.strength / 100.0f;
    }

    @Override
    public boolean equals(Object o) {
        if(null == o)
            return false;

        if(! (o instanceof APLRealHairParameter))
            return false;
        
        APLRealHairParameter oObj = (APLRealHairParameter)o;
        // Images are compared with ==, so two distinct RawImage objects with the same pixels make
        // the parameters unequal.
        return this.colorImage == oObj.colorImage &&
                this.colorAlphaImage == oObj.colorAlphaImage &&
                this.hairColorType == oObj.hairColorType &&
                this.strength == oObj.strength &&
                this.lightStrength == oObj.lightStrength;
    }
}
