/*
 * Declares the callbacks the app supplies to the makeup engine, namely resource loading, default
 * intensities, template colors and identities, face validity and style-parameter conversion, as
 * nested interfaces under one holder class. Several request, response and source types are empty
 * interfaces that the app can implement freely. The enums name resource template, content and path
 * kinds, and some carry a package-private nativeInt whose values do not follow the ordinals.
 * APLStyleParamDataFormat is a small mutable class wrapping an int format code with four named
 * constants.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;

import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;

import java.util.ArrayList;

/**
 * Has no members of its own and only namespaces the nested callback types and enums.
 */
public class APLMakeupAppProvide {

    // Resource Access Interface
    public static interface APLStyleIdentity {
        public boolean isOriginalStyleIdentity();
    }

    /**
     * Declares no methods, so any object can implement it, and code holding one learns nothing
     * more without a cast.
     */
    public static interface APLPhotoSource {
    }

    public static interface APLMakeupDecideValidFaceConfig {
        public boolean isValidFace(APLMakeupPublic.APLFaceSource faceSource);
    }

    /**
     * Serves resources in several forms: raw byte arrays, UDWrapper and UserData objects,
     * directory and sticker path strings, and the request/response and wig control point types.
     */
    public static interface APLResContentProvider {

        public Context getActivityContext();
        public String getResDir(APLResTemplateType type);

        public UDWrapper loadResContentByType(APLResContentType type);
        public UserData loadResTemplateDataBy(APLResTemplateType templateType, String templateIdentity, String templateDataFileNameSuffix);
        public String getStickerResPathBy(APLResPathType type, String subfolderName);

        public APLResContentResponse loadResContentByRequest(APLResContentRequest request);

        public APLWigControlPoints loadWigControlPointsBySampleId(String sampleWigId, String wigId, int wigSampleIndex);

        public byte[] loadManuContourData(APLManuContourType manuContourType);
        public byte[] loadManuPaintData();
        /**
         * Takes both the style and the wanted format, so one style can be asked for in any of the
         * APLStyleParamDataFormat codes.
         */
        public byte[] loadStyleParamData(APLStyleIdentity styleIdentity, APLStyleParamDataFormat paramDataFormat);
    }

    public static interface APLMakeupDefaultIntensityConfig {
        public int getDefaultIntensityByItemType(APLMakeupItemType itemType);
        /**
         * Overload of the method above with an extra int count argument.
         */
        public int getDefaultIntensityByItemType(APLMakeupItemType itemType, int count);
    }

    public static interface APLMakeupTemplateColorConfig {
        public int getDefaultTemplateColor(APLResTemplateType templateType);
    }

    public static interface APLMakeupTemplateIdentityConfig {

        public String getDefaultTemplateIdentityByType(APLResTemplateType templateType);
        public String getEmptyTemplateIdentityByType(APLResTemplateType templateType);
    }

    public static interface APLSplitMakeupItemForStyle {
        public boolean splitMakeupItem(APLStyleIdentity styleIdentity, APLSeparationOfMakeupItem madeupItem, ArrayList<APLSeparationOfMakeupItem> destMadeupItemList);
    }

    public static interface APLMakeupStyleParamCompatibleConverter {

        public String convertHairColorTemplate(String hairColorTemplateIdentity, int hairColorType);

        public APLSplitMakeupItemForStyle getSplitMakeupItemCallback();
        /**
         * Has no public modifier, yet interface methods are implicitly public in Java, so it is as
         * visible as the getter above.
         */
        void setSplitMakeupItemCallback(APLSplitMakeupItemForStyle item);
    }

    /**
     * These three types declare no methods, so they act only as types passed between provider and
     * engine.
     */
    public static interface APLWigControlPoints {

    }

    public static interface APLResContentRequest {

    }

    public static interface APLResContentResponse {

    }

    public enum APLManuContourType {
        APLManuContourType_Highlight,
        APLManuContourType_Shadow
    }

    /**
     * nativeInt matches the ordinal only up to Spotlight2dSticker; from ColorLipstick on they
     * differ, so lookups must use nativeInt, never ordinal().
     */
    public enum APLResTemplateType {

        APLResTemplateType_Unknown(0),
        APLResTemplateType_Blush(1),
        APLResTemplateType_Eyeshadow(2),
        APLResTemplateType_Glitter(3),
        APLResTemplateType_Eyelash_Upper(4),
        APLResTemplateType_Eyelash_Lower(5),
        APLResTemplateType_Eyeline_Upper(6),
        APLResTemplateType_Eyeline_Lower(7),
        APLResTemplateType_Eyebrow(8),
        APLResTemplateType_IrisColor(9),
        APLResTemplateType_ColorEyeline_Upper(10),
        APLResTemplateType_ColorEyeline_Lower(11),
        APLResTemplateType_FacePaint(12),
        APLResTemplateType_FacePaint2(13),
        APLResTemplateType_CatchLight(14),
        APLResTemplateType_LipTattoo(15),
        APLResTemplateType_FaceShape(16),
        APLResTemplateType_MulitColorEyeshadow(17),
        APLResTemplateType_TeethWhiten(18),
        APLResTemplateType_AntiShine(19),
        APLResTemplateType_EyeshadowLower(20),
        APLResTemplateType_GlitterLower(21),
        APLResTemplateType_EyeshadowUpper(22),
        APLResTemplateType_GlitterUpper(23),
        /**
         * No constant uses nativeInt 24, so this constant's ordinal is 24 while its nativeInt is
         * 25.
         */
        APLResTemplateType_ColorLipstick(25),
        APLResTemplateType_Spotlight2dSticker(26),

        APLResTemplateType_Wig(101),
        APLResTemplateType_ContourLight(102),
        APLResTemplateType_ContourShadow(103),

        APLResTemplateType_FP3DMaterialRes(104),
        APLResTemplateType_FP3DJewelry(105),

        APLResTemplateType_HairColorNormal(201),
        APLResTemplateType_HairColorRainbow(202),
        APLResTemplateType_HairColorHighLights(203),
        APLResTemplateType_EyecolorConcealerLight(204),
        APLResTemplateType_EyecolorConcealerShadow(205),
        APLResTemplateType_TextureStick(206),
        APLResTemplateType_Earring(207),

        APLResTemplateType_DoubleEyeLid(208),
        APLResTemplateType_TextureEyebrow(209),
        APLResTemplateType_HairDecoration(210),
        APLResTemplateType_Bronzer(211),
        APLResTemplateType_BackgroundTexture(212),
        APLResTemplateType_BackgroundTemporary(213),
        APLResTemplateType_Reflection(214),
        APLResTemplateType_ImgFreckle(215),
        APLResTemplateType_Freckle(216);

        final int nativeInt;
        APLResTemplateType(int value) { nativeInt = value; }
    }

    /**
     * Holds the format as a plain int, not an enum, so values outside the four constants can be
     * stored.
     */
    public static class APLStyleParamDataFormat {

        public static final int APLStyleParamDataFormat_Unknown = 0;
        public static final int APLStyleParamDataFormat_Txt = 1;
        public static final int APLStyleParamDataFormat_Dictionary = 2;
        public static final int APLStyleParamDataFormat_Json = 3;

        private int m_nativeInt;

        /**
         * Routes through setDataFormat so construction and later updates store the value the same
         * way, unchanged and unchecked.
         */
        public APLStyleParamDataFormat(int dataFormat) {
            setDataFormat(dataFormat);
        }

        public void setDataFormat(int v) { m_nativeInt = v; }
        public int dataFormat() { return m_nativeInt;}

    }

    /**
     * nativeInt starts at 1 and skips 5, so it differs from the ordinal for every constant; for
     * example ContourData has ordinal 4 and nativeInt 6.
     */
    public enum APLResContentType {
        APLResContentType_OutlineModelData(1),
        APLResContentType_RealHairData(2),
        APLResContentType_FP3DModelData(3),
        APLResContentType_FacePaintData(4),
        APLResContentType_ContourData(6),
        APLResContentType_SPOTLIGHT(7);

        final int nativeInt;
        APLResContentType(int value) { nativeInt = value; }
    }

    public enum APLResPathType {
        APLResPathType_FP3D_Material,
        APLResPathType_FP3D_Object,
        APLResPathType_Base_RootPath
    }
    // Resource Access Interface
}
