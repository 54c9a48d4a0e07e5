/*
 * Holds an enable flag with an integer intensity. Its fields are protected, and IntensityColorBean
 * extends it to add a color, so changes here affect both types.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

@Keep
public class IntensityBean {
    protected boolean Enable;
    protected int Intensity;

    public IntensityBean (boolean enable, int intensity) {
        this.Enable = enable;
        this.Intensity = intensity;
    }

    public int getIntensity() {
        return Intensity;
    }

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public void setIntensity(int intensity) {
        Intensity = intensity;
    }
}
