/*
 * Holds one makeup color entry: a name, a color value string, a count and a selection flag that
 * starts false.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

/**
 * 美妆色值
 */
public class ColorValueBean {
    /**
     * Name starts null while value starts as an empty string, so a default-constructed bean
     * returns null from getName but a non-null value from getValue until a setter changes it.
     */
    private String name = null;
    private String value = "";
    private int count = 0;
    private boolean selected = false;

    public ColorValueBean() { };

    public ColorValueBean(String name, String value, int count) {
        this.name = name;
        this.value = value;
        this.count = count;
        this.selected = false;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Overwrites all four fields from d, including the selection flag.
     */
    public void setValues(ColorValueBean d) {
        name = d.name;
        value = d.value;
        count = d.count;
        selected = d.selected;
    }
}
