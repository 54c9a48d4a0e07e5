/*
 * Backs the blush, eyebrow and upper and lower eyelash settings in this package, pairing an enable
 * flag with a template name and a list of VisualBean entries.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

import java.util.List;

/**
 * TemplateVisualBean用来存取Template及Visual内容
 * 美妆修容器接口中，类型包含Template及Visual的内容，都用这个定义
 */
@Keep
public class TemplateVisualBean {
    protected boolean Enable = false;
    protected String Template = null;
    /**
     * Starts null, unlike the visual lists of FoundationBean and LipGlitterBean, so getVisual
     * returns null until setVisual is called.
     */
    protected List<VisualBean> Visual;

    public String getTemplate() {
        return Template;
    }

    public List<VisualBean> getVisual() {
        return Visual;
    }

    public boolean isEnable() {
        return Enable;
    }

    public void setEnable(boolean enable) {
        Enable = enable;
    }

    public void setTemplate(String template) {
        Template = template;
    }

    public void setVisual(List<VisualBean> visual) {
        Visual = visual;
    }
}
