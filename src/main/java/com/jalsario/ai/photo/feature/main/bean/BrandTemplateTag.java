/*
 * Data holder for one brand: a brand code, a series string and a list of feature items. Each
 * feature item pairs a template key and color keys with an int template type. Every field is only
 * stored and returned as given, and stays null until it is set.
 */
package com.jalsario.ai.photo.feature.main.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BrandTemplateTag {
    private String BrandCode;
    private String Series;
    /**
     * The getter returns this same list, so edits made through it change the tag.
     */
    private List<FeatureItem> FeatureInfo;

    public String getBrandCode() {
        return BrandCode;
    }

    public List<FeatureItem> getFeatureInfo() {
        return FeatureInfo;
    }

    public String getSeries() {
        return Series;
    }

    public void setBrandCode(String brandCode) {
        BrandCode = brandCode;
    }

    public void setFeatureInfo(List<FeatureItem> featureInfo) {
        FeatureInfo = featureInfo;
    }

    public void setSeries(String series) {
        Series = series;
    }

    /**
     * One feature entry: a template key, its color keys and a template type. templateType is 0
     * when never set.
     */
    public static class FeatureItem {
        /**
         * templateKey and colorKeys have setters but no getters, so templateType is the only value
         * that can be read back.
         */
        private String templateKey;
        private List<String> colorKeys;
        private int templateType;

        public int getTemplateType() {
            return templateType;
        }

        public void setColorKeys(List<String> colorKeys) {
            this.colorKeys = colorKeys;
        }
        public void setTemplateKey(String templateKey) {
            this.templateKey = templateKey;
        }
        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }
    }
}
