/*
 * Runs native face contour processing with model data that is loaded once from the shared resource
 * provider at construction. processData passes that data's UserData and the highlight flag fixed
 * at construction to native, along with the image, the face info and the current and default
 * contour parameters. destroy releases the model data and nulls it, and finalize calls destroy,
 * where the null check turns a second release into a no-op.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

public class ContourEngine {
    private UDWrapper mFlfModelData;
    private boolean isSupportHighlight;
    
    public ContourEngine(boolean isSupportHighlight) {
        super();
        this.isSupportHighlight = isSupportHighlight;
        mFlfModelData = APLMakeupConfig
                .sharedInstance()
                .resContentProvider
                .loadResContentByType(
                        APLMakeupAppProvide.APLResContentType.APLResContentType_ContourData);
    }
    
    public void destroy() {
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
    
    /**
     * The model data must still be loaded: after destroy, or if loading returned null,
     * mFlfModelData is null and this call throws NullPointerException.
     */
    public boolean processData(RawImage rawImage, FaceInfo faceInfo,
            APLContourParameter currentContourParam,
            APLContourParameter defaultContourParam) {
        return paramObjProcess(rawImage, faceInfo, 
                currentContourParam,
                defaultContourParam, 
                mFlfModelData.getUserData(), isSupportHighlight);
    }
    
    private static native boolean paramObjProcess(RawImage rawImage, FaceInfo faceInfo,
            APLContourParameter currentContourParam,
            APLContourParameter defaultContourParam, 
            UserData userData, boolean isSupportHighlight);
}
