/*
 * Wraps a list of blur templates together with a configuration version string, both exposed only
 * through getters.
 */
package com.jalsario.ai.photo.feature.edit.bean.blur;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BlurTemplateData {
    private String configVersion;
    private List<BlurTemplateBean> result;

    public String getConfigVersion() {
        return configVersion;
    }

    public List<BlurTemplateBean> getResult() {
        return result;
    }
}
