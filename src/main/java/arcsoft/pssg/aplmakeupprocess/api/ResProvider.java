/*
 * Finds and loads makeup template resources by trying the disk cache directory first and falling
 * back to the app's assets. getFolderNameByResTemplateType maps each template type to a relative
 * folder. makeTemplatePath joins that folder with the identity, optionally dropping its extension.
 * The per-type loaders then add fixed suffixes such as "_color.jpg", "_mask.jpg", ".ini", ".hs" or
 * ".cng2", and try the path under the cache's "/template/" directory before the same relative path
 * in assets. loadStyle is the shared whole-file byte reader, and loadResContentByRequest routes
 * each request to the right loader by its template type.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLManuContourType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentProvider;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentRequest;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResPathType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLStyleIdentity;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLStyleParamDataFormat;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLWigControlPoints;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLAccessoryTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLContourTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLFacePaint2TemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLFaceShapeTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLRealHairNormalColorTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLRealHairRainbowColorTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject.APLWigTemplateResContentResponse;
import arcsoft.pssg.aplmakeupprocess.api.APLStyleIdentityImpl.HotStyleClassifyType;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Resource provider built on a single Context. The type-based methods return fixed asset paths or
 * data. The request-based methods build template paths and return response objects that may hold
 * null images when nothing could be read.
 */
public class ResProvider
        implements APLMakeupAppProvide.APLResContentProvider {
    /**
     * Supplies getAssets for every asset read and is returned from getActivityContext; it is
     * stored as given and never null-checked here.
     */
    private Context m_context;
    /**
     * Marks a path as an asset path for loadStyle, which strips this prefix before opening, e.g.
     * "asset:contour/foreheader.ini" opens the asset "contour/foreheader.ini".
     */
    public static final String ASSETS_PREFIX = "asset:";
    /**
     * Appended to the cache directory before a relative template path, so "blush/b1.ini" is looked
     * for at "<cacheDir>/template/blush/b1.ini".
     */
    public static final String SDCARD_RES_PARENT_DIR = "/template/";

    public ResProvider(Context context) {
        m_context = context;
    }

    @Override
    public Context getActivityContext() {
        return m_context;
    }

    /**
     * Cuts at the last '.' anywhere in the string, e.g. "rose.v2.png" becomes "rose.v2"; a string
     * without a dot comes back unchanged and null stays null.
     */
    public static String delStringDotSuffix(String str) {
        String ret = null;
        if (null != str) {
            int pos = str.lastIndexOf('.');
            ret = (pos >= 0) ? str.substring(0, pos) : str;
        }
        return ret;
    }

    private AssetManager getAssets() {
        return m_context.getAssets();
    }

    /**
     * 根据类型获取返回不同的结果 外层函数判断 固定值
     */
    public static String getFolderNameByResTemplateType(APLResTemplateType type) {
        String resString = null;
        switch (type) {
            case APLResTemplateType_FacePaint2: {
                resString = "fpaint";
            }
            break;
            case APLResTemplateType_TextureStick: {
                resString = "textureStick";
            }
            break;
            case APLResTemplateType_Wig: {
                resString = "hair";
            }
            break;
            case APLResTemplateType_Earring: {
                resString = "earring";
            }
            break;
            case APLResTemplateType_BackgroundTexture: {
                resString = "backgroundprocess/texturetemplate";
            }
            break;
            case APLResTemplateType_BackgroundTemporary: {
                resString = "backgroundprocess/bgtexture";
            }
            break;
            // Both hair color variants share "realhair", so their templates live side by side and
            // differ only by identity.
            case APLResTemplateType_HairColorNormal:
            case APLResTemplateType_HairColorHighLights: {
                resString = "realhair";
            }
            break;
            case APLResTemplateType_HairColorRainbow: {
                resString = "realhair/rainbow";
            }
            break;
            // Some pairs below also share a folder: FaceShape with FP3DMaterialRes, Eyeshadow with
            // EyeshadowUpper, and Glitter with GlitterUpper.
            case APLResTemplateType_Freckle:
                resString = "freckle";
                break;
            case APLResTemplateType_FaceShape:
            case APLResTemplateType_FP3DMaterialRes://用于做FP特效的mtl
                resString = "fpaint3d";
                break;
            case APLResTemplateType_ContourLight:
                resString = "contour/lighting";
                break;
            case APLResTemplateType_ContourShadow:
                resString = "contour/shadow";
                break;
            case APLResTemplateType_ImgFreckle:
                resString = "imgfreckle";
                break;
            case APLResTemplateType_EyecolorConcealerLight:
                resString = "eyecolorconcealer/lighting";
                break;
            case APLResTemplateType_EyecolorConcealerShadow:
                resString = "eyecolorconcealer/shadow";
                break;
            case APLResTemplateType_Bronzer:
                resString = "bronzer";
                break;
            case APLResTemplateType_Blush:
                resString = "blush";
                break;
            case APLResTemplateType_Eyeshadow:
            case APLResTemplateType_EyeshadowUpper:
                resString = "eyeshadow";
                break;
            case APLResTemplateType_EyeshadowLower:
                resString = "eyeshadow_lower";
                break;
            case APLResTemplateType_Glitter:
            case APLResTemplateType_GlitterUpper:
                resString = "glitter";
                break;
            case APLResTemplateType_Eyelash_Upper:
                resString = "eyelash_upper";
                break;
            case APLResTemplateType_Eyelash_Lower:
                resString = "eyelash_lower";
                break;
            case APLResTemplateType_Eyeline_Upper:
                resString = "eyeline_upper";
                break;
            case APLResTemplateType_Eyeline_Lower:
                resString = "eyeline_lower";
                break;
            case APLResTemplateType_Eyebrow:
                resString = "eyebrow";
                break;
            case APLResTemplateType_IrisColor:
                resString = "iriscolor";
                break;
            case APLResTemplateType_ColorEyeline_Upper:
                resString = "coloreyeline_upper";
                break;
            case APLResTemplateType_ColorEyeline_Lower:
                resString = "coloreyeline_lower";
                break;
            case APLResTemplateType_FacePaint:
                resString = "facepaint";
                break;
            case APLResTemplateType_CatchLight:
                resString = "catchlight";
                break;
            case APLResTemplateType_LipTattoo:
                resString = "liptattoo";
                break;
            case APLResTemplateType_MulitColorEyeshadow:
                resString = "eyecolorshadow";
                break;
            case APLResTemplateType_TeethWhiten:
                resString = "teeth";
                break;
            case APLResTemplateType_GlitterLower:
                resString = "glitter_lower";
                break;
            case APLResTemplateType_ColorLipstick:
                resString = "colorlipstick";
                break;
            case APLResTemplateType_Spotlight2dSticker:
                resString = "2dsticker";
                break;
            case APLResTemplateType_DoubleEyeLid:
                resString = "doubleEyeLid";
                break;
        }

        return resString;
    }

    /**
     * 不同的类型返回不同的结果
     */
    @Override
    public String getStickerResPathBy(APLResPathType type, String stickerIdentity) {
        String path = null;
        switch (type) {
            case APLResPathType_Base_RootPath: {
                StringBuilder cacheDirPath = APLDiskDataCache.getCacheDirPath();
                if (null != cacheDirPath) {
                    cacheDirPath.append(SDCARD_RES_PARENT_DIR);
                    path = cacheDirPath.toString();
                }
            }
            break;
            case APLResPathType_FP3D_Object: {
                String identity;
                // A null or empty identity falls back to a fixed default model file; otherwise
                // "cat.png" becomes "fp3dsticker/cat.obj".
                if ((null != stickerIdentity) && (stickerIdentity.length() != 0)) {
                    identity = delStringDotSuffix(stickerIdentity) + ".obj";
                    path = "fp3dsticker/" + identity;
                } else {
                    path = "fp3dsticker/face_clown_1812pt.obj";
                }
            }
            break;
            case APLResPathType_FP3D_Material: {
                String identity;
                if ((null != stickerIdentity) && (stickerIdentity.length() != 0)) {
                    identity = delStringDotSuffix(stickerIdentity) + ".mtl";
                    path = "fp3dsticker/" + identity;
                } else {
                    path = "fp3dsticker/face_clown_1812pt.mtl";
                }
            }
            break;
        }
        return path;
    }

    /**
     * 不同的类型根据需要直接返回不同的结果
     */
    @Override
    public UDWrapper loadResContentByType(APLResContentType rwtype) {
        UDWrapper retData = null;
        // load the specified data
        switch (rwtype) {
            case APLResContentType_OutlineModelData: {
                retData = UDWrapper.createWith(getAssets(), "data/outline.dat");
            }
            break;
            case APLResContentType_RealHairData: {
                retData = UDWrapper.createWith(getAssets(), "data/realhair.dat");
            }
            break;
            case APLResContentType_FP3DModelData: {
                retData = UDWrapper.createWith(getAssets(), "data/i16FaceModel.data");
            }
            break;
            case APLResContentType_FacePaintData: {
                retData = UDWrapper.createWith(getAssets(), "data/face_paint.dat");
            }
            break;
            case APLResContentType_ContourData: {
                retData = UDWrapper.createWith(getAssets(), "data/contour_presentation.dat");
            }
            break;
            case APLResContentType_SPOTLIGHT: {
                retData = UDWrapper.createWith(getAssets(),"data/spotlight.dat");
            }
            break;
        }
        return retData;
    }

    @Override
    public String getResDir(APLResTemplateType type) {
        if (APLResTemplateType.APLResTemplateType_Spotlight2dSticker != type) {
            return null;
        }
        APLResContentProvider provider = APLMakeupConfig.sharedInstance().resContentProvider;
        if (provider != null) {
            // The storage state check and path building run while holding the lock on
            // APLDiskDataCache.class.
            synchronized (APLDiskDataCache.class) {
                Context context = provider.getActivityContext();
                if (context == null) {
                    return null;
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File mediaFileDir = context.getExternalFilesDir(null);
                    String packageName = context.getPackageName();
                    if (mediaFileDir != null) {
                        // A package name containing this fixed marker selects the external cache
                        // directory; any other package uses the external files directory with an
                        // extra "download" level. For example, files dir "/x" and package "p" give
                        // "/x/.p/download/template/2dsticker/".
                        if (packageName.contains("com.jalsario.internal")) {
                            return context.getExternalCacheDir().getPath() + "/." + packageName + "/template/2dsticker/";
                        } else {
                            return mediaFileDir.getPath() + "/." + packageName + "/download/template/2dsticker/";
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Reads a whole resource into a byte array in one read call. Null or empty paths, a zero
     * available() size and a short read all yield null. An IOException is printed rather than
     * thrown, and the stream is closed in finally on every path.
     */
    public byte[] loadStyle(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        // The prefix is the only switch between the asset source and the file system; a prefixless
        // relative path is opened as a plain file.
        if (path.startsWith(ASSETS_PREFIX)) {
            String assetpath = path.substring(ASSETS_PREFIX.length());
            try {
                if ((is = getAssets().open(assetpath)) != null) {
                    // The buffer is sized from available(), so an empty resource returns null
                    // rather than an empty array.
                    int len = is.available();
                    if (len > 0) {
                        data = new byte[len];
                        len = is.read(data, 0, len);
                        // A single read that fills fewer bytes than the buffer discards the data
                        // instead of returning a partial array.
                        if (len != data.length) {
                            data = null;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                is = new FileInputStream(path);
                int len = is.available();
                if (len > 0) {
                    data = new byte[len];
                    len = is.read(data, 0, len);
                    if (len != data.length) {
                        data = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return data;
    }

    @Override
    public byte[] loadStyleParamData(APLStyleIdentity identity, APLStyleParamDataFormat format) {
        String path = null;
        do {
            if (!(identity instanceof APLStyleIdentityImpl)) {
                break;
            }
            APLStyleIdentityImpl aplIdentity = (APLStyleIdentityImpl) identity;
            // A null format is skipped. Classify types other than the two listed leave the
            // caller's format unchanged.
            if (null == format) {
                // do nothing
            } else if (aplIdentity.m_classifyType == HotStyleClassifyType.HotStyleClassifyType_HotStyle) {
                format.setDataFormat(APLStyleParamDataFormat.APLStyleParamDataFormat_Txt);
            } else if (aplIdentity.m_classifyType == HotStyleClassifyType.HotStyleClassifyType_TestJson) {
                format.setDataFormat(APLStyleParamDataFormat.APLStyleParamDataFormat_Json);
            }
            // A cache identity whose key already starts with the cache directory is used as an
            // absolute path; otherwise it is joined with '/'. When the cache directory is null,
            // path stays null and the result is null rather than an asset fallback.
            if (aplIdentity.isInSDCard()) {
                StringBuilder sb = APLDiskDataCache.getCacheDirPath();
                if (null != sb) {
                    if (aplIdentity.m_key.startsWith(sb.toString())) {
                        path = aplIdentity.m_key;
                    } else {
                        sb.append('/').append(aplIdentity.m_key);
                        path = sb.toString();
                    }
                }
                break;
            }
            // Non-cache identities are read from assets through the "asset:" prefix that loadStyle
            // strips.
            path = ASSETS_PREFIX + aplIdentity.m_key;
        } while (false);
        return loadStyle(path);
    }

    /**
     * 特殊处理的识别
     */
    @Override
    public APLWigControlPoints loadWigControlPointsBySampleId(String styleId, String resPath, int resType) {
        return null;
    }

    /**
     * 特殊处理的识别
     */
    @Override
    public byte[] loadManuContourData(final APLManuContourType type) {
        byte[] data;
        // Only Highlight picks the lighting file; every other value, including null, loads the
        // shadow file.
        if (type == APLManuContourType.APLManuContourType_Highlight) {
            data = loadStyle(ASSETS_PREFIX + "contour/contour_lighting.ini");
        } else {
            data = loadStyle(ASSETS_PREFIX + "contour/contour_shadow.ini");
        }

        return data;
    }

    /**
     * 特殊处理的识别
     */
    @Override
    public byte[] loadManuPaintData() {
        // Always reads this one asset file, with no cache lookup.
        return loadStyle(ASSETS_PREFIX + "eyecolorconcealer/EyeColorConcealer.ini");
    }

    /**
     * 根据需求特殊处理的内容
     */
    @Override
    public APLResContentResponse loadResContentByRequest(APLResContentRequest request) {
        APLResContentResponse resContentResponse = null;

        APLTemplateResContentRequest apltemplateResContentRequest = (APLTemplateResContentRequest) request;
        switch (apltemplateResContentRequest.resTemplateType()) {
            case APLResTemplateType_FacePaint2: {
                resContentResponse = loadFacePaint2TemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_TextureStick: {
                resContentResponse = loadFacePaint2TemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_ImgFreckle: {
                resContentResponse = loadFacePaint2TemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_Wig: {
                resContentResponse = loadWigTemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity());
            }
            break;
            case APLResTemplateType_HairDecoration: {
                resContentResponse = loadFacePaint2TemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_Earring: {
                resContentResponse = loadAccessoryTemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_BackgroundTexture: {
                resContentResponse = loadBackgroundTemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_BackgroundTemporary: {
                resContentResponse = loadBackgroundTemplateDataByTemplateIdentity(apltemplateResContentRequest.templateIdentity(), apltemplateResContentRequest.resTemplateType());
            }
            break;
            case APLResTemplateType_HairColorNormal:
            case APLResTemplateType_HairColorHighLights: {
                // Trimsuffix is false here, so the identity keeps its extension. "brown" becomes
                // "realhair/brown": the method reads "<cacheDir>/template/realhair/brown", then
                // falls back to the asset "realhair/brown.jpg".
                StringBuilder sb = makeTemplatePath(apltemplateResContentRequest.resTemplateType(), apltemplateResContentRequest.templateIdentity(), false);
                if (null != sb) {
                    boolean isSuccess = false;
                    RawImage image = new RawImage();
                    StringBuilder cacheDirPath = APLDiskDataCache.getCacheDirPath();
                    if (null != cacheDirPath) {
                        // The literal "/template/" has the same value as SDCARD_RES_PARENT_DIR.
                        isSuccess = image.readGeneralFile(cacheDirPath.append("/template/").append(sb).toString(), 5, 0, 0);
                    }
                    if (isSuccess == false) {
                        String path = sb.toString();
                        // ".jpg" is added only when missing, and only for the asset attempt; the
                        // cache attempt uses the path exactly as built.
                        if (sb.toString().endsWith(".jpg") == false) {
                            path += ".jpg";
                        }
                        isSuccess = image.readAssetFile(this.getAssets(), path, 5, 0, 0);
                    }
                    // When both reads fail, the response is still created but carries a null
                    // image.
                    resContentResponse = APLRealHairNormalColorTemplateResContentResponse.createWith(isSuccess ? image : null);
                }
            }
            break;
            case APLResTemplateType_HairColorRainbow: {
                // The path is built with the HairColorNormal folder "realhair", not the type's own
                // "realhair/rainbow". Unlike the normal case, the asset fallback adds no ".jpg".
                StringBuilder sb = makeTemplatePath(APLResTemplateType.APLResTemplateType_HairColorNormal, apltemplateResContentRequest.templateIdentity(), false);
                if (null != sb) {
                    boolean isSuccess = false;
                    RawImage image = new RawImage();
                    StringBuilder cacheDirPath = APLDiskDataCache.getCacheDirPath();
                    if (null != cacheDirPath) {
                        isSuccess = image.readGeneralFile(cacheDirPath.append("/template/").append(sb).toString(), 5, 0, 0);
                    }
                    if (isSuccess == false) {
                        isSuccess = image.readAssetFile(this.getAssets(), sb.toString(), 5, 0, 0);
                    }
                    resContentResponse = APLRealHairRainbowColorTemplateResContentResponse.createWith(isSuccess ? image : null, null);
                }
            }
            break;
            case APLResTemplateType_Freckle:
            case APLResTemplateType_FaceShape: {
                // The identity's extension is replaced with ".png", and loadRGBAImage reads it
                // with the face-shape readers. For example, Freckle "f1.jpg" becomes
                // "freckle/f1.png".
                StringBuilder pathSB = makeTemplatePath(apltemplateResContentRequest.resTemplateType(), apltemplateResContentRequest.templateIdentity(), true);
                if (null != pathSB) {
                    resContentResponse = APLFaceShapeTemplateResContentResponse.createWith(
                            loadRGBAImage(pathSB.toString() + ".png", true));
                }
            }
            break;
            case APLResTemplateType_FP3DMaterialRes: {
                // A response is produced only for APLFp3dMtlContentRequest. For any other request
                // carrying this type, resContentResponse stays null.
                StringBuilder pathstr = makeTemplatePath(apltemplateResContentRequest.resTemplateType(),
                        apltemplateResContentRequest.templateIdentity(), true);
                if (null != pathstr && request instanceof APLFp3dMtlContentRequest) {
                    // A trailing '/' appears only when the identity was null, and then material
                    // names are read straight from the folder. Otherwise "mask.png" gives the
                    // prefix "fpaint3d/mask_", so material "gold.png" is read as
                    // "fpaint3d/mask_gold.png".
                    if (pathstr.charAt(pathstr.length() - 1) != '/') {
                        pathstr.append('_');
                    }
                    String strpath = pathstr.toString();
                    APLFaceShapeTemplateResContentResponse res = APLFaceShapeTemplateResContentResponse.createWith(null);
                    ArrayList<String> mtlNames = ((APLFp3dMtlContentRequest) request).getMtlNames();
                    // Every listed material is stored, even when its image failed to load (as
                    // null). The reflect flag is set only for loaded images whose name contains
                    // "glass" or "reyban_001".
                    if (null != res && null != mtlNames)
                        for (String mtlname : mtlNames) {
                            RawImage mtlImg = loadRGBAImage(strpath + mtlname, false);
                            res.setMaterialImage(mtlname, mtlImg);
                            if (null != mtlImg && (mtlname.contains("glass") ||
                                    mtlname.contains("reyban_001"))) {
                                res.setReflectSample(mtlname, true);
                            }
                        }
                    resContentResponse = res;
                }
            }
            break;
            case APLResTemplateType_ContourLight:
                // Contour, eyecolor concealer and bronzer all share the mask, ini and header
                // loading pattern; they differ only in folder and header file.
                resContentResponse = loadContourTemplateDataByIdentity(true, apltemplateResContentRequest.templateIdentity());
                break;
            case APLResTemplateType_ContourShadow:
                resContentResponse = loadContourTemplateDataByIdentity(false, apltemplateResContentRequest.templateIdentity());
                break;
            case APLResTemplateType_EyecolorConcealerLight:
                resContentResponse = loadEyecolorConcealerTemplateDataByIdentity(true, apltemplateResContentRequest.templateIdentity());
                break;
            case APLResTemplateType_EyecolorConcealerShadow:
                resContentResponse = loadEyecolorConcealerTemplateDataByIdentity(false, apltemplateResContentRequest.templateIdentity());
                break;
            case APLResTemplateType_Bronzer:
                resContentResponse = loadBronzerTemplateDataByIdentity(apltemplateResContentRequest.templateIdentity());
                break;

        }
        return resContentResponse;
    }

    @Override
    public UserData loadResTemplateDataBy(APLResTemplateType type, String identity, String flags) {
        UserData ud = null;

        StringBuilder pathString = makeTemplatePath(type, identity, true);
        if (pathString != null) {
            pathString.append(".cng2");
            boolean isSuccess = false;
            UserData cacheData = new UserData();
            do {
                //删除string 最后一位判断是否成功2次读取错误
                StringBuilder cacheDirPath = APLDiskDataCache.getCacheDirPath();
                if (null != cacheDirPath) {
                    cacheDirPath.append(SDCARD_RES_PARENT_DIR).append(pathString);
                    isSuccess = cacheData.readFileData(null, cacheDirPath.toString());
                    if (!isSuccess) {
                        // Dropping the last character turns ".cng2" into ".cng" for the second
                        // cache attempt.
                        cacheDirPath.deleteCharAt(cacheDirPath.length() - 1);
                        isSuccess = cacheData.readFileData(null, cacheDirPath.toString());
                    }
                }
                if (isSuccess)
                    break;
                isSuccess = cacheData.readFileData(getAssets(), pathString.toString());
                if (isSuccess)
                    break;
                // pathString is changed in place only after the cache attempts, which had already
                // copied its content into cacheDirPath.
                pathString.deleteCharAt(pathString.length() - 1);
                isSuccess = cacheData.readFileData(getAssets(), pathString.toString());
                if (isSuccess)
                    break;
            } while (false);
            if (isSuccess)
                ud = cacheData;
        }
        return ud;
    }

    /**
     * Returns a new mutable builder holding "folder/identity", which callers extend with suffixes.
     * An unknown folder gives null, and a null identity gives "folder/" with a trailing slash that
     * the FP3D material case checks for.
     */
    private StringBuilder makeTemplatePath(APLResTemplateType type, String identity, boolean trimsuffix) {
        String folderName = getFolderNameByResTemplateType(type);
        if (trimsuffix) {
            identity = delStringDotSuffix(identity);
        }
        StringBuilder sb = null;
        if (folderName != null) {
            if (identity == null)
                identity = "";
            sb = new StringBuilder(folderName);
            sb.append("/").append(identity);
        }
        return sb;
    }

    /**
     * Reads "<folder>/<identity>.ini", first from the cache template directory and then from
     * assets. The first line containing "ColorList" becomes an array of 0xRRGGBB ints. The result
     * is null when the folder is unknown or no such line is found in either source.
     */
    public int[] loadIniDefaultColors(APLResTemplateType type, String identity) {
        int[] colorArray = null;

        do {
            StringBuilder sb = makeTemplatePath(type, identity, true);
            if (null == sb) {
                break;
            }
            sb.append(".ini");
            String assetsPath = sb.toString();
            // 从SDCARD 读取
            {
                FileInputStream fis = null;
                try {
                    StringBuilder cacheDirPath = APLDiskDataCache.getCacheDirPath();
                    if (null != cacheDirPath) {
                        cacheDirPath.append(SDCARD_RES_PARENT_DIR).append(assetsPath);
                        fis = new FileInputStream(new File(cacheDirPath.toString()));
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        String strLine;
                        while ((strLine = br.readLine()) != null) {
                            if (strLine.contains("ColorList")) {
                                // With no '#' on the line, indexOf gives -1, so the whole line is
                                // split.
                                int colorIndex = strLine.indexOf("#") + 1;
                                String colorStr = strLine.substring(colorIndex);
                                // "ColorList=#FF8800,#112233" gives the pieces "FF8800," and
                                // "112233". Each is cut to six characters, so it yields 0xFF8800
                                // (16746496) and 0x112233 (1122867).
                                String[] splitStrArray = colorStr.split("#");
                                int n = splitStrArray.length;
                                colorArray = new int[n];
                                for (int index = 0; index < n; ++index) {
                                    String splitStr = splitStrArray[index];
                                    // A piece shorter than six characters throws
                                    // StringIndexOutOfBoundsException, and a non-hex piece throws
                                    // NumberFormatException from decode. Only IOException is
                                    // caught, so both propagate to the caller.
                                    splitStr = splitStr.substring(0, 6);
                                    splitStr = "#" + splitStr;
                                    int color = Integer.decode(splitStr);
                                    // Splitting into channels and repacking keeps only the low 24
                                    // bits, with no alpha. For a six-digit hex value this equals
                                    // the decoded number.
                                    int r = ((color >> 16) & 0xFF);
                                    int g = ((color >> 8) & 0xFF);
                                    int b = (color & 0xFF);
                                    colorArray[index] = (color = r << 16 | (g << 8) | (b));
                                }
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e1) {
                        }
                    }
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            }
            // 从安装包读取
            if (colorArray == null) {
                InputStream is = null;
                AssetManager assetManager = getAssets();

                try {
                    is = assetManager.open(assetsPath);

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String strLine;
                    while ((strLine = br.readLine()) != null) {
                        if (strLine.contains("ColorList")) {
                            int colorIndex = strLine.indexOf("#") + 1;
                            String colorStr = strLine.substring(colorIndex);
                            String[] splitStrArray = colorStr.split("#");
                            int n = splitStrArray.length;
                            colorArray = new int[n];
                            for (int index = 0; index < n; ++index) {
                                String splitStr = splitStrArray[index];
                                splitStr = splitStr.substring(0, 6);
                                splitStr = "#" + splitStr;
                                int color = Integer.decode(splitStr);
                                int r = ((color >> 16) & 0xFF);
                                int g = ((color >> 8) & 0xFF);
                                int b = (color & 0xFF);
                                colorArray[index] = (color = r << 16 | (g << 8) | (b));
                            }
                            break;
                        }
                    }
                } catch (IOException e) {
                    // do nothing
                } finally {
                    // 关闭流
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        } while (false);

        return colorArray;
    }

    /**
     * Serves FacePaint2, TextureStick, ImgFreckle and HairDecoration. The color image alone
     * decides the source. The mask and ini are loaded best-effort from whichever source provided
     * the color. The method returns null only when the folder is unknown; otherwise a response is
     * always created, possibly with null members.
     */
    private APLFacePaint2TemplateResContentResponse loadFacePaint2TemplateDataByTemplateIdentity(String identity, APLResTemplateType type) {
        APLFacePaint2TemplateResContentResponse resContentResponse = null;
        do {
            StringBuilder templatePathSB = makeTemplatePath(type, identity, true);
            if (null == templatePathSB)
                break;
            // 根据identity 组合的String
            String colorStr = null;
            // HairDecoration reads the color image from "<id>.jpg"; every other type reads it from
            // "<id>_color.jpg".
            if (type == APLResTemplateType.APLResTemplateType_HairDecoration) {
                colorStr = templatePathSB.toString() + ".jpg";
            } else {
                colorStr = templatePathSB.toString() + "_color.jpg";
            }
            String maskStr = templatePathSB.toString() + "_mask.jpg";
            String paraStr = templatePathSB.toString() + ".ini";
            // RGBA 图 和 mask 图
            RawImage colorImage = new RawImage();
            RawImage maskImage = new RawImage();
            StringBuilder sb = null;
            byte[] styleData = null;
            boolean isSuccess = false;
            do {
                sb = APLDiskDataCache.getCacheDirPath();
                if (null == sb) {
                    break;
                }
                sb.append(SDCARD_RES_PARENT_DIR);
                String path = sb.toString();
                isSuccess = colorImage.readGeneralFile(path + colorStr, 16, 0, 0);
                // A missing cache color image abandons the cache entirely, so the mask and ini are
                // then taken from assets too, never mixed across sources.
                if (!isSuccess)
                    break;
                maskImage.readGeneralFile(path + maskStr, 19, 0, 0);
                // Appending to sb changes it after path was captured, giving
                // "<cacheDir>/template/<folder>/<id>.ini" as a plain file path for loadStyle.
                styleData = loadStyle(sb.append(paraStr).toString());
            } while (false);
            // 从SDCARD不成功，从素材包里取
            if (!isSuccess) {
                isSuccess = colorImage.readAssetFile(this.getAssets(), colorStr, 16, 0, 0);
                // When assets also lack the color image, all three members are cleared so the
                // response carries nulls instead of empty images.
                if (!isSuccess) {
                    colorImage = null;
                    maskImage = null;
                    styleData = null;
                } else {
                    maskImage.readAssetFile(this.getAssets(), maskStr, 19, 0, 0);
                    styleData = loadStyle(ASSETS_PREFIX + paraStr);
                }
            }
            resContentResponse = APLFacePaint2TemplateResContentResponse.createWith(colorImage, maskImage, styleData);
        } while (false);
        return resContentResponse;
    }

    /**
     * Tries "<cacheDir>/template/<resPath>" and then the asset resPath. The flag chooses the
     * face-shape reader variants for both attempts. The method returns null when both fail rather
     * than an unread image.
     */
    private RawImage loadRGBAImage(String resPath, boolean isFaceShape) {
        RawImage image = new RawImage();
        boolean isSuccess = false;
        StringBuilder sb = APLDiskDataCache.getCacheDirPath();
        if (null != sb) {
            String path = sb.append(SDCARD_RES_PARENT_DIR).append(resPath).toString();
            isSuccess = isFaceShape ?
                    image.readGeneralFileForFaceshape(path, 18, 0, 0) :
                    image.readGeneralFile(path, 18, 0, 0);
        }
        if (!isSuccess) {
            isSuccess = isFaceShape ?
                    image.readFaceShapeAssetFile(this.getAssets(), resPath, 18, 0, 0) :
                    image.readAssetFile(this.getAssets(), resPath, 18, 0, 0);
        }
        return (isSuccess ? image : null);
    }

    private APLContourTemplateResContentResponse loadBronzerTemplateDataByIdentity(String identity) {
        // Bronzer reuses the contour loader with the "bronzer/<id>" path, so it also gets the
        // contour header file.
        return loadContourDataByPath(makeTemplatePath(APLResTemplateType.APLResTemplateType_Bronzer, identity, true));
    }

    /**
     * Loads one "<id>.png" image for the background types. The asset read's result is not checked,
     * so the response wraps the RawImage whether or not either read succeeded.
     */
    private APLTemplateResContentResponse loadBackgroundTemplateDataByTemplateIdentity(String identity, APLResTemplateType type) {
        APLTemplateResContentResponse resContentResponse = null;
        do {
            StringBuilder templatePathSB = makeTemplatePath(type, identity, true);
            if (null == templatePathSB)
                break;
            // 根据identity 组合的String
            String colorStr = templatePathSB.toString() + ".png";
            // RGBA 图
            RawImage colorImage = new RawImage();
            boolean isSuccess = false;
            do {
                StringBuilder sb = APLDiskDataCache.getCacheDirPath();
                if (null == sb) {
                    break;
                }
                sb.append(SDCARD_RES_PARENT_DIR);
                String path = sb.toString();
                isSuccess = colorImage.readGeneralFile(path + colorStr, 18, 0, 0);
            } while (false);
            // 从SDCARD不成功，从素材包里取
            if (!isSuccess) {
                colorImage.readAssetFile(this.getAssets(), colorStr, 18, 0, 0);
            }
            resContentResponse = APLTemplateResContentResponse.createWith(colorImage);
        } while (false);
        return resContentResponse;
    }

    /**
     * Same flow as the background loader but with "<id>.jpg"; the response again wraps the image
     * even when both reads failed.
     */
    private APLAccessoryTemplateResContentResponse loadAccessoryTemplateDataByTemplateIdentity(String identity, APLResTemplateType type) {
        APLAccessoryTemplateResContentResponse resContentResponse = null;
        do {
            StringBuilder templatePathSB = makeTemplatePath(type, identity, true);
            if (null == templatePathSB)
                break;
            // 根据identity 组合的String
            String colorStr = templatePathSB.toString() + ".jpg";
            // RGBA 图
            RawImage colorImage = new RawImage();
            boolean isSuccess = false;
            do {
                StringBuilder sb = APLDiskDataCache.getCacheDirPath();
                if (null == sb) {
                    break;
                }
                sb.append(SDCARD_RES_PARENT_DIR);
                String path = sb.toString();
                isSuccess = colorImage.readGeneralFile(path + colorStr, 18, 0, 0);
            } while (false);
            // 从SDCARD不成功，从素材包里取
            if (!isSuccess) {
                colorImage.readAssetFile(this.getAssets(), colorStr, 18, 0, 0);
            }
            resContentResponse = APLAccessoryTemplateResContentResponse.createWith(colorImage);
        } while (false);
        return resContentResponse;
    }

    private APLContourTemplateResContentResponse loadContourTemplateDataByIdentity(boolean isLighting, String identity) {
        StringBuilder templatePathSB = isLighting ? makeTemplatePath(APLResTemplateType.APLResTemplateType_ContourLight, identity, true) : makeTemplatePath(APLResTemplateType.APLResTemplateType_ContourShadow, identity, true);
        return loadContourDataByPath(templatePathSB);
    }

    /**
     * Reads "<path>_mask.jpg" with fixed extra arguments, plus the "<path>.ini" parameters and a
     * shared header from the asset "contour/foreheader.ini". A null path gives a null response.
     * The first createWith argument is always null.
     */
    private APLContourTemplateResContentResponse loadContourDataByPath(StringBuilder templatePathSB) {
        APLContourTemplateResContentResponse resContentResponse = null;
        do {
            if (null == templatePathSB)
                break;
            // 根据identity 组合的String
            String colorStr = templatePathSB.toString() + "_mask.jpg";
            String paraStr = templatePathSB.toString() + ".ini";
            // mask 图
            RawImage maskImage = new RawImage();
            byte[] globalData = null, styleData = null;
            boolean isSuccess = false;
            do {
                StringBuilder sb = APLDiskDataCache.getCacheDirPath();
                if (null == sb) {
                    break;
                }
                sb.append(SDCARD_RES_PARENT_DIR);
                String path = sb.toString();
                isSuccess = maskImage.readGeneralFile(path + colorStr, 19, 548, 755);
                // The cache ini is read only when the cache mask was found. The header below is
                // loaded even when it was not, and is then cleared or reloaded by the fallback.
                if (isSuccess)
                    styleData = loadStyle(sb.append(paraStr).toString());
                globalData = loadStyle(ASSETS_PREFIX + "contour/foreheader.ini");
            } while (false);
            // 从SDCARD不成功，从素材包里取
            if (!isSuccess) {
                isSuccess = maskImage.readAssetFile(this.getAssets(), colorStr, 19, 548, 755);
                // When neither source has the mask, the mask and header are null and styleData
                // stays null, but a response object is still returned.
                if (!isSuccess) {
                    maskImage = null;
                    globalData = null;
                } else {
                    styleData = loadStyle(ASSETS_PREFIX + paraStr);
                    globalData = loadStyle(ASSETS_PREFIX + "contour/foreheader.ini");
                }
            }
            resContentResponse = APLContourTemplateResContentResponse.createWith(null, maskImage, globalData, styleData);
        } while (false);

        return resContentResponse;
    }

    private APLContourTemplateResContentResponse loadEyecolorConcealerTemplateDataByIdentity(boolean isLighting, String identity) {
        // Like the contour loader, but the header comes from "eyecolorconcealer/foreheader.ini"
        // and the style data passed to the response is always null.
        StringBuilder templatePathSB = isLighting ? makeTemplatePath(APLResTemplateType.APLResTemplateType_EyecolorConcealerLight, identity, true) : makeTemplatePath(APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow, identity, true);
        if (null == templatePathSB)
            return null;

        // 根据identity 组合的String
        String colorStr = templatePathSB.toString() + "_mask.jpg";
        String paraStr = templatePathSB.toString() + ".ini";
        // mask 图
        RawImage maskImage = new RawImage();
        byte[] globalData = null;
        boolean isSuccess = false;
        do {
            StringBuilder sb = APLDiskDataCache.getCacheDirPath();
            if (null == sb) {
                break;
            }
            sb.append(SDCARD_RES_PARENT_DIR);
            String path = sb.toString();
            isSuccess = maskImage.readGeneralFile(path + colorStr, 19, 548, 755);
            globalData = loadStyle(ASSETS_PREFIX + "eyecolorconcealer/foreheader.ini");
        } while (false);
        // 从SDCARD不成功，从素材包里取
        if (!isSuccess) {
            isSuccess = maskImage.readAssetFile(this.getAssets(), colorStr, 19, 548, 755);
            // When the mask is missing from both sources, the mask and header become null; the
            // response is still created.
            if (!isSuccess) {
                maskImage = null;
                globalData = null;
            } else {
                globalData = loadStyle(ASSETS_PREFIX + "eyecolorconcealer/foreheader.ini");
            }
        }
        return (APLContourTemplateResContentResponse.createWith(null, maskImage, globalData, null));
    }

    /**
     * Reads "hair/<id>" as a color ".jpg", a "_mask.jpg" and ".hs" parameters. The color image
     * decides whether the cache or assets supply all three. The method returns null only when the
     * path cannot be built.
     */
    private APLWigTemplateResContentResponse loadWigTemplateDataByTemplateIdentity(String identity) {
        APLWigTemplateResContentResponse resContentResponse = null;
        do {
            StringBuilder sb = makeTemplatePath(APLResTemplateType.APLResTemplateType_Wig, identity, true);
            if (null == sb)
                break;
            // 根据identity 组合的String
            String colorStr = sb.toString() + ".jpg";
            String maskStr = sb.toString() + "_mask.jpg";
            String paraStr = sb.toString() + ".hs";
            // RGBA 图 和 mask 图
            RawImage colorImage = new RawImage();
            RawImage maskImage = new RawImage();
            UserData wigParamData = new UserData();
            // sb is reused for the cache directory only after the three relative names were
            // captured from it.
            sb = APLDiskDataCache.getCacheDirPath();
            boolean isSuccess = false;
            do {
                if (null == sb) {
                    break;
                }
                sb.append(SDCARD_RES_PARENT_DIR);
                String path = sb.toString();
                isSuccess = colorImage.readGeneralFile(path + colorStr, 5, 0, 0);
                if (!isSuccess)
                    break;
                maskImage.readGeneralFile(path + maskStr, 19, 0, 0);
                // Cache parameter files are read with a null AssetManager and a full path, while
                // the asset fallback passes the AssetManager with the relative path, matching the
                // pattern in loadResTemplateDataBy.
                wigParamData.readFileData(null, path + paraStr);
            } while (false);
            // 从SDCARD不成功，从素材包里取
            if (!isSuccess) {
                isSuccess = colorImage.readAssetFile(this.getAssets(), colorStr, 5, 0, 0);
                // When assets also lack the color image, all three members are cleared, and the
                // wig response carries nulls.
                if (false == isSuccess) {
                    colorImage = null;
                    maskImage = null;
                    wigParamData = null;
                } else {
                    maskImage.readAssetFile(this.getAssets(), maskStr, 19, 0, 0);
                    wigParamData.readFileData(this.getAssets(), paraStr);
                }
            }
            resContentResponse = APLWigTemplateResContentResponse.createWith(colorImage, maskImage, wigParamData);
        } while (false);
        return resContentResponse;
    }

}
