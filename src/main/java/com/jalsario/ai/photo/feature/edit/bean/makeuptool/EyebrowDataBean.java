/*
 * Pairs an eyebrow TemplateVisualBean with an eyebrow thickness IntensityBean; both are read
 * through getters and left null by the no-argument constructor.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

/**
 * 修容类 眉毛部分！
 */

@Keep
public class EyebrowDataBean {
    private TemplateVisualBean Eyebrow;
    private IntensityBean EyebrowThick;

    public EyebrowDataBean() {};

    public TemplateVisualBean getEyebrow() {
        return Eyebrow;
    }

    public IntensityBean getEyebrowThick() {
        return EyebrowThick;
    }
}
