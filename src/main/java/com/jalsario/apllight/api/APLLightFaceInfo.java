/*
 * Holds one detected face for the lighting engine: its bounding rectangle, its roll, yaw and pitch
 * angles, and an outline array. Instances come from createFaceInfoWith. Each faceInfoWith method
 * returns a new object with one value replaced. Fields are never reassigned after construction, so
 * changing a face means swapping in the returned object.
 */
package com.jalsario.apllight.api;

import android.graphics.Rect;

public class APLLightFaceInfo {
    private Rect faceRect;
    private float mRoll;
    private float mYaw;
    private float mPitch;
    private float[] outlines;

    /**
     * Package-private, so callers outside the package build instances only through
     * createFaceInfoWith or the faceInfoWith copies. The Rect and array are kept by reference.
     */
    APLLightFaceInfo(Rect rect, float roll, float yaw, float pitch, float[] outlines) {
        this.faceRect = rect;
        this.mRoll = roll;
        this.mYaw = yaw;
        this.mPitch = pitch;
        this.outlines = outlines;
    }

    public static APLLightFaceInfo createFaceInfoWith(Rect rect, float roll, float yaw, float pitch, float[] outlines) {
        return new APLLightFaceInfo(rect, roll, yaw, pitch, outlines);
    }

    /**
     * Widens the int Rect edges to floats in left, top, right, bottom order. For example, Rect(10,
     * 20, 110, 140) gives {10f, 20f, 110f, 140f}.
     */
    private float[] getRectArray() {
        return new float[]{(float) this.faceRect.left, (float) this.faceRect.top, (float) this.faceRect.right, (float) this.faceRect.bottom};
    }

    /**
     * Copies every other field by reference, so the new object shares this one's Rect.
     */
    public APLLightFaceInfo faceInfoWithOutline(float[] outlines) {
        return new APLLightFaceInfo(this.faceRect, this.mRoll, this.mYaw, this.mPitch, outlines);
    }

    public APLLightFaceInfo faceInfoWithPitch(float pitch) {
        return new APLLightFaceInfo(this.faceRect, this.mRoll, this.mYaw, pitch, this.outlines);
    }

    public APLLightFaceInfo faceInfoWithRect(Rect rect) {
        return new APLLightFaceInfo(rect, this.mRoll, this.mYaw, this.mPitch, this.outlines);
    }

    public APLLightFaceInfo faceInfoWithRoll(float roll) {
        return new APLLightFaceInfo(this.faceRect, roll, this.mYaw, this.mPitch, this.outlines);
    }

    public APLLightFaceInfo faceInfoWithYaw(float yaw) {
        return new APLLightFaceInfo(this.faceRect, this.mRoll, yaw, this.mPitch, this.outlines);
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
