/*
 * Holds three integer adjustment levels (brightness, saturation and detail), each starting at 0,
 * with getters, setters and a setValues that overwrites all three from another instance.
 */
package com.jalsario.ai.photo.feature.edit.bean.aiclothing;

import androidx.annotation.Keep;

@Keep
public class ClothingIntensityBean {
    private int brightness = 0;
    private int saturation = 0;
    private int detail = 0;


    public int getBrightness() {
        return brightness;
    }

    public int getDetail() {
        return detail;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    /**
     * Overwrites all three levels from d; d must not be null.
     */
    public void setValues(ClothingIntensityBean d) {
        brightness = d.brightness;
        saturation = d.saturation;
        detail = d.detail;
    }
}
