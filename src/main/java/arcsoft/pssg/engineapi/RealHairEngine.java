/*
 * Wraps a native hair-recoloring engine that holds a native pointer and a loaded hair data
 * resource. The constructor runs objInit with the configured cache path and then loads the data.
 * The frame methods pass a RawImage, a FaceInfo and the data's UserData to static native calls
 * together with the pointer. Most public methods first check that the pointer is nonzero, and
 * usually that the data is loaded, and return false otherwise. videoSetParam keeps a copy of the
 * last parameter the native side accepted, and destroy releases the pointer, the data and that
 * copy.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

public class RealHairEngine {
    /**
     * Its UserData is handed to glProcess, process and createMask. destroy recycles it and sets it
     * to null, and nothing in this class loads it again.
     */
    private UDWrapper m_hairData;
    /**
     * Zero means no usable engine: every guard treats zero that way, and destroy resets it to zero
     * after objFree.
     */
    private long m_rhEngineNativePtr;

    /**
     * Copy of the last parameter that setParam accepted. It is null until the first success and
     * again after destroy.
     */
    private APLRealHairParameter m_usingRHParam = null;

    private static native int glProcess(RawImage input, FaceInfo faceInfo, int width, UserData ud,long ptr);

    private static native int handleRealhairResult(RawImage input,int result,long ptr);

    private static native boolean process(RawImage input, FaceInfo faceInfo,UserData ud,long ptr);

    private static native boolean createMask(RawImage input, FaceInfo faceInfo,UserData ud,long ptr);

    public RealHairEngine()
    {
        objInit(APLMakeupConfig.sharedInstance().realhairCachePath);
        loadHairData();
    }

    /**
     * 加载头发数据
     */
    private void loadHairData() {

        if (m_hairData == null) {
            m_hairData = APLMakeupConfig.sharedInstance().resContentProvider
                    .loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_RealHairData);
        }
    }

    public boolean VideoGLProcess(RawImage input, FaceInfo faceInfo,int width)
    {
        // True only when the data and the pointer exist and native glProcess returns 0. The
        // short-circuit keeps the native call from running on a destroyed engine.
        if (m_hairData == null || m_rhEngineNativePtr == 0 || glProcess(input, faceInfo,width, m_hairData.getUserData(),m_rhEngineNativePtr) != 0) {
            return false;
        } else {
            return true;
        }
    }



    /**
     * Each release is guarded and followed by a reset, so a second call does nothing, such as the
     * one from finalize after an explicit destroy.
     */
    public void destroy() {
        if (m_rhEngineNativePtr != 0) {
            objFree();
            m_rhEngineNativePtr = 0;
        }

        if (m_hairData != null) {
            m_hairData.recycle();
            m_hairData = null;
        }

        if (m_usingRHParam != null) {
            m_usingRHParam.clear();
            m_usingRHParam = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    public boolean handleRealhairResult(RawImage input,int result)
    {
        boolean ret = false;
        if(m_rhEngineNativePtr != 0)
            ret = (handleRealhairResult(input,result,m_rhEngineNativePtr) == 0 );
        return ret;
    }

    public boolean saveMask2FaceInfo(RawImage input,FaceInfo faceInfo)
    {
        boolean ret = false;
        if(m_hairData != null && m_rhEngineNativePtr != 0)
        {
            ret = createMask(input,faceInfo,m_hairData.getUserData(),m_rhEngineNativePtr);
            // Copies the mask result into the head flag of faceInfo. When the guard fails,
            // faceInfo is left unchanged and false is returned.
            faceInfo.setbHasHead(ret);
        }
        return ret;
    }

    public boolean videoProcessWith(RawImage input, FaceInfo faceInfo)
    {
        boolean ret = (m_hairData != null && m_rhEngineNativePtr != 0);
        if(ret)
            ret = process(input,faceInfo,m_hairData.getUserData(),m_rhEngineNativePtr);
        return ret;
    }

    public boolean videoResetRecolor()
    {
        return resetRecolor(m_rhEngineNativePtr);
    }

    public boolean videoSetParam(APLRealHairParameter param)
    {
        if ( null == param || m_rhEngineNativePtr == 0 )
            return false;

        // When whetherSameObject reports the cached copy and param as the same, this returns true
        // without calling setParam again.
        if ( APLMakeupItem.whetherSameObject(m_usingRHParam,param) == true )
            return true;

        // Maps the color type to the native code: Rainbow_Bright gives 2, Rainbow gives 1,
        // HighLights gives 4, and any other type keeps 0.
        int iParamHairColorType = 0;
        switch (param.hairColorType) {
            case APLHairColorType_Rainbow_Bright:
            {
                iParamHairColorType = 2;
            } break;

            case APLHairColorType_Rainbow:
            {
                iParamHairColorType = 1;
            } break;

            case APLHairColorType_HighLights:
            {
                iParamHairColorType = 4;
            } break;
        }

        final float finalUIShade = param.convert2UIShade();
        final float finalALGLightStrength = param.convert2AlgLightStrength();

        boolean setParam = setParam(
                iParamHairColorType,
                param.colorImage,
                param.colorAlphaImage,
                finalUIShade,
                finalALGLightStrength,
                m_rhEngineNativePtr);

        // The cache changes only after success. On failure the previous copy stays, so passing the
        // same param again retries the native call.
        if(setParam)
        {
            if (m_usingRHParam == null)
                m_usingRHParam = new APLRealHairParameter();
            else
                m_usingRHParam.clear();
            m_usingRHParam.copyFrom(param);
        }

        return setParam;
    }

    /**
     * 设置染色参数
     */
    private static native boolean setParam(int iParamHairColorType, RawImage colorImage, RawImage colorAlphaImage, float finalUIShade, float finalALGLightStrength, long nativePtr);

    private static native boolean resetRecolor(long ptr);

    private native void objInit(String cachePath);
    private native void objFree();
}
