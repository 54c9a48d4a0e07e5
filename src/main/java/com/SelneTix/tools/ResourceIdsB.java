package com.SelneTix.tools;

/**
 * Exposes the R.layout.toast_custom_view layout id as a constant.
 */
public final class ResourceIdsB {

    public static final int resId;

    static {
        resId = R.layout.toast_custom_view;
    }
}
