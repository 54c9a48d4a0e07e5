/*
 * Wraps a native mole removal engine. The constructor creates the native handle, processData
 * passes it to the native process call along with the image, fill rectangle and mask, and destroy
 * releases it. destroy zeroes the handle, so any later call, including the one from finalize, does
 * nothing.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

public class APLMoleRemoveEngine {
	private long m_rhEngineNativePtr = 0;
	
	public APLMoleRemoveEngine() {
		m_rhEngineNativePtr = createAFSEngine();
	}
	
	public void destroy() {
		if (m_rhEngineNativePtr != 0) {
			destroyAFSEngine(m_rhEngineNativePtr);
			m_rhEngineNativePtr = 0;
		}
	}
	  
    @Override
    protected void finalize() throws Throwable
    {
        destroy();  
        super.finalize();  
    }
	
	public boolean processData(RawImage rawImage, Rect fillRect, RawImage maskimg) {
		return process(m_rhEngineNativePtr, rawImage, fillRect, maskimg);
	}
	
	private static native long createAFSEngine();

    private static native void destroyAFSEngine(long rhEngineNativePtr);

    private static native boolean process(long rhEngineNativePtr, RawImage rawImage, Rect fillRect, RawImage maskimg);
}
