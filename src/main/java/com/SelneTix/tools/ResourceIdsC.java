package com.SelneTix.tools;

/**
 * Exposes the R.style.basePreview style id as a static constant.
 */
public final class ResourceIdsC {

    public static final int resId;

    static {
        resId = R.style.basePreview;
    }
}
