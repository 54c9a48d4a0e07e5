package com.SelneTix.tools;

/**
 * Exposes the R.id.remoteId resource id as a static constant.
 */
public final class ResourceIdsA {

    public static final int resId;

    static {
        resId = R.id.remoteId;
    }
}
