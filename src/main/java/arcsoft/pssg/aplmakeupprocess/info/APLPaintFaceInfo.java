/*
 * Builds the face info used for painting from parallel lists of face models and outlines plus the
 * index of the face being edited, rejecting input whose parts do not line up.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;

import java.util.ArrayList;

public class APLPaintFaceInfo extends APLRealHairFaceInfo {

    public static APLPaintFaceInfo createWith(ArrayList<APLFaceModel> faceModels_, ArrayList<APLFaceOutline> faceOutlines_, int  curFaceIndex_) {
        // Both lists must be non-null and of equal length, and the index must be below that
        // length: with 3 models and 3 outlines, index 2 passes and index 3 fails. A negative index
        // is not checked. On failure the debug assertion fires and null is returned. Passing lists
        // are stored by reference.
        if (faceModels_ != null && faceOutlines_ != null && curFaceIndex_ < faceModels_.size()
                && faceModels_.size() == faceOutlines_.size()){
            APLPaintFaceInfo pInfo = new APLPaintFaceInfo();
            pInfo.m_faceModels = faceModels_;
            pInfo.m_faceOutlines = faceOutlines_;
            pInfo.m_curFaceIndex = curFaceIndex_;
            return pInfo;
        }

        DebugAssert.debug_NSParameterAssert(false);

        return null;
    }

}
