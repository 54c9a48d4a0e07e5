/*
 * Extends IntensityBean with a color string; MakeupMBABean uses it for the lipstick setting.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

/**
 * IntensityColorBean用来存取强度值及色值
 * 美妆修容器接口中，类型包含颜色及强度值的内容，都用这个定义
 */
@Keep
public class IntensityColorBean extends IntensityBean {
    protected String Color;

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public IntensityColorBean(boolean enable, int intensity, String color) {
        super(enable, intensity);
        this.Color = color;
    }

    /**
     * Leaves Color null, so getColor returns null until setColor is called.
     */
    public IntensityColorBean(boolean enable, int intensity) {
        super(enable, intensity);
    }
}
