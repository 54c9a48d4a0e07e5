/*
 * Holds the parameters for one makeup setting: color, enable flag, index, intensity, type and
 * resource file name. Defaults are a fixed color string, disabled, index -1, intensity 40, type 0
 * and file "none.ini".
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

public class MakeupParamBean {
    private String color = "#111312";
    private boolean enable = false;
    private int index = -1;
    private int intensity = 40;
    private int type = 0;
    private String file = "none.ini";

    public MakeupParamBean(){
    }

    public String getColor() {
        return color;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getIndex() {
        return index;
    }

    public String getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Overwrites all six fields from d, so the target matches d exactly, including its enable flag
     * and file name.
     */
    public void setValues(MakeupParamBean d) {
        index = d.index;
        color = d.color;
        intensity = d.intensity;
        enable = d.enable;
        type = d.type;
        file = d.file;
    }
}
