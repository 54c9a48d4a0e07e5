/*
 * Holds the settings of one makeup tool as a serializable bean: int and string fields with getters
 * and setters, plus three nested beans for border, shadow and background. The main constructor
 * flattens two ColorValueBean arguments into separate font, color and size fields, and gives the
 * config its own instances of the nested beans, filled by setValues from the arguments. The
 * no-argument constructor delegates to it with zeros, fixed color strings and empty beans.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import java.io.Serializable;

/**
 * Serializing an instance also serializes the three nested beans, so their types must be
 * serializable as well or writing fails with NotSerializableException.
 */
public class MakeupToolConfig implements Serializable {

    /**
     * 值
     */
    private int intensity;

    /**
     * 大小
     */
    private int size;

    /**
     * 旋转
     */
    private int rotation;

    private String strokeFont;

    private String strokeColor;

    private int strokeSize;

    private int padding;

    private int offsetX;

    private int offsetY;

    private String fillFont;

    private int fillSize;

    private String fillColor;

    /**
     * The nested beans are final and have no setters. Callers change them through the references
     * the getters return, and those changes show up in this config.
     */
    private final MakeupParamBean border;

    private final MakeupStyleBean shadow;

    private final MakeupConfigBean background;

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * The parameter order puts background before shadow, unlike the field order. Stroke and fill
     * are read at once, so passing null for either throws NullPointerException.
     */
    public MakeupToolConfig(int intensity, int size, int rotation, ColorValueBean stroke, int padding, int offsetX, int offsetY, ColorValueBean fill, MakeupParamBean border, MakeupConfigBean background, MakeupStyleBean shadow) {
        this.intensity = intensity;
        this.size = size;
        this.rotation = rotation;

        // For stroke, the bean's name becomes the font, its value the color and its count the
        // size. Fill is mapped the same way below.
        this.strokeFont = stroke.getName();
        this.strokeColor = stroke.getValue();
        this.strokeSize = stroke.getCount();

        this.padding = padding;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.fillFont = fill.getName();
        this.fillSize = fill.getCount();
        this.fillColor = fill.getValue();

        // The config never keeps the caller's bean objects. It creates its own and copies the
        // argument into each with setValues.
        this.border = new MakeupParamBean();
        this.border.setValues(border);
        this.shadow = new MakeupStyleBean();
        this.shadow.setValues(shadow);
        this.background = new MakeupConfigBean();
        this.background.setValues(background);
    }

    public int getSize() {
        return size;
    }

    public MakeupConfigBean getBackground() {
        return background;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public MakeupParamBean getBorder() {
        return border;
    }

    public MakeupStyleBean getShadow() {
        return shadow;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getFillFont() {
        return fillFont;
    }

    public int getFillSize() {
        return fillSize;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public String getStrokeFont() {
        return strokeFont;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public int getRotation() {
        return rotation;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getPadding() {
        return padding;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillFont(String fillFont) {
        this.fillFont = fillFont;
    }

    public void setFillSize(int fillSize) {
        this.fillSize = fillSize;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeFont(String strokeFont) {
        this.strokeFont = strokeFont;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Defaults: zero for every int, stroke and fill with a null font, a fixed color string and a
     * zero size, and freshly created nested beans.
     */
    public MakeupToolConfig() {
        this(0,
                0,
                0,
                new ColorValueBean(null, "#c30006", 0),
                0,
                0,
                0,
                new ColorValueBean(null, "#ffffff", 0),
                new MakeupParamBean(),
                new MakeupConfigBean(),
                new MakeupStyleBean()
        );
    }
}
