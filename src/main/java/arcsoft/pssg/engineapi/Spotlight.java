/*
 * Implements APLLiveFaceTracking by forwarding to a native instance created in the constructor.
 * init and process return true only when the native call returns 0, and uninit calls the native
 * uninit. The native instance is destroyed through recycle, which only finalize calls.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import java.util.ArrayList;

public class Spotlight implements APLLiveFaceTracking {

    private long mNativeInstance;

    private final native void nativeCreate();

    private final native void nativeDestroy();

    private final native long nativeInit(int deviceType, Context context, UserData ud);

    private native long nativeProcess(RawImage frameData, FaceInfo faceInfo);

    private final native void nativeUninit();



    public Spotlight() {
        nativeCreate();
    }

    private void recycle() {
        nativeDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() {
        recycle();

        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean init(int deviceType, Context context, UserData ud) {
        return nativeInit(deviceType, context, ud) == 0;
    }

    @Override
    public void setSelectedPerson(ArrayList<APLPerson> person) {

    }

    @Override
    public boolean process(RawImage frameData, FaceInfo faceInfo) {
        return nativeProcess(frameData, faceInfo) == 0;
    }

    @Override
    public void uninit() {
        nativeUninit();
    }
}
