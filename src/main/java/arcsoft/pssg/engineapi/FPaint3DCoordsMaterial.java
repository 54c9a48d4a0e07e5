/*
 * Wraps a native material object that is allocated on construction and freed by recycle or
 * finalization. The Java side keeps only the material name and an attached RawImage; cube-texture
 * mode and vertex cleanup are native calls.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

public class FPaint3DCoordsMaterial {
	private String 	m_mtlName;
	private RawImage 		m_mtlRTData;
	private long 			m_nativeClsObjPtr;
	
	FPaint3DCoordsMaterial(String mtlName) {
		m_mtlName = mtlName;
		m_mtlRTData = null;
		objAlloc();
	}

	@Override
	protected void finalize() throws Throwable {
		recycle();
		super.finalize();
	}
	
	private native void objAlloc();
	private native void objFree();
	
	public native void asCubeTex(boolean bCubeTex);
	
	public native void cleanVertex();
	
	public String getMtlName() {
		return m_mtlName;
	}
	
	public RawImage getMtlRawData() {
		return m_mtlRTData;
	}
	
	public long getNativeObjPtr() {
		return m_nativeClsObjPtr;
	}
	
	public void recycle() {
		m_mtlRTData = null; 
		m_mtlName	= null;
		// Clears the Java fields first, then frees native memory only when a native pointer is
		// set.
		if (m_nativeClsObjPtr != 0) {
			objFree();
		}
	}
	
	public void setMtlImgData(RawImage _mtlRTData) {
		m_mtlRTData = _mtlRTData;
	}
}
