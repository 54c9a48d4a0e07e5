/*
 * Bundles the face models, their outlines and the selected face index for one image;
 * APLRealHairEngine reads it to build native face regions. createWith returns null for null lists,
 * for lists of different sizes, and for an index that is not below the model count. equals
 * compares both lists by list equality plus the index, which lets the engine skip resending
 * unchanged face info.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.util.ArrayList;

public class APLRealHairFaceInfo {

	/// 一个图像上的人脸模型列表
    protected ArrayList<APLFaceModel> m_faceModels;

    /// 一个图像上的人脸轮廓点列表，与 faceModels 一一对应
    protected ArrayList<APLFaceOutline> m_faceOutlines;

    /// 一个图像上的从 0 开始的当前选中人脸索引
    protected int m_curFaceIndex;

	
	protected APLRealHairFaceInfo() {
		super();
	}

	public static APLRealHairFaceInfo createWith(
						ArrayList<APLFaceModel> faceModels,
						ArrayList<APLFaceOutline> faceOutlines,
						int curFaceIndex) {

		if ( faceModels == null || faceOutlines == null 
					|| curFaceIndex >= faceModels.size() 
					|| faceModels.size() != faceOutlines.size() ) {
			DebugAssert
					.debug_NSParameterAssert(false);
			return null;
		}

		APLRealHairFaceInfo faceInfo = new APLRealHairFaceInfo();
		
		faceInfo.m_faceModels = faceModels;
		faceInfo.m_faceOutlines = faceOutlines;
		faceInfo.m_curFaceIndex = curFaceIndex;
		
		return faceInfo;
	}

	public int curFaceIndex() {
	    return m_curFaceIndex;
    }

    @Override
    public boolean equals(Object obj) {

	    if ( this == obj ) {
	        return true;
        }

	    if ( obj == null || !(obj instanceof APLRealHairFaceInfo) ) {
	        return false;
        }

        APLRealHairFaceInfo t = (APLRealHairFaceInfo)obj;
        return m_faceModels.equals(t.m_faceModels)
                && m_faceOutlines.equals(t.m_faceOutlines)
                && m_curFaceIndex == t.m_curFaceIndex;
    }

    public ArrayList<APLFaceModel> faceModels() {
	    return m_faceModels;
    }

    public ArrayList<APLFaceOutline> faceOutlines() {
	    return m_faceOutlines;
    }
	
}
