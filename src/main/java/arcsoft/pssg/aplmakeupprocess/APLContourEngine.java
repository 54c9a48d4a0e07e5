/*
 * Applies contour makeup, either shading or highlight, to an image through a native routine.
 * doContour turns the face rectangle into a left, top, right, bottom array and takes the roll
 * degree and the integer key points from the outline. It passes these to callAlg together with
 * both contour parameters and the model data. When the shared config enables assert messages, it
 * also logs the elapsed time. The engine owns the model data wrapper until recycle releases it and
 * sets it to null; after that, doContour returns false.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

public class APLContourEngine {

    private UDWrapper m_modelData;
    /**
     * Fixed at construction and passed unchanged to every native call.
     */
    private boolean isHighlight;

    public APLContourEngine(UDWrapper modelData, boolean isHighlight) {

        m_modelData = modelData;
        this.isHighlight = isHighlight;
    }

    /**
     * 添加修容
     *
     * @param rawImg 待处理图片的格式化数据
     * @param model 人脸模型
     * @param outline 人脸轮廓
     * @param contourParam 修容参数
     * @param contourPatchParam 修容补丁参数
     * @param isVerticalBit 人像是否以竖屏拍摄
     * @return true表示处理成功
     */
    public boolean doContour(RawImage rawImg, APLFaceModel model,
                             APLFaceOutline outline, APLContourParameter contourParam, APLContourParameter contourPatchParam, boolean isVerticalBit) {

        // Returns before the native call when the face model or the outline is missing, or when
        // the model data is missing, which includes every call after recycle.
        if (model == null || outline == null || m_modelData == null || m_modelData.getUserData() == null)
            return false;

        boolean result = false;
        // getFaceRect returns the model's reused scratch Rect, so its four edges are copied into a
        // new array here.
        int[] face_rc = new int[4];
        face_rc[0] = model.getFaceRect().left;
        face_rc[1] = model.getFaceRect().top;
        face_rc[2] = model.getFaceRect().right;
        face_rc[3] = model.getFaceRect().bottom;
        int roll_rgree = model.getRollDegree();
        int[] keypoints = outline.getAllIntKeyPoints();
        // The time is measured around the native call only, not the setup above.
        long lSartTime = System.currentTimeMillis();
        result = APLContourEngine.callAlg(rawImg, face_rc, roll_rgree, keypoints, contourParam, contourPatchParam,
                this.m_modelData.getUserData(), this.isHighlight, isVerticalBit);

        if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
            long lTimeWaste = System.currentTimeMillis() - lSartTime;
            DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("DoContour time: %d ms", lTimeWaste));
        }

        return result;
    }

    public void recycle() {
        if (m_modelData != null) {
            m_modelData.recycle();
            m_modelData = null;
        }
    }

    private static native boolean callAlg(RawImage rawImg, int[] face_rc, int roll_rgree, int[] keypoints,
                                          APLContourParameter param, APLContourParameter patchParam, UserData modelData, boolean isHighlight, boolean isVerticalBit);
}
