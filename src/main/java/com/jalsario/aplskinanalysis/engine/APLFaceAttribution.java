/*
 * Wraps a native gender and age estimator behind a long handle. createInstance stores the mode and
 * creates the engine. estimateGenderAge runs the native call into a scratch array. release
 * destroys the engine and zeroes the handle.
 */
package com.jalsario.aplskinanalysis.engine;

import arcsoft.aisg.dataprovider.RawImage;

public class APLFaceAttribution {
    private long engineHandle;
    private boolean genderMode = false;

    APLFaceAttribution() {
    }

    public static APLFaceAttribution createInstance(boolean genderMode) {
        APLFaceAttribution instance = new APLFaceAttribution();
        // Unlike the relight wrapper, this always returns an instance, even when native creation
        // failed and left the handle at 0.
        instance.initEngine(genderMode);
        return instance;
    }

    private static native long createNativeEngine(boolean genderMode);

    private static native void destroyNativeEngine(long engineHandle);

    public void release() {
        if (this.engineHandle != 0) {
            destroyNativeEngine(this.engineHandle);
            this.engineHandle = 0;
        }
    }

    private void initEngine(boolean genderMode) {
        this.genderMode = genderMode;
        // Creation runs only while the handle is 0. An Exception from the native call is printed
        // and leaves it 0.
        if (this.engineHandle == 0) {
            try {
                this.engineHandle = createNativeEngine(genderMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static native boolean processGenderAge(RawImage pic, float pitch, float[] eyeCenters, float[] trackCenters, int[] result, long engineHandle);

    /**
     * Writes into result only when the native call succeeds and result has exactly two slots. On
     * any other case result keeps its prior contents, yet the success flag is still returned as
     * is.
     */
    public boolean estimateGenderAge(RawImage pic, float pitch, float[] eyeCenters, float[] trackCenters, int[] result) {
        // The native side fills this scratch pair first, so a caller's array is never partly
        // written on failure.
        int[] tmpResult = new int[]{0, 0};
        boolean isSuccess = processGenderAge(pic, pitch, eyeCenters, trackCenters, tmpResult, engineHandle);
        if (isSuccess && result.length == 2) {
            result[0] = tmpResult[0];
            result[1] = tmpResult[1];
        }
        return isSuccess;
    }
}
