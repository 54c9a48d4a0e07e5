/*
 * Wraps a native relighting engine behind a long handle. createInstance builds the engine from
 * UserData. relight passes images, face info and light settings to native code with the current
 * handle. release destroys the engine and resets the handle to 0.
 */
package com.jalsario.apllight.engine;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import com.jalsario.apllight.api.APLLightFaceInfo;
import com.jalsario.apllight.api.APLLightParam;

public class APLPrivinex {
    private long engineHandle;

    static {
        // Both libraries load when the class initializes. A load failure is only printed, and the
        // later native calls then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("dataprovider");
            System.loadLibrary("apllight");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    APLPrivinex() {
    }

    /**
     * Returns null when userData is null, so callers must check the result before calling relight.
     */
    public static APLPrivinex createInstance(UserData userData) {
        if (userData == null) {
            return null;
        }
        APLPrivinex instance = new APLPrivinex();
        instance.initEngine(userData);
        return instance;
    }

    private static native long createEngine(UserData userData);

    private static native void destroyEngine(long engineHandle);

    private void initEngine(UserData userData) {
        // A handle of 0 means no engine. If createEngine throws an Exception, the handle stays 0.
        if (this.engineHandle == 0) {
            try {
                this.engineHandle = createEngine(userData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static native boolean processImage(RawImage sourceImage, APLLightFaceInfo faceInfo, RawImage maskImage, APLLightParam lightParam, RawImage outputImage, long engineHandle);

    public void release() {
        // Zeroing the handle after destroyEngine makes a second release call do nothing.
        if (this.engineHandle != 0) {
            destroyEngine(this.engineHandle);
            this.engineHandle = 0;
        }
    }

    public boolean relight(RawImage sourceImage, APLLightFaceInfo faceInfo, RawImage maskImage, APLLightParam lightParam, RawImage outputImage) {
        // Passes the handle as it stands, including 0 after release or a failed init.
        return processImage(sourceImage, faceInfo, maskImage, lightParam, outputImage, this.engineHandle);
    }
}
