/*
 * Base for one makeup processing step that draws into a RawImage. Each subclass factory calls
 * baseInitWith to store the parameters, engine provider, image recycle cache and description, and
 * the subclass overrides processResultImageModel to do the drawing. Subclasses get working buffers
 * from createRawImgBy, return spent ones through saveRawImage, and visit the faces to process with
 * enumerateMakeupedFace.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStep {

    public static class PSResultImageModel {
        public RawImage imgData;
    }

    private RecycleRawImgMgr m_cacheRawImgMgr;
    private String m_strStepDescription;
    private APLProcessParamInfo m_processParamInfo;
    private APLMakeupProcessEngineProvider m_processEngineProvider;

    protected APLProcessStep(){

    }


    /**
     * Must run before processResultImageModel, because enumerateMakeupedFace reads the parameter
     * info without a null check.
     */
    protected void baseInitWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider processEngineProvider, RecycleRawImgMgr cacheRawImgMgr, String strStepDescription){
        m_processParamInfo = processParamInfo;
        m_processEngineProvider = processEngineProvider;
        m_cacheRawImgMgr = cacheRawImgMgr;
        m_strStepDescription = strStepDescription;
    }

    /**
     * The base version draws nothing and reports failure, so every step overrides it.
     */
    public boolean processResultImageModel(PSResultImageModel imageModel, RawImage inputImageModel){
        return false;
    }


    /**
     * Prefers a recycled image from the cache, filled with a copy of rawImage's data, and
     * otherwise clones rawImage. If that still gives null, it forces a GC once, and setting nTry
     * to -1 makes the single-pass loop run again. That allows at most two clone attempts before
     * null is returned.
     */
    public RawImage createRawImgBy(RawImage rawImage){
        RawImage retImage = null;
        boolean bHasTryGC = false;

        if(m_cacheRawImgMgr != null){
            retImage = m_cacheRawImgMgr.pickupRawImageBy(rawImage);
            if(retImage!=null){
                retImage.copyDataFrom(rawImage);
            }
        }

        for (int nTry = 0; nTry < 1; ++nTry) {
            if(retImage==null&&rawImage!=null){
                retImage = rawImage.cloneRawImg();
            }

            if (retImage != null) {
                break;
            }

            if(!bHasTryGC){
                bHasTryGC = true;
                nTry = -1;//@use to try again
                DebugAssert.forceExecGC();
            }
        }

        return retImage;
    }

    /**
     * Hands the image to the recycle cache so createRawImgBy can reuse it. Does nothing without a
     * cache or an image.
     */
    public void saveRawImage(RawImage rawImage){
        if(m_cacheRawImgMgr!=null&&rawImage!=null){
            m_cacheRawImgMgr.pushRawImage(rawImage);
        }
    }

    protected APLMakeupProcessEngineProvider engineProvider(){
        return m_processEngineProvider;
    }

    public String getStepDescription(){
        return m_strStepDescription;
    }

    protected APLProcessParamInfo processParamInfo(){
        return m_processParamInfo;
    }




        public interface EnumMakeupedFaceCallback{
        /**
         * One instance is shared by every callback of an enumeration, and a callback sets failed
         * to stop the walk.
         */
        class EnumParamPass{
            boolean failed;
        }

        void callback(APLProcessFaceParamInfo faceParamInfo,int index, EnumParamPass paramPass);
    };

    protected final void enumerateMakeupedFace(EnumMakeupedFaceCallback callback){
        enumerateMakeupedFace(callback, false);
    }

    /**
     * Skips faces whose makeup is the original style identity. With noCurFace, the current face is
     * left out of the index loop and visited last, and only if no earlier callback failed. For
     * example, with three faces and current index 1, the order is 0, 2, 1.
     */
    protected final void enumerateMakeupedFace(EnumMakeupedFaceCallback callback,boolean noCurFace){
        EnumMakeupedFaceCallback.EnumParamPass paramPass = new EnumMakeupedFaceCallback.EnumParamPass();
        paramPass.failed = false;

        int nIndex = 0;
        for(int sz = m_processParamInfo.faceParamInfos().size();nIndex<sz;++nIndex){
            if (noCurFace && m_processParamInfo.curFaceIndex() == nIndex) {
                continue;
            }
            APLProcessFaceParamInfo faceParamInfo = m_processParamInfo.faceParamInfos().get(nIndex);
            if(faceParamInfo.faceMakeupInfo().isOriginalStyleIdentity()){
                continue;
            }

            if(callback!=null){
                callback.callback(faceParamInfo,nIndex, paramPass);
                if(paramPass.failed){
                    break;
                }
            }
        }

        if (!paramPass.failed && noCurFace) {
            int nCurIdx = m_processParamInfo.curFaceIndex();
            APLProcessFaceParamInfo faceParamInfo = m_processParamInfo.faceParamInfos().get(nCurIdx);
            if(!faceParamInfo.faceMakeupInfo().isOriginalStyleIdentity()) {
                if (callback != null) {
                    callback.callback(faceParamInfo, nCurIdx, paramPass);
                }
            }
        }
    }

    /**
     * Inside this class and its subclasses, this nested interface shadows the top-level one of the
     * same name. REAL_HAIR and WIG are the engineType codes passed to retainEngine.
     */
    public interface APLMakeupProcessEngineProvider {
        int REAL_HAIR = 1;
        int WIG = 2;

        APLBaseEngine retainEngine(int faceSessionId, int engineType);
    }

}
