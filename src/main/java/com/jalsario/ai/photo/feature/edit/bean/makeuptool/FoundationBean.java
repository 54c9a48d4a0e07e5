/*
 * Holds a foundation enable flag together with a list of VisualBean entries.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FoundationBean {
    private boolean Enable;
    private List<VisualBean> Visual;

    /**
     * Seeds the visual list with exactly one VisualBean built from intensity and color; VisualBean
     * takes intensity first, so the arguments swap order here.
     */
    public FoundationBean(boolean enable, String color,int intensity) {
        this.Visual = new ArrayList<>();
        Visual.add(new VisualBean(intensity,color));
        this.Enable = enable;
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

    public void setVisual(List<VisualBean> visual) {
        Visual = visual;
    }
}
