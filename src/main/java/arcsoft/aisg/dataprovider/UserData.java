/*
 * Owns one native data handle, created when the object is built and released by recycle, which
 * finalize also calls. readFileData and setData load content into that handle and report success
 * when the native call returns 0. length and getDataSize both ask native code for the size of the
 * data held.
 */
package arcsoft.aisg.dataprovider;

import android.content.res.AssetManager;

public class UserData {
    public static final int DATA_TYPE_PREVIEW = 0;
    public static final int DATA_TYPE_IMAGE   = 1;

    // native methods
    private static native long nativeCreate();
    private static native void nativeDestroy(long dataHandle);
    private static native int  nativeDataSize(long dataHandle);
    private static native long nativeReadData(long dataHandle, AssetManager asset, String path);
    private static native long nativeSetUserData(long dataHandle, byte[] data);

    /**
     * Allocated at construction. recycle sets it to 0, and any later call still passes that 0 to
     * the native methods.
     */
    private long mNativeHandle = UserData.nativeCreate();

    @Override
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public int getDataSize() {
        return length();
    }

    public long getHandle() {
        return mNativeHandle;
    }

    public int length() {
        return nativeDataSize(mNativeHandle);
    }

    public boolean readFileData(AssetManager asset, String path) {
        long fd = nativeReadData(mNativeHandle, asset, path);
        // The native call returns 0 on success, so this method returns true only for 0.
        return fd == 0; // error check.
    }

    public void recycle() {
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0L;
    }

    public boolean setData(byte[] data) {
        long fd = nativeSetUserData(mNativeHandle, data);
        return fd == 0;
    }
}
