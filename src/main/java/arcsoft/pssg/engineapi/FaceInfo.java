/*
 * Holds face detection results in a native object and exposes them to Java. getFaces lazily builds
 * a Face array from native rectangles and orientation codes and caches it. mFaceNum of -1 means
 * the cache has not been filled yet, and reset and copyFrom keep the cache in step with the native
 * state. Outline and angle queries go to native code on every call. bHasHead is a Java-only flag
 * made visible across threads through volatile.
 */
package arcsoft.pssg.engineapi;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

public class FaceInfo {
	private Face[] mFaces;

	/**
	 * -1 marks the face cache unfilled. After a read it is the face count, or 0 when native
	 * returned none or failed.
	 */
	private int mFaceNum = -1;

	private long mNativeInstance;

	private native boolean nativeCopy(long aoFaceInfo);

	private native void nativeCreate();

	private native void nativeDestroy();

	private native boolean nativeGetFaceAngle(float[] outAngle);

	private native int nativeGetFaceNum();

	public native boolean nativeGetFaceOutline(float[] outFaceOutline);

	private native boolean nativeGetFaceOutlineWith(float[] arc, int faceIndex);

	private native long nativeGetFaces(int[] facePos, int[] faceMode);

	private native int nativeGetSelectedFaceIndex();

	private native void nativeReset();

	private native void setSelectedFaceIndex(int index);

	/***
	 * compare to FaceInfo object.
	 * 
	 * @param aoFaceInfo0
	 * @param aoFaceInfo1
	 * @return true for equal,otherwise false.
	 */
	public static native boolean approximateEqual(FaceInfo aoFaceInfo0, 
	      FaceInfo aoFaceInfo1, int threhold);

    /***
     * fill the list with version strings of the native libraries.
     * 
     * @param slvStrList output list for the version strings
     */
    public static native int getSOVerStrList(ArrayList<String> slvStrList);
    
	public FaceInfo() {
		nativeCreate();
	}

	/**
	 * Copies the native state first, and only on success mirrors the cached count and a shallow
	 * copy of the Face array. The Face objects themselves are shared between both instances.
	 */
	boolean copyFrom(FaceInfo srcFaceInfo) {
		if (srcFaceInfo != null && srcFaceInfo.mNativeInstance != 0) {
			boolean isOk = nativeCopy(srcFaceInfo.mNativeInstance);
			if (isOk) {
				mFaceNum = srcFaceInfo.mFaceNum;
				if(srcFaceInfo.mFaces == null) {
					mFaces = null;
				}
				else {
					mFaces = Arrays.copyOf(srcFaceInfo.mFaces, srcFaceInfo.mFaces.length);
				}
				
			}
			return isOk;
		}
		return false;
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

	public int getFaceInfoNum() {
		return nativeGetFaceNum();
	}

	public float[] getFaceOutlineWith(int faceIdx) {
		// The buffer is fixed at 452 floats; null is returned when the native call reports
		// failure.
		float[] arc = new float[452];
		boolean isOk = nativeGetFaceOutlineWith(arc, faceIdx);
		return isOk ? arc : null;
	}

	public Face[] getFaces() {
		if (mFaceNum == -1) {
			mFaceNum = nativeGetFaceNum();
			if (mFaceNum > 0) {
				mFaces = new Face[mFaceNum];
				// Native code writes four ints per face. For example, face 1 uses faceRect[4..7]
				// as left, top, right, bottom.
				int[] faceRect = new int[mFaceNum * 4];
				int[] faceMode = new int[mFaceNum];
				long h_ret = nativeGetFaces(faceRect, faceMode);
				if (h_ret == 0) {
					for (int i = 0; i < mFaceNum; i++) {
						mFaces[i] = new Face();
						mFaces[i].orientation = faceMode[i];
						int idx = i * 4;
						mFaces[i].rect = new Rect(faceRect[idx + 0], faceRect[idx + 1], faceRect[idx + 2],
						      faceRect[idx + 3]);
					}
				} else {
					// A failed read leaves the count at 0, so later calls return null without
					// asking native code again until reset.
					mFaceNum = 0;
					mFaces = null;
				}
			} else {
				mFaces = null;
			}
		}

		return mFaces;
	}

	public Face getSelectedFace(int index) {
	   Face[] faceArray = getFaces();
		// An index at or beyond the face count yields null.
		if (faceArray != null && faceArray.length > index)
			return faceArray[index];
		return null;
	}

	public float[] getSelectedFaceFaceAngle() {
		// Angles are read only when native code reports at least one face; three floats come back.
		if (nativeGetFaceNum() > 0) {
			float[] rotationAngles = new float[3];
			if (nativeGetFaceAngle(rotationAngles)) {
				return rotationAngles;
			}
		}

		return null;
	}

	public float[] getSelectedFaceOutline() {
		float[] faceOutlineArray = new float[452];
		if (nativeGetFaceOutline(faceOutlineArray)) {
			return faceOutlineArray;
		}

		return null;
	}

	/**
	 * Getter
	 */
	public boolean isbHasHead() {
		return bHasHead;
	}
	
    public void recycle() {
		nativeDestroy();
	}

	/**
	 * Clearing the cache makes the next getFaces re-read from native code.
	 */
	void reset() {
		mFaceNum = -1;
		mFaces = null;
		nativeReset();
	}

	public void setSelectFace(int index) {
		setSelectedFaceIndex(index);
	}
	
	/**
	 * Setter
	 * @param bHasHead
	 */
	public void setbHasHead(boolean bHasHead) {
		this.bHasHead = bHasHead;
	}

	/**
	 * If facemodel has head
	 */
	private volatile boolean bHasHead;
	
}
