package com.SelneTix.tools;

import android.view.View;

/**
 * Applies one visibility value, such as View.GONE, to every view passed in.
 */
public class ViewUtils {
    public static void setVisibility(int visibility, View ... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
