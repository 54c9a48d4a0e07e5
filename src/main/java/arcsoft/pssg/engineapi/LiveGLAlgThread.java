/*
 * Runs the live-camera GL algorithms (real hair recoloring, 3D face paint and 2D stickers), which
 * share one output texture, m_nTextureID. drawFrame lazily builds the native renderer and
 * whichever engines the frame's nDoAlgMask and the subclass switches call for, then hands the
 * frame to the subclass's onDrawFrame. realHairMakeup, fp3dMakeup and spotlight2dSticker each
 * release a texture left by another algorithm before making or reusing their own. Ownership is
 * tracked two ways: a nonzero entry in m_textureSizeCache marks a texture made by fp3dMakeup, and
 * m_2dStickerTextureID marks one handed out by the sticker engine. deleteGLRes frees GL-side
 * objects so they can be set up again, while finish tears down the engines and cached data.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.util.SparseIntArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

/**
 * 实时拍摄画面处理抽象类
 */
abstract class LiveGLAlgThread extends GLOffScrnProcessThread {

    /**
     * Last template path given to the sticker engine; spotlight2dSticker compares against it so
     * setTemplatePath runs only when the path changes.
     */
    String mStickerTemplate = null;
    /**
     * Texture handed out by the sticker engine's process call; such a texture goes back through
     * resetEngineTexture instead of delTexId, and this field is zeroed when that happens.
     */
    public int m_2dStickerTextureID = 0;            // 2dsticker 纹理

    /**
     * drawFrame calls renderCreate whenever this reads zero; no Java code here assigns it.
     */
    private long m_nativeRenderObjPtr = 0;

    private RealHairEngine m_realHairEngine = null;

    private Spotlight2DSticker m_2dsticker = null;

    /**
     * Current output texture, shared by all three algorithms; zero means none. Each algorithm
     * checks who made it before reusing or releasing it.
     */
    private int m_nTextureID = 0;
    private boolean m_bCreate2dSticker = false;     // 是否已经创建2d sticker
    private boolean m_bCreatedRHEngine = false;
    private boolean m_bCreatedFP3DEngine = false;
    /**
     * Set through setFp3dHighResTexture; when true, fp3dMakeup first tries a texture twice the
     * input size in each dimension.
     */
    private boolean m_bFp3dHighRes;

    private UDWrapper m_faceShapeData = null;

    /**
     * Maps a texture id made by fp3dMakeup to its packed size, with width in the high 16 bits and
     * height in the low 16; get returns 0 for any other id, which is how the code tells foreign
     * textures apart.
     */
    private SparseIntArray m_textureSizeCache = null;
    private native void renderCreate();
    private native void renderDelRes();
    private native void renderDestroy();
    private native void createFP3DEngine(UserData ud,Context context);


    private native void delTexId(int texId);
    private native int makeTexId(int imgWidth, int imgHeight, boolean bForFacePaint);

    public abstract boolean isDoFaceshape();

    public abstract boolean isDoFreckle();

    protected abstract boolean isMakeup2DSticker();

    protected abstract boolean isMakeupFP3D();

    protected abstract boolean isMakeupRealHair();

    protected abstract void onDrawFrame(RequestEntity entity);

    public native boolean takeTexData(RawImage img, int texId);

    /**
     * Bundle of template image, intensity and 3D sticker resource for one FP3D pass; fp3dMakeup
     * reads its fields directly, and hasValidImage reports whether either source carries image
     * data.
     */
    public static class FP3DParameter {
        private int intensity;
        private RawImage template = null;
        private FPaint3DStickerRes fp3dStickerRes = null;

        private boolean m_bHasImage = false;
        FP3DParameter() {
            intensity = 0;
        }

        void clear() {
            template = null;
            intensity = 0;
            fp3dStickerRes = null;
            m_bHasImage = false;
        }

        /**
         * Copies references only, so both objects then share the same template image and sticker
         * resource.
         */
        void copyFrom(FP3DParameter fp3dParameter) {
            template = fp3dParameter.template;
            intensity = fp3dParameter.intensity;
            fp3dStickerRes = fp3dParameter.fp3dStickerRes;;
            m_bHasImage = fp3dParameter.m_bHasImage;
        }

        int getIntensity() {
            return intensity;
        }

        RawImage templateImage() {
            return template;
        }

        FPaint3DStickerRes fp3dRes() {
            return fp3dStickerRes;
        }

        void setBy(RawImage t,int intensity,FPaint3DStickerRes fp3dRes) {
            template = t;
            this.intensity = intensity;
            fp3dStickerRes = fp3dRes;
            cacheHasImage();
        }

        /**
         * True when a template image is set, or else when at least one material of the sticker
         * resource has raw data; null materials are skipped and the loop stops at the first hit.
         * setBy recomputes it, while clear and copyFrom set it directly.
         */
        private void cacheHasImage() {
            m_bHasImage = false;
            if (template != null) {
                m_bHasImage = true;
            } else if (fp3dStickerRes != null){
                int nMtrNum = fp3dStickerRes.getCoordsMtlObjsNum();
                for (int i = 0; i < nMtrNum; ++i) {
                    FPaint3DCoordsMaterial mtrObj = fp3dStickerRes.getCoordsMtlObjsByIndex(i);
                    if ((mtrObj != null) && (mtrObj.getMtlRawData() != null)) {
                        m_bHasImage = true;
                        break;
                    }
                }
            }
        }

        boolean hasValidImage() {
            return m_bHasImage;
        }
    };
    /**
     * Runs the native FP3D pass on one frame. With bOutputTexture it makes sure m_nTextureID is a
     * texture made here and recorded in m_textureSizeCache, or 0 if making one fails, then passes
     * its id and unpacked size to fp3dProcess. Without it, texId, width and height are all 0. Both
     * parameter objects must be non-null, since their templates and intensities are always passed.
     */
    public boolean fp3dMakeup(RawImage inputImg,
                              FaceInfo faceInfo,
                              FP3DParameter faceshape,
                              FP3DParameter makeup,
                              boolean bOutputTexture) {
        if (bOutputTexture && m_nTextureID != 0) {
            int sz = 0;
            if (m_textureSizeCache != null) {
                sz = m_textureSizeCache.get(m_nTextureID);
            }
            // A zero size means another algorithm made this texture: the sticker's own texture
            // goes back to its engine, anything else is deleted, and a new one is made below.
            if (sz == 0) {
                if (m_nTextureID == m_2dStickerTextureID) {
                    m_2dsticker.resetEngineTexture(m_nTextureID);
                    m_2dStickerTextureID = 0;
                } else {
                    delTexId(m_nTextureID);
                }
                m_nTextureID = 0;
            }
        }

        if (bOutputTexture && (m_nTextureID == 0)) {
            if (m_textureSizeCache == null) {
                m_textureSizeCache = new SparseIntArray();
            }
            int w = 0, h = 0;
            // Example: a 640x480 frame first asks for 1280x960; if makeTexId returns 0, the code
            // falls back to 640x480 below.
            if (m_bFp3dHighRes) {
                w = 2 * inputImg.imageWidth();
                h = 2 * inputImg.imageHeight();
                m_nTextureID = makeTexId(w, h, true);
            }
            if (m_nTextureID == 0) {
                w = inputImg.imageWidth();
                h = inputImg.imageHeight();
                m_nTextureID = makeTexId(w, h, true);
            }
            if (m_nTextureID != 0) {
                // Packs the size. For example, 1280x720 gives (1280 << 16) | 720 = 83886800, and
                // the masks keep each half to 16 bits. A texture that failed to be made is not
                // recorded.
                m_textureSizeCache.put(m_nTextureID, ((w & 0xFFFF) << 16) | (h & 0xFFFF));
            }
        }
        int texId = bOutputTexture ? m_nTextureID : 0;
        int texWidth = 0;
        int texHeight = 0;
        // Unpacking reverses the packing: 83886800 >> 16 & 0xFFFF is 1280 and 83886800 & 0xFFFF is
        // 720.
        if (texId != 0) {
            int sz = m_textureSizeCache.get(texId);
            texWidth = (sz >> 16) & 0xFFFF;
            texHeight = (sz & 0xFFFF);
        }
        FPaint3DStickerRes fp3dStickerRes = null;
        // Only one sticker resource is passed, the face-shape one when the subclass asks for face
        // shaping and otherwise the makeup one; templates and intensities of both still go
        // through.
        if (isDoFaceshape()) {
            fp3dStickerRes = faceshape.fp3dStickerRes;
        } else {
            fp3dStickerRes = makeup.fp3dStickerRes;
        }
        return fp3dProcess(inputImg, faceshape.template, faceshape.intensity,
                makeup.template, makeup.intensity,
                faceInfo, fp3dStickerRes,
                texId, texWidth, texHeight );
    }

    ////////////////////////////////////////////////////////////////
    // 获取实时拍摄的2dsticker 、 重新指定实时拍摄的纹理id
    int get2dStickerTextureID() {
        return m_2dStickerTextureID;
    }

    int getTextureID() {
        return m_nTextureID;
    }

    /**
     * Switches to a texture made elsewhere; the previous id is neither deleted nor removed from
     * the cache here, so the caller decides its fate.
     */
    void reassignTexId(int texId) {
        if (m_nTextureID != texId) {
            m_nTextureID = texId;
        }
    }
    //2d sticker
    public boolean spotlight2dSticker(RawImage srcImg, FaceInfo face, String templatePath, boolean bOutputTex){
        // Runs the 2D sticker engine and adopts its returned texture. An FP3D texture (nonzero
        // cached size) is deleted and dropped from the cache, another foreign texture is deleted,
        // and the sticker's own texture is kept. The template is reloaded only when templatePath
        // differs from the last one, and templatePath must not be null. Returns whether a texture
        // id is held afterwards, so with bOutputTex false it reports any earlier texture.
        srcImg.imageWidth();
        srcImg.imageHeight();
        if (bOutputTex && m_nTextureID != 0) {
            int sz = 0;
            if (m_textureSizeCache != null) {
                sz = m_textureSizeCache.get(m_nTextureID);
            }
            if (sz != 0) {
                delTexId(m_nTextureID);
                if (m_textureSizeCache != null) {
                    m_textureSizeCache.delete(m_nTextureID);
                }
                m_nTextureID = 0;
            } else if (m_nTextureID != m_2dStickerTextureID) {
                delTexId(m_nTextureID);
                m_nTextureID = 0;
            }
        }
        if(!templatePath.equals(mStickerTemplate)){
            m_2dsticker.setTemplatePath(templatePath);
            mStickerTemplate = templatePath;
        }
        if (bOutputTex) {
            // A zero result leaves m_2dStickerTextureID unchanged and the method returns false.
            m_nTextureID = m_2dsticker.process(srcImg, face);
            if (m_nTextureID != 0) {
                m_2dStickerTextureID = m_nTextureID;
            }
        }

        return (m_nTextureID != 0);
    }

    /**
     * bFlipRGBA selects the GL path, which draws into m_nTextureID and needs a detected head;
     * otherwise videoProcessWith handles the frame without a texture and the head check is
     * skipped. An FP3D or sticker texture is released first and the recolor state reset, while a
     * texture made here (no cache entry, not the sticker's) is reused. The parameters are set on
     * every call before either path runs.
     */
    public boolean realHairMakeup(RawImage inputImage, boolean bFlipRGBA, FaceInfo faceinfo,APLRealHairParameter para) {
        if (bFlipRGBA && m_nTextureID != 0) {
            int sz = 0;
            if (m_textureSizeCache != null) {
                sz = m_textureSizeCache.get(m_nTextureID);
            }
            if (sz != 0) {
                delTexId(m_nTextureID);
                m_textureSizeCache.delete(m_nTextureID);
                m_nTextureID = 0;
                m_realHairEngine.videoResetRecolor();
            } else if (m_nTextureID == m_2dStickerTextureID) {
                m_2dsticker.resetEngineTexture(m_nTextureID);
                m_2dStickerTextureID = 0;
                m_nTextureID = 0;
                m_realHairEngine.videoResetRecolor();
            }
        }
        if (bFlipRGBA && (m_nTextureID == 0)) {
            // Made without a cache entry, so fp3dMakeup later treats it as foreign and replaces
            // it, and spotlight2dSticker deletes it.
            m_nTextureID = makeTexId(inputImage.imageWidth(), inputImage.imageHeight(),false);
        }
        m_realHairEngine.videoSetParam(para);
        boolean bResult = false;
        if (bFlipRGBA) {
            if (faceinfo.isbHasHead()) {
                bResult = m_realHairEngine.VideoGLProcess(inputImage, faceinfo, m_nTextureID);
            }
        } else {
            bResult = m_realHairEngine.videoProcessWith(inputImage, faceinfo);
        }
        return bResult;
    }

    /**
     * Passes the current output texture, which may be 0, to the engine along with the frame.
     */
    public boolean handleRealhairResult(RawImage inputImage){
        return m_realHairEngine.handleRealhairResult(inputImage,m_nTextureID);
    }

    protected void setFp3dHighResTexture(boolean bhighRes) {
        m_bFp3dHighRes = bhighRes;
    }

    /**
     * Sets up lazily what this frame asks for, then calls onDrawFrame. That covers the native
     * renderer, the real hair engine when the real hair bit is set, and the FP3D engine when the
     * face paint bit is set; the FP3D engine also needs model data and a Context from the resource
     * provider and is skipped if either is missing. The sticker engine is set up when the frame
     * has raw data and the subclass wants stickers. Declared final, so subclasses hook in only
     * through onDrawFrame and the is... switches.
     */
    @Override
    protected final void drawFrame(RequestEntity entity) {
        if (m_nativeRenderObjPtr == 0) {
            renderCreate();
        }

        // 创建实时拍摄使用的真发引擎
        if (((entity.nDoAlgMask & AlG_REALHAIR_BIT) == AlG_REALHAIR_BIT)  && !m_bCreatedRHEngine) {
            if (isMakeupRealHair()) {
                createRHEngine();
            }
        }

        //缓存封装的美妆数据
        if (((entity.nDoAlgMask & AlG_FACEPAINT3D_BIT) == AlG_FACEPAINT3D_BIT)  && !m_bCreatedFP3DEngine) {
            if (isMakeupFP3D()) {
                APLMakeupAppProvide.APLResContentProvider rcProvider = APLMakeupConfig.sharedInstance().resContentProvider;
                Context ctx = rcProvider != null ? rcProvider.getActivityContext() : null;
                createFP3DData();
                if (ctx != null && m_faceShapeData != null) {
                    createFP3DEngine(m_faceShapeData.getUserData(), ctx);
                }
            }
        }

        if ((entity.rawImg != null) && !m_bCreate2dSticker && isMakeup2DSticker()) {
            APLMakeupAppProvide.APLResContentProvider rcProvider = APLMakeupConfig.sharedInstance().resContentProvider;
            Context ctx = rcProvider != null ? rcProvider.getActivityContext() : null;
            create2dStickerEngine(ctx, entity);
            // Marks the frame for the sticker path once the engine has been set up.
            entity.nDoAlgMask |= AlG_2DSTICKER_BIT;
        }

        onDrawFrame(entity);
    }
    /**
     * Loads the FP3D model data once from the resource provider and keeps it until finish recycles
     * it; it stays null without a provider.
     */
    private void createFP3DData() {
        if (m_faceShapeData != null) {
            return;
        }
        APLMakeupAppProvide.APLResContentProvider rcProvider = APLMakeupConfig.sharedInstance().resContentProvider;
        if (rcProvider != null) {
            m_faceShapeData = rcProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_FP3DModelData);
        }
    }

    /**
     * Runs the superclass cleanup first, then frees the native renderer and releases the output
     * texture according to its owner. Clearing the FP3D and sticker flags lets drawFrame set these
     * up again on a later frame; the engine objects themselves survive until finish.
     */
    @Override
    protected final void deleteGLRes() {
        super.deleteGLRes();
        renderDelRes();
        renderDestroy();
        if (m_nTextureID != 0) {
            if (m_nTextureID != m_2dStickerTextureID) {
                delTexId(m_nTextureID);
            } else {
                m_2dsticker.resetEngineTexture(m_nTextureID);
                m_2dStickerTextureID = 0;
            }
            if (m_textureSizeCache != null) {
                m_textureSizeCache.delete(m_nTextureID);
            }
            m_nTextureID = 0;
        }
        if (m_realHairEngine!=null){
            m_realHairEngine.videoResetRecolor();
        }

        m_bCreatedFP3DEngine = false;

        m_bCreate2dSticker = false;

    }

    /**
     * Full teardown after the superclass finish: drops the size cache, destroys the native
     * renderer, recycles the model data and destroys both engines. The real hair engine is
     * destroyed under the same lock that otherThreadRHCreateMask uses.
     */
    @Override
    public void finish() {
        super.finish();
        if (m_textureSizeCache != null) {
            m_textureSizeCache.clear();
            m_textureSizeCache = null;
        }

        renderDestroy();

        if (m_faceShapeData != null) {
            m_faceShapeData.recycle();
            m_faceShapeData = null;
        }

        // 释放实时拍摄使用的真发引擎
        destroyRHEngine();

        destroy2dStickerEngine();
    }

    /**
     * Creates the real hair engine on demand and stores a mask for the entity's frame into its
     * face info, all under this object's lock so it cannot race createRHEngine or destroyRHEngine.
     */
    public void otherThreadRHCreateMask(RequestEntity entity) {
        synchronized (this) {
            if (m_realHairEngine == null) {
                m_realHairEngine = new RealHairEngine();
                m_bCreatedRHEngine = true;
            }
            m_realHairEngine.saveMask2FaceInfo(entity.rawImg, entity.faceInfo);
        }
    }
    //创建2d sticker引擎
    private void create2dStickerEngine(Context ctx, RequestEntity entity) {
        // Sized from the first frame's raw image; later calls keep the existing engine, even after
        // deleteGLRes clears m_bCreate2dSticker.
        if (m_2dsticker == null) {
            m_2dsticker = new Spotlight2DSticker();
            m_2dsticker.init(ctx, 0, false, entity.rawImg.imageWidth(), entity.rawImg.imageHeight());
            m_bCreate2dSticker = true;
        }
    }

    //销毁算法引擎相关资源
    private void  destroyRHEngine(){
        // The unlocked check skips locking when there is nothing to destroy; the second check
        // inside the lock covers another thread having changed the field in the meantime.
        if (m_realHairEngine != null) {
            synchronized (this) {
                if (m_realHairEngine != null) {
                    m_realHairEngine.destroy();
                    m_realHairEngine = null;
                    m_bCreatedRHEngine = false;
                }
            }
        }
    }

    private void createRHEngine(){
        if (m_realHairEngine == null) {
            synchronized (this) {
                if (m_realHairEngine == null) {
                    m_realHairEngine = new RealHairEngine();
                    m_bCreatedRHEngine = true;
                }
            }
        }
    }

    private void destroy2dStickerEngine() {
        if (m_2dsticker != null) {
            m_2dsticker.recycle();
            m_2dsticker = null;
        }
    }

    /**
     * Width and height are the size of texId as recorded in m_textureSizeCache, or 0 when no
     * texture is passed.
     */
    private native boolean fp3dProcess(RawImage inputImg,
                                       RawImage faceShapeTmplImg, int faceShapeIntensity,
                                       RawImage makeupTmplImg, int makeupIntensity,
                                       FaceInfo faceInfo, FPaint3DStickerRes stickerRes,
                                       int texId, int texWidth, int texHeight);

    public native void drawToSurface(int texId, RawImage textureData, boolean bFlipY);

}
