/*
 * Describes a makeup configuration as a priority, a config file name and an ordered list of named
 * layers, each with a strength and an enabled flag. Priority starts at -1 and the file name at
 * "none.ini". The layer list is created empty and changes only through the list that getLayers
 * returns or through setValues.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import java.util.ArrayList;
import java.util.List;

public class MakeupConfigBean {
    private int priority = -1;
    private List<MakeupLayerBean> layers;
    private String configFile = "none.ini";

    public MakeupConfigBean(){
        layers = new ArrayList<>();
    }

    public int getPriority() {
        return priority;
    }

    public String getConfigFile() {
        return configFile;
    }

    public List<MakeupLayerBean> getLayers() {
        return layers;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    /**
     * Copies priority and file name, then appends a new MakeupLayerBean for each of d's layers, so
     * the two beans never share layer objects. The existing list is not cleared: a target that
     * already holds two layers ends with two plus d's count.
     */
    public void setValues(MakeupConfigBean d) {
        priority = d.priority;
        for (int i = 0; i < d.layers.size(); i++) {
            MakeupLayerBean item = d.layers.get(i);
            MakeupLayerBean layer = new MakeupLayerBean(item.name, item.strength, item.enabled);
            layers.add(layer);
        }
        configFile = d.configFile;
    }

    public static class MakeupLayerBean {
        private String name;
        private int strength;
        private boolean enabled;

        public MakeupLayerBean(String nam, int stren, boolean enab) {
            name = nam;
            strength = stren;
            enabled = enab;
        }

        public String getName() {
            return name;
        }

        public int getStrength() {
            return strength;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }
    }
}
