/*
 * Turns makeup items into render parameters. Items come either from a MakeupItemDictionary or one
 * at a time. Four converters build standalone parameter objects: 2D sticker, face shape, freckle
 * and real hair. The fill methods write enable, intensity, color and template fields into a
 * caller-owned APLFlawlessFaceParam. fillMakeupItem asks APLMakeupParamFactory for the item's
 * format type and hands the item to one private filler for that format. That filler then switches
 * on the item type to pick the fields to set. Template-based fillers first load template data from
 * the shared APLProcessParamDataCache, mapping item types to resource types with
 * convertResTemplateTypeFromMakeupItemType, and they write nothing when no template loads.
 * fillFLFParamByStyleIntensity only rescales fields whose enable flag is already 1, so it only has
 * an effect after the fill methods have set those flags and values.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import android.text.TextUtils;

import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APL2DStickerParam;
import arcsoft.pssg.aplmakeupprocess.APLFaceShapeParameter;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupColorParamItem;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupHairType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemFaceShape2Template;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject.APLLRUCacheItemFreckle2Template;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupFaceShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepRealHair;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

/**
 *@file
 *@brief<b>美妆项转换器</b><br><br>
 */

public class APLMakeupItemConverter {
    //! create 2D sticker param with APLMakeupItemType_Spotlight2dSticker
    public static APL2DStickerParam convert2DStickerParamter(MakeupItemDictionary itemDic) {
        // A null dictionary short-circuits to null before any lookup, so callers can pass an
        // absent dictionary without checking it first.
        if (itemDic == null) return null;
        // The cast assumes that any entry stored under the sticker key is an
        // APLMakeupTemplateIntensityItem; an entry of another class would throw ClassCastException
        // here. A missing entry is cast as null and is handled by the check below.
        APLMakeupTemplateIntensityItem stickerItem = (APLMakeupTemplateIntensityItem) itemDic.get(APLMakeupItemType.APLMakeupItemType_Spotlight2dSticker);
        // Both a present item and a non-empty template identity are needed; TextUtils.isEmpty
        // treats both null and "" as empty, so either case falls to the null return.
        if (stickerItem != null && !TextUtils.isEmpty(stickerItem.getTemplateIdentity())) {
            // The sticker parameter is built from the template identity and the item's extra tag
            // only; intensity is not passed.
            return APL2DStickerParam.createWith(stickerItem.templateIdentity(), stickerItem.extraTag());
        } else {
            return null;
        }
    }

    //! create faceShape param with APLMakeupItemType_FaceShape
    public static APLFaceShapeParameter convertFaceShapeParameter(MakeupItemDictionary itemDic) {
        // A null dictionary falls straight through to the final null return.
        if (itemDic != null) {
            // The cast assumes that the FaceShape entry is an APLMakeupFaceShapeItem; freckle
            // entries use the same class under their own key.
            APLMakeupFaceShapeItem faceShapeItem = (APLMakeupFaceShapeItem) itemDic.get(APLMakeupItemType.APLMakeupItemType_FaceShape);
            // Items that are missing or fail isValidParam produce no parameter, so the caller
            // receives null and must treat face shape as off.
            if (faceShapeItem != null && faceShapeItem.isValidParam()) {
                String templateIdentity = faceShapeItem.templateIdentity();
                String extraTag = faceShapeItem.extraTag();
                // Template image data is loaded through the shared cache, keyed by template
                // identity plus extra tag. The result may be null, for example when the template
                // cannot be loaded.
                APLLRUCacheItemFaceShape2Template cacheModel = APLProcessParamDataCache.sharedInstance().loadFaceShapeTemplateDataByTemplateIdentity(templateIdentity, extraTag);
                // The image model is passed when both the cache entry and its image are non-null,
                // and null otherwise. The identity is passed only for a normal template and is
                // replaced by null for any other kind. The parameter is still created when both
                // are null, and it then carries only the extra tag, the intensity and the model
                // identity.
                return APLFaceShapeParameter.createWith(cacheModel != null && cacheModel.templateImageModel() != null ? cacheModel.templateImageModel() : null, faceShapeItem.isNormalTemplate() ? templateIdentity : null, extraTag, faceShapeItem.getIntensity(), faceShapeItem.modelIdentity());
            }
        }
        // Reached when the dictionary is null, the entry is missing or the item is not valid.
        return null;
    }

    //!create freckle param with APLMakeupItemType_Freckle
    public static APLFaceShapeParameter convertFreckleParameter(MakeupItemDictionary itemDic) {
        // Mirrors convertFaceShapeParameter but reads the Freckle key and uses the freckle cache
        // loader; the result is still an APLFaceShapeParameter.
        if (itemDic != null) {
            APLMakeupFaceShapeItem freckleItem = (APLMakeupFaceShapeItem) itemDic.get(APLMakeupItemType.APLMakeupItemType_Freckle);
            if (freckleItem != null && freckleItem.isValidParam()) {
                String templateIdentity = freckleItem.templateIdentity();
                String extraTag = freckleItem.extraTag();
                // Freckle templates go through their own cache loader, so a face-shape template
                // with the same identity and tag is a separate cache entry.
                APLLRUCacheItemFreckle2Template cacheModel = APLProcessParamDataCache.sharedInstance().loadFreckleTemplateDataByTemplateIdentity(templateIdentity, extraTag);
                // Same null and normal-template rules as the face-shape case: the image is passed
                // only if it loaded, and the identity only for a normal template.
                return APLFaceShapeParameter.createWith(cacheModel != null && cacheModel.templateImageModel() != null ? cacheModel.templateImageModel() : null, freckleItem.isNormalTemplate() ? templateIdentity : null, extraTag, freckleItem.getIntensity(), freckleItem.modelIdentity());
            }
        }
        return null;
    }

    //!create real hair param with APLMakeupItemType_Hair
    public static APLRealHairParameter convertRealHairParameter(MakeupItemDictionary itemDic) {
        // A null dictionary returns null at the end.
        if (itemDic != null) {
            APLMakeupHairItem hairItem = (APLMakeupHairItem) itemDic.get(APLMakeupItemType.APLMakeupItemType_Hair);
            // Three conditions must all hold: the item is present, it is valid, and its hair type
            // is RealHair. A valid hair item of any other hair type still yields null here.
            if (hairItem != null && hairItem.isValidParam() && hairItem.getHairType() == APLMakeupHairType.APLMakeupHairType_RealHair) {
                // Building the parameter is delegated to APLProcessStepRealHair, which receives
                // the item's color parameter and extra tag.
                return APLProcessStepRealHair.createRealHairParam(hairItem.getColorParamItem(), hairItem.extraTag());
            }
        }
        return null;
    }

    //!convert APLMakeupItemType to APLResTemplateType
    public static APLResTemplateType convertResTemplateTypeFromMakeupItemType(APLMakeupItemType itemType, Integer extraTag) {
        // Unknown is the fallback. It is returned for types not listed below, and for eyeline or
        // eyelash when no extraTag is given.
        APLResTemplateType templateType = APLResTemplateType.APLResTemplateType_Unknown;
        // Switching on an enum dereferences it, so a null itemType throws NullPointerException
        // rather than returning Unknown.
        switch (itemType) {
            case APLMakeupItemType_Blush:
                templateType = APLResTemplateType.APLResTemplateType_Blush;
                break;
            case APLMakeupItemType_EyeshadowUpper:
                templateType = APLResTemplateType.APLResTemplateType_EyeshadowUpper;
                break;
            case APLMakeupItemType_Eyeshadow:
                templateType = APLResTemplateType.APLResTemplateType_Eyeshadow;
                break;
            case APLMakeupItemType_EyeshadowLower:
                templateType = APLResTemplateType.APLResTemplateType_EyeshadowLower;
                break;
            // Plain glitter and colour glitter map to the same resource type for each side.
            // ColorGlitter_Upper therefore loads from the GlitterUpper templates, and
            // ColorGlitter_Lower from the GlitterLower templates.
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_ColorGlitter_Upper:
                templateType = APLResTemplateType.APLResTemplateType_GlitterUpper;
                break;
            case APLMakeupItemType_GlitterLower:
            case APLMakeupItemType_ColorGlitter_Lower:
                templateType = APLResTemplateType.APLResTemplateType_GlitterLower;
                break;
            case APLMakeupItemType_Glitter:
                templateType = APLResTemplateType.APLResTemplateType_Glitter;
                break;
            case APLMakeupItemType_ColorEyeline_Upper:
                templateType = APLResTemplateType.APLResTemplateType_ColorEyeline_Upper;
                break;
            case APLMakeupItemType_ColorEyeline_Lower:
                templateType = APLResTemplateType.APLResTemplateType_ColorEyeline_Lower;
                break;
            case APLMakeupItemType_CatchLight:
                templateType = APLResTemplateType.APLResTemplateType_CatchLight;
                break;
            case APLMakeupItemType_FacePaint:
                templateType = APLResTemplateType.APLResTemplateType_FacePaint;
                break;
            case APLMakeupItemType_LipTattoo:
                templateType = APLResTemplateType.APLResTemplateType_LipTattoo;
                break;
            case APLMakeupItemType_MultiColorEyeshadow:
                // The target constant is spelled MulitColorEyeshadow in the enum and must be
                // referenced that way.
                templateType = APLResTemplateType.APLResTemplateType_MulitColorEyeshadow;
                break;
            case APLMakeupItemType_ColorLipstick:
                templateType = APLResTemplateType.APLResTemplateType_ColorLipstick;
                break;
            case APLMakeupItemType_DoubleEyeLid:
                templateType = APLResTemplateType.APLResTemplateType_DoubleEyeLid;
                break;
            case APLMakeupItemType_Reflection:
                templateType = APLResTemplateType.APLResTemplateType_Reflection;
                break;

            // Eyeline and eyelash have one item type but two resource types, so extraTag picks the
            // side. A positive value gives Upper, and zero or negative gives Lower. For example,
            // fillMakeupTwiceTemplateColorItem passes 1 and gets Eyeline_Upper, then passes 0 and
            // gets Eyeline_Lower.
            case APLMakeupItemType_Eyeline:
                // The debug assertion flags a missing extraTag; the guard below keeps the result
                // Unknown instead of unboxing null.
                DebugAssert.debug_NSParameterAssert(extraTag != null);
                if (extraTag != null) {
                    templateType = extraTag.intValue() > 0 ? APLResTemplateType.APLResTemplateType_Eyeline_Upper : APLResTemplateType.APLResTemplateType_Eyeline_Lower;
                }
                break;
            // Same upper and lower split as eyeline: extraTag 1 gives Eyelash_Upper and 0 gives
            // Eyelash_Lower.
            case APLMakeupItemType_Eyelash:
                // The assertion and the guard work together exactly as in the eyeline case.
                DebugAssert.debug_NSParameterAssert(extraTag != null);
                if (extraTag != null) {
                    templateType = extraTag.intValue() > 0 ? APLResTemplateType.APLResTemplateType_Eyelash_Upper : APLResTemplateType.APLResTemplateType_Eyelash_Lower;
                }
                break;

            case APLMakeupItemType_Eyebrow:
                templateType = APLResTemplateType.APLResTemplateType_Eyebrow;
                break;
            case APLMakeupItemType_TextureEyebrow:
                templateType = APLResTemplateType.APLResTemplateType_TextureEyebrow;
                break;
            case APLMakeupItemType_FacePaint2:
                templateType = APLResTemplateType.APLResTemplateType_FacePaint2;
                break;
            case APLMakeupItemType_IrisColor:
                templateType = APLResTemplateType.APLResTemplateType_IrisColor;
                break;
            case APLMakeupItemType_ImgFreckle:
                templateType = APLResTemplateType.APLResTemplateType_ImgFreckle;
                break;

            case APLMakeupItemType_FaceShape:
                templateType = APLResTemplateType.APLResTemplateType_FaceShape;
                break;
            case APLMakeupItemType_Freckle:
                templateType = APLResTemplateType.APLResTemplateType_Freckle;
                break;
            case APLMakeupItemType_Spotlight2dSticker:
                templateType = APLResTemplateType.APLResTemplateType_Spotlight2dSticker;
                break;
            case APLMakeupItemType_TextureStick:
                templateType = APLResTemplateType.APLResTemplateType_TextureStick;
                break;

            case APLMakeupItemType_Earring:
                templateType = APLResTemplateType.APLResTemplateType_Earring;
                break;
            case APLMakeupItemType_HairDecoration:
                templateType = APLResTemplateType.APLResTemplateType_HairDecoration;
                break;

            // Any other item type trips the debug assertion and returns Unknown, which the cache
            // then receives as the template type.
            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
        return templateType;
    }

    /**
     * A null item counts as intensity 0. For example, with no deblemish item and a foundation
     * intensity of 40, the calculation receives (0, 40). flfParam must be non-null. Unlike the
     * DeBlemish case in fillMakeupIntensityItem, skinRegion_Enable is not set here.
     */
    public static void fillDeBlemishItemByFoundation(APLMakeupIntensityItem deblemishItem, APLMakeupColorItem foundationColorItem, APLFlawlessFaceParam flfParam) {
        int deBlemishIntensity = deblemishItem != null ? deblemishItem.getIntensity() : 0;
        int foundationIntensity = foundationColorItem != null ? foundationColorItem.getIntensity() : 0;
        // The feature is switched on unconditionally, even when both items are null.
        flfParam.deBlemish_Enable = 1;
        APLMakeupConfig config = APLMakeupConfig.sharedInstance();
        // This overwrites any deBlemish_Intensity written earlier by fillMakeupIntensityItem, so
        // whichever of the two runs last decides the value.
        flfParam.deBlemish_Intensity = config.calcRealDeblemishByUI(deBlemishIntensity, foundationIntensity);
    }

    /**
     * Same pattern as the deblemish helper: a missing item counts as 0, and skinSoften_Enable is
     * forced to 1.
     */
    public static void fillSkinsoftItemByFoundation(APLMakeupIntensityItem skinsoftItem, APLMakeupColorItem foundationColorItem, APLFlawlessFaceParam flfParam) {
        int skinsoftIntensity = skinsoftItem != null ? skinsoftItem.getIntensity() : 0;
        int foundationIntensity = foundationColorItem != null ? foundationColorItem.getIntensity() : 0;
        // The enable flag is set even when both intensities are 0; whether that renders anything
        // depends on the calculated value.
        flfParam.skinSoften_Enable = 1;
        APLMakeupConfig config = APLMakeupConfig.sharedInstance();
        // The calculated value replaces any skinSoften_Intensity set earlier by the SkinSoften
        // case of fillMakeupIntensityItem.
        flfParam.skinSoften_Intensity = config.calcRealSkinSoftByUISoft(skinsoftIntensity, foundationIntensity);
    }

    /**
     * styleIntensityItem and flfParam must be non-null. Each enabled feature's current value is
     * replaced by calcIntensityByStyleIntensity(current, style), so the stored values must already
     * be in place. A second call rescales values that were already rescaled.
     */
    public static void fillFLFParamByStyleIntensity(APLMakeupIntensityItem styleIntensityItem, APLFlawlessFaceParam flfParam) {
        int styleIntensity = styleIntensityItem.getIntensity();
        // Only a negative style intensity skips the pass; 0 is passed through to the calculation
        // like any other value.
        if(styleIntensity < 0) return;
        if(flfParam.deBlemish_Enable == 1){
            flfParam.deBlemish_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.deBlemish_Intensity, styleIntensity);
        }

        if(flfParam.dePouch_Enable == 1){
            flfParam.dePouch_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.dePouch_Intensity, styleIntensity);
        }

        // The loop is bounded by blush_ColorNum, so blush_Intensity needs at least that many
        // entries. The multi-colour filler keeps the two in step by setting blush_ColorNum to the
        // length of the array it stores.
        if(flfParam.blush_Enable == 1){
            for (int i = 0; i < flfParam.blush_ColorNum; i++) {
                flfParam.blush_Intensity[i] = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.blush_Intensity[i], styleIntensity);
            }
        }

        // The foundation value rescaled here is the one stored by the Foundation case of
        // fillMakeupColorItem.
        if(flfParam.foundation_Enable == 1){
            flfParam.foundation_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.foundation_Intensity, styleIntensity);
        }

        // Mouth features below are rescaled only when the region flag is also 1. The lip-tattoo
        // filler does not set that flag, so a lip tattoo is rescaled only when another mouth item
        // has set it.
        if(flfParam.mouthRegion_Enable == 1){

            if(flfParam.faceSmile_Enable == 1){
                flfParam.faceSmile_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.faceSmile_Intensity, styleIntensity);
            }

            if(flfParam.teethWhiten_Enable == 1){
                flfParam.teethWhiten_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.teethWhiten_Intensity, styleIntensity);
            }

            if(flfParam.plumpLip_Enable == 1){
                flfParam.plumpLip_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.plumpLip_Intensity, styleIntensity);
            }

            // One lipstick flag drives five values here, because Gloss, SuperGloss, LipMatte and
            // LipLine all set lipstick_Enable in their fillers. Line thickness goes through the
            // same function as the intensities, while lipTextureLevel is left unchanged.
            if(flfParam.lipstick_Enable == 1){
                flfParam.lipstick_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lipstick_Intensity, styleIntensity);
                flfParam.lipgloss_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lipgloss_Intensity, styleIntensity);
                flfParam.supergloss_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.supergloss_Intensity, styleIntensity);
                flfParam.lipLine_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lipLine_Intensity, styleIntensity);
                flfParam.lipLine_Thickness = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lipLine_Thickness, styleIntensity);
            }

            if(flfParam.liptattoo_Enable == 1){
                flfParam.liptattoo_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.liptattoo_Intensity, styleIntensity);
            }

            if(flfParam.lipGlitter_Enable == 1){
                flfParam.lipGlitter_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lipGlitter_Intensity, styleIntensity);
            }

        }

        // Upper glitter is keyed on eyeshadow_Enable because the glitter fillers set that flag
        // instead of a glitter flag. The colorglitter arrays are not touched by this pass.
        if(flfParam.eyeshadow_Enable == 1){
            flfParam.glitter_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.glitter_Intensity, styleIntensity);
        }

        // Lower glitter likewise follows eyeshadowlower_Enable, the flag set by the GlitterLower
        // and ColorGlitter_Lower cases.
        if(flfParam.eyeshadowlower_Enable == 1){
            flfParam.glitterlower_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.glitterlower_Intensity, styleIntensity);
        }

        // Both eyebrow values go through the same scaling, including the thickness value that
        // fillMakeupEyebrowItem stores in eyebrow_Thick_Intensity.
        if(flfParam.eyebrow_Enable == 1){
            flfParam.eyebrow_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyebrow_Intensity, styleIntensity);
            flfParam.eyebrow_Thick_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyebrow_Thick_Intensity, styleIntensity);
        }

        if(flfParam.eyebrowRemoval_Enable == 1){
            //强度点值不再随着风格值动态调整；
            flfParam.eyebrowRemoval_Intensity = flfParam.eyebrowRemoval_Intensity;
        }

        // Eyeline and eyelash upper and lower sides have separate flags here. Those flags were set
        // from which templates loaded in fillMakeupTwiceTemplateColorItem.
        if(flfParam.eyeline_Enable == 1){
            flfParam.eyeline_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyeline_Intensity, styleIntensity);
        }

        if(flfParam.lowerEyeline_Enable == 1){
            flfParam.lowerEyeline_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lowerEyeline_Intensity, styleIntensity);
        }

        if(flfParam.colorEyeline_Enable == 1){
            flfParam.colorEyeline_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.colorEyeline_Intensity, styleIntensity);
        }

        if(flfParam.lowerColorEyeline_Enable == 1){
            flfParam.lowerColorEyeline_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lowerColorEyeline_Intensity, styleIntensity);
        }

        if(flfParam.eyelash_Enable == 1){
            flfParam.eyelash_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyelash_Intensity, styleIntensity);
        }

        if(flfParam.lowerEyelash_Enable == 1){
            flfParam.lowerEyelash_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.lowerEyelash_Intensity, styleIntensity);
        }

        // Per-colour eyeshadow intensities are rescaled entry by entry up to eyeshadow_ColorNum.
        // The arrays are the ones stored by reference in the multi-colour filler, so they are
        // changed in place.
        if(flfParam.eyeshadow_Enable == 1){

            for (int i = 0; i < flfParam.eyeshadow_ColorNum; i++) {
                flfParam.eyeshadow_Intensity[i] = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyeshadow_Intensity[i], styleIntensity);
            }

        }

        // The lower eyeshadow loop relies on eyeshadowlower_ColorNum matching the length of
        // eyeshadowlower_Intensity.
        if(flfParam.eyeshadowlower_Enable == 1){
            for (int i = 0; i < flfParam.eyeshadowlower_ColorNum; i++) {
                flfParam.eyeshadowlower_Intensity[i] = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyeshadowlower_Intensity[i], styleIntensity);
            }
        }

        if(flfParam.multicolor_eyeshadow_Enable == 1){
            flfParam.multicolor_eyeshadow_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.multicolor_eyeshadow_Intensity, styleIntensity);
        }

        // Only the stored iris intensity is rescaled, and that value is already 0.6 times the UI
        // value. Texture and area intensities are not rescaled.
        if(flfParam.irisColor_Enable == 1){

            flfParam.irisColor_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.irisColor_Intensity, styleIntensity);

        }

        if(flfParam.reflection_Enable == 1){
            flfParam.reflection_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.reflection_Intensity, styleIntensity);
        }

        if(flfParam.eyeBrighten_Enable == 1){
            flfParam.eyeBrighten_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyeBrighten_Intensity, styleIntensity);
        }

        if(flfParam.eyeBig_Enable == 1){
            flfParam.eyeBig_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.eyeBig_Intensity, styleIntensity);
        }

        if(flfParam.catchLight_Enable == 1){
            flfParam.catchLight_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.catchLight_Intensity, styleIntensity);
        }

        // These three shape features are rescaled only under the face region flag. Antishine,
        // further down, needs only its own flag even though its filler sets faceRegion_Enable too.
        if(flfParam.faceRegion_Enable == 1){

            if(flfParam.faceSlender_Enable == 1){
                flfParam.faceSlender_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.faceSlender_Intensity, styleIntensity);
            }

            if(flfParam.cheekUp_Enable == 1){
                flfParam.cheekUp_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.cheekUp_Intensity, styleIntensity);
            }

            if(flfParam.noseHigh_Enable == 1){
                flfParam.noseHigh_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.noseHigh_Intensity, styleIntensity);
            }

        }

        // Colour lipstick is checked outside the mouth region block, so its filler needing no
        // region flag does not stop rescaling.
        if(flfParam.colorLipstick_Enable == 1){
            flfParam.colorLipstick_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.colorLipstick_Intensity, styleIntensity);
        }
        // Features not named in this method, such as skin whitening and the many shape
        // intensities, keep whatever values the fillers wrote.
        if(flfParam.antiShine_Enable == 1){
            flfParam.antiShine_Intensity = APLMakeupConfig.sharedInstance().calcIntensityByStyleIntensity(flfParam.antiShine_Intensity, styleIntensity);
        }
    }

    //! fill a makeup item into flfParam according to its format type
    public static void fillMakeupItem(APLMakeupItem makeupItem, APLFlawlessFaceParam flfParam) {
        // makeupItem must be non-null. Each cast assumes that the factory's format type matches
        // the item's concrete class. Format types not listed fall into the silent default, which
        // leaves flfParam unchanged with no assertion. Lip items go to the lip glitter filler, and
        // TemplateColorTwoIntensity items go to the eyebrow filler.
        switch (APLMakeupParamFactory.getItemFormatTypeByItemType(makeupItem.itemType())) {
            case APLMakeupItemFormatType_Intensity:
                fillMakeupIntensityItem((APLMakeupIntensityItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_Color:
                fillMakeupColorItem((APLMakeupColorItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_TemplateIntensity:
                fillMakeupTemplateIntensityItem((APLMakeupTemplateIntensityItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_TemplateColor:
                fillMakeupTemplateColorItem((APLMakeupTemplateColorItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_Lip:
                fillLipGlitterItem((APLMakeupLipItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_TemplateMultiColor:
                fillMakeupTemplateMultiColorItem((APLMakeupTemplateMultiColorItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_EyeColor:
                fillEyeColorItem((APLEyeColorItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_TwiceTemplateColor:
                fillMakeupTwiceTemplateColorItem((APLMakeupTwiceTemplateColorItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_TemplateColorTwoIntensity:
                fillMakeupEyebrowItem((APLMakeupTemplateColorTwoIntensityItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_ColorTwoIntensity:
                fillColor2IntensityItem((APLColorTwiceIntensityItem) makeupItem, flfParam);
                break;
            case APLMakeupItemFormatType_EyebrowShape:
                fillMakeupEyebrowShapeItem((APLMakeupEyebrowShapeItem)makeupItem, flfParam);
                break;
            default:
                break;
        }
    }

    /**
     * Either all three eyebrow shape sub-features are written or none is: an invalid item leaves
     * every flag and intensity as it was.
     */
    private static void fillMakeupEyebrowShapeItem(APLMakeupEyebrowShapeItem makeupItem, APLFlawlessFaceParam flfParam) {
        if (makeupItem.isValidParam()) {
            flfParam.eyebrowLengthenShape_Enable = 1;
            flfParam.eyebrowLengthenShape_Intensity = makeupItem.getShapeLengthenIntensity();
            flfParam.eyebrowLocateShape_Enable = 1;
            flfParam.eyebrowLocateShape_Intensity = makeupItem.getShapeLocateIntensity();
            flfParam.eyebrowWidthShape_Enable = 1;
            flfParam.eyebrowWidthShape_Intensity = makeupItem.getShapeWidthIntensity();
        }
    }

    //! equal to APLMakeupIntensityItem TYPE
    private static void fillMakeupIntensityItem(APLMakeupIntensityItem makeupItem, APLFlawlessFaceParam flfParam) {
        // Intensities are copied as given, with no scaling. Cases from SkinWhiten to AntiShine
        // also set a region flag, while cases from EyebrowRemoval on set only their own flag. An
        // unlisted type trips the debug assertion and writes nothing.
        int intensity = makeupItem.getIntensity();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            //! skin
            case APLMakeupItemType_SkinWhiten:
                // The region flag is set alongside the feature flag, and
                // fillFLFParamByStyleIntensity checks region flags before some feature flags.
                flfParam.skinRegion_Enable = 1;
                flfParam.skinWhiten_Enable = 1;
                flfParam.skinWhiten_Intensity = intensity;
                break;
            case APLMakeupItemType_SkinSoften:
                flfParam.skinRegion_Enable = 1;
                flfParam.skinSoften_Enable = 1;
                flfParam.skinSoften_Intensity = intensity;
                break;
            case APLMakeupItemType_DeBlemish:
                flfParam.skinRegion_Enable = 1;
                flfParam.deBlemish_Enable = 1;
                flfParam.deBlemish_Intensity = intensity;
                break;
            case APLMakeupItemType_DePouch:
                flfParam.skinRegion_Enable = 1;
                flfParam.dePouch_Enable = 1;
                flfParam.dePouch_Intensity = intensity;
                break;
            //! mouth region
            case APLMakeupItemType_FaceSmile:
                flfParam.mouthRegion_Enable = 1;
                flfParam.faceSmile_Enable = 1;
                flfParam.faceSmile_Intensity = intensity;
                break;
            case APLMakeupItemType_TeethWhiten:
                flfParam.mouthRegion_Enable = 1;
                flfParam.teethWhiten_Enable = 1;
                flfParam.teethWhiten_Intensity = intensity;
                break;
            // Gloss has no flag of its own and switches on lipstick_Enable instead. It writes only
            // the gloss intensity, so any lipstick colour and intensity already set are kept.
            case APLMakeupItemType_Gloss://! lip gloss intensity
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipstick_Enable = 1;
                flfParam.lipgloss_Intensity = intensity;
                break;
            // Super gloss shares the lipstick flag the same way and writes only its own intensity.
            case APLMakeupItemType_SuperGloss://! lip super gloss intensity
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipstick_Enable = 1;
                flfParam.supergloss_Intensity = intensity;
                break;
            case APLMakeupItemType_PlumpLip:
                flfParam.mouthRegion_Enable = 1;
                flfParam.plumpLip_Enable = 1;
                flfParam.plumpLip_Intensity = intensity;
                break;
            // LipPlump and PlumpLip are separate item types writing separate fields. Only
            // plumpLip_Intensity is rescaled by the style pass.
            case APLMakeupItemType_LipPlump:
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipPlump_Enable = 1;
                flfParam.lipPlump_Intensity = intensity;
                break;
            case APLMakeupItemType_MouthLengthen:
                flfParam.mouthRegion_Enable = 1;
                flfParam.mouthLengthen_Enable = 1;
                flfParam.mouthLengthen_Intensity = intensity;
                break;
            // Lip matte reuses the lipstick flag and writes its intensity into lipTextureLevel, a
            // field that the style pass does not rescale.
            case APLMakeupItemType_LipMatte:
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipstick_Enable = 1;
                flfParam.lipTextureLevel = intensity;
                break;
            //! eye region
            case APLMakeupItemType_EyeBrighten:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeBrighten_Enable = 1;
                flfParam.eyeBrighten_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeBig:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeBig_Enable = 1;
                flfParam.eyeBig_Intensity = intensity;
                break;
            //! face region
            case APLMakeupItemType_FaceSlender:
                flfParam.faceRegion_Enable = 1;
                flfParam.faceSlender_Enable = 1;
                flfParam.faceSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_CheekUp:
                flfParam.faceRegion_Enable = 1;
                flfParam.cheekUp_Enable = 1;
                flfParam.cheekUp_Intensity = intensity;
                break;
            case APLMakeupItemType_NoseHigh:
                flfParam.faceRegion_Enable = 1;
                flfParam.noseHigh_Enable = 1;
                flfParam.noseHigh_Intensity = intensity;
                break;
            case APLMakeupItemType_AntiShine:
                flfParam.faceRegion_Enable = 1;
                flfParam.antiShine_Enable = 1;
                flfParam.antiShine_Intensity = intensity;
                break;

            // From here on, no region flag is set, which is why these features are not grouped
            // under a region in fillFLFParamByStyleIntensity.
            case APLMakeupItemType_EyebrowRemoval:
                flfParam.eyebrowRemoval_Enable = 1;
                flfParam.eyebrowRemoval_Intensity = intensity;
                break;
            case APLMakeupItemType_SkinGloss:
                flfParam.skinGloss_Enable = 1;
                flfParam.skinGloss_Intensity = intensity;
                break;
            case APLMakeupItemType_LipPlumpDiffer:
                flfParam.lipPlumpDiffer_Enable = 1;
                flfParam.lipPlumpDiffer_Intensity = intensity;
                break;
            case APLMakeupItemType_LyingSilkworm:
                flfParam.lyingSilkworm_Enable = 1;
                flfParam.lyingSilkworm_Intensity = intensity;
                break;
            case APLMakeupItemType_CheekSlender:
                flfParam.cheekSlender_Enable = 1;
                flfParam.cheekSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_FaceShrink:
                flfParam.faceShrink_Enable = 1;
                flfParam.faceShrink_Intensity = intensity;
                break;
            case APLMakeupItemType_FaceReshape:
                flfParam.faceReshape_Enable = 1;
                flfParam.faceReshape_Intensity = intensity;
                break;
            case APLMakeupItemType_FaceWidth:
                flfParam.faceWidth_Enable = 1;
                flfParam.faceWidth_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeSize:
                flfParam.eyeSize_Enable = 1;
                flfParam.eyeSize_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeWidth:
                flfParam.eyeWidth_Enable = 1;
                flfParam.eyeWidth_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeHeight:
                flfParam.eyeHeight_Enable = 1;
                flfParam.eyeHeight_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeDistance:
                flfParam.eyeDistance_Enable = 1;
                flfParam.eyeDistance_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeSharpe:
                flfParam.eyeSharpe_Enable = 1;
                flfParam.eyeSharpe_Intensity = intensity;
                break;
            case APLMakeupItemType_PupilBright:
                flfParam.pupilBright_Enable = 1;
                flfParam.pupilBright_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseSlender:
                flfParam.noseSlender_Enable = 1;
                flfParam.noseSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_CheekSlenderShape:
                flfParam.cheekSlenderShape_Enable = 1;
                flfParam.cheekSlenderShape_Intensity = intensity;
                    break;
            case APLMakeupItemType_JawSlenderShape:
                flfParam.jawSlenderShape_Enable = 1;
                flfParam.jawSlenderShape_Intensity = intensity;
               	break;

            case APLMakeupItemType_ChinSlenderShape:
                flfParam.chinSlenderShape_Enable = 1;
                flfParam.chinSlenderShape_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseSizeShape:
                flfParam.noseSizeShape_Enable = 1;
                flfParam.noseSizeShape_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseWidthShape:
                flfParam.noseWidthShape_Enable = 1;
                flfParam.noseWidthShape_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseNarrowShape:
                flfParam.noseNarrowShape_Enable = 1;
                flfParam.noseNarrowShape_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseLiftShape:
                flfParam.noseLiftShape_Enable = 1;
                flfParam.noseLiftShape_Intensity = intensity;
                 break;

            case APLMakeupItemType_NoseTipShape:
                flfParam.noseTipShape_Enable = 1;
                flfParam.noseTipShape_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseTopWidthShape:
                flfParam.noseTopWidthShape_Enable = 1;
                flfParam.noseTopWidthShape_Intensity = intensity;
                break;

            case APLMakeupItemType_EyeTiltShape:
                flfParam.eyeTiltShape_Enable = 1;
                flfParam.eyeTiltShape_Intensity = intensity;
                break;

            case APLMakeupItemType_EyeBrowTiltShape:
                flfParam.eyeBrowTiltShape_Enable = 1;
                flfParam.eyeBrowTiltShape_Intensity = intensity;
                break;


            case APLMakeupItemType_EyeBrowRaiseShape:
                flfParam.eyeBrowRaiseShape_Enable = 1;
                flfParam.eyeBrowRaiseShape_Intensity = intensity;
                break;

            case APLMakeupItemType_SmirkShape:
                flfParam.smirkShape_Enable = 1;
                flfParam.smirkShape_Intensity = intensity;
                break;

            case APLMakeupItemType_ForeheadShape:
                flfParam.foreheadShape_Enable = 1;
                flfParam.foreheadShape_Intensity = intensity;
                break;

            case APLMakeupItemType_EyeBrowLiftShape:
                flfParam.eyeBrowLiftShape_Enable = 1;
                flfParam.eyeBrowLiftShape_Intensity = intensity;
                break;

            case APLMakeupItemType_EyeBrowShapeShape:
                flfParam.eyeBrowShapeShape_Enable = 1;
                flfParam.eyeBrowShapeShape_Intensity = intensity;
                break;

            case APLMakeupItemType_NoseWingShape:
                flfParam.noseWingShape_Enable = 1;
                flfParam.noseWingShape_Intensity = intensity;
                break;

            case APLMakeupItemType_ForeheadShrinkShape:
                flfParam.foreheadShrinkShape_Enable = 1;
                flfParam.foreheadShrinkShape_Intensity = intensity;
                break;

            case APLMakeupItemType_ForeheadWidthShape:
                flfParam.foreheadWidthShape_Enable = 1;
                flfParam.foreheadWidthShape_Intensity = intensity;
                break;
            case APLMakeupItemType_ForeheadLengthen:
                flfParam.foreheadLengthen_Enable = 1;
                flfParam.foreheadLengthen_Intensity = intensity;
                break;
            case APLMakeupItemType_JawLengthShape:
                flfParam.jawLengthShape_Enable = 1;
                flfParam.jawLengthShape_Intensity = intensity;
                break;
            case APLMakeupItemType_ChinLengthShape:
                flfParam.chinLengthShape_Enable = 1;
                flfParam.chinLengthShape_Intensity = intensity;
                break;
            case APLMakeupItemType_EyeWhite:
                flfParam.eyeWhite_Enable = 1;
                flfParam.eyeWhite_Intensity = intensity;
                break;
            case APLMakeupItemType_EyebrowEnhance:
                flfParam.eyebrowEnhance_Enable = 1;
                flfParam.eyebrowEnhance_Intensity = intensity;
                break;
            case APLMakeupItemType_LeftCheekSlender:
                flfParam.leftCheekSlender_Enable = 1;
                flfParam.leftCheekSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_RightCheekSlender:
                flfParam.rightCheekSlender_Enable = 1;
                flfParam.rightCheekSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_LeftChinSlender:
                flfParam.leftChinSlender_Enable = 1;
                flfParam.leftChinSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_RightChinSlender:
                flfParam.rightChinSlender_Enable = 1;
                flfParam.rightChinSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_UpperLipsSlender:
                flfParam.upperLipsSlender_Enable = 1;
                flfParam.upperLipsSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_LowerLipsSlender:
                flfParam.lowerLipsSlender_Enable = 1;
                flfParam.lowerLipsSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_LeftShrinkSlender:
                flfParam.leftShrinkSlender_Enable = 1;
                flfParam.leftShrinkSlender_Intensity = intensity;
                break;
            case APLMakeupItemType_RightShrinkSlender:
                flfParam.rightShrinkSlender_Enable = 1;
                flfParam.rightShrinkSlender_Intensity = intensity;
                break;
			case APLMakeupItemType_LipstickPeak:
				flfParam.lipstickPeak_Enable = 1;
				flfParam.lipstickPeak_Intensity = intensity;
				break;
            case APLMakeupItemType_SkinColorEven:
                flfParam.skinColorEven_Enable = 1;
                flfParam.skinColorEven_Intensity = intensity;
                break;
            case APLMakeupItemType_DeBlackSpot:
                flfParam.deBlackSpot_Enable = 1;
                flfParam.deBlackSpot_Intensity = intensity;
                break;
            case APLMakeupItemType_WeakenReddish:
                flfParam.weakenReddish_Enable = 1;
                flfParam.weakenReddish_Intensity = intensity;
                break;

            // An unrecognised intensity type is flagged only in debug builds; in release the
            // parameters are left untouched.
            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    //! equal to APLMakeupColorItem TYPE
    private static void fillMakeupColorItem(APLMakeupColorItem makeupItem, APLFlawlessFaceParam flfParam) {
        // No template is needed for plain colour items. Foundation and Lipstick set their region
        // flag, while EyebrowDye sets only its own flag.
        int intensity = makeupItem.getIntensity();
        int color = makeupItem.getColorValue();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            //! foundation即粉底
            case APLMakeupItemType_Foundation:
                // The foundation intensity stored here is the value later rescaled under
                // foundation_Enable, and it is independent of the foundation value fed into the
                // deblemish and soften helpers.
                flfParam.skinRegion_Enable = 1;
                flfParam.foundation_Enable = 1;
                flfParam.foundation_Color = color;
                flfParam.foundation_Intensity = intensity;
                break;
            case APLMakeupItemType_Lipstick:
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipstick_Enable = 1;
                flfParam.lipstick_Color = color;
                flfParam.lipstick_Intensity = intensity;
                break;
            case APLMakeupItemType_EyebrowDye:
                flfParam.eyebrowDye_Enable = 1;
                flfParam.eyebrowDye_Color = color;
                flfParam.eyebrowDye_Intensity = intensity;
                break;


            // Any other colour type asserts in debug builds and is ignored in release.
            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    //! equal to APLMakeupTemplateColorItem TYPE
    private static void fillMakeupTemplateColorItem(APLMakeupTemplateColorItem makeupItem, APLFlawlessFaceParam flfParam) {
        // The template is loaded before anything is written. A null result returns early, so the
        // feature stays off instead of being enabled with no template.
        UserData cacheModel = loadMakeupItemSingleTemplateData(makeupItem);
        if (cacheModel == null) return;
        int color = makeupItem.getColorValue();
        int intensity = makeupItem.getIntensity();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {

            //! eye region
            case APLMakeupItemType_TextureEyebrow:
                // Texture eyebrow is the only colour-template type handled, and it sets no eye
                // region flag.
                flfParam.textureEyebrow_Enable = 1;
                flfParam.textureEyebrow_Color = color;
                flfParam.textureEyebrow_Intensity = intensity;
                flfParam.textureEyebrow_Template = cacheModel;
                break;

            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    /**
     * The same early return as the other template fillers applies: a failed template load leaves
     * flfParam unchanged.
     */
    private static void fillMakeupTemplateIntensityItem(APLMakeupTemplateIntensityItem makeupItem, APLFlawlessFaceParam flfParam) {
        UserData cacheModel = loadMakeupItemSingleTemplateData(makeupItem);
        if (cacheModel == null) return;
        int intensity = makeupItem.getIntensity();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            //! eye region
            case APLMakeupItemType_GlitterUpper:
            // GlitterUpper and Glitter share the upper glitter fields and turn on
            // eyeshadow_Enable, the flag the style pass reads for glitter.
            case APLMakeupItemType_Glitter: {
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeshadow_Enable = 1;
                flfParam.glitter_Intensity = intensity;
                flfParam.glitter_Template = cacheModel;
                // The colour glitter arrays are cleared to null, so arrays left by an earlier
                // ColorGlitter_Upper fill are dropped in favour of this single intensity.
                flfParam.colorglitter_Intensity = null;
                flfParam.colorglitter_Color = null;
            }
            break;
            case APLMakeupItemType_GlitterLower:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeshadowlower_Enable = 1;
                flfParam.glitterlower_Intensity = intensity;
                flfParam.glitterlower_Template = cacheModel;
                // Lower glitter clears its colour arrays the same way.
                flfParam.colorglitterlower_Intensity = null;
                flfParam.colorglitterlower_Color = null;
                break;
            case APLMakeupItemType_ColorEyeline_Upper:
                flfParam.eyeRegion_Enable = 1;
                flfParam.colorEyeline_Enable = 1;
                flfParam.colorEyeline_Intensity = intensity;
                flfParam.upperColorEyeLine_Template = cacheModel;
                break;
            case APLMakeupItemType_ColorEyeline_Lower:
                flfParam.eyeRegion_Enable = 1;
                flfParam.lowerColorEyeline_Enable = 1;
                flfParam.lowerColorEyeline_Intensity = intensity;
                flfParam.lowerColorEyeLine_Template = cacheModel;
                break;
            case APLMakeupItemType_CatchLight:
                flfParam.eyeRegion_Enable = 1;
                flfParam.catchLight_Enable = 1;
                flfParam.catchLight_Intensity = intensity;
                flfParam.catchLight_Template = cacheModel;
                break;
            //! face region
            case APLMakeupItemType_FacePaint:
                flfParam.faceRegion_Enable = 1;
                flfParam.facePaint_Enable = 1;
                flfParam.facePaint_Intensity = intensity;
                flfParam.facePaint_Template = cacheModel;
                break;
            //! lip
            case APLMakeupItemType_LipTattoo:
                // Lip tattoo sets no mouth region flag; see the note on the style pass about
                // mouthRegion_Enable.
                flfParam.liptattoo_Enable = 1;
                flfParam.liptattoo_Intensity = intensity;
                flfParam.liptattoo_Template = cacheModel;
                break;

            // Multi-colour eyeshadow takes one intensity and one template with no colour list and
            // no eye region flag.
            case APLMakeupItemType_MultiColorEyeshadow:
                flfParam.multicolor_eyeshadow_Enable = 1;
                flfParam.multicolor_eyeshadow_Intensity = intensity;
                flfParam.multicolor_eyeshadow_Template = cacheModel;
                break;
            case APLMakeupItemType_ColorLipstick:
                flfParam.colorLipstick_Enable = 1;
                flfParam.colorLipstick_Intensity = intensity;
                flfParam.colorLipstick_Template = cacheModel;
                break;
           case APLMakeupItemType_DoubleEyeLid:
                flfParam.doubleEyeLid_Enable = 1;
                flfParam.doubleEyeLid_Intensity = intensity;
                flfParam.doubleEyeLid_Template = cacheModel;
                break;
            case APLMakeupItemType_Reflection:
                flfParam.reflection_Enable = 1;
                // Reflection colour is always written as 0, whatever the item carries; only
                // intensity and template come from the item.
                flfParam.reflection_Color = 0;
                flfParam.reflection_Intensity = intensity;
                flfParam.reflection_Template = cacheModel;
                break;


            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    //! equal to APLMakeupTemplateMultiColorItem TYPE
    private static void fillMakeupTemplateMultiColorItem(APLMakeupTemplateMultiColorItem makeupItem, APLFlawlessFaceParam flfParam) {
        // Template loading comes first, as in the other template fillers, so missing template data
        // skips the whole item.
        UserData cacheModel = loadMakeupItemSingleTemplateData(makeupItem);
        if (cacheModel == null) return;

        // An invalid item is not skipped: the feature is still enabled with its colours, but every
        // intensity is 0. For example, an invalid blush with 3 colours gives blush_ColorNum 3 and
        // blush_Intensity {0, 0, 0}.
        boolean isEnable = makeupItem.isValidParam();
        int colorCout = makeupItem.getColorCount();
        // Both arrays are sized by the colour count; a count of 0 stores empty arrays and a
        // ColorNum of 0.
        int[] colorList = new int[colorCout];
        int[] intensityList = new int[colorCout];
        for (int index = 0; index < colorCout; index++) {
            // Each index below the count must return a non-null colour parameter, or reading its
            // colour fails.
            APLMakeupColorParamItem colorItem = makeupItem.getColorParamItemAtIndex(index);
            colorList[index] = colorItem.getColorValue();
            if (!isEnable) {
                intensityList[index] = 0;
            } else {
                intensityList[index] = colorItem.getIntensity();
            }
        }

        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            case APLMakeupItemType_Blush:
                flfParam.skinRegion_Enable = 1;
                flfParam.blush_Enable = 1;
                flfParam.blush_ColorNum = colorCout;
                // The arrays are newly allocated on each call and stored by reference, so the
                // style pass later rescales these same arrays in place.
                flfParam.blush_Color = colorList;
                flfParam.blush_Intensity = intensityList;
                flfParam.blush_Template = cacheModel;
                break;
            //! eye region
            case APLMakeupItemType_Eyeshadow:
            case APLMakeupItemType_EyeshadowUpper:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeshadow_Enable = 1;
                flfParam.eyeshadow_ColorNum = colorCout;
                flfParam.eyeshadow_Color = colorList;
                flfParam.eyeshadow_Intensity = intensityList;
                flfParam.eyeshadow_Template = cacheModel;
                break;
            case APLMakeupItemType_EyeshadowLower:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeshadowlower_Enable = 1;
                flfParam.eyeshadowlower_ColorNum = colorCout;
                flfParam.eyeshadowlower_Color = colorList;
                flfParam.eyeshadowlower_Intensity = intensityList;
                flfParam.eyeshadowlower_Template = cacheModel;
                break;

            // Colour glitter reuses the upper glitter template slot but zeroes the single glitter
            // intensity. The per-colour arrays then carry the strength.
            case APLMakeupItemType_ColorGlitter_Upper:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeshadow_Enable = 1;
                // Setting glitter_Intensity to 0 means the style pass, which rescales
                // glitter_Intensity, works on 0 for colour glitter.
                flfParam.glitter_Intensity = 0;
                flfParam.glitter_Template = cacheModel;

                flfParam.colorglitter_Intensity = intensityList;
                flfParam.colorglitter_Color = colorList;
                break;

            case APLMakeupItemType_ColorGlitter_Lower:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyeshadowlower_Enable = 1;
                flfParam.glitterlower_Intensity = 0;
                flfParam.glitterlower_Template = cacheModel;

                // The lower colour glitter arrays are assigned without a ColorNum field, so their
                // length is the colour count computed above.
                flfParam.colorglitterlower_Intensity = intensityList;
                flfParam.colorglitterlower_Color = colorList;
                break;

            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    //! equal to APLMakeupTemplateColorTwoIntensityItem TYPE Eyebrow
    private static void fillMakeupEyebrowItem(APLMakeupTemplateColorTwoIntensityItem makeupItem, APLFlawlessFaceParam flfParam) {
        // The eyebrow template must load before any eyebrow field is written.
        UserData cacheModel = loadMakeupItemSingleTemplateData(makeupItem);
        if (cacheModel == null) return;
        int color = makeupItem.getColorValue();
        int intensity = makeupItem.getIntensity();
        // The item's thick intensity is stored as eyebrow_Thick_Intensity and rescaled together
        // with eyebrow_Intensity by the style pass.
        int texture = makeupItem.getThickIntensity();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            //! eye region
            case APLMakeupItemType_Eyebrow:
                flfParam.eyeRegion_Enable = 1;
                flfParam.eyebrow_Enable = 1;
                flfParam.eyebrow_Color = color;
                flfParam.eyebrow_Intensity = intensity;
                flfParam.eyebrow_Thick_Intensity = texture;
                flfParam.eyebrow_Template = cacheModel;
                break;
            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    //! equal to APLColorTwiceIntensityItem TYPE
    private static void fillColor2IntensityItem(APLColorTwiceIntensityItem makeupItem, APLFlawlessFaceParam flfParam) {
        // No template is involved. Any type other than LipLine falls into a default with no
        // assertion, unlike the other fillers.
        int intensity = makeupItem.getIntensity();
        int color = makeupItem.getColorValue();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            case APLMakeupItemType_LipLine:
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipstick_Enable = 1;
                flfParam.lipLine_Color = color;
                flfParam.lipLine_Intensity = intensity;
                // Thickness comes from the item's second intensity and is stored beside the lip
                // line colour and intensity under lipstick_Enable.
                flfParam.lipLine_Thickness = makeupItem.getThickIntensity();
                break;

            default:
                break;
        }
    }
    
    //! equal to APLEyeColorItem TYPE
    private static void fillEyeColorItem(APLEyeColorItem makeupItem, APLFlawlessFaceParam flfParam) {
        // Iris colour needs its template, and a failed load leaves every iris field as it was.
        UserData cacheModel = loadMakeupItemSingleTemplateData(makeupItem);
        if (cacheModel == null) return;
        int color = makeupItem.getColorValue();
        int intensity = makeupItem.getIntensity();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            //! eye region
            case APLMakeupItemType_IrisColor:

                flfParam.eyeRegion_Enable = 1;
                flfParam.irisColor_Enable = 1;
                flfParam.irisColor_Color = color;
                // The UI intensity is scaled by 0.6 and rounded up. For example, 51 gives 30.6,
                // which is stored as 31.
                flfParam.irisColor_Intensity = (int) Math.ceil(0.6 * intensity);
                // Texture intensity is passed through unscaled, unlike the other two iris values.
                flfParam.irisColor_TextureIntensity = makeupItem.getTextureIntensity();
                // Area intensity is scaled by 0.3 and rounded up. For example, 35 gives 10.5,
                // which is stored as 11.
                flfParam.irisColor_AreaIntensity = (int) Math.ceil((0.3 * makeupItem.getAreaIntensity()));
                flfParam.irisColor_Template = cacheModel;

                break;
            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    //! equal to APLMakeupLipItem TYPE
    private static void fillLipGlitterItem(APLMakeupLipItem makeupItem, APLFlawlessFaceParam flfParam) {
        // Lip glitter needs no template; colour, intensity and lip type come straight from the
        // item.
        int color = makeupItem.getColorValue();
        int intensity = makeupItem.getIntensity();
        APLMakeupItemType itemType = makeupItem.getItemType();
        switch (itemType) {
            //! mouth region
            case APLMakeupItemType_LipGlitter:
                flfParam.mouthRegion_Enable = 1;
                flfParam.lipGlitter_Enable = 1;
                flfParam.lipGlitter_Color = color;
                flfParam.lipGlitter_Intensity = intensity;
                // The lip type is sent as its enum ordinal, so the stored number depends on the
                // order of that enum's constants.
                flfParam.lipGlitter_Type = makeupItem.getLipType().ordinal();
                break;
            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
    }

    /**
     * Eyelash and eyeline items hold an upper and a lower template and are loaded side by side.
     * The calls with false are the ones paired with the lower identity, intensity and colour.
     */
    private static void fillMakeupTwiceTemplateColorItem(APLMakeupTwiceTemplateColorItem item, APLFlawlessFaceParam flfParam) {
        APLMakeupItemType itemType = item.getItemType();
        String fid_upper = item.getUpperTemplateIdentity();
        UserData cacheModel_Upper = null;
        UserData cacheModel_Lower = null;
        // The upper template is loaded whenever its identity is non-null, with no enabled or
        // normal-template check. The resource type comes from extraTag 1, which gives
        // Eyelash_Upper or Eyeline_Upper.
        if (fid_upper != null) {
            cacheModel_Upper = APLProcessParamDataCache.sharedInstance().loadResTemplateData(
                    convertResTemplateTypeFromMakeupItemType(itemType, 1),
                    fid_upper, item.extraTag());
        }

        // The lower template is loaded only when the lower side is both enabled and a normal
        // template. Passing 0 to the converter selects the Lower resource type.
        if (item.isEnabled(false) && item.isNormalTemplate(false)) {
            String fid_lower = item.getLowerTemplateIdentity();
            cacheModel_Lower = APLProcessParamDataCache.sharedInstance().loadResTemplateData(
                    convertResTemplateTypeFromMakeupItemType(itemType, 0),
                    fid_lower, item.extraTag());
        }
        // If neither side loaded, the method returns before touching flfParam.
        if (cacheModel_Upper == null && cacheModel_Lower == null) {
            return;
        }

        int intensity = item.getIntensity();
        int color = item.getColorValue();
        // The lower intensity and colour come from the lower colour parameter item, which must be
        // non-null here even when no lower template was loaded.
        int intensity_Lower = item.colorParamItem(false).getIntensity();
        int color_Lower =  item.colorParamItem(false).getColorValue();

        switch (itemType) {
            case APLMakeupItemType_Eyelash:
                flfParam.eyeRegion_Enable = 1;
                // Each side's enable flag mirrors whether its template loaded. With only the upper
                // side loaded, eyelash_Enable is 1 and lowerEyelash_Enable is 0, but the lower
                // intensity and colour are still written.
                flfParam.eyelash_Enable = cacheModel_Upper != null ? 1 : 0;
                flfParam.lowerEyelash_Enable = cacheModel_Lower != null ? 1 : 0;

                // The upper side uses the item's main colour and intensity.
                flfParam.eyelash_Color = color;
                flfParam.eyelash_Intensity = intensity;
                flfParam.upperEyelash_Template = cacheModel_Upper;
                flfParam.lowerEyelash_Template = cacheModel_Lower;

                flfParam.lowerEyelash_Intensity = intensity_Lower;
                flfParam.lowerEyelash_Color = color_Lower;
                break;
            case APLMakeupItemType_Eyeline: {
                flfParam.eyeRegion_Enable = 1;
                // The eyeline flags follow the same loaded-template rule as the eyelash flags
                // above.
                flfParam.eyeline_Enable = cacheModel_Upper != null ? 1 : 0;
                flfParam.lowerEyeline_Enable = cacheModel_Lower != null ? 1 : 0;

                flfParam.eyeline_Color = color;
                flfParam.eyeline_Intensity = intensity;
                flfParam.upperEyeline_Template = cacheModel_Upper;
                flfParam.lowerEyeline_Template = cacheModel_Lower;

                flfParam.lowerEyeline_Intensity = intensity_Lower;
                flfParam.lowerEyeline_Color = color_Lower;
            }
            break;

            default:
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }

    }

    //! 读取美妆项单一模板model
    private static UserData loadMakeupItemSingleTemplateData(APLMakeupItem makeupItem) {

        // FaceShape and Freckle return null here, so any filler reaching them exits early. Those
        // items get their templates from dedicated loaders in convertFaceShapeParameter and
        // convertFreckleParameter.
        APLMakeupItemType itemType = makeupItem.getItemType();

        switch (itemType) {
            case APLMakeupItemType_FaceShape:
            case APLMakeupItemType_Freckle: {
                return null;
            }
            default: {
                String identity = null;
                // The identity comes from the first class in this instanceof chain that matches.
                // An item of any other class keeps a null identity, and its filler returns without
                // writing anything.
                if (makeupItem instanceof APLMakeupTemplateMultiColorItem) {
                    identity = ((APLMakeupTemplateMultiColorItem) makeupItem).getTemplateIdentity();
                } else if (makeupItem instanceof APLMakeupTemplateIntensityItem) {
                    identity = ((APLMakeupTemplateIntensityItem) makeupItem).getTemplateIdentity();
                } else if (makeupItem instanceof APLMakeupTemplateColorTwoIntensityItem) {
                    identity = ((APLMakeupTemplateColorTwoIntensityItem) makeupItem).getTemplateIdentity();
                } else if (makeupItem instanceof APLMakeupTemplateColorItem) {
                    identity = ((APLMakeupTemplateColorItem) makeupItem).getTemplateIdentity();
                } else if (makeupItem instanceof APLEyeColorItem) {
                    identity = ((APLEyeColorItem) makeupItem).getTemplateIdentity();
                }
                // A null identity skips the cache. A non-null one, even an empty string, is passed
                // on as is.
                if (identity == null) {
                    return null;
                } else {
                    // A null extraTag is passed to the type conversion, which suits every
                    // single-template type. Eyeline and eyelash need a tag, but they go through
                    // the two-template filler instead. The cache may return null, which callers
                    // treat as "do not enable".
                    UserData cacheModel = APLProcessParamDataCache.sharedInstance().loadResTemplateData(
                            convertResTemplateTypeFromMakeupItemType(itemType, null),
                            identity, makeupItem.extraTag());
                    return cacheModel;
                }
            }

        }

    }
}
