/*
 * Extends ViewPager so that swipe paging can be turned off and the page-change animation duration
 * can be set. While noScroll is true, both touch hooks return false, so the pager neither takes
 * nor handles drags. setCurrentItem still changes pages from code. The setCurrentItem and scrollTo
 * overrides only delegate to ViewPager.
 */
package com.jalsario.ai.photo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.loading.DurationScroller;

import com.SelneTix.tools.Logger;

public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to child views instead of starting a page drag.
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * Read on every touch event, so it can be toggled at any time.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * 滑动速率的修改
     */
    public void setPageChangeDuration(int duration) {
        try {
            // Swaps the private ViewPager field mScroller for a DurationScroller with the given
            // duration. Any reflection failure is only logged, and the default speed stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            DurationScroller mScroller = new DurationScroller(getContext(), duration);
            mField.set(this, mScroller);
        } catch (Exception e) {
            Logger.logError("NoScrollViewPager", "setPageChangeDuration e=" + e.getMessage());
        }
    }
}
