/*
 * Holds a tools configuration: a version string and a list of groups, each with a category code, a
 * name and its tool entries. @Keep on both classes keeps the shrinker from removing or renaming
 * them or their fields.
 */
package com.jalsario.ai.activity.home.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ToolsData {
    /**
     * The outer class has no setters or constructor arguments, so these fields stay null unless
     * something sets them from outside, for example through reflection.
     */
    private String configVersion;
    private List<ToolsGroup> result;

    public String getConfigVersion() {
        return this.configVersion;
    }

    /**
     * Returns the stored list itself, not a copy, and null if it was never set.
     */
    public List<ToolsGroup> getResult() {
        return this.result;
    }

    @Keep
    public static class ToolsGroup {
        private int categoryCode;
        private String categoryName;
        private List<ToolsBean> items;

        public int getCategoryCode() {
            return this.categoryCode;
        }

        public String getCategoryName() {
            return this.categoryName;
        }

        public List<ToolsBean> getItems() {
            return this.items;
        }

        public void setCategoryCode(int categoryCode) {
            this.categoryCode = categoryCode;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setItems(List<ToolsBean> items) {
            this.items = items;
        }
    }
}
