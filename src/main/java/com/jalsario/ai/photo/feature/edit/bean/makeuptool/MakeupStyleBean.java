/*
 * Holds one makeup style's level, order, type and strength, its file and thumbnail file names, and
 * a current and a default template. Every field has a getter and a setter and is copied by
 * setValues.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import app.state.ImageFormat;

public class MakeupStyleBean {

    /**
     * Level starts at -1 and both file names at "none.ini", the same file default used by
     * MakeupParamBean and MakeupConfigBean.
     */
    private int level = -1;
    private String file = "none.ini";
    private String thumbFile = "none.ini";
    private int order = 0;
    private int type = 0;
    private int strength = 0;

    /**
     * Both templates start at ImageFormat.DEFAULT_TEMPLATE, so a fresh bean reports a current
     * template equal to its default until setTemplate is called.
     */
    private String defaultTemplate = ImageFormat.DEFAULT_TEMPLATE;
    private String template = ImageFormat.DEFAULT_TEMPLATE;

    public String getDefaultTemplate() {
        return defaultTemplate;
    }

    public int getStrength() {
        return strength;
    }

    public String getThumbFile() {
        return thumbFile;
    }

    public int getLevel() {
        return level;
    }

    public int getOrder() {
        return order;
    }

    public String getTemplate() {
        return template;
    }

    public int getType() {
        return type;
    }

    public String getFile() {
        return file;
    }

    public void setDefaultTemplate(String defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setThumbFile(String thumbFile) {
        this.thumbFile = thumbFile;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Overwrites every field from d, the template and default template included.
     */
    public void setValues(MakeupStyleBean d) {
        level = d.level;
        file = d.file;
        thumbFile = d.thumbFile;
        order = d.order;
        type = d.type;
        strength = d.strength;
        template = d.template;
        defaultTemplate = d.defaultTemplate;
    }
}
