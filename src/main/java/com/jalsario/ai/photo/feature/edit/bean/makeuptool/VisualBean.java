/*
 * Holds one color string with an intensity, the unit stored in the visual lists of the foundation,
 * lip glitter and template visual beans.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

@Keep
public class VisualBean {
    protected String Color;
    protected int Intensity;

    /**
     * Takes intensity before color, the reverse of the field order.
     */
    public VisualBean(int intensity, String color) {
        Color = color;
        Intensity = intensity;
    }

    public String getColor() {
        return Color;
    }

    public int getIntensity() {
        return Intensity;
    }

    public void setColor(String color) {
        Color = color;
    }

    public void setIntensity(int intensity) {
        Intensity = intensity;
    }
}
