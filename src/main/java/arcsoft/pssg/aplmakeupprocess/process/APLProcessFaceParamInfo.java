/*
 * Per-face processing parameters: a session id, a face model and makeup info. Each cloneWith
 * method delegates to APLFaceMakeupInfo, and in the scaling case to APLFaceModel as well. It then
 * rebuilds through createWith with the same session id. Because createWith returns null when
 * either part is null, a clone is null whenever the delegated clone is null.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

public class APLProcessFaceParamInfo {
    private int m_faceSessionId;
    private APLFaceModel m_faceModel;
    private APLFaceMakeupInfo m_faceMakeupInfo;

    private APLProcessFaceParamInfo() {

    }

    /**
     * Returns null unless both faceModel and makeupInfo are non-null; faceSessionId is not
     * checked.
     */
    public static APLProcessFaceParamInfo createWith(int faceSessionId, APLFaceModel faceModel, APLFaceMakeupInfo makeupInfo) {
        APLProcessFaceParamInfo obj = null;

        if(faceModel != null && makeupInfo != null) {
            obj = new APLProcessFaceParamInfo();
            obj.m_faceSessionId = faceSessionId;
            obj.m_faceModel = faceModel;
            obj.m_faceMakeupInfo = makeupInfo;
        }

        return obj;
    }

    public APLFaceMakeupInfo faceMakeupInfo() {
        return m_faceMakeupInfo;
    }

    public APLFaceModel faceModel() {
        return m_faceModel;
    }

    public int faceSessionId() {
        return m_faceSessionId;
    }

    /**
     * The only clone that also replaces the face model; the model and the makeup info get the same
     * factors, so both stay in one image size.
     */
    public APLProcessFaceParamInfo cloneWithScaleX(float scaleX, float scaleY) {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithScaleX(scaleX, scaleY);
        APLFaceModel faceModel = this.m_faceModel.cloneWith(scaleX, scaleY);

        return createWith(m_faceSessionId, faceModel, makeupInfo);
    }

    /**
     * This clone and the ones below reuse this instance's face model object and replace only the
     * makeup info.
     */
    public APLProcessFaceParamInfo cloneWithReplaceFaceOutline(APLFaceOutline outline) {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithReplaceFaceOutline(outline);
        return createWith(m_faceSessionId, m_faceModel, makeupInfo);
    }

    public APLProcessFaceParamInfo cloneWithReplaceRealHairMaskInfo(APLRealHairMaskInfo newRealHairMaskInfo) {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithReplaceRealHairMaskInfo(newRealHairMaskInfo);
        return createWith(m_faceSessionId, m_faceModel, makeupInfo);
    }

    public APLProcessFaceParamInfo cloneWithOnlyReserveRealHairParamItem() {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithOnlyReserveRealHairParamItem();
        return createWith(m_faceSessionId, m_faceModel, makeupInfo);
    }

    public APLProcessFaceParamInfo cloneWithReplaceWigControlPointsInfo(APLWigControlPointsInfo newWigControlPointsInfo) {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithReplaceWigControlPointsInfo(newWigControlPointsInfo);
        return createWith(m_faceSessionId, m_faceModel, makeupInfo);
    }

    public APLProcessFaceParamInfo cloneWithUpdateMakeupItem(APLMakeupItem item, APLMakeupItemType type) {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithUpdateMakeupItem(item, type);
        return createWith(m_faceSessionId, m_faceModel, makeupInfo);
    }

    /**
     * Keeps the face and its model but takes makeup info from cloneWithNoneMakeupParameters;
     * APLProcessParamInfo applies this to every face except the current one.
     */
    public APLProcessFaceParamInfo cloneWithNoneMakeupParameters() {
        APLFaceMakeupInfo makeupInfo = this.m_faceMakeupInfo.cloneWithNoneMakeupParameters();
        return createWith(m_faceSessionId, m_faceModel, makeupInfo);
    }
}
