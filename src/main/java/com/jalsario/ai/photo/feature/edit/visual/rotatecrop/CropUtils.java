package com.jalsario.ai.photo.feature.edit.visual.rotatecrop;

import android.graphics.RectF;

/** Geometry of the rotate-and-crop screen. */
public class CropUtils {

    /** The bounding rectangle of corner points given as x0, y0, x1, y1, ... */
    public static RectF toCropCorners(float[] corners) {
        RectF r = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i + 1 < corners.length; i += 2) {
            r.left = Math.min(r.left, corners[i]);
            r.right = Math.max(r.right, corners[i]);
            r.top = Math.min(r.top, corners[i + 1]);
            r.bottom = Math.max(r.bottom, corners[i + 1]);
        }
        return r;
    }
}
