/*
 * Holds a lip glitter enable flag, an integer type and a visual list. MakeupMBABean builds it with
 * type 4 for Shimmer and type 5 for Metallic.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LipGlitterBean {
    private boolean Enable;
    private int Type;
    private List<VisualBean> Visual;

    /**
     * Like FoundationBean, seeds the list with a single VisualBean and passes intensity before
     * color to its constructor.
     */
    public LipGlitterBean(boolean enable, int type,String color,int intensity) {
        this.Type = type;
        this.Visual = new ArrayList<>();
        Visual.add(new VisualBean(intensity,color));
        this.Enable = enable;
    }

    public int getType() {
        return Type;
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

    public void setType(int type) {
        Type = type;
    }

    public void setVisual(List<VisualBean> visual) {
        Visual = visual;
    }
}
