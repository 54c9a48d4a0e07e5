/*
 * Converts serialized style data, either JSON or text bytes, into a MakeupItemDictionary keyed by
 * makeup item type. parseStyleWith parses the bytes with DataStyleParser and runs the intensity
 * and template check. It then reads each parameter group and passes every group that is present to
 * a private parse method. Each parse method builds items through APLMakeupParamFactory and puts
 * them into the same dictionary. Most features follow one pattern: a nullable intensity or color
 * defaults to a fixed value, and the enable flag either forces the intensity to 0 or is passed to
 * the factory beside it. The dictionary is the only state the methods share, and initialAdjust
 * runs once after all groups have been put.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.Data2dStickerParam;
import arcsoft.aisg.dataprovider.DataBronzerParam;
import arcsoft.aisg.dataprovider.DataContourParam;
import arcsoft.aisg.dataprovider.DataEarringParam;
import arcsoft.aisg.dataprovider.DataEyecolorConcealerParam;
import arcsoft.aisg.dataprovider.DataFPaintParam;
import arcsoft.aisg.dataprovider.DataFaceShapeParam;
import arcsoft.aisg.dataprovider.DataFlawlessFaceParam;
import arcsoft.aisg.dataprovider.DataHairDecorationParam;
import arcsoft.aisg.dataprovider.DataHairParam;
import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.DataTextureStickParam;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamThreeIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupFaceShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields. The only state its static methods share is the MakeupItemDictionary passed from
 * parseStyleWith into each private parse helper.
 */
public class APLStyleParam2MakeupItems {
    /**
     * Returns null only when DataStyleParser rejects the bytes, so callers must handle null.
     * Otherwise it returns a new dictionary. That dictionary gets no items from this class when
     * every parameter group below is null.
     */
    public static MakeupItemDictionary parseStyleWith(byte[] data, APLMakeupAppProvide.APLStyleParamDataFormat dataFormat) {
        DataStyleParser.DPByteDataFormat byteDataFormat;

        // the JSON data format carries JSON style data, anything else is text
        if (dataFormat.dataFormat() == APLMakeupAppProvide.APLStyleParamDataFormat.APLStyleParamDataFormat_Json) {
            byteDataFormat = DataStyleParser.DPByteDataFormat.DPByteDataFormat_JsonData;
        }else {
            byteDataFormat = DataStyleParser.DPByteDataFormat.DPByteDataFormat_TxtData;
        }

        // A new parser is made on each call, so separate calls to parseStyleWith share no parser
        // state.
        DataStyleParser styleParser = new DataStyleParser();
        // parseStyleData reports failure by returning false. The method then stops before any
        // dictionary exists, so a half-built result is never returned.
        if (!styleParser.parseStyleData(data, byteDataFormat)) {
            return null;
        }

        // Runs on the parser after a successful parse and before any getter below. Every group
        // read afterwards comes after this step.
        APLStyleParamInitialize.validateIntensityTemplate(styleParser); // 初始化参数检查

        // This single dictionary is threaded through every parse helper. Each helper adds entries
        // keyed by item type.
        MakeupItemDictionary makeupItemDictionary = new MakeupItemDictionary();

        // Any of these groups may be null. A null group is skipped entirely below, so none of the
        // item types it would produce is put by this call.
        DataFlawlessFaceParam faceRegionParamInfo = styleParser.getFlawlessFaceParam();
        DataFPaintParam fPaintParam = styleParser.getFPaintParam();
        DataFPaintParam imgFreckleParam = styleParser.getImgFreckleParam();
        DataHairParam hairParam = styleParser.getHairParam();
        DataFaceShapeParam faceShapeParam = styleParser.getFaceShapeParam();
        DataContourParam contourParam = styleParser.getContourParam();
        DataEyecolorConcealerParam eyecolorConcealerParam = styleParser.getEyecolorConcealerParam();
        Data2dStickerParam paramStickerParam = styleParser.get2dStickerParam();
        DataTextureStickParam textureStickParam = styleParser.getTextureStickParam();
        DataEarringParam earringParam = styleParser.getEarringParam();
        DataHairDecorationParam hairDecorationParam = styleParser.getHairDecorationParam();
        DataBronzerParam bronzerParam = styleParser.getBronzerParam();
        DataFaceShapeParam freckleParam = styleParser.getFreckleParam();

        // One DataFlawlessFaceParam feeds four helpers, run in this order on the same object.
        // Together they cover skin, mouth, eye and face-shape features.
        if (faceRegionParamInfo != null) {
            parseSkinRegionParam(faceRegionParamInfo, makeupItemDictionary);
            parseMouthRegionParam(faceRegionParamInfo, makeupItemDictionary);
            parseEyeRegionParam(faceRegionParamInfo, makeupItemDictionary);
            parseFaceRegionParam(faceRegionParamInfo, makeupItemDictionary);
        }

        // The FPaint group and the image freckle group share the DataFPaintParam type and read the
        // same fields. They go to different helpers, which store them under FacePaint2 and
        // ImgFreckle.
        if (fPaintParam != null) {
            parseFPaintFaceRegionParam(fPaintParam, makeupItemDictionary);
        }

        if (imgFreckleParam != null) {
            parseImgFreckleFaceRegionParam(imgFreckleParam, makeupItemDictionary);
        }

        if (hairParam != null) {
            parseHairRegionParam(hairParam, makeupItemDictionary);
        }

        /// faceShape
        if (faceShapeParam != null) {
            // The face shape group and the freckle group share the DataFaceShapeParam type.
            // parseFaceShapeFaceRegionParam stores under FaceShape and parseFreckleFaceRegionParam
            // under Freckle.
            parseFaceShapeFaceRegionParam(faceShapeParam, makeupItemDictionary);
        }
        /// freckle
        if (freckleParam != null) {
            parseFreckleFaceRegionParam(freckleParam, makeupItemDictionary);
        }

        /// contour
        if (contourParam != null) {
            parseContourParameter(contourParam, makeupItemDictionary);
        }

        /// eyecolorConcealer
        if (eyecolorConcealerParam != null) {
            parseEyecolorConcealerParameter(eyecolorConcealerParam, makeupItemDictionary);
        }

        /// 2d sticker
        if (paramStickerParam != null) {
            // The 2d sticker helper reads only the spotlight fields. It stores one
            // Spotlight2dSticker item.
            parser2dStickerParameter(paramStickerParam, makeupItemDictionary);
        }

        /// texture stick
        if (textureStickParam != null) {
            parseTextureStickRegionParam(textureStickParam, makeupItemDictionary);
        }

        // 耳环
        if (earringParam != null) {
            parseEarringParam(earringParam, makeupItemDictionary);
        }

        // 发饰
        if (hairDecorationParam != null) {
            parseHairDecorationParam(hairDecorationParam, makeupItemDictionary);
        }

        // 修容
        if (bronzerParam != null) {
            parseBronzerParameter(bronzerParam, makeupItemDictionary);
        }

        // Called once, after every present group has been put, so it works on the full set of
        // items built from this style.
        makeupItemDictionary.initialAdjust();

        return makeupItemDictionary;
    }

    /**
     * Returns the shared factory for most helpers. The texture stick, 2d sticker and hair
     * decoration paths call APLMakeupParamFactory.sharedInstance directly, or through this method,
     * and get the same accessor result.
     */
    private static APLMakeupParamFactory getMakeupParamFactory() {
        return APLMakeupParamFactory.sharedInstance();
    }

    /**
     * Maps the numeric hair_Type to a hair type. 1 gives RealHair and 2 gives Wig; any other
     * value, for example 0 or 3, falls through to None. None makes parseHairRegionParam build a
     * hair item with no color.
     */
    private static APLItemsEditSessionInterface.APLMakeupHairType getHairType(DataHairParam hairParam) {
        int hairType = hairParam.hair_Type;
        switch (hairType) {
            case 1:
                return APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair;
            case 2:
                return APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig;
            default:
                break;
        }

        return APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None;
    }

    /**
     * Builds the bronzer from shadow entries alone. The light tag, shadow tag and light map
     * arguments are passed as null. An area whose param or template is null gets no entry, so a
     * style with only cheek shadow yields a one-entry map. The item is stored only if the factory
     * returns non-null.
     */
    private static void parseBronzerParameter(DataBronzerParam bronzerParam, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();
        APLTemplateColorParamImpl item = null;

        // Keyed by contour area type in a HashMap, so each of the four areas appears at most once.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowParams = new HashMap<>();
        item = createContourItem(bronzerParam.shadowForeheadParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead, item);
        }

        item = createContourItem(bronzerParam.shadowCheekParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek, item);
        }

        item = createContourItem(bronzerParam.shadowNoseParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose, item);
        }

        item = createContourItem(bronzerParam.shadowChinParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin, item);
        }

        APLMakeupItemType bronzerType = APLMakeupItemType.APLMakeupItemType_Bronzer;
        // The three nulls are the light tag, shadow tag and light map slots that contour and the
        // eye color concealer fill in. Only the enable flag and the shadow map carry data here.
        APLTwiceMultiTemplateColorImpl contourItem = factory.createMakeupTwiceMultiTemplateColorItem(bronzerType, bronzerParam.ACP_Enable, null, null, null, shadowParams);
        if (contourItem != null) {
            makeupItemDictionary.put(bronzerType, contourItem);
        }
    }

    /**
     * Returns null when the param or its template is absent. Otherwise it wraps m_color and
     * m_intensity into a color param item and pairs it with the template. The callers use the null
     * result to leave that area out of their maps.
     */
    private static APLTemplateColorParamImpl createEyecolorConcealerItem(DataEyecolorConcealerParam.EyecolorConcealerItemParam param) {
        APLTemplateColorParamImpl item = null;

        if (param != null && param.m_template != null) {
            APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
            // The color item must be initialized before createWith receives it, so the template
            // item is built from the style's color and intensity.
            colorParamItem.initWithColorValue(param.m_color, param.m_intensity);

            item = APLTemplateColorParamImpl.createWith(param.m_template, colorParamItem);
        }

        return item;
    }

    /**
     * Builds a light map and a shadow map, each over the same four areas: forehead, cheek, nose
     * and chin. Both maps, plus the light and shadow tags, go to one factory call. Either map can
     * end up empty if no area in it has a template.
     */
    private static void parseEyecolorConcealerParameter(DataEyecolorConcealerParam eyecolorConcealerParam, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();
        APLTemplateColorParamImpl item = null;

        // Light entries come from the light* fields. Each area is added only when
        // createEyecolorConcealerItem returns non-null.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> lightParams = new HashMap<>();
        item = createEyecolorConcealerItem(eyecolorConcealerParam.lightForeheadParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead, item);
        }

        item = createEyecolorConcealerItem(eyecolorConcealerParam.lightCheekParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek, item);
        }

        item = createEyecolorConcealerItem(eyecolorConcealerParam.lightNoseParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose, item);
        }

        item = createEyecolorConcealerItem(eyecolorConcealerParam.lightChinParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin, item);
        }

        // Shadow entries use the same four area keys as the light map but read the shadow* fields.
        // This keeps the two maps independent.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowParams = new HashMap<>();
        item = createEyecolorConcealerItem(eyecolorConcealerParam.shadowForeheadParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead, item);
        }

        item = createEyecolorConcealerItem(eyecolorConcealerParam.shadowCheekParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek, item);
        }

        item = createEyecolorConcealerItem(eyecolorConcealerParam.shadowNoseParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose, item);
        }

        item = createEyecolorConcealerItem(eyecolorConcealerParam.shadowChinParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin, item);
        }

        APLMakeupItemType eyecolorConcealerType = APLMakeupItemType.APLMakeupItemType_EyecolorConcealer;
        // Unlike the bronzer, this call passes the ACP light and shadow tags and both maps. The
        // result is stored under EyecolorConcealer only if it is non-null.
        APLTwiceMultiTemplateColorImpl contourItem = factory.createMakeupTwiceMultiTemplateColorItem(eyecolorConcealerType, eyecolorConcealerParam.ACP_Enable, eyecolorConcealerParam.ACP_LightTag, eyecolorConcealerParam.ACP_ShadowTag, lightParams, shadowParams);
        if (contourItem != null) {
            makeupItemDictionary.put(eyecolorConcealerType, contourItem);
        }
    }

    /**
     * Same rule as createEyecolorConcealerItem, but for DataContourParam entries: null when the
     * param or its template is missing, otherwise a template paired with a color and intensity
     * item.
     */
    private static APLTemplateColorParamImpl createContourItem(DataContourParam.ContourItemParam param) {
        APLTemplateColorParamImpl item = null;

        if (param != null && param.m_template != null) {
            APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
            colorParamItem.initWithColorValue(param.m_color, param.m_intensity);

            item = APLTemplateColorParamImpl.createWith(param.m_template, colorParamItem);
        }

        return item;
    }

    /**
     * Builds light and shadow maps over forehead, cheek, nose and chin, then one
     * twice-multi-template item from both maps. Example: if only lightNose and shadowCheek have
     * templates, lightParams holds {Nose} and shadowParams holds {Cheek}.
     */
    private static void parseContourParameter(DataContourParam contourParam, MakeupItemDictionary makeupItemDictionary) {

        APLMakeupParamFactory factory = getMakeupParamFactory();

        APLTemplateColorParamImpl item = null;

        // An area missing from the style, or one whose template is null, is simply absent from
        // this map and is not stored as a null value.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> lightParams = new HashMap<>();
        item = createContourItem(contourParam.lightForeheadParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead, item);
        }

        item = createContourItem(contourParam.lightCheekParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek, item);
        }

        item = createContourItem(contourParam.lightNoseParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose, item);
        }

        item = createContourItem(contourParam.lightChinParam);
        if (item != null) {
            lightParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin, item);
        }

        // The shadow map is filled independently of the light map, so an area can appear in one
        // and not the other.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowParams = new HashMap<>();
        item = createContourItem(contourParam.shadowForeheadParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead, item);
        }

        item = createContourItem(contourParam.shadowCheekParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek, item);
        }

        item = createContourItem(contourParam.shadowNoseParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose, item);
        }

        item = createContourItem(contourParam.shadowChinParam);
        if (item != null) {
            shadowParams.put(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin, item);
        }

        APLMakeupItemType contourType = APLMakeupItemType.APLMakeupItemType_Contour;
        // Stored under Contour only when the factory returns an item. A null result leaves any
        // earlier Contour entry as it was.
        APLTwiceMultiTemplateColorImpl contourItem = factory.createMakeupTwiceMultiTemplateColorItem(contourType, contourParam.ACP_Enable, contourParam.ACP_LightTag, contourParam.ACP_ShadowTag, lightParams, shadowParams);
        if (contourItem != null) {
            makeupItemDictionary.put(contourType, contourItem);
        }
    }

    /**
     * Builds the skin items: whiten, soften, blemish, pouch, foundation, blush and gloss. Plain
     * intensity features pass intensity only when enabled. Foundation and blush pass the flag, tag
     * and template to the factory instead.
     */
    private static void parseSkinRegionParam(DataFlawlessFaceParam faceRegionParamInfo, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();

        /// skinWhiten
        boolean skinWhiten_Enable = faceRegionParamInfo.skinWhiten_Enable;
        // A null intensity in the style becomes 0. The ternary below also forces 0 when the
        // feature is disabled, so the item always gets a concrete int.
        int skinWhiten_Intensity = 0;
        if (faceRegionParamInfo.skinWhiten_Intensity != null) {
            skinWhiten_Intensity = faceRegionParamInfo.skinWhiten_Intensity;
        }

        // Example: skinWhiten_Enable false with intensity 70 gives the factory 0. Enabled with a
        // null intensity also gives 0. A disabled feature still produces an item under its key
        // rather than being left out.
        APLMakeupIntensityItem skinWhitenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinWhiten, (skinWhiten_Enable ? skinWhiten_Intensity : 0));
        // This put has no null check, so whatever createMakeupIntensityItem returns is stored
        // under SkinWhiten.
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_SkinWhiten, skinWhitenItem);

        /// skinSoften
        boolean skinSoften_Enable = faceRegionParamInfo.skinSoften_Enable;
        int skinSoften_Intensity = 0;
        if (faceRegionParamInfo.skinSoften_Intensity != null) {
            skinSoften_Intensity = faceRegionParamInfo.skinSoften_Intensity;
        }

        APLMakeupIntensityItem skinSoftenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinSoften, (skinSoften_Enable ? skinSoften_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_SkinSoften, skinSoftenItem);

        /// deBlemish
        boolean deBlemish_Enable = faceRegionParamInfo.deBlemish_Enable;
        int deBlemish_Intensity = 0;
        if (faceRegionParamInfo.deBlemish_Intensity != null) {
            deBlemish_Intensity = faceRegionParamInfo.deBlemish_Intensity;
        }

        APLMakeupIntensityItem deBlemishItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_DeBlemish, (deBlemish_Enable ? deBlemish_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_DeBlemish, deBlemishItem);

        /// dePoush
        boolean dePoush_Enable = faceRegionParamInfo.dePoush_Enable;
        int dePoush_Intensity = 0;
        if (faceRegionParamInfo.dePoush_Intensity != null) {
            dePoush_Intensity = faceRegionParamInfo.dePoush_Intensity;
        }

        APLMakeupIntensityItem dePoushItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_DePouch, (dePoush_Enable ? dePoush_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_DePouch, dePoushItem);

        /// foundation
        boolean Foundation_Enable = faceRegionParamInfo.foundation_Enable;
        // Unlike the plain intensity items, foundation passes the enable flag and the unmodified
        // intensity separately. A disabled foundation keeps its stored intensity in the item.
        int Foundation_Intensity = 0;
        if (faceRegionParamInfo.foundation_Intensity != null) {
            Foundation_Intensity = faceRegionParamInfo.foundation_Intensity;
        }

        // The foundation color defaults to 0 when the style gives none. Lipstick uses a different
        // default.
        int Foundation_Color = 0;
        if (faceRegionParamInfo.foundation_Color != null) {
            Foundation_Color = faceRegionParamInfo.foundation_Color;
        }

        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_Foundation,
                factory.createMakeupColorItem(APLMakeupItemType.APLMakeupItemType_Foundation,
                Foundation_Enable,
                faceRegionParamInfo.foundationTag, Foundation_Color,
                Foundation_Intensity));

        /// blush
        boolean Blush_Enable = faceRegionParamInfo.blush_Enable;
        // A null color count means zero colors, so the loop below adds nothing and the blush gets
        // an empty color list.
        int Blush_ColorNum = 0;
        if (faceRegionParamInfo.blush_ColorNum != null) Blush_ColorNum = faceRegionParamInfo.blush_ColorNum;
        int[] Blush_Color = faceRegionParamInfo.blush_Color;

        int[] Blush_Intensity = faceRegionParamInfo.blush_Intensity;

        ArrayList<APLMakeupColorParamItemImpl> blushColorItems = new ArrayList<>();

        // Indexes both arrays from 0 to Blush_ColorNum minus one, so each array must hold at least
        // that many entries. Entry i pairs color i with intensity i. Example: count 2 with colors
        // {a,b} and intensities {40,60} gives two items, (a,40) and (b,60).
        for (int i = 0; i < Blush_ColorNum; i++) {
            APLMakeupColorParamItemImpl blushColorItem = factory.createColorParamItem(Blush_Color[i], Blush_Intensity[i]);
            blushColorItems.add(blushColorItem);
        }

        String blush_Template = faceRegionParamInfo.blush_Template;

        // The template can be null. The result is stored under Blush only when the factory returns
        // non-null.
        APLMakeupTemplateMultiColorItem blushItem = factory.createMakeupTemplateMultiColorItem(APLMakeupItemType.APLMakeupItemType_Blush,
                Blush_Enable, faceRegionParamInfo.blushTag, blush_Template,
                blushColorItems);
        if (blushItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_Blush, blushItem);
        }

        /// skinGloss
        boolean skinGloss_Enable = faceRegionParamInfo.skinGloss_Enable;
        int skinGloss_Intensity = 0;
        if (faceRegionParamInfo.skinGloss_Intensity != null) {
            skinGloss_Intensity = faceRegionParamInfo.skinGloss_Intensity;
        }

        // Same enable-zeroes-intensity rule as the other intensity items, but the put is guarded
        // against a null item.
        APLMakeupIntensityItem skinGlossItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinGloss, (skinGloss_Enable ? skinGloss_Intensity : 0));
        if (skinGlossItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_SkinGloss, skinGlossItem);
        }
    }

    /**
     * Builds mouth and lip items. Some are stored unconditionally. Lip glitter needs both the
     * enable flag and an explicit color. Gloss, matte and super gloss are stored only when enabled
     * or given a positive intensity.
     */
    private static void parseMouthRegionParam(DataFlawlessFaceParam faceRegionParamInfo, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();

        /// faceSmile
        boolean faceSmile_Enable = faceRegionParamInfo.faceSmile_Enable;
        int faceSmile_Intensity = 0;
        if (faceRegionParamInfo.faceSmile_Intensity != null) {
            faceSmile_Intensity = faceRegionParamInfo.faceSmile_Intensity;
        }

        APLMakeupIntensityItem faceSmileItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_FaceSmile, (faceSmile_Enable ? faceSmile_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceSmile, faceSmileItem);

        /// teethWhiten
        boolean teethWhiten_Enable = faceRegionParamInfo.teethWhiten_Enable;
        int teethWhiten_Intensity = 0;
        if (faceRegionParamInfo.teethWhiten_Intensity != null) {
            teethWhiten_Intensity = faceRegionParamInfo.teethWhiten_Intensity;
        }

        APLMakeupIntensityItem teethWhitenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_TeethWhiten, (teethWhiten_Enable ? teethWhiten_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_TeethWhiten, teethWhitenItem);

        /// lipstick
        boolean lipstick_Enable = faceRegionParamInfo.lipstick_Enable;
        int lipstick_Intensity = 0;
        if (faceRegionParamInfo.lipstick_Intensity != null) {
            lipstick_Intensity = faceRegionParamInfo.lipstick_Intensity;
        }

        // The lipstick color falls back to 16777216, not 0 as foundation does, when the style
        // omits it.
        int lipstick_Color = 16777216;
        if (faceRegionParamInfo.lipstick_Color != null) {
            lipstick_Color = faceRegionParamInfo.lipstick_Color;
        }

        // Like foundation, lipstick passes the enable flag and the raw intensity separately, with
        // its own tag.
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_Lipstick,
                factory.createMakeupColorItem(APLMakeupItemType.APLMakeupItemType_Lipstick,
                lipstick_Enable,
                faceRegionParamInfo.lipstickTag, lipstick_Color,
                lipstick_Intensity));

        /// lipGlitter
        boolean lipGlitter_Enable = faceRegionParamInfo.lipGlitter_Enable;
        int lipGlitter_Color = 16777216;
        if (faceRegionParamInfo.lipGlitter_Color != null) {
            lipGlitter_Color = faceRegionParamInfo.lipGlitter_Color;
        }

        int lipGlitter_Intensity = 0;
        if (faceRegionParamInfo.lipGlitter_Intensity != null) {
            lipGlitter_Intensity = faceRegionParamInfo.lipGlitter_Intensity;
        }

        // The finish starts as Stain and changes only when glitter is enabled.
        APLItemsEditSessionInterface.APLMakeupLipType lipGlitterType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeStain;
        // When disabled, the switch is skipped and the type stays Stain. Enabled values outside 2
        // to 6, such as 1 or 7, also keep Stain.
        if (lipGlitter_Enable) {
            // map the style's lip glitter type number to a lip finish
            switch (faceRegionParamInfo.lipGlitterType) {
                case 2:
                    lipGlitterType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeGloss;
                    break;
                case 3:
                    lipGlitterType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMatte;
                    break;
                case 4:
                    lipGlitterType  = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeShimmer;
                    break;
                case 5:
                    lipGlitterType  = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMetallic;
                    break;
                case 6:
                    lipGlitterType  = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeCherry;
                    break;
            }
        }

        // The item is built only when glitter is enabled and the style supplies its own color.
        // Otherwise no glitter entry is put by this method.
        if (lipGlitter_Enable && faceRegionParamInfo.lipGlitter_Color != null) {
            APLMakeupItem lipGlitterItem = factory.createMakeupLipItem(APLMakeupItemType.APLMakeupItemType_LipGlitter,
                    lipGlitter_Enable,
                    lipGlitterType, lipGlitter_Color,
                    lipGlitter_Intensity);
            if (lipGlitterItem != null) {
                // Keyed by the item's own type rather than a constant, so the key follows whatever
                // type the factory assigned.
                makeupItemDictionary.put(lipGlitterItem.getItemType(), lipGlitterItem);
            }
        }

        /// lipgloss
        boolean lipgloss_Enable = faceRegionParamInfo.lipgloss_Enable;
        int lipgloss_Intensity = 0;
        if (faceRegionParamInfo.lipgloss_Intensity != null) {
            lipgloss_Intensity = faceRegionParamInfo.lipgloss_Intensity;
        }

        // The intensity is zeroed when disabled, as for the other intensity items.
        APLMakeupItem glossItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_Gloss, (lipgloss_Enable ? lipgloss_Intensity : 0));
        // Stored when enabled or when the raw style intensity is positive. Example: disabled with
        // stored intensity 40 builds an item at 0 and still stores it, because the check reads
        // lipgloss_Intensity rather than the zeroed value. Disabled with 0 stores nothing.
        if (glossItem != null && (lipgloss_Enable || lipgloss_Intensity > 0)) {
            makeupItemDictionary.put(glossItem.itemType(), glossItem);
        }

        /// lipMatte
        boolean lipMatte_Enable = faceRegionParamInfo.lipMatte_Enable;
        int lipMatte_Intensity = 0;
        if (faceRegionParamInfo.lipMatte_Intensity != null) {
            lipMatte_Intensity = faceRegionParamInfo.lipMatte_Intensity;
        }

        // Same storing rule as gloss: the item is put only if it is non-null and the style enables
        // matte or gives it a positive raw intensity.
        APLMakeupItem lipMatteItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LipMatte, (lipMatte_Enable ? lipMatte_Intensity : 0));
        if (lipMatteItem != null && (lipMatte_Enable || lipMatte_Intensity > 0)) {
            makeupItemDictionary.put(lipMatteItem.itemType(), lipMatteItem);
        }

        /// supergloss
        boolean supergloss_Enable = faceRegionParamInfo.supergloss_Enable;
        int supergloss_Intensity = 0;
        if (faceRegionParamInfo.supergloss_Intensity != null) {
            supergloss_Intensity = faceRegionParamInfo.supergloss_Intensity;
        }

        // Super gloss follows the gloss rule: no entry when it is disabled and its raw intensity
        // is 0 or absent.
        APLMakeupItem superGlossItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SuperGloss, (supergloss_Enable ? supergloss_Intensity : 0));
        if (superGlossItem != null && (supergloss_Enable || supergloss_Intensity > 0)) {
            makeupItemDictionary.put(superGlossItem.itemType(), superGlossItem);
        }

        /// mouthLengthen
        boolean mouthLengthen_Enable = faceRegionParamInfo.mouthLengthen_Enable;
        int mouthLengthen_Intensity = 0;
        if (faceRegionParamInfo.mouthLengthen_Intensity != null) {
            mouthLengthen_Intensity = faceRegionParamInfo.mouthLengthen_Intensity;
        }

        // Mouth lengthen and lip plump are stored without a null check, even when disabled, with
        // intensity 0.
        APLMakeupIntensityItem mouthLengthenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_MouthLengthen, (mouthLengthen_Enable ? mouthLengthen_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_MouthLengthen, mouthLengthenItem);

        /// lipPlump
        boolean lipPlump_Enable = faceRegionParamInfo.lipPlump_Enable;
        int lipPlump_Intensity = 0;
        if (faceRegionParamInfo.lipPlump_Intensity != null) {
            lipPlump_Intensity = faceRegionParamInfo.lipPlump_Intensity;
        }

        APLMakeupIntensityItem lipPlumpItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LipPlump, (lipPlump_Enable ? lipPlump_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LipPlump, lipPlumpItem);

        /// lipTattoo
        boolean lipTattoo_enable = faceRegionParamInfo.lipTattoo_enable;
        int lipTattoo_Intensity = 0;
        if (faceRegionParamInfo.lipTattoo_Intensity != null) {
            lipTattoo_Intensity = faceRegionParamInfo.lipTattoo_Intensity;
        }

        String lipTattoo_Template = faceRegionParamInfo.lipTattoo_Template;

        // Lip tattoo passes both the flag and a zeroed-when-disabled intensity, along with its tag
        // and template.
        APLMakeupTemplateIntensityItem lipTattoo_Item = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_LipTattoo, lipTattoo_enable, faceRegionParamInfo.lipTattooTag, lipTattoo_Template, lipTattoo_enable ? lipTattoo_Intensity : 0);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LipTattoo, lipTattoo_Item);


        /// colorLipstick
        boolean colorLipstick_enable = faceRegionParamInfo.colorLipstick_enable;
        int colorLipstick_Intensity = 0;
        if (faceRegionParamInfo.colorLipstick_Intensity != null) {
            colorLipstick_Intensity = faceRegionParamInfo.colorLipstick_Intensity;
        }

        String colorLipstick_Template = faceRegionParamInfo.colorLipstick_Template;

        // Color lipstick uses the same rule as lip tattoo: the flag, the tag, the template, and
        // intensity forced to 0 when disabled.
        APLMakeupTemplateIntensityItem colorLipstick_Item = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_ColorLipstick, colorLipstick_enable, faceRegionParamInfo.colorLipstickTag, colorLipstick_Template, colorLipstick_enable ? colorLipstick_Intensity : 0);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ColorLipstick, colorLipstick_Item);

        /// lipLine
        boolean lipLine_enable = faceRegionParamInfo.lipLine_enable;

        // A do-while(false) used as a block with early exits. Each break skips the rest, so no
        // LipLine entry is put unless the feature is enabled and has a color.
        do {
            if (!lipLine_enable) {
                break;
            }

            // Kept as Integer so that a missing color can be detected. A missing color ends the
            // block instead of defaulting.
            Integer lipLineColor = faceRegionParamInfo.lipLine_Color;
            if (null == lipLineColor) {
                break;
            }

            // Both intensities default to 0 when absent and are then unboxed when passed to the
            // factory.
            Integer lipLine_Intensity = 0;
            if (faceRegionParamInfo.lipLine_Intensity != null) {
                lipLine_Intensity = faceRegionParamInfo.lipLine_Intensity;
            }

            Integer lipLine_Thick_Intensity = 0;
            if (faceRegionParamInfo.lipLine_Thick_Intensity != null) {
                lipLine_Thick_Intensity = faceRegionParamInfo.lipLine_Thick_Intensity;
            }

            // Combines the color with two intensities, the line intensity and the thickness
            // intensity, into one param item for the lip line.
            APLMakeupColorParamTwoIntensityItemImpl eyeColorParamItem = factory.createColorParamTwoIntensityItem(lipLineColor,
                    lipLine_Intensity,
                    lipLine_Thick_Intensity);

            APLColorTwiceIntensityItem colorLipLineItem = factory.createColor2IntensityItem(APLMakeupItemType.APLMakeupItemType_LipLine,
                    lipLine_enable,
                    faceRegionParamInfo.lipLine_Tag,
                    eyeColorParamItem);
            // Stored only when the factory returns an item. The block then ends because the loop
            // condition is false.
            if (colorLipLineItem != null)
                makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LipLine, colorLipLineItem);

        } while (false);
    }

    /**
     * Builds eye items: shadows, glitter, lashes, liners, brows, iris, reflection, brighten,
     * enlarge, color liners, catch light, removal, double lid, dye, texture brow and brow shape.
     * Upper and lower variants read separate fields with their own enable flags.
     */
    private static void parseEyeRegionParam(DataFlawlessFaceParam faceRegionParamInfo, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();

        /// eyeShadow/upper
        boolean Eyeshadow_Enable = faceRegionParamInfo.eyeshadow_Enable;
        // Same scheme as blush: a null count means an empty color list, and the arrays must cover
        // the count.
        int Eyeshadow_ColorNum = 0;
        if (faceRegionParamInfo.eyeshadow_ColorNum != null) {
            Eyeshadow_ColorNum = faceRegionParamInfo.eyeshadow_ColorNum;
        }
        int[] Eyeshadow_Color = faceRegionParamInfo.eyeshadow_Color;

        int[] Eyeshadow_Intensity = faceRegionParamInfo.eyeshadow_Intensity;

        ArrayList<APLMakeupColorParamItemImpl> eyeshadowColorItems = new ArrayList<APLMakeupColorParamItemImpl>();

        // Pairs color i with intensity i. Example: count 3 yields three color param items in array
        // order.
        for (int i = 0; i < Eyeshadow_ColorNum; i++) {
            APLMakeupColorParamItemImpl eyeshadowColorItem = factory.createColorParamItem(Eyeshadow_Color[i], Eyeshadow_Intensity[i]);
            eyeshadowColorItems.add(eyeshadowColorItem);
        }

        String eyeshadow_Template = faceRegionParamInfo.eyeshadow_Template;

        // The item type depends on m_bExistShadowUpper: EyeshadowUpper when set, plain Eyeshadow
        // otherwise. The put below uses itemType(), so the key matches that choice.
        APLMakeupTemplateMultiColorItem eyeshadowItem = factory.createMakeupTemplateMultiColorItem(faceRegionParamInfo.m_bExistShadowUpper ? APLMakeupItemType.APLMakeupItemType_EyeshadowUpper : APLMakeupItemType.APLMakeupItemType_Eyeshadow,
                Eyeshadow_Enable, faceRegionParamInfo.eyeshadowTag, eyeshadow_Template,
                eyeshadowColorItems);
        if (eyeshadowItem != null) {
            makeupItemDictionary.put(eyeshadowItem.itemType(), eyeshadowItem);
        }

        /// eyeShadow/lower
        boolean Eyeshadowlower_Enable = faceRegionParamInfo.eyeshadowlower_Enable;
        int Eyeshadowlower_ColorNum = 0;
        if (faceRegionParamInfo.eyeshadowlower_ColorNum != null) {
            Eyeshadowlower_ColorNum = faceRegionParamInfo.eyeshadowlower_ColorNum;
        }
        int[] Eyeshadowlower_Color = faceRegionParamInfo.eyeshadowlower_Color;

        int[] Eyeshadowlower_Intensity = faceRegionParamInfo.eyeshadowlower_Intensity;

        ArrayList<APLMakeupColorParamItemImpl> eyeshadowlowerColorItems = new ArrayList<APLMakeupColorParamItemImpl>();

        for (int i = 0; i < Eyeshadowlower_ColorNum; i++) {
            APLMakeupColorParamItemImpl eyeshadowlowerColorItem = factory.createColorParamItem(Eyeshadowlower_Color[i], Eyeshadowlower_Intensity[i]);
            eyeshadowlowerColorItems.add(eyeshadowlowerColorItem);
        }

        String eyeshadowlower_Template = faceRegionParamInfo.eyeshadowlower_Template;

        // Lower eyeshadow always uses the EyeshadowLower type, with its own flag, tag, template
        // and color arrays.
        APLMakeupTemplateMultiColorItem eyeshadowlowerItem = factory.createMakeupTemplateMultiColorItem(APLMakeupItemType.APLMakeupItemType_EyeshadowLower,
                Eyeshadowlower_Enable, faceRegionParamInfo.eyeshadowlowerTag, eyeshadowlower_Template, eyeshadowlowerColorItems);
        // Stored only if enabled or if its template counts as normal. Example: disabled with a
        // non-normal template leaves no EyeshadowLower entry. Disabled with a normal template
        // still stores it.
        if (eyeshadowlowerItem != null && (Eyeshadowlower_Enable || eyeshadowlowerItem.isNormalTemplate())) {
            makeupItemDictionary.put(eyeshadowlowerItem.itemType(), eyeshadowlowerItem);
        }

        /// glitter
        boolean Glitter_Enable = faceRegionParamInfo.glitter_Enable;
        String Glitter_Template = faceRegionParamInfo.glitter_Template;

        int Glitter_Intensity = 0;
        if (faceRegionParamInfo.glitter_Intensity != null) {
            Glitter_Intensity = faceRegionParamInfo.glitter_Intensity;
        }

        // As with eyeshadow, the upper flag picks GlitterUpper over Glitter. The same variable is
        // used for both creation and the key.
        APLMakeupItemType glitterItemType = faceRegionParamInfo.m_bExistGlitterUpper ? APLMakeupItemType.APLMakeupItemType_GlitterUpper : APLMakeupItemType.APLMakeupItemType_Glitter;
        // The intensity is not zeroed here when disabled. The flag travels to the factory beside
        // the raw intensity.
        APLMakeupTemplateIntensityItem glitterItem = factory.createMakeupTemplateIntensityItem(glitterItemType, Glitter_Enable, faceRegionParamInfo.glitterTag, Glitter_Template, Glitter_Intensity);
        if (glitterItem != null) {
            makeupItemDictionary.put(glitterItemType, glitterItem);
        }

        /// lower glitter
        boolean lowGlitter_Enable = faceRegionParamInfo.glitterlower_Enable;
        String lowGlitter_Template = faceRegionParamInfo.glitterlower_Template;
        // Lower glitter is considered only when a template is given. With no template, no
        // GlitterLower item is made at all.
        if (lowGlitter_Template != null) {
            int lowGlitter_Intensity = 0;
            if (faceRegionParamInfo.glitterlower_Intensity != null) {
                lowGlitter_Intensity = faceRegionParamInfo.glitterlower_Intensity;
            }
            APLMakeupTemplateIntensityItem lowGlitterItem = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_GlitterLower, lowGlitter_Enable, faceRegionParamInfo.glitterlower_Tag, lowGlitter_Template, lowGlitter_Intensity);
            // Same rule as lower eyeshadow: stored when enabled or when the template is normal.
            if (lowGlitterItem != null && (lowGlitter_Enable || lowGlitterItem.isNormalTemplate())) {
                makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_GlitterLower, lowGlitterItem);
            }
        }

        // Upper and lower lashes have separate enable flags and templates, but they end up in one
        // Eyelash item.
        boolean eyelash_Enable = faceRegionParamInfo.eyelash_Enable;
        boolean lowerEyelash_Enable = faceRegionParamInfo.lowerEyelash_Enable;
        String eyelash_upTemplateIdentity = faceRegionParamInfo.upperEyelash_Template;
        String eyelash_lowTemplateIdentity = faceRegionParamInfo.lowerEyelash_Template;

        int eyelash_Color = 0;
        if (faceRegionParamInfo.eyelash_Color != null) {
            eyelash_Color = faceRegionParamInfo.eyelash_Color;
        }

        // The lower color falls back to the upper color, not to 0. Example: eyelash_Color 5 with
        // lowerEyelash_Color absent gives lower 5. An absent upper color makes both 0.
        int lowerEyelash_Color = eyelash_Color;
        if (faceRegionParamInfo.lowerEyelash_Color != null) {
            lowerEyelash_Color = faceRegionParamInfo.lowerEyelash_Color;
        }

        int eyelash_Intensity = 0;
        if (faceRegionParamInfo.eyelash_Intensity != null) {
            eyelash_Intensity = faceRegionParamInfo.eyelash_Intensity;
        }

        // The lower intensity inherits the upper intensity in the same way when the style omits
        // it.
        int lowerEyelash_Intensity = eyelash_Intensity;
        if (faceRegionParamInfo.lowerEyelash_Intensity != null) {
            lowerEyelash_Intensity = faceRegionParamInfo.lowerEyelash_Intensity;
        }

        APLMakeupItemType eyelashType = APLMakeupItemType.APLMakeupItemType_Eyelash;
        // One item of type Eyelash carries both lids: two flags, the lashes tag, two templates,
        // and two color and intensity pairs. The put is unguarded.
        makeupItemDictionary.put(eyelashType, factory.createMakeupTwiceTemplateColorItem(eyelashType, eyelash_Enable, lowerEyelash_Enable,
                faceRegionParamInfo.lashesTag,
                eyelash_upTemplateIdentity,
                eyelash_lowTemplateIdentity,
                eyelash_Color,
                eyelash_Intensity,
                lowerEyelash_Color,
                lowerEyelash_Intensity));

        // Eyeliner mirrors the lash scheme, with LinersTag and the same lower-falls-back-to-upper
        // rule for color and intensity.
        boolean eyeline_Enable = faceRegionParamInfo.eyeline_Enable;
        boolean lowerEyeline_Enable = faceRegionParamInfo.lowerEyeline_Enable;
        String eyeline_upTemplateIdentity = faceRegionParamInfo.upperEyeline_Template;
        String eyeline_lowTemplateIdentity = faceRegionParamInfo.lowerEyeline_Template;

        int eyeline_Color = 0;
        if (faceRegionParamInfo.eyeline_Color != null) {
            eyeline_Color = faceRegionParamInfo.eyeline_Color;
        }

        int lowerEyeline_Color = eyeline_Color;
        if (faceRegionParamInfo.lowerEyeline_Color != null) {
            lowerEyeline_Color = faceRegionParamInfo.lowerEyeline_Color;
        }

        int eyeline_Intensity = 0;
        if (faceRegionParamInfo.eyeline_Intensity != null) {
            eyeline_Intensity = faceRegionParamInfo.eyeline_Intensity;
        }

        int lowerEyeline_Intensity = eyeline_Intensity;
        if (faceRegionParamInfo.lowerEyeline_Intensity != null) {
            lowerEyeline_Intensity = faceRegionParamInfo.lowerEyeline_Intensity;
        }

        APLMakeupItemType eyelineType = APLMakeupItemType.APLMakeupItemType_Eyeline;
        makeupItemDictionary.put(eyelineType, factory.createMakeupTwiceTemplateColorItem(eyelineType, eyeline_Enable, lowerEyeline_Enable,
                faceRegionParamInfo.LinersTag,
                eyeline_upTemplateIdentity,
                eyeline_lowTemplateIdentity,
                eyeline_Color,
                eyeline_Intensity,
                lowerEyeline_Color,
                lowerEyeline_Intensity));

        // The eyebrow item is enabled if either the brow or the thickness flag is set.
        boolean eyebrow_Enable = faceRegionParamInfo.eyebrow_Enable;
        boolean eyebrowthick_Enable = faceRegionParamInfo.eyebrow_Thick_Enable;

        String eyebrow_Template = faceRegionParamInfo.eyebrow_Template;

        int eyebrow_Color = 0;
        if (faceRegionParamInfo.eyebrow_Color != null) {
            eyebrow_Color = faceRegionParamInfo.eyebrow_Color;
        }

        int eyebrow_Intensity = 0;
        if (faceRegionParamInfo.eyebrow_Intensity != null) {
            eyebrow_Intensity = faceRegionParamInfo.eyebrow_Intensity;
        }

        int eyebrowthick_Intensity = faceRegionParamInfo.eyebrow_Thick_Intensity;
        APLMakeupItemType eyebrowtype = APLMakeupItemType.APLMakeupItemType_Eyebrow;

        // Example: eyebrow_Enable false and eyebrow_Thick_Enable true still creates an enabled
        // Eyebrow item, carrying both the brow intensity and the thickness intensity.
        makeupItemDictionary.put(eyebrowtype, factory.createMakeupTemplateColorTwoIntensityItem(eyebrowtype,
                eyebrow_Enable || eyebrowthick_Enable,
                faceRegionParamInfo.eyebrowTag,
                eyebrow_Template,
                eyebrow_Color,
                eyebrow_Intensity,
                eyebrowthick_Intensity));

        boolean IrisColor_Enable = faceRegionParamInfo.irisColor_Enable;
        String IrisColor_Template = faceRegionParamInfo.irisColor_Template;

        int IrisColor_Color = 0;
        if (faceRegionParamInfo.irisColor_Color != null) {
            IrisColor_Color = faceRegionParamInfo.irisColor_Color;
        }

        int IrisColor_Intensity = 0;
        if (faceRegionParamInfo.irisColor_Intensity != null) {
            IrisColor_Intensity = faceRegionParamInfo.irisColor_Intensity;
        }

        // An explicit value from the style, including 0, is kept. Only absence, or an explicit -1,
        // reaches the configured default below.
        int IrisColor_TextureIntensity = -1;
        if (faceRegionParamInfo.irisColor_TextureIntensity != null) {
            IrisColor_TextureIntensity = faceRegionParamInfo.irisColor_TextureIntensity;
        }

        // -1 means the style gives no texture intensity; use the configured default
        if (IrisColor_TextureIntensity == -1) {
            IrisColor_TextureIntensity = APLMakeupConfig.sharedInstance().defaultIntensityConfig.getDefaultIntensityByItemType(APLMakeupItemType.APLMakeupItemType_IrisColor, 1);
        }

        int IrisColor_AreaIntensity = 0;
        if (faceRegionParamInfo.irisColor_AreaIntensity != null) {
            IrisColor_AreaIntensity = faceRegionParamInfo.irisColor_AreaIntensity;
        }

        // The iris color item carries one color and three intensities: base, texture and area.
        // Texture is already resolved against the configured default at this point.
        APLMakeupColorParamThreeIntensityItemImpl irisColorParamItem = new APLMakeupColorParamThreeIntensityItemImpl();
        irisColorParamItem.initWithColorValue(IrisColor_Color, IrisColor_Intensity, IrisColor_TextureIntensity, IrisColor_AreaIntensity);

        APLMakeupItemType irisColorType = APLMakeupItemType.APLMakeupItemType_IrisColor;
        // Stored under IrisColor without a null check, with the iris tag and template.
        makeupItemDictionary.put(irisColorType, factory.createMakeupEyeColorItem(irisColorType, IrisColor_Enable, faceRegionParamInfo.irisColorTag, IrisColor_Template, irisColorParamItem));

        /// reflection
        boolean reflection_Enable = faceRegionParamInfo.reflection_Enable;
        String reflection_Template = faceRegionParamInfo.reflection_Template;

        int reflection_Intensity = 0;
        if (faceRegionParamInfo.reflection_Intensity != null) {
            reflection_Intensity = faceRegionParamInfo.reflection_Intensity;
        }

        // Reflection passes a null tag and its raw intensity, which is not zeroed when disabled.
        APLMakeupTemplateIntensityItem reflectionItem = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_Reflection, reflection_Enable, null, reflection_Template, reflection_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_Reflection, reflectionItem);

        /// eyeBrighten
        boolean eyeBrighten_Enable = faceRegionParamInfo.eyeBrighten_Enable;
        int eyeBrighten_Intensity = 0;
        if (faceRegionParamInfo.eyeBrighten_Intensity != null) {
            eyeBrighten_Intensity = faceRegionParamInfo.eyeBrighten_Intensity;
        }

        // Brighten and eye enlarge follow the zero-when-disabled intensity rule and are stored
        // unconditionally.
        APLMakeupIntensityItem eyeBrightenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeBrighten, (eyeBrighten_Enable ? eyeBrighten_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeBrighten, eyeBrightenItem);

        /// eyeBig
        boolean eyeBig_Enable = faceRegionParamInfo.eyeBig_Enable;
        int eyeBig_Intensity = 0;
        if (faceRegionParamInfo.eyeBig_Intensity != null) {
            eyeBig_Intensity = faceRegionParamInfo.eyeBig_Intensity;
        }

        APLMakeupIntensityItem eyeBigItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeBig, (eyeBig_Enable ? eyeBig_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeBig, eyeBigItem);

        /// colorEyeline
        boolean colorEyeline_Enable = faceRegionParamInfo.colorEyeline_Enable;
        String colorEyeline_Template = faceRegionParamInfo.upperColorEyeLine_Template;

        int colorEyeline_Intensity = 0;
        if (faceRegionParamInfo.colorEyeline_Intensity != null) {
            colorEyeline_Intensity = faceRegionParamInfo.colorEyeline_Intensity;
        }

        // Upper and lower color eyeliner share clrEyelineTag but have separate enable flags,
        // templates and intensities.
        APLMakeupTemplateIntensityItem colorEyelineItem = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Upper,
                colorEyeline_Enable,
                faceRegionParamInfo.clrEyelineTag,
                colorEyeline_Template,
                colorEyeline_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Upper, colorEyelineItem);

        /// lowerColorEyeline
        boolean lowerColorEyeline_Enable = faceRegionParamInfo.lowerColorEyeline_Enable;
        String lowerColorEyeline_Template = faceRegionParamInfo.lowerColorEyeLine_Template;

        int lowerColorEyeline_Intensity = 0;
        if (faceRegionParamInfo.lowerColorEyeline_Intensity != null) {
            lowerColorEyeline_Intensity = faceRegionParamInfo.lowerColorEyeline_Intensity;
        }

        // The lower color eyeliner is stored under ColorEyeline_Lower even when disabled, since
        // this put is unguarded.
        APLMakeupTemplateIntensityItem lowerColorEyelineItem = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Lower,
                lowerColorEyeline_Enable,
                faceRegionParamInfo.clrEyelineTag,
                lowerColorEyeline_Template,
                lowerColorEyeline_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Lower, lowerColorEyelineItem);

        /// CatchLight
        boolean catchlight_Enable = faceRegionParamInfo.catchLight_Enable;
        String catchlight_Template = faceRegionParamInfo.catchLight_Template;

        int catchLight_Intensity = 0;
        if (faceRegionParamInfo.catchLight_Intensity != null) {
            catchLight_Intensity = faceRegionParamInfo.catchLight_Intensity;
        }

        // Catch light passes its flag and raw intensity separately, with its own tag and template.
        APLMakeupTemplateIntensityItem catchLightItem = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_CatchLight, catchlight_Enable, faceRegionParamInfo.catchLightTag, catchlight_Template, catchLight_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_CatchLight, catchLightItem);

        /// eyebrowRemoval
        boolean eyebrowRemoval = faceRegionParamInfo.eyebrowRemoval_Enable;
        // Removal has no intensity field in the style. Enabled maps to 100 and disabled to 0, so
        // the flag alone decides the strength.
        int eyebrowRemovalIntensity = eyebrowRemoval ? 100 : 0;
        APLMakeupIntensityItem eyebrowRemovalItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyebrowRemoval, eyebrowRemovalIntensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyebrowRemoval, eyebrowRemovalItem);

        /// M_eyeBeautify "doubleEyeLid"
        boolean m_eyeDoubleEyeLid_Enable = faceRegionParamInfo.doubleEyeLid_Enable;
        String m_eyeDoubleEyeLid_Template = faceRegionParamInfo.doubleEyeLid_Template;

        int m_eyeDoubleEyeLid_Intensity = 0;
        if (faceRegionParamInfo.doubleEyeLid_Intensity != null) {
            m_eyeDoubleEyeLid_Intensity = faceRegionParamInfo.doubleEyeLid_Intensity;
        }

        // The double eyelid item has no tag and uses the raw intensity with its flag.
        APLMakeupTemplateIntensityItem m_eyeDoubleEyeLid_item = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_DoubleEyeLid, m_eyeDoubleEyeLid_Enable, null, m_eyeDoubleEyeLid_Template, m_eyeDoubleEyeLid_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_DoubleEyeLid, m_eyeDoubleEyeLid_item);

        /// eyebrowDye
        boolean eyebrowDye_Enable = faceRegionParamInfo.eyebrowDye_Enable;
        int eyebrowDye_Intensity = 0;
        if (faceRegionParamInfo.eyebrowDye_Intensity != null) {
            eyebrowDye_Intensity = faceRegionParamInfo.eyebrowDye_Intensity;
        }

        int eyebrowDye_Color = 0;
        if (faceRegionParamInfo.eyebrowDye_Color != null) {
            eyebrowDye_Color = faceRegionParamInfo.eyebrowDye_Color;
        }

        APLMakeupItemType eyebrowDyeType = APLMakeupItemType.APLMakeupItemType_EyebrowDye;
        // Brow dye uses the plain color item with a null tag. Color and intensity each default to
        // 0 when absent.
        makeupItemDictionary.put(eyebrowDyeType, factory.createMakeupColorItem(eyebrowDyeType, eyebrowDye_Enable, null, eyebrowDye_Color, eyebrowDye_Intensity));

        /// textureEyebrow
        boolean textureEyebrow_Enable = faceRegionParamInfo.textureEyebrow_Enable;
        String textureEyebrow_Template = faceRegionParamInfo.textureEyebrow_Template;

        int textureEyebrow_Color = 0;
        if (faceRegionParamInfo.textureEyebrow_Color != null) {
            textureEyebrow_Color = faceRegionParamInfo.textureEyebrow_Color;
        }

        int textureEyebrow_Intensity = 0;
        if (faceRegionParamInfo.textureEyebrow_Intensity != null) {
            textureEyebrow_Intensity = faceRegionParamInfo.textureEyebrow_Intensity;
        }

        APLMakeupItemType textureEyebrowType = APLMakeupItemType.APLMakeupItemType_TextureEyebrow;
        // Texture brow pairs a template with a color and intensity, has no tag, and is stored
        // unconditionally.
        makeupItemDictionary.put(textureEyebrowType, factory.createMakeupTemplateColorItem(textureEyebrowType, textureEyebrow_Enable, null, textureEyebrow_Template, textureEyebrow_Color, textureEyebrow_Intensity));

        /// eyebrowShape
        boolean eyebrowShape_Enable = faceRegionParamInfo.eyebrowShape_Enable;

        int eyebrowWidthShape_Intensity = 0;
        if (faceRegionParamInfo.eyebrowWidthShape_Intensity != null) {
            eyebrowWidthShape_Intensity = faceRegionParamInfo.eyebrowWidthShape_Intensity;
        }

        int eyebrowLocateShape_Intensity = 0;
        if (faceRegionParamInfo.eyebrowLocateShape_Intensity != null) {
            eyebrowLocateShape_Intensity = faceRegionParamInfo.eyebrowLocateShape_Intensity;
        }

        int eyebrowLengthenShape_Intensity = 0;
        if (faceRegionParamInfo.eyebrowLengthenShape_Intensity != null) {
            eyebrowLengthenShape_Intensity = faceRegionParamInfo.eyebrowLengthenShape_Intensity;
        }

        APLMakeupItemType eyebrowShapeType = APLMakeupItemType.APLMakeupItemType_EyebrowShape;
        // Width, position and length intensities each default to 0. The item is stored only when
        // the factory returns one.
        APLMakeupEyebrowShapeItem eyebrowShapeItem = factory.createEyebrowShapeItem(eyebrowShapeType, eyebrowShape_Enable, eyebrowWidthShape_Intensity, eyebrowLocateShape_Intensity, eyebrowLengthenShape_Intensity);
        if (eyebrowShapeItem != null) {
            makeupItemDictionary.put(eyebrowShapeType, eyebrowShapeItem);
        }
    }

    /**
     * Returns null for a null or empty template. When the config provides a compatible converter,
     * the template and hair color type pass through it; otherwise the raw template is returned.
     */
    private static String getHairColorTemplateIdentity(DataHairParam hairParam) {
        if (hairParam.hair_Color_Template == null || hairParam.hair_Color_Template.length() == 0) {
            return null;
        }

        APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter converter = APLMakeupConfig.sharedInstance().styleParamCompatibleConverter;
        if (converter != null) {
            // The converter sees the color type as well as the template, so the same template name
            // can map differently for different color types.
            return converter.convertHairColorTemplate(hairParam.hair_Color_Template, hairParam.hair_ColorType);
        }else {
            return hairParam.hair_Color_Template;
        }
    }

    /**
     * Builds at most one Hair item. For None it makes an item without a color param. For RealHair
     * and Wig it first builds a color from hair_ColorType and the resolved template identity.
     */
    private static void parseHairRegionParam(DataHairParam hairParam, MakeupItemDictionary makeupItemDictionary) {
        if (hairParam == null) {
            return;
        }

        APLMakeupParamFactory factory = getMakeupParamFactory();
        APLItemsEditSessionInterface.APLMakeupHairType hairType = getHairType(hairParam);

        // Resolved before the type check, but it is used only on the RealHair and Wig path inside
        // the color switch.
        String templateIdentity = getHairColorTemplateIdentity(hairParam);

        // Hair color.
        APLMakeupHairItem hairItem = null;
        APLMakeupColorParamHairItemImpl hairColorParamItem = null;
        // The wig template. Only the Wig branch passes it to the factory; the real-hair path
        // ignores it.
        String hairTip = hairParam.hair_Template;
        // With hair type None, only the hair tag is used. No color, intensity or template is read.
        if (hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None) {
            hairItem = factory.createMakeupHairItemNoParam(hairParam.hairTag);
        } else {
            // Create color.

            APLHairColor aplHairColor;

            // Color type 1 is normal, 2 rainbow-normal, 3 rainbow, 4 highlights; any other value
            // gives a clear color and drops the template. Example: type 3 with template T gives
            // rainbowHairColorWithTemplate(T).
            switch (hairParam.hair_ColorType) {
                case 1: {
                    aplHairColor = APLHairColor.normalHairColorWithTemplate(templateIdentity);
                    break;
                }

                case 2: {
                    aplHairColor = APLHairColor.rainbowNormalHairColorWith(templateIdentity);
                    break;
                }

                case 3: {
                    aplHairColor = APLHairColor.rainbowHairColorWithTemplate(templateIdentity);
                    break;
                }

                case 4: {
                    aplHairColor = APLHairColor.highLightsHairColorWith(templateIdentity);
                    break;
                }

                default:{
                    aplHairColor = APLHairColor.clearHairColor();
                    break;
                }
            }

            // The color, hair intensity and light intensity form the color param shared by the
            // real-hair and wig branches below.
            hairColorParamItem = factory.createColorParamHairItem(aplHairColor, hairParam.hair_Intensity, hairParam.hair_LightIntensity);

            // Create hair item.
            if (hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair) {
                hairItem = factory.createMakeupRealHairItemWithColorParamItem(hairColorParamItem, hairParam.hairTag);
            } else if (hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
                // The wig combines the wig template, the tag and the color param. The last
                // argument is passed as null.
                hairItem = factory.createMakeupWigHairItemWithTemplateIdentity(hairTip, hairParam.hairTag, hairColorParamItem, null);
            } else {
                // getHairType returns only None, RealHair or Wig, and None was handled above. This
                // branch asserts that no other value reaches here, and hairItem stays null.
                DebugAssert.debug_NSParameterAssert(false);
            }

        }

        // A null hairItem leaves the dictionary without a Hair entry from this call.
        if (hairItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_Hair, hairItem);
        }
    }

    /**
     * Builds face reshaping and skin-tone intensity items. All follow the enable-or-zero pattern
     * except face paint. The first five items are stored unconditionally; every later one is
     * stored only when the factory returns non-null.
     */
    private static void parseFaceRegionParam(DataFlawlessFaceParam faceRegionParamInfo, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();

        /// faceSlender
        boolean faceSlender_Enable = faceRegionParamInfo.faceSlender_Enable;
        int faceSlender_Intensity = 0;
        if (faceRegionParamInfo.faceSlender_Intensity != null) {
            faceSlender_Intensity = faceRegionParamInfo.faceSlender_Intensity;
        }

        // Example: faceSlender_Enable true with intensity 35 gives 35. Enabled with the intensity
        // absent gives 0. Disabled gives 0 whatever the style says.
        APLMakeupIntensityItem faceSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_FaceSlender, (faceSlender_Enable ? faceSlender_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceSlender, faceSlenderItem);

        /// cheekUp
        boolean cheekUp_Enable = faceRegionParamInfo.cheekUp_Enable;
        int cheekUp_Intensity = 0;
        if (faceRegionParamInfo.cheekUp_Intensity != null) {
            cheekUp_Intensity = faceRegionParamInfo.cheekUp_Intensity;
        }

        APLMakeupIntensityItem cheekUpItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_CheekUp, (cheekUp_Enable ? cheekUp_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_CheekUp, cheekUpItem);

        /// noseHigh
        boolean noseHigh_Enable = faceRegionParamInfo.noseHigh_Enable;
        int noseHigh_Intensity = 0;
        if (faceRegionParamInfo.noseHigh_Intensity != null) {
            noseHigh_Intensity = faceRegionParamInfo.noseHigh_Intensity;
        }

        APLMakeupIntensityItem noseHighItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseHigh, (noseHigh_Enable ? noseHigh_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseHigh, noseHighItem);

        /// antiShine
        boolean antiShine_Enable = faceRegionParamInfo.antiShine_Enable;
        int antiShine_Intensity = 0;
        if (faceRegionParamInfo.antiShine_Intensity != null) {
            antiShine_Intensity = faceRegionParamInfo.antiShine_Intensity;
        }

        APLMakeupIntensityItem antiShineItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_AntiShine, (antiShine_Enable ? antiShine_Intensity : 0));
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_AntiShine, antiShineItem);

        /// facePaint
        boolean facePaint_Enable = faceRegionParamInfo.facePaint_Enable;
        String facePaint_Template = faceRegionParamInfo.facePaint_Template;

        int facePaint_Intensity = 0;
        if (faceRegionParamInfo.facePaint_Intensity != null) {
            facePaint_Intensity = faceRegionParamInfo.facePaint_Intensity;
        }

        // Face paint uses fp1Tag and passes the raw intensity with its flag.
        // parseFPaintFaceRegionParam stores a separate FacePaint2 item under fp2Tag.
        APLMakeupTemplateIntensityItem facePaintItem = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_FacePaint, facePaint_Enable, faceRegionParamInfo.fp1Tag, facePaint_Template, facePaint_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FacePaint, facePaintItem);


        /// lipPlumpDiffer
        boolean lipPlumpDiffer_Enable = faceRegionParamInfo.lipPlumpDiffer_Enable;
        int lipPlumpDiffer_Intensity = 0;
        if (faceRegionParamInfo.lipPlumpDiffer_Intensity != null) {
            lipPlumpDiffer_Intensity = faceRegionParamInfo.lipPlumpDiffer_Intensity;
        }

        // From here on, each intensity item is put only when non-null, unlike the five items
        // above.
        APLMakeupIntensityItem lipPlumpDifferItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LipPlumpDiffer, (lipPlumpDiffer_Enable ? lipPlumpDiffer_Intensity : 0));
        if (lipPlumpDifferItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LipPlumpDiffer, lipPlumpDifferItem);
        }

        /// lyingSilkworm
        boolean lyingSilkworm_Enable = faceRegionParamInfo.lyingSilkworm_Enable;
        int lyingSilkworm_Intensity = 0;
        if (faceRegionParamInfo.lyingSilkworm_Intensity != null) {
            lyingSilkworm_Intensity = faceRegionParamInfo.lyingSilkworm_Intensity;
        }

        // Lying silkworm follows the same guarded rule: disabled yields intensity 0, and a null
        // factory result leaves no entry.
        APLMakeupIntensityItem lyingSilkwormItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LyingSilkworm, (lyingSilkworm_Enable ? lyingSilkworm_Intensity : 0));

        if (lyingSilkwormItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LyingSilkworm, lyingSilkwormItem);
        }

        // M_beauty M_faceLift
        /// M_faceLift "cheekSlender"
        boolean cheekSlender_Enable = faceRegionParamInfo.cheekSlender_Enable;
        int cheekSlender_Intensity = 0;
        if (faceRegionParamInfo.cheekSlender_Intensity != null) {
            cheekSlender_Intensity = faceRegionParamInfo.cheekSlender_Intensity;
        }

        // Cheek slender, face shrink, face reshape and face width are independent item types. Each
        // reads only its own enable flag and intensity.
        APLMakeupIntensityItem cheekSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_CheekSlender, (cheekSlender_Enable ? cheekSlender_Intensity : 0));
        if (cheekSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_CheekSlender, cheekSlenderItem);
        }

        /// M_faceLift "faceShrink"
        boolean faceShrink_Enable = faceRegionParamInfo.faceShrink_Enable;
        int faceShrink_Intensity = 0;
        if (faceRegionParamInfo.faceShrink_Intensity != null) {
            faceShrink_Intensity = faceRegionParamInfo.faceShrink_Intensity;
        }

        APLMakeupIntensityItem faceShrinkItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_FaceShrink, (faceShrink_Enable ? faceShrink_Intensity : 0));
        if (faceShrinkItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceShrink, faceShrinkItem);
        }

        /// M_faceLift "faceReshape"
        boolean faceReshape_Enable = faceRegionParamInfo.faceReshape_Enable;
        int faceReshape_Intensity = 0;
        if (faceRegionParamInfo.faceReshape_Intensity != null) {
            faceReshape_Intensity = faceRegionParamInfo.faceReshape_Intensity;
        }

        APLMakeupIntensityItem faceReshapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_FaceReshape, (faceReshape_Enable ? faceReshape_Intensity : 0));
        if (faceReshapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceReshape, faceReshapeItem);
        }

        /// M_faceLift "faceWidth"
        boolean faceWidth_Enable = faceRegionParamInfo.faceWidth_Enable;
        int faceWidth_Intensity = 0;
        if (faceRegionParamInfo.faceWidth_Intensity != null) {
            faceWidth_Intensity = faceRegionParamInfo.faceWidth_Intensity;
        }

        APLMakeupIntensityItem faceWidthItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_FaceWidth, (faceWidth_Enable ? faceWidth_Intensity : 0));
        if (faceWidthItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceWidth, faceWidthItem);
        }

        /// M_eyeBeautify "eyeSize"
        boolean eyeSize_Enable = faceRegionParamInfo.eyeSize_Enable;
        int eyeSize_Intensity = 0;
        if (faceRegionParamInfo.eyeSize_Intensity != null) {
            eyeSize_Intensity = faceRegionParamInfo.eyeSize_Intensity;
        }

        // The eye size, width, height, distance, sharpness and pupil brightness items each read a
        // separate flag and intensity pair. None of them inherits values from another.
        APLMakeupIntensityItem eyeSizeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeSize, (eyeSize_Enable ? eyeSize_Intensity : 0));
        if (eyeSizeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeSize, eyeSizeItem);
        }

        /// M_eyeBeautify "eyeWidth"
        boolean eyeWidth_Enable = faceRegionParamInfo.eyeWidth_Enable;
        int eyeWidth_Intensity = 0;
        if (faceRegionParamInfo.eyeWidth_Intensity != null) {
            eyeWidth_Intensity = faceRegionParamInfo.eyeWidth_Intensity;
        }

        APLMakeupIntensityItem eyeWidthItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeWidth, (eyeWidth_Enable ? eyeWidth_Intensity : 0));
        if (eyeWidthItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeWidth, eyeWidthItem);
        }

        /// M_eyeBeautify "eyeHeight"
        boolean eyeHeight_Enable = faceRegionParamInfo.eyeHeight_Enable;
        int eyeHeight_Intensity = 0;
        if (faceRegionParamInfo.eyeHeight_Intensity != null) {
            eyeHeight_Intensity = faceRegionParamInfo.eyeHeight_Intensity;
        }

        APLMakeupIntensityItem eyeHeightItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeHeight, (eyeHeight_Enable ? eyeHeight_Intensity : 0));
        if (eyeHeightItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeHeight, eyeHeightItem);
        }

        /// M_eyeBeautify "eyeDistance"
        boolean eyeDistance_Enable = faceRegionParamInfo.eyeDistance_Enable;
        int eyeDistance_Intensity = 0;
        if (faceRegionParamInfo.eyeDistance_Intensity != null) {
            eyeDistance_Intensity = faceRegionParamInfo.eyeDistance_Intensity;
        }

        APLMakeupIntensityItem eyeDistanceItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeDistance, (eyeDistance_Enable ? eyeDistance_Intensity : 0));
        if (eyeDistanceItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeDistance, eyeDistanceItem);
        }

        /// M_eyeBeautify "eyeSharpe"
        boolean eyeSharpe_Enable = faceRegionParamInfo.eyeSharpe_Enable;
        int eyeSharpe_Intensity = 0;
        if (faceRegionParamInfo.eyeSharpe_Intensity != null) {
            eyeSharpe_Intensity = faceRegionParamInfo.eyeSharpe_Intensity;
        }

        APLMakeupIntensityItem eyeSharpeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeSharpe, (eyeSharpe_Enable ? eyeSharpe_Intensity : 0));
        if (eyeSharpeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeSharpe, eyeSharpeItem);
        }

        /// M_eyeBeautify "pupilBright"
        boolean pupilBright_Enable = faceRegionParamInfo.pupilBright_Enable;
        int pupilBright_Intensity = 0;
        if (faceRegionParamInfo.pupilBright_Intensity != null) {
            pupilBright_Intensity = faceRegionParamInfo.pupilBright_Intensity;
        }

        APLMakeupIntensityItem pupilBrightItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_PupilBright, (pupilBright_Enable ? pupilBright_Intensity : 0));
        if (pupilBrightItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_PupilBright, pupilBrightItem);
        }

        /// M_noseResize "noseSlender"
        boolean noseSlender_Enable = faceRegionParamInfo.noseSlender_Enable;
        int noseSlender_Intensity = 0;
        if (faceRegionParamInfo.noseSlender_Intensity != null) {
            noseSlender_Intensity = faceRegionParamInfo.noseSlender_Intensity;
        }

        // Nose slender is separate from the nose shape items further down. Each nose feature has
        // its own flag, intensity and item type.
        APLMakeupIntensityItem noseSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseSlender, (noseSlender_Enable ? noseSlender_Intensity : 0));
        if (noseSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseSlender, noseSlenderItem);
        }

        // cheekSlenderShape 脸部胖瘦
        boolean cheekSlenderShape_Enable = faceRegionParamInfo.cheekSlenderShape_Enable;
        int cheekSlenderShape_Intensity = 0;
        if (faceRegionParamInfo.cheekSlenderShape_Intensity != null) {
            cheekSlenderShape_Intensity = faceRegionParamInfo.cheekSlenderShape_Intensity;
        }

        // The shape items below repeat the pattern one feature at a time. A missing intensity for
        // any of them becomes 0 rather than skipping the item.
        APLMakeupIntensityItem cheekSlenderShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_CheekSlenderShape, (cheekSlenderShape_Enable ? cheekSlenderShape_Intensity : 0));
        if (cheekSlenderShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_CheekSlenderShape, cheekSlenderShapeItem);
        }

        // jawSlenderShape 颧骨瘦脸
        boolean jawSlenderShape_Enable = faceRegionParamInfo.jawSlenderShape_Enable;
        int jawSlenderShape_Intensity = 0;
        if (faceRegionParamInfo.jawSlenderShape_Intensity != null) {
            jawSlenderShape_Intensity = faceRegionParamInfo.jawSlenderShape_Intensity;
        }

        APLMakeupIntensityItem jawSlenderShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_JawSlenderShape, (jawSlenderShape_Enable ? jawSlenderShape_Intensity : 0));
        if (jawSlenderShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_JawSlenderShape, jawSlenderShapeItem);
        }

        // chinSlenderShape 下颌瘦脸
        boolean chinSlenderShape_Enable = faceRegionParamInfo.chinSlenderShape_Enable;
        int chinSlenderShape_Intensity = 0;
        if (faceRegionParamInfo.chinSlenderShape_Intensity != null) {
            chinSlenderShape_Intensity = faceRegionParamInfo.chinSlenderShape_Intensity;
        }

        APLMakeupIntensityItem chinSlenderShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_ChinSlenderShape, (chinSlenderShape_Enable ? chinSlenderShape_Intensity : 0));
        if (chinSlenderShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ChinSlenderShape, chinSlenderShapeItem);
        }

        // noseSizeShape 鼻子大小
        boolean noseSizeShape_Enable = faceRegionParamInfo.noseSizeShape_Enable;
        int noseSizeShape_Intensity = 0;
        if (faceRegionParamInfo.noseSizeShape_Intensity != null) {
            noseSizeShape_Intensity = faceRegionParamInfo.noseSizeShape_Intensity;
        }

        APLMakeupIntensityItem noseSizeShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseSizeShape, (noseSizeShape_Enable ? noseSizeShape_Intensity : 0));
        if (noseSizeShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseSizeShape, noseSizeShapeItem);
        }

        // noseWidthShape 鼻子宽度
        boolean noseWidthShape_Enable = faceRegionParamInfo.noseWidthShape_Enable;
        int noseWidthShape_Intensity = 0;
        if (faceRegionParamInfo.noseWidthShape_Intensity != null) {
            noseWidthShape_Intensity = faceRegionParamInfo.noseWidthShape_Intensity;
        }

        APLMakeupIntensityItem noseWidthShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseWidthShape, (noseWidthShape_Enable ? noseWidthShape_Intensity : 0));
        if (noseWidthShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseWidthShape, noseWidthShapeItem);
        }

        // noseNarrowShape 鼻翼窄鼻
        boolean noseNarrowShape_Enable = faceRegionParamInfo.noseNarrowShape_Enable;
        int noseNarrowShape_Intensity = 0;
        if (faceRegionParamInfo.noseNarrowShape_Intensity != null) {
            noseNarrowShape_Intensity = faceRegionParamInfo.noseNarrowShape_Intensity;
        }

        APLMakeupIntensityItem noseNarrowShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseNarrowShape, (noseNarrowShape_Enable ? noseNarrowShape_Intensity : 0));
        if (noseNarrowShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseNarrowShape, noseNarrowShapeItem);
        }

        // noseLiftShape 提升鼻头
        boolean noseLiftShape_Enable = faceRegionParamInfo.noseLiftShape_Enable;
        int noseLiftShape_Intensity = 0;
        if (faceRegionParamInfo.noseLiftShape_Intensity != null) {
            noseLiftShape_Intensity = faceRegionParamInfo.noseLiftShape_Intensity;
        }

        APLMakeupIntensityItem noseLiftShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseLiftShape, (noseLiftShape_Enable ? noseLiftShape_Intensity : 0));
        if (noseLiftShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseLiftShape, noseLiftShapeItem);
        }

        // noseTipShape 鼻头大小
        boolean noseTipShape_Enable = faceRegionParamInfo.noseTipShape_Enable;
        int noseTipShape_Intensity = 0;
        if (faceRegionParamInfo.noseTipShape_Intensity != null) {
            noseTipShape_Intensity = faceRegionParamInfo.noseTipShape_Intensity;
        }

        APLMakeupIntensityItem noseTipShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseTipShape, (noseTipShape_Enable ? noseTipShape_Intensity : 0));
        if (noseTipShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseTipShape, noseTipShapeItem);
        }

        // noseTopWidthShape 山根加高
        boolean noseTopWidthShape_Enable = faceRegionParamInfo.noseTopWidthShape_Enable;
        int noseTopWidthShape_Intensity = 0;
        if (faceRegionParamInfo.noseTopWidthShape_Intensity != null) {
            noseTopWidthShape_Intensity = faceRegionParamInfo.noseTopWidthShape_Intensity;
        }

        APLMakeupIntensityItem noseTopWidthShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseTopWidthShape, (noseTopWidthShape_Enable ? noseTopWidthShape_Intensity : 0));
        if (noseTopWidthShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseTopWidthShape, noseTopWidthShapeItem);
        }

        // eyeTiltShape
        boolean eyeTiltShape_Enable = faceRegionParamInfo.eyeTiltShape_Enable;
        int eyeTiltShape_Intensity = 0;
        if (faceRegionParamInfo.eyeTiltShape_Intensity != null) {
            eyeTiltShape_Intensity = faceRegionParamInfo.eyeTiltShape_Intensity;
        }

        // Eye tilt and the brow tilt, raise, lift and shape items are separate warps. Enabling one
        // does not affect another's intensity.
        APLMakeupIntensityItem eyeTiltShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeTiltShape, (eyeTiltShape_Enable ? eyeTiltShape_Intensity : 0));
        if (eyeTiltShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeTiltShape, eyeTiltShapeItem);
        }

        // eyeBrowTiltShape 眉毛倾斜
        boolean eyeBrowTiltShape_Enable = faceRegionParamInfo.eyeBrowTiltShape_Enable;
        int eyeBrowTiltShape_Intensity = 0;
        if (faceRegionParamInfo.eyeBrowTiltShape_Intensity != null) {
            eyeBrowTiltShape_Intensity = faceRegionParamInfo.eyeBrowTiltShape_Intensity;
        }

        APLMakeupIntensityItem eyeBrowTiltShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeBrowTiltShape, (eyeBrowTiltShape_Enable ? eyeBrowTiltShape_Intensity : 0));
        if (eyeBrowTiltShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeBrowTiltShape, eyeBrowTiltShapeItem);
        }

        // eyeBrowRaiseShape 上扬眉尖
        boolean eyeBrowRaiseShape_Enable = faceRegionParamInfo.eyeBrowRaiseShape_Enable;
        int eyeBrowRaiseShape_Intensity = 0;
        if (faceRegionParamInfo.eyeBrowRaiseShape_Intensity != null) {
            eyeBrowRaiseShape_Intensity = faceRegionParamInfo.eyeBrowRaiseShape_Intensity;
        }

        APLMakeupIntensityItem eyeBrowRaiseShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeBrowRaiseShape, (eyeBrowRaiseShape_Enable ? eyeBrowRaiseShape_Intensity : 0));
        if (eyeBrowRaiseShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeBrowRaiseShape, eyeBrowRaiseShapeItem);
        }

        // smirkShape 微笑嘴角
        boolean smirkShape_Enable = faceRegionParamInfo.smirkShape_Enable;
        int smirkShape_Intensity = 0;
        if (faceRegionParamInfo.smirkShape_Intensity != null) {
            smirkShape_Intensity = faceRegionParamInfo.smirkShape_Intensity;
        }

        APLMakeupIntensityItem smirkShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SmirkShape, (smirkShape_Enable ? smirkShape_Intensity : 0));
        // The smirk item is stored only when non-null, and its intensity is 0 unless enabled.
        if (smirkShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_SmirkShape, smirkShapeItem);
        }

        // foreheadShape
        boolean foreheadShape_Enable = faceRegionParamInfo.foreheadShape_Enable;
        int foreheadShape_Intensity = 0;
        if (faceRegionParamInfo.foreheadShape_Intensity != null) {
            foreheadShape_Intensity = faceRegionParamInfo.foreheadShape_Intensity;
        }

        APLMakeupIntensityItem foreheadShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_ForeheadShape, (foreheadShape_Enable ? foreheadShape_Intensity : 0));
        if (foreheadShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ForeheadShape, foreheadShapeItem);
        }

        // eyeBrowLiftShape 提升眉头
        boolean eyeBrowLiftShape_Enable = faceRegionParamInfo.eyeBrowLiftShape_Enable;
        int eyeBrowLiftShape_Intensity = 0;
        if (faceRegionParamInfo.eyeBrowLiftShape_Intensity != null) {
            eyeBrowLiftShape_Intensity = faceRegionParamInfo.eyeBrowLiftShape_Intensity;
        }

        APLMakeupIntensityItem eyeBrowLiftShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeBrowLiftShape, (eyeBrowLiftShape_Enable ? eyeBrowLiftShape_Intensity : 0));
        if (eyeBrowLiftShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeBrowLiftShape, eyeBrowLiftShapeItem);
        }

        // eyeBrowShapeShape
        boolean eyeBrowShapeShape_Enable = faceRegionParamInfo.eyeBrowShapeShape_Enable;
        int eyeBrowShapeShape_Intensity = 0;
        if (faceRegionParamInfo.eyeBrowShapeShape_Intensity != null) {
            eyeBrowShapeShape_Intensity = faceRegionParamInfo.eyeBrowShapeShape_Intensity;
        }

        APLMakeupIntensityItem eyeBrowShapeShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeBrowShapeShape, (eyeBrowShapeShape_Enable ? eyeBrowShapeShape_Intensity : 0));
        if (eyeBrowShapeShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeBrowShapeShape, eyeBrowShapeShapeItem);
        }

        // noseWingShape 鼻翼大小
        boolean noseWingShape_Enable = faceRegionParamInfo.noseWingShape_Enable;
        int noseWingShape_Intensity = 0;
        if (faceRegionParamInfo.noseWingShape_Intensity != null) {
            noseWingShape_Intensity = faceRegionParamInfo.noseWingShape_Intensity;
        }

        APLMakeupIntensityItem noseWingShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_NoseWingShape, (noseWingShape_Enable ? noseWingShape_Intensity : 0));
        if (noseWingShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_NoseWingShape, noseWingShapeItem);
        }

        // foreheadShrinkShape
        boolean foreheadShrinkShape_Enable = faceRegionParamInfo.foreheadShrinkShape_Enable;
        int foreheadShrinkShape_Intensity = 0;
        if (faceRegionParamInfo.foreheadShrinkShape_Intensity != null) {
            foreheadShrinkShape_Intensity = faceRegionParamInfo.foreheadShrinkShape_Intensity;
        }

        APLMakeupIntensityItem foreheadShrinkShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_ForeheadShrinkShape, (foreheadShrinkShape_Enable ? foreheadShrinkShape_Intensity : 0));
        if (foreheadShrinkShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ForeheadShrinkShape, foreheadShrinkShapeItem);
        }

        // foreheadWidthShape
        boolean foreheadWidthShape_Enable = faceRegionParamInfo.foreheadWidthShape_Enable;
        int foreheadWidthShape_Intensity = 0;
        if (faceRegionParamInfo.foreheadWidthShape_Intensity != null) {
            foreheadWidthShape_Intensity = faceRegionParamInfo.foreheadWidthShape_Intensity;
        }

        APLMakeupIntensityItem foreheadWidthShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_ForeheadWidthShape, (foreheadWidthShape_Enable ? foreheadWidthShape_Intensity : 0));
        if (foreheadWidthShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ForeheadWidthShape, foreheadWidthShapeItem);
        }

        // foreheadLengthen 脑门拉伸
        boolean foreheadLengthen_Enable = faceRegionParamInfo.foreheadLengthen_Enable;
        int foreheadLengthen_Intensity = 0;
        if (faceRegionParamInfo.foreheadLengthen_Intensity != null) {
            foreheadLengthen_Intensity = faceRegionParamInfo.foreheadLengthen_Intensity;
        }

        APLMakeupIntensityItem foreheadLengthenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_ForeheadLengthen, (foreheadLengthen_Enable ? foreheadLengthen_Intensity : 0));
        if (foreheadLengthenItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ForeheadLengthen, foreheadLengthenItem);
        }

        // jawLengthShape 下颌变大
        boolean jawLengthShape_Enable = faceRegionParamInfo.jawLengthShape_Enable;
        int jawLengthShape_Intensity = 0;
        if (faceRegionParamInfo.jawLengthShape_Intensity != null) {
            jawLengthShape_Intensity = faceRegionParamInfo.jawLengthShape_Intensity;
        }

        // Jaw length and chin length are separate item types, each with its own flag and
        // intensity.
        APLMakeupIntensityItem jawLengthShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_JawLengthShape, (jawLengthShape_Enable ? jawLengthShape_Intensity : 0));
        if (jawLengthShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_JawLengthShape, jawLengthShapeItem);
        }

        // chinLengthShape
        boolean chinLengthShape_Enable = faceRegionParamInfo.chinLengthShape_Enable;
        int chinLengthShape_Intensity = 0;
        if (faceRegionParamInfo.chinLengthShape_Intensity != null) {
            chinLengthShape_Intensity = faceRegionParamInfo.chinLengthShape_Intensity;
        }

        APLMakeupIntensityItem chinLengthShapeItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_ChinLengthShape, (chinLengthShape_Enable ? chinLengthShape_Intensity : 0));
        if (chinLengthShapeItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ChinLengthShape, chinLengthShapeItem);
        }

        // eyeWhite
        boolean eyeWhite_Enable = faceRegionParamInfo.eyeWhite_Enable;
        int eyeWhite_Intensity = 0;
        if (faceRegionParamInfo.eyeWhite_Intensity != null) {
            eyeWhite_Intensity = faceRegionParamInfo.eyeWhite_Intensity;
        }

        APLMakeupIntensityItem eyeWhiteItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyeWhite, (eyeWhite_Enable ? eyeWhite_Intensity : 0));
        if (eyeWhiteItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyeWhite, eyeWhiteItem);
        }

        // eyebrowEnhance 增强眉毛
        boolean eyebrowEnhance_Enable = faceRegionParamInfo.eyebrowEnhance_Enable;
        int eyebrowEnhance_Intensity = 0;
        if (faceRegionParamInfo.eyebrowEnhance_Intensity != null) {
            eyebrowEnhance_Intensity = faceRegionParamInfo.eyebrowEnhance_Intensity;
        }

        APLMakeupIntensityItem eyebrowEnhanceItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_EyebrowEnhance, (eyebrowEnhance_Enable ? eyebrowEnhance_Intensity : 0));
        if (eyebrowEnhanceItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_EyebrowEnhance, eyebrowEnhanceItem);
        }

        // leftCheekSlender
        boolean leftCheekSlender_Enable = faceRegionParamInfo.leftCheekSlender_Enable;
        int leftCheekSlender_Intensity = 0;
        if (faceRegionParamInfo.leftCheekSlender_Intensity != null) {
            leftCheekSlender_Intensity = faceRegionParamInfo.leftCheekSlender_Intensity;
        }

        // Left and right cheek slender are separate item types with their own flags, so a style
        // can set the two sides to different strengths, for example 20 and 50.
        APLMakeupIntensityItem leftCheekSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LeftCheekSlender, (leftCheekSlender_Enable ? leftCheekSlender_Intensity : 0));
        if (leftCheekSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LeftCheekSlender, leftCheekSlenderItem);
        }

        // rightCheekSlender
        boolean rightCheekSlender_Enable = faceRegionParamInfo.rightCheekSlender_Enable;
        int rightCheekSlender_Intensity = 0;
        if (faceRegionParamInfo.rightCheekSlender_Intensity != null) {
            rightCheekSlender_Intensity = faceRegionParamInfo.rightCheekSlender_Intensity;
        }

        APLMakeupIntensityItem rightCheekSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_RightCheekSlender, (rightCheekSlender_Enable ? rightCheekSlender_Intensity : 0));
        if (rightCheekSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_RightCheekSlender, rightCheekSlenderItem);
        }

        // leftChinSlender
        boolean leftChinSlender_Enable = faceRegionParamInfo.leftChinSlender_Enable;
        int leftChinSlender_Intensity = 0;
        if (faceRegionParamInfo.leftChinSlender_Intensity != null) {
            leftChinSlender_Intensity = faceRegionParamInfo.leftChinSlender_Intensity;
        }

        // Left and right chin slender, upper and lower lips, and left and right shrink each come
        // in independent pairs under the same per-side rule.
        APLMakeupIntensityItem leftChinSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LeftChinSlender, (leftChinSlender_Enable ? leftChinSlender_Intensity : 0));
        if (leftChinSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LeftChinSlender, leftChinSlenderItem);
        }

        // rightChinSlender
        boolean rightChinSlender_Enable = faceRegionParamInfo.rightChinSlender_Enable;
        int rightChinSlender_Intensity = 0;
        if (faceRegionParamInfo.rightChinSlender_Intensity != null) {
            rightChinSlender_Intensity = faceRegionParamInfo.rightChinSlender_Intensity;
        }

        APLMakeupIntensityItem rightChinSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_RightChinSlender, (rightChinSlender_Enable ? rightChinSlender_Intensity : 0));
        if (rightChinSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_RightChinSlender, rightChinSlenderItem);
        }

        // upperLipsSlender
        boolean upperLipsSlender_Enable = faceRegionParamInfo.upperLipsSlender_Enable;
        int upperLipsSlender_Intensity = 0;
        if (faceRegionParamInfo.upperLipsSlender_Intensity != null) {
            upperLipsSlender_Intensity = faceRegionParamInfo.upperLipsSlender_Intensity;
        }

        APLMakeupIntensityItem upperLipsSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_UpperLipsSlender, (upperLipsSlender_Enable ? upperLipsSlender_Intensity : 0));
        if (upperLipsSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_UpperLipsSlender, upperLipsSlenderItem);
        }

        // lowerLipsSlender
        boolean lowerLipsSlender_Enable = faceRegionParamInfo.lowerLipsSlender_Enable;
        int lowerLipsSlender_Intensity = 0;
        if (faceRegionParamInfo.lowerLipsSlender_Intensity != null) {
            lowerLipsSlender_Intensity = faceRegionParamInfo.lowerLipsSlender_Intensity;
        }

        APLMakeupIntensityItem lowerLipsSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LowerLipsSlender, (lowerLipsSlender_Enable ? lowerLipsSlender_Intensity : 0));
        if (lowerLipsSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LowerLipsSlender, lowerLipsSlenderItem);
        }

        // leftShrinkSlender
        boolean leftShrinkSlender_Enable = faceRegionParamInfo.leftShrinkSlender_Enable;
        int leftShrinkSlender_Intensity = 0;
        if (faceRegionParamInfo.leftShrinkSlender_Intensity != null) {
            leftShrinkSlender_Intensity = faceRegionParamInfo.leftShrinkSlender_Intensity;
        }

        APLMakeupIntensityItem leftShrinkSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LeftShrinkSlender, (leftShrinkSlender_Enable ? leftShrinkSlender_Intensity : 0));
        if (leftShrinkSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LeftShrinkSlender, leftShrinkSlenderItem);
        }

        // rightShrinkSlender
        boolean rightShrinkSlender_Enable = faceRegionParamInfo.rightShrinkSlender_Enable;
        int rightShrinkSlender_Intensity = 0;
        if (faceRegionParamInfo.rightShrinkSlender_Intensity != null) {
            rightShrinkSlender_Intensity = faceRegionParamInfo.rightShrinkSlender_Intensity;
        }

        APLMakeupIntensityItem rightShrinkSlenderItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_RightShrinkSlender, (rightShrinkSlender_Enable ? rightShrinkSlender_Intensity : 0));
        if (rightShrinkSlenderItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_RightShrinkSlender, rightShrinkSlenderItem);
        }

        // lipstickPeak
        boolean lipstickPeak_Enable = faceRegionParamInfo.lipstickPeak_Enable;
        int lipstickPeak_Intensity = 0;
        if (faceRegionParamInfo.lipstickPeak_Intensity != null) {
            lipstickPeak_Intensity = faceRegionParamInfo.lipstickPeak_Intensity;
        }

        // The lipstick peak item is built here rather than in the mouth helper, but it follows the
        // same zero-when-disabled rule.
        APLMakeupIntensityItem lipstickPeakItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_LipstickPeak, (lipstickPeak_Enable ? lipstickPeak_Intensity : 0));
        if (lipstickPeakItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_LipstickPeak, lipstickPeakItem);
        }

        // 肤色均匀
        boolean skinColorEven_Enable = faceRegionParamInfo.skinColorEven_Enable;
        int skinColorEven_Intensity = 0;
        if (faceRegionParamInfo.skinColorEven_Intensity != null) {
            skinColorEven_Intensity = faceRegionParamInfo.skinColorEven_Intensity;
        }

        // Even skin tone, spot removal, redness reduction and wrinkle reduction are tone items
        // that use the same guarded intensity pattern as the shape items.
        APLMakeupIntensityItem skinColorEvenItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinColorEven, (skinColorEven_Enable ? skinColorEven_Intensity : 0));
        if (skinColorEvenItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_SkinColorEven, skinColorEvenItem);
        }

        // 去痘点
        boolean deBlackSpot_Enable = faceRegionParamInfo.deBlackSpot_Enable;
        int deBlackSpot_Intensity = 0;
        if (faceRegionParamInfo.deBlackSpot_Intensity != null) {
            deBlackSpot_Intensity = faceRegionParamInfo.deBlackSpot_Intensity;
        }

        APLMakeupIntensityItem deBlackSpotItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_DeBlackSpot, (deBlackSpot_Enable ? deBlackSpot_Intensity : 0));
        if (deBlackSpotItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_DeBlackSpot, deBlackSpotItem);
        }

        // Weaken Reddish
        boolean weakenReddish_Enable = faceRegionParamInfo.weakenReddish_Enable;
        int weakenReddish_Intensity = 0;
        if (faceRegionParamInfo.weakenReddish_Intensity != null) {
            weakenReddish_Intensity = faceRegionParamInfo.weakenReddish_Intensity;
        }

        APLMakeupIntensityItem weakenReddishItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_WeakenReddish, (weakenReddish_Enable ? weakenReddish_Intensity : 0));
        if (weakenReddishItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_WeakenReddish, weakenReddishItem);
        }

        // 祛鱼尾纹
        boolean wrinkleReduction_Enable = faceRegionParamInfo.wrinkleReduction_Enable;
        int wrinkleReduction_Intensity = 0;
        if (faceRegionParamInfo.wrinkleReduction_Intensity != null) {
            wrinkleReduction_Intensity = faceRegionParamInfo.wrinkleReduction_Intensity;
        }

        // The last item this helper stores. Nothing after it depends on the order of these puts
        // within the method.
        APLMakeupIntensityItem wrinkleReductionItem = factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_WrinkleReduction, (wrinkleReduction_Enable ? wrinkleReduction_Intensity : 0));
        if (wrinkleReductionItem != null) {
            makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_WrinkleReduction, wrinkleReductionItem);
        }
    }

    /**
     * Reads the faceShape_* fields of the freckle group. Unlike the face shape helper, it passes
     * the Freckle item type to createItemWith along with the model identity, flag, tag, template
     * and intensity.
     */
    private static void parseFreckleFaceRegionParam(DataFaceShapeParam faceShapeParamInfo, MakeupItemDictionary makeupItemDictionary) {
        boolean enable = faceShapeParamInfo.faceShape_Enable;
        String templateIdentity = faceShapeParamInfo.faceShape_Template;

        int freckleIntensity = 0;
        if (faceShapeParamInfo.faceShape_Intensity != null) {
            freckleIntensity = faceShapeParamInfo.faceShape_Intensity;
        }

        APLMakeupItemType freckleItemType = APLMakeupItemType.APLMakeupItemType_Freckle;

        // The intensity defaults to 0 when absent and is not zeroed when disabled. The result is
        // stored without a null check.
        APLMakeupFaceShapeItem freckleItem = APLMakeupFaceShapeItem.createItemWith(freckleItemType, faceShapeParamInfo.fsModelIdentity, enable, faceShapeParamInfo.faceShapeTag, templateIdentity, freckleIntensity);
        makeupItemDictionary.put(freckleItemType, freckleItem);
    }

    /**
     * Same field reads as the freckle helper, but createWith takes no item type. The result is
     * stored under FaceShape.
     */
    private static void parseFaceShapeFaceRegionParam(DataFaceShapeParam faceShapeParamInfo, MakeupItemDictionary makeupItemDictionary) {
        boolean enable = faceShapeParamInfo.faceShape_Enable;

        String templateIdentity = faceShapeParamInfo.faceShape_Template;

        int faceShapeIntensity = 0;
        if (faceShapeParamInfo.faceShape_Intensity != null) {
            faceShapeIntensity = faceShapeParamInfo.faceShape_Intensity;
        }

        APLMakeupFaceShapeItem faceShapeItem = APLMakeupFaceShapeItem.createWith(faceShapeParamInfo.fsModelIdentity, enable, faceShapeParamInfo.faceShapeTag, templateIdentity, faceShapeIntensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceShape, faceShapeItem);
    }

    /**
     * Builds FacePaint2 from the FPaint group with fp2Tag. The intensity is raw, defaulting to 0
     * only when absent.
     */
    private static void parseFPaintFaceRegionParam(DataFPaintParam fPaintParamInfo, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();

        /// fPaint
        boolean fPaint_Enable = fPaintParamInfo.fPaint_Enable;
        String fPaint_Template = fPaintParamInfo.fPaint_Template;

        int fPaint_Intensity = 0;
        if (fPaintParamInfo.fPaint_Intensity != null) {
            fPaint_Intensity = fPaintParamInfo.fPaint_Intensity;
        }

        APLMakeupTemplateIntensityItem facePaint2Item = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_FacePaint2, fPaint_Enable, fPaintParamInfo.fp2Tag, fPaint_Template, fPaint_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FacePaint2, facePaint2Item);
    }

    /**
     * Reads the same fPaint_* fields as parseFPaintFaceRegionParam, but from the image freckle
     * group. The result is stored under ImgFreckle.
     */
    private static void parseImgFreckleFaceRegionParam(DataFPaintParam fImgFreckleParamInfo, MakeupItemDictionary makeupItemDictionary) {
        APLMakeupParamFactory factory = getMakeupParamFactory();

        /// imgFreckle
        boolean fPaint_Enable = fImgFreckleParamInfo.fPaint_Enable;
        String fPaint_Template = fImgFreckleParamInfo.fPaint_Template;

        int fPaint_Intensity = 0;
        if (fImgFreckleParamInfo.fPaint_Intensity != null) {
            fPaint_Intensity = fImgFreckleParamInfo.fPaint_Intensity;
        }

        APLMakeupTemplateIntensityItem facePaint2Item = factory.createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_ImgFreckle, fPaint_Enable, fImgFreckleParamInfo.fp2Tag, fPaint_Template, fPaint_Intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_ImgFreckle, facePaint2Item);
    }

    /**
     * Collects one template info per entry that has a template, then stores a multi-template
     * TextureStick item. A null or empty templateInfos list still produces an item, with an empty
     * list and the enable flag.
     */
    private static void parseTextureStickRegionParam(DataTextureStickParam textureStickParam, MakeupItemDictionary makeupItemDictionary) {

        APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();

        boolean enable = textureStickParam.tstick_Enable;

        ArrayList<APLMakeupTemplateInfo> items = new ArrayList<APLMakeupTemplateInfo>();
        if (textureStickParam.templateInfos != null) {
            for (Integer i = 0; i < textureStickParam.templateInfos.size(); ++i) {
                DataTextureStickParam.TemplateInfo tsTemplateInfo = textureStickParam.templateInfos.get(i);
                // Entries without a template are skipped, so the list can be shorter than
                // templateInfos. Example: three entries with the middle template null give two
                // infos.
                if (tsTemplateInfo.tstick_Template != null) {
                    // Each info gets default param info and its own entry's intensity. A null
                    // result from the factory is not added.
                    APLMakeupTemplateInfo tInfo = factory.createMakeupTemplateInfo(APLMakeupItemType.APLMakeupItemType_TextureStick,tsTemplateInfo.tstick_Template, APLMakeupParamInfo.createWithDefualtParam(), tsTemplateInfo.tstick_Intensity);
                    if (tInfo != null) {
                        items.add(tInfo);
                    }
                }
            }
        }

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_TextureStick;
        makeupItemDictionary.put(itemType, factory.createMultiTemplateItem(itemType, enable, items));
    }

    /**
     * Builds the spotlight 2d sticker from its flag, tag and template. The intensity is fixed at
     * 100 because the group supplies none.
     */
    private static void parser2dStickerParameter(Data2dStickerParam param2dStickerParam, MakeupItemDictionary makeupItemDictionary) {

        APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();

        // param_spotlight
        boolean enable = param2dStickerParam.spotlight2dSticker_Enable;
        String template = param2dStickerParam.spotlight2dSticker_Template;

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Spotlight2dSticker;
        APLMakeupTemplateIntensityItem sticker2dItem = factory.createMakeupTemplateIntensityItem(itemType, enable, param2dStickerParam.spotlight2dSticker_Tag, template, 100);
        makeupItemDictionary.put(itemType, sticker2dItem);

    }

    /**
     * Builds an Earring accessory item from the flag, template and intensity. The group's standard
     * size is copied onto default accessory params.
     */
    private static void parseEarringParam(DataEarringParam earringParam, MakeupItemDictionary makeupItemDictionary) {

        boolean enable = earringParam.eEnable;
        int intensity = earringParam.eIntensity;
        String template = earringParam.eTemplate;
        float standardSize = earringParam.eStandardSize;

        APLMakeupParamFactory factory = getMakeupParamFactory();

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Earring;
        // The factory's empty template identity for Earring is passed as the default template
        // alongside the style's template.
        String defaultTempIdenty = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itemType);
        makeupItemDictionary.put(itemType, factory.createAccessoryItem(itemType,
                enable, template,
                APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam().cloneWithStandardPaintSize(standardSize),
                defaultTempIdenty, intensity));
    }

    /**
     * Builds the HairDecoration item with createSingleAccessoryItem. It uses plain default param
     * info, with no standard size, plus the factory's empty template identity for this type.
     */
    private static void parseHairDecorationParam(DataHairDecorationParam hairDecoration, MakeupItemDictionary makeupItemDictionary) {

        boolean enable = hairDecoration.hEnable;

        int intensity = hairDecoration.hIntensity;

        String template = hairDecoration.hTemplate;

        APLMakeupParamFactory factory = getMakeupParamFactory();

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_HairDecoration;
        String defaultTempIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itemType);
        makeupItemDictionary.put(itemType, factory.createSingleAccessoryItem(itemType,
                enable, template,
                APLMakeupParamInfo.createWithDefualtParam(),
                defaultTempIdentity, intensity));
    }
}
