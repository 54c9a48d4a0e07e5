/*
 * Processing parameters for all faces of one source image: the per-face list, the index of the
 * face being edited, the source RawImage and the reference size that the face data is measured in.
 * Each cloneWith method returns a new instance from createWith with a fresh list, so earlier
 * instances keep their list. Edits to a single face go through APLProcessFaceParamInfo clones of
 * the current entry. createPaintFaceInfo and createRealHairFaceInfo flatten the list into
 * index-matched model and outline lists.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.CGSize;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintFaceInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

import java.util.ArrayList;

public class APLProcessParamInfo {
    private int m_curFaceIndex;
    private ArrayList<APLProcessFaceParamInfo> m_faceParamInfos;

    private RawImage m_refSrcRawImg;
    private CGSize m_referImageSize;

    private APLProcessParamInfo() {
    }

    /**
     * The list is stored as given, not copied, and curFaceIndex is not range-checked here.
     */
    public static APLProcessParamInfo createWith(RawImage sourceRawImage, CGSize referImageSize, ArrayList<APLProcessFaceParamInfo> faceParamInfos, int curFaceIndex) {
        APLProcessParamInfo paramInfo = new APLProcessParamInfo();
        paramInfo.m_refSrcRawImg = sourceRawImage;
        paramInfo.m_referImageSize = referImageSize;
        paramInfo.m_faceParamInfos = faceParamInfos;
        paramInfo.m_curFaceIndex = curFaceIndex;

        return paramInfo;
    }

    public RawImage sourceReferImageModel() {
        return m_refSrcRawImg;
    }

    public CGSize referImageSize() {
        return m_referImageSize;
    }

    public ArrayList<APLProcessFaceParamInfo> faceParamInfos() {
        return m_faceParamInfos;
    }

    public int curFaceIndex() {
        return m_curFaceIndex;
    }

    /**
     * Example: a reference size of 1000x800 with toImageSize 500x400 gives scaleX 0.5 and scaleY
     * 0.5; a zero reference width or height gives an infinite or NaN factor, because float
     * division does not throw.
     */
    public APLProcessParamInfo cloneWithTransferToImageSize(CGSize toImageSize) {
        CGSize referImageSize = this.m_referImageSize;
        float scaleX = (float)toImageSize.width / (float)referImageSize.width;
        float scaleY = (float)toImageSize.height / (float)referImageSize.height;
        // A new CGSize, so the result does not share the caller's size object.
        CGSize newImageSize = new CGSize(toImageSize.width, toImageSize.height);
        ArrayList<APLProcessFaceParamInfo> newFaceParamInfos = new ArrayList<>();
        for(APLProcessFaceParamInfo faceParamInfo : this.m_faceParamInfos) {
            APLProcessFaceParamInfo newFaceParamInfo = faceParamInfo.cloneWithScaleX(scaleX, scaleY);
            newFaceParamInfos.add(newFaceParamInfo);
        }

        return APLProcessParamInfo.createWith(this.m_refSrcRawImg, newImageSize, newFaceParamInfos, this.m_curFaceIndex);
    }

    public APLProcessParamInfo cloneWithReplaceCurFaceParamInfo(APLProcessFaceParamInfo newFaceParamInfo) {
        // Copying the list leaves this instance unchanged; set throws IndexOutOfBoundsException if
        // m_curFaceIndex is outside the list.
        ArrayList<APLProcessFaceParamInfo> newArray = new ArrayList<>(this.m_faceParamInfos);
        int curIndex = this.m_curFaceIndex;

        newArray.set(curIndex, newFaceParamInfo);
        return APLProcessParamInfo.createWith(this.m_refSrcRawImg, this.m_referImageSize, newArray, this.m_curFaceIndex);
    }

    public APLProcessParamInfo cloneWithReplaceCurFaceRealHairMaskInfo(APLRealHairMaskInfo newRealHairMaskInfo) {
        APLProcessFaceParamInfo curFaceParamInfo = this.m_faceParamInfos.get(this.m_curFaceIndex);
        APLProcessFaceParamInfo newFaceParamInfo = curFaceParamInfo.cloneWithReplaceRealHairMaskInfo(newRealHairMaskInfo);

        return cloneWithReplaceCurFaceParamInfo(newFaceParamInfo);
    }

    /**
     * Example: with three faces and current index 1, face 1 keeps only its real-hair item, and
     * faces 0 and 2 get no makeup parameters.
     */
    public APLProcessParamInfo cloneWithOnlyReserveCurFaceRealHairParamItem() {
        ArrayList<APLProcessFaceParamInfo> paramInfos = new ArrayList<>();
        for(int i=0;i<this.m_faceParamInfos.size();++i) {
            APLProcessFaceParamInfo faceParamInfo = this.m_faceParamInfos.get(i);
            APLProcessFaceParamInfo newFaceParamInfo = null;
            if(i == this.m_curFaceIndex) {
                newFaceParamInfo = faceParamInfo.cloneWithOnlyReserveRealHairParamItem();
            } else {
                newFaceParamInfo = faceParamInfo.cloneWithNoneMakeupParameters();
            }
            paramInfos.add(newFaceParamInfo);
        }
        return createWith(this.m_refSrcRawImg, this.m_referImageSize, paramInfos, this.m_curFaceIndex);
    }

    public APLProcessParamInfo cloneWithReplaceCurFaceOutline(APLFaceOutline newOutline) {
        APLProcessFaceParamInfo curFaceParamInfo = this.m_faceParamInfos.get(this.m_curFaceIndex);
        APLProcessFaceParamInfo newFaceParamInfo = curFaceParamInfo.cloneWithReplaceFaceOutline(newOutline);

        return cloneWithReplaceCurFaceParamInfo(newFaceParamInfo);
    }

    public APLProcessParamInfo cloneWithReplaceCurFaceWigControlPointsInfo(APLWigControlPointsInfo newWigControlPointsInfo) {
        APLProcessFaceParamInfo curFaceParamInfo = this.m_faceParamInfos.get(this.m_curFaceIndex);
        APLProcessFaceParamInfo newFaceParamInfo = curFaceParamInfo.cloneWithReplaceWigControlPointsInfo(newWigControlPointsInfo);

        return cloneWithReplaceCurFaceParamInfo(newFaceParamInfo);
    }

    public APLProcessParamInfo cloneWithReplaceCurFaceMakeupItem(APLMakeupItem newMakeupItem, APLMakeupItemType itemType) {
        APLProcessFaceParamInfo faceParamInfo = this.m_faceParamInfos.get(this.m_curFaceIndex);
        APLProcessFaceParamInfo newFaceParamInfo = faceParamInfo.cloneWithUpdateMakeupItem(newMakeupItem, itemType);

        return cloneWithReplaceCurFaceParamInfo(newFaceParamInfo);
    }

    /**
     * One entry per face in list order, so index i here matches index i in getFaceOutlines.
     */
    private ArrayList<APLFaceModel> getFaceModels() {
        ArrayList<APLFaceModel> result = new ArrayList<>();
        for(APLProcessFaceParamInfo faceParamInfo : this.m_faceParamInfos) {
            APLFaceModel faceModel = faceParamInfo.faceModel();
            result.add(faceModel);
        }
        return result;
    }

    private ArrayList<APLFaceOutline> getFaceOutlines() {
        ArrayList<APLFaceOutline> result = new ArrayList<>();
        for(APLProcessFaceParamInfo faceParamInfo : this.m_faceParamInfos) {
            APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();
            APLFaceOutline faceOutline = faceMakeupInfo.faceOutline();
            result.add(faceOutline);
        }
        return result;
    }

    /**
     * An index at or past the list size fails the debug assert and returns null; otherwise every
     * face is passed, with curFaceIndex marking the one to paint.
     */
    public APLPaintFaceInfo createPaintFaceInfoWithFaceIndex(int curFaceIndex) {
        if(curFaceIndex >= this.m_faceParamInfos.size())
        {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        ArrayList<APLFaceModel> faceModels = getFaceModels();
        ArrayList<APLFaceOutline> faceOutlines =  getFaceOutlines();
        APLPaintFaceInfo paintFaceInfo = APLPaintFaceInfo.createWith(faceModels, faceOutlines, curFaceIndex);
        return paintFaceInfo;
    }
    public APLPaintFaceInfo createPaintFaceInfo() {
        return createPaintFaceInfoWithFaceIndex(this.m_curFaceIndex);
    }

    /**
     * Same checks and flattening as createPaintFaceInfoWithFaceIndex, but builds the info used for
     * real-hair processing.
     */
    public APLRealHairFaceInfo createRealHairFaceInfoWithFaceIndex(int curFaceIndex) {
        if(curFaceIndex >= this.m_faceParamInfos.size())
        {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        ArrayList<APLFaceModel> faceModels = getFaceModels();
        ArrayList<APLFaceOutline> faceOutlines =  getFaceOutlines();
        return APLRealHairFaceInfo.createWith(faceModels, faceOutlines, curFaceIndex);
    }
    public APLRealHairFaceInfo createRealHairFaceInfo() {
        return createRealHairFaceInfoWithFaceIndex(this.m_curFaceIndex);
    }

    public APLFaceMakeupInfo getCurFaceMakeupInfo() {
        APLProcessFaceParamInfo faceParamInfo = getCurFaceParamInfo();
        return faceParamInfo.faceMakeupInfo();
    }

    /**
     * Returns null when the current index is at or past the end of the list, for example index 0
     * with an empty list.
     */
    public APLProcessFaceParamInfo getCurFaceParamInfo() {
        if(this.m_curFaceIndex >= this.m_faceParamInfos.size()) {
            return null;
        }
        APLProcessFaceParamInfo curFaceParamInfo = this.m_faceParamInfos.get(this.m_curFaceIndex);
        return curFaceParamInfo;
    }
}
