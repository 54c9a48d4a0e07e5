package com.jalsario.ai.photo.feature.main.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Kept from shrinking so field names stay as written. Anything that maps fields by name must use
 * the capitalised BrandCode, Series and FeatureInfo.
 */
@Keep
public class BrandTemplateTag {
    private String BrandCode;
    private String Series;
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
     * One feature entry: a code, its tags and a count. count is 0 when never set.
     */
    public static class FeatureItem {
        private String code;
        private List<String> tags;
        private int count;

        public int getCount() {
            return count;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public void setCount(int count) {
            this.count = count;
        }
    }
}
