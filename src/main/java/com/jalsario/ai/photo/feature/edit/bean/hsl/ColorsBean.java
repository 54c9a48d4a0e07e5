/*
 * Stores one set of hue, saturation and lightness progress values, each starting at 0. The class
 * implements Serializable and offers setValues for copying another instance.
 */
package com.jalsario.ai.photo.feature.edit.bean.hsl;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ColorsBean implements Serializable {

    //色调值
    private int hueProgress = 0;

    //色彩值
    private int saturationProgress = 0;

    //明度值
    private int lightnessProgress = 0;

    public ColorsBean() {
    }

    /**
     * Takes the values in h, s, l order, with no range check. For example, new ColorsBean(10, -5,
     * 20) sets hue 10, saturation -5 and lightness 20.
     */
    public ColorsBean(int h, int s, int l) {
        hueProgress = h;
        saturationProgress = s;
        lightnessProgress = l;
    }

    public int getHueProgress() {
        return hueProgress;
    }

    public int getLightnessProgress() {
        return lightnessProgress;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public void setHueProgress(int hueProgress) {
        this.hueProgress = hueProgress;
    }

    public void setLightnessProgress(int lightnessProgress) {
        this.lightnessProgress = lightnessProgress;
    }

    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    /**
     * Overwrites all three values from d; d must not be null.
     */
    public void setValues(ColorsBean d){
        hueProgress = d.hueProgress;
        saturationProgress = d.saturationProgress;
        lightnessProgress = d.lightnessProgress;
    }
}
