/*
 * Wraps a native processing engine created from a model source id. processData passes an image,
 * face info, parameters and a mask to a static native call, along with the native data handle.
 * destroy frees the native object and recycles any held model data, and finalization calls
 * destroy.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;

public class FlawlessEngine {

	private UDWrapper mFlfModelData;
	private long m_nativeDataObj;

	private static native boolean paramObjProcess(RawImage rawImg, FaceInfo faceInfo, FlawlessParams popparam,
			boolean bNeedModify, long mask, boolean bGrayImg, long m_nativeDataObj);

	private native void objFree();

	private native void objInit(int modelSrc);

	public FlawlessEngine(int modelSrc) {
		objInit(modelSrc);
	}

	public void destroy() {
		objFree();
		if (mFlfModelData != null) {
			mFlfModelData.recycle();
			mFlfModelData = null;
		}
	}

	@Override
	protected void finalize() {
		try {
			destroy();
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/***
	 * Flawless Process.
	 * 
	 * @param rawImg
	 * @param faceinfo
	 * @param popparam
	 * @param bNeedModify
	 * @param mask
	 * @param bGrayImg
	 */

	public boolean processData(RawImage rawImg, FaceInfo faceinfo, FlawlessParams popparam, boolean bNeedModify,
			long mask, boolean bGrayImg) {
		// Returns the native call's boolean result unchanged.
		return paramObjProcess(rawImg, faceinfo, popparam, bNeedModify, mask, bGrayImg, m_nativeDataObj);
	}
}
