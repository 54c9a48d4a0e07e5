/*
 * Records how often one popup has been shown, tied to that popup's id; Serializable, and @Keep
 * keeps the shrinker from removing or renaming it.
 */
package com.jalsario.ai.activity.home.bean;

import androidx.annotation.Keep;

import com.jalsario.openapi.response.PopupResponse;

import java.io.Serializable;

/**
 * @Description:弹出展示记录
 */
@Keep
public class PopupShowBean implements Serializable {

    private int curShowCount;
    private final int id;

    /**
     * Only the popup's id is copied; the count starts at zero and changes only through
     * setCurShowCount.
     */
    public PopupShowBean(PopupResponse.PopupBean popupBean) {
        this.id = popupBean.getId();
        this.curShowCount = 0;
    }

    public int getCurShowCount() {
        return curShowCount;
    }

    public int getId() {
        return id;
    }

    public void setCurShowCount(int curShowCount) {
        this.curShowCount = curShowCount;
    }
}
