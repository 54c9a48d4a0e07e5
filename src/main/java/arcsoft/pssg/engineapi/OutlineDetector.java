/*
 * Java wrapper around a native outline detector. The constructor creates the native instance, init
 * loads model data in simple or advanced mode, process runs detection on a byte buffer or a
 * RawImage, and uninit and finalize release it.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

public class OutlineDetector {

	public final static int OUTLINE_MODE_SIMPLE = 0;
	public final static int OUTLINE_MODE_ADVANCE = 1;
	
	private long mNativeInstance;
	
	public OutlineDetector() {
		nativeCreate();
	}

	private final native void nativeCreate();

	private final native void nativeDestroy();
	
	private final native long nativeInit(int nMode, long nDataHandle, Context ctx);
	
	private final native long nativeProcess(byte[] data, int width, int height,
			int format, int orientation, FaceInfo faceInfo);
	
	private final native void nativeUninit();

	private native long rawNativeProcess(RawImage data, int orientation, FaceInfo faceInfo);

	private void recycle() {
		nativeDestroy();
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

	public boolean init(int nDetectMode, UserData ud, Context ctx) {
		if (ud == null) {
			return false;
		}
		// Succeeds only when the native call returns 0; a null UserData fails without touching
		// native code.
		return nativeInit(nDetectMode, ud.getHandle(), ctx) == 0;
	}
	
	public long process(byte[] data, int width, int height,
			int format, int orientationsp, FaceInfo faceInfo) {
		return nativeProcess(data, width, height, format, orientationsp, faceInfo);
	}
	
	public void uninit() {
		nativeUninit();
	}
	
	//兼容RawImage类型的调用参数
	public long process(RawImage data, int orientationsp, FaceInfo faceInfo) {
		return rawNativeProcess(data, orientationsp, faceInfo);
	}
	
}
