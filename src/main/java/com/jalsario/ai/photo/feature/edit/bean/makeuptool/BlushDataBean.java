/*
 * Holds one blush TemplateVisualBean behind a getter; the class has no setter, and the no-argument
 * constructor leaves the field null.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

/**
 * 修容类 腮红部分！
 */

@Keep
public class BlushDataBean {
    private TemplateVisualBean Blush;

    public BlushDataBean() {};

    public TemplateVisualBean getBlush() {
        return Blush;
    }
}
