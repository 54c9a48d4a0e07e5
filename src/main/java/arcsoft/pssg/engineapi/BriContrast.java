/*
 * Wraps a native brightness and contrast engine whose handle is created in the constructor and
 * shared by every call. Both process overloads, one taking a RawImage and one taking a byte buffer
 * with size and stride, return true when native returns 0.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

public class BriContrast {
    
    private long mNativeHandle;
    
    public BriContrast() {
        mNativeHandle = nativeCreate();
    }
    
    public boolean process(RawImage rawImage) {
        return 0 == rawNativeProcess(mNativeHandle, rawImage);
    }
    
    public boolean process(byte[] previewData, int previewWidth, int previewHeight, int pixelStride) {
        return 0 == nativeProcess(mNativeHandle, previewData, previewWidth, previewHeight, pixelStride);
    }
    
    public void setBrightness(int brightness) {
        nativeSetBrightness(mNativeHandle, brightness);
    }
    
    public int getBrightness() {
        return nativeGetBrightness(mNativeHandle);
    }

    /**
     * The handle is zeroed after destroy, so the second recycle that finalize makes passes 0 to
     * native instead of the stale handle.
     */
    public void recycle() {
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0;
    }
    
    @Override
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private static native long nativeCreate();
    private static native void nativeDestroy(long engineHandle);
    private static native long nativeProcess(long engineHandle, byte[] data, int previewWidth, int previewHeight, int pixelStride);
    private static native long rawNativeProcess(long engineHandle, RawImage rawImage);
    private static native void nativeSetBrightness(long engineHandle, int brightness);
    private static native int nativeGetBrightness(long engineHandle);
}
