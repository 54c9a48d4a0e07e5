/*
 * Holds the upper and lower eyelash TemplateVisualBeans; the constructor creates both as non-null,
 * and setters can replace them.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

@Keep
public class EyelashBean {
    protected TemplateVisualBean Up;
    protected TemplateVisualBean Down;
    /**
     * Each side starts as a disabled TemplateVisualBean with a null template and a null visual
     * list.
     */
    public EyelashBean () {
        Up = new TemplateVisualBean();
        Down = new TemplateVisualBean();
    };

    public TemplateVisualBean getDown() {
        return Down;
    }

    public TemplateVisualBean getUp() {
        return Up;
    }

    public void setDown(TemplateVisualBean down) {
        Down = down;
    }

    public void setUp(TemplateVisualBean up) {
        Up = up;
    }
}
