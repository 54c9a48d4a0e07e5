/*
 * Tracks one splash entry: settings copied from a SplashResponse.SplashBean, plus local click and
 * impression counters. The constructor copies priority, conditions and the local impression and
 * click values, and starts both counters at zero. updateConditions refreshes only the copied
 * settings from a bean with the same id and leaves the counters as they are. Callers advance the
 * counters through the setters.
 */
package com.jalsario.ai.activity.splash.bean;

import androidx.annotation.Keep;

import com.jalsario.openapi.response.SplashResponse;

import java.io.Serializable;

@Keep
public class SplashShowBean implements Serializable {
    /**
     * Final because it is the match key that updateConditions checks before copying anything.
     */
    private final int id;
    private int priority;
    private int conditions;
    private int localImpression;
    private int localClick;
    /**
     * These counters belong to this object alone and never come from the bean.
     */
    private int curClick;
    private int curImpressive;

    public SplashShowBean(SplashResponse.SplashBean bean) {
        id = bean.getId();
        priority = bean.getPriority();
        conditions = bean.getConditions();
        localImpression = bean.getLocalImpression();
        localClick = bean.getLocalClick();
        curClick = 0;
        curImpressive = 0;
    }

    public void updateConditions(SplashResponse.SplashBean bean) {
        // A bean with a different id is ignored without any signal, so the old settings stay in
        // place.
        if(id == bean.getId()) {
            priority = bean.getPriority();
            conditions = bean.getConditions();
            localImpression = bean.getLocalImpression();
            localClick = bean.getLocalClick();
        }
    }

    public int getConditions() {
        return conditions;
    }

    public int getId() {
        return id;
    }

    public int getLocalClick() {
        return localClick;
    }

    public int getLocalImpression() {
        return localImpression;
    }

    public int getPriority() {
        return priority;
    }

    public int getCurClick() {
        return curClick;
    }

    public int getCurImpressive() {
        return curImpressive;
    }

    public void setCurClick(int curClick) {
        this.curClick = curClick;
    }

    public void setCurImpressive(int curImpressive) {
        this.curImpressive = curImpressive;
    }

}
