/*
 * Wraps a configuration version string and the list of makeup templates, both exposed only through
 * getters.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MakeupTemplateData {
    private String configVersion;
    private List<MakeupTemplateBean> result;

    public String getConfigVersion() {
        return configVersion;
    }

    public List<MakeupTemplateBean> getResult() {
        return result;
    }
}
