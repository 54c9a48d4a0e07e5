package com.jalsario.apllight.api;

import android.graphics.Rect;

/**
 * Immutable face description. Each faceInfoWith call returns a new instance and leaves this one
 * unchanged.
 */
public class APLLightFaceInfo {
    private Rect faceRect;
    private float mRoll;
    private float mYaw;
    private float mPitch;
    private float[] outlines;

    /**
     * Package-private, so callers outside the package go through createFaceInfoWith.
     */
    APLLightFaceInfo(Rect rect, float f, float f2, float f3, float[] fArr) {
        this.faceRect = rect;
        this.mRoll = f;
        this.mYaw = f2;
        this.mPitch = f3;
        this.outlines = fArr;
    }

    public static APLLightFaceInfo createFaceInfoWith(Rect rect, float f, float f2, float f3, float[] fArr) {
        return new APLLightFaceInfo(rect, f, f2, f3, fArr);
    }

    private float[] getRectArray() {
        return new float[]{(float) this.faceRect.left, (float) this.faceRect.top, (float) this.faceRect.right, (float) this.faceRect.bottom};
    }

    /**
     * Only the named field changes. The Rect and the outline array are shared by reference with
     * the new instance, not copied.
     */
    public APLLightFaceInfo faceInfoWithOutline(float[] fArr) {
        return new APLLightFaceInfo(this.faceRect, this.mRoll, this.mYaw, this.mPitch, fArr);
    }

    public APLLightFaceInfo faceInfoWithPitch(float f) {
        return new APLLightFaceInfo(this.faceRect, this.mRoll, this.mYaw, f, this.outlines);
    }

    public APLLightFaceInfo faceInfoWithRect(Rect rect) {
        return new APLLightFaceInfo(rect, this.mRoll, this.mYaw, this.mPitch, this.outlines);
    }

    public APLLightFaceInfo faceInfoWithRoll(float f) {
        return new APLLightFaceInfo(this.faceRect, f, this.mYaw, this.mPitch, this.outlines);
    }

    public APLLightFaceInfo faceInfoWithYaw(float f) {
        return new APLLightFaceInfo(this.faceRect, this.mRoll, f, this.mPitch, this.outlines);
    }

    public Rect getFaceRect() {
        return this.faceRect;
    }

    public float[] getOutlines() {
        return this.outlines;
    }

    public float getPitch() {
        return this.mPitch;
    }

    public float getRoll() {
        return this.mRoll;
    }

    public float getYaw() {
        return this.mYaw;
    }
}
