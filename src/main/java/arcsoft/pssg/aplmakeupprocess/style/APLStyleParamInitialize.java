/*
 * Sets a zero intensity and an empty template on every makeup effect whose enable flag is false in
 * a parsed style. validateIntensityTemplate takes the flawless-face, face-paint and face-shape
 * parameter objects from the parser and first adjusts a few enable flags that depend on others. It
 * then calls one helper per field, passing a string key and the enable flag that governs that
 * field. Each helper matches the key against a fixed chain of equals checks and writes only when
 * the flag is false, so enabled effects keep the values the parser set. Templates are not set to
 * null; they get the empty template identity that APLMakeupConfig's shared instance returns for
 * the matching resource type.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.DataFPaintParam;
import arcsoft.aisg.dataprovider.DataFaceShapeParam;
import arcsoft.aisg.dataprovider.DataFlawlessFaceParam;
import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

/**
 * Stateless holder of static methods; everything it changes lives in the parameter objects
 * returned by the parser passed to validateIntensityTemplate, which it edits in place and does not
 * return.
 */
public class APLStyleParamInitialize {

    /**
     * Entry point, and the only non-private method. The order of steps matters: flags forced to
     * true must be set before the helper calls that read them, because each helper reads the flag
     * value passed in at call time. The flawless-face param is dereferenced without a null check,
     * so the parser must supply one; the face-paint and face-shape params may be null and are then
     * skipped.
     */
    public static void validateIntensityTemplate(DataStyleParser parser) {
        DataFlawlessFaceParam param = parser.getFlawlessFaceParam();
        DataFPaintParam fPaintParam = parser.getFPaintParam();
        DataFaceShapeParam faceShapeParam = parser.getFaceShapeParam();

        //------------------ 眉毛相关 -----------------------------

        if (param.eyebrow_Thick_Enable) {
            // Thick eyebrows imply eyebrows. Setting this before the eyebrow calls below keeps
            // eyebrow_Intensity and the eyebrow template from being cleared when only the thick
            // option is on.
            param.eyebrow_Enable = true;
        }

        //-----------------data validate-------------------------

        zeroFlawlessFaceIntensityKey("eyeBig_Intensity", param.eyeBig_Enable, param);

        // Intensity helpers take (key, enable, param) while template helpers take (key, param,
        // enable), so check the argument order when adding a call.
        zeroFlawlessFaceIntensityKey("eyebrow_Intensity", param.eyebrow_Enable, param);
        zeroFlawlessFaceIntensityKey("eyebrow_Thick_Intensity", param.eyebrow_Thick_Enable, param);

        // Upper and lower eyeline share one intensity, so it is zeroed only when both are off. For
        // example, eyeline_Enable false and lowerEyeline_Enable true gives true here and the
        // intensity is kept, yet the upper eyeline template below is still replaced because that
        // call passes eyeline_Enable alone.
        zeroFlawlessFaceIntensityKey("eyeline_Intensity", (param.eyeline_Enable || param.lowerEyeline_Enable), param);
        zeroFlawlessFaceIntensityKey("colorEyeline_Intensity", param.colorEyeline_Enable, param);
        zeroFlawlessFaceIntensityKey("lowerColorEyeline_Intensity", param.lowerColorEyeline_Enable, param);
        // Same rule as the eyeline above: the shared eyelash intensity survives if either the
        // upper or the lower lash is enabled.
        zeroFlawlessFaceIntensityKey("eyelash_Intensity", (param.eyelash_Enable || param.lowerEyelash_Enable), param);

        // Eye shadow intensity is an array, so the plural helper zeroes each of its elements
        // rather than replacing the field.
        zeroFlawlessFaceIntensityKeys("EyeShadow_Intensity", param.eyeshadow_Enable, param);
        zeroFlawlessFaceIntensityKeys("EyeShadowLower_Intensity", param.eyeshadowlower_Enable, param);

        zeroFlawlessFaceIntensityKey("glitter_Intensity", param.glitter_Enable, param);

        zeroFlawlessFaceIntensityKey("irisColor_Intensity", param.irisColor_Enable, param);

        zeroFlawlessFaceIntensityKey("eyeBrighten_Intensity", param.eyeBrighten_Enable, param);



        //------------------------- template --------------------------------

        zeroFlawlessFaceTemplateKey("EyeShadow_Template", param, param.eyeshadow_Enable);
        zeroFlawlessFaceTemplateKey("EyeShadowLower_Template", param, param.eyeshadowlower_Enable);

        zeroFlawlessFaceTemplateKey("Glitter_Template", param, param.glitter_Enable);
        zeroFlawlessFaceTemplateKey("GlitterLower_Template", param, param.glitterlower_Enable);
        // Each eyeline and eyelash template follows its own upper or lower flag, unlike the shared
        // intensities above.
        zeroFlawlessFaceTemplateKey("UpperEyeLine_Template", param, param.eyeline_Enable);
        zeroFlawlessFaceTemplateKey("LowerEyeLine_Template", param, param.lowerEyeline_Enable);
        zeroFlawlessFaceTemplateKey("UpperEyeLash_Template", param, param.eyelash_Enable);
        zeroFlawlessFaceTemplateKey("LowerEyeLash_Template", param, param.lowerEyelash_Enable);

        // 彩妆部分
        zeroFlawlessFaceTemplateKey("UpperColorEyeLine_Template", param, param.colorEyeline_Enable);
        zeroFlawlessFaceTemplateKey("LowerColorEyeLine_Template", param, param.lowerColorEyeline_Enable);

        // Uses eyebrow_Enable after the thick-eyebrow adjustment, so an enabled thick eyebrow
        // keeps this template.
        zeroFlawlessFaceTemplateKey("EyeBrow_Template", param, param.eyebrow_Enable);
        zeroFlawlessFaceTemplateKey("IrisColor_Template", param, param.irisColor_Enable);

        // catchLight 高光
        zeroValueKey("catchLight_Enable", param);
        // catchLight_Enable was just set to false unconditionally, so this call and the template
        // call below always clear the catch light, whatever the style declared.
        zeroFlawlessFaceIntensityKey("catchLight_Intensity", param.catchLight_Enable, param);
        zeroFlawlessFaceTemplateKey("CatchLight_Template", param, param.catchLight_Enable);

        // 皮肤部分
        zeroFlawlessFaceIntensityKey("skinWhiten_Intensity", param.skinWhiten_Enable, param);
        zeroFlawlessFaceIntensityKey("skinSoften_Intensity", param.skinSoften_Enable, param);
        // Blush intensity is an array and goes through the plural helper; the blush template is
        // handled further down.
        zeroFlawlessFaceIntensityKeys("Blush_Intensity", param.blush_Enable, param);
        zeroFlawlessFaceIntensityKey("foundation_Intensity", param.foundation_Enable, param);

        zeroFlawlessFaceIntensityKey("dePoush_Intensity", param.dePoush_Enable, param);
        // An enabled effect whose intensity the parser left null gets a default of 100; a disabled
        // one was already set to 0 just above. The null comparison means this field is a boxed
        // number, and the literals are autoboxed.
        if (param.dePoush_Enable && param.dePoush_Intensity == null) {
            param.dePoush_Intensity = 100;
        }
        zeroFlawlessFaceIntensityKey("deBlemish_Intensity", param.deBlemish_Enable, param);
        // Same default-to-100 rule as above, applied to deBlemish.
        if (param.deBlemish_Enable && param.deBlemish_Intensity == null) {
            param.deBlemish_Intensity = 100;
        }

        zeroFlawlessFaceTemplateKey("Blush_Template", param, param.blush_Enable);

        // 嘴部分
        zeroFlawlessFaceIntensityKey("faceSmile_Intensity", param.faceSmile_Enable, param);
        zeroFlawlessFaceIntensityKey("teethWhiten_Intensity", param.teethWhiten_Enable, param);
        zeroFlawlessFaceIntensityKey("lipstick_Intensity", param.lipstick_Enable, param);

        // The flag field is spelled lipTattoo_enable, with a lowercase e, unlike the other flags.
        zeroFlawlessFaceIntensityKey("lipTattoo_Intensity", param.lipTattoo_enable, param);

        zeroFlawlessFaceTemplateKey("lipTattoo_Template", param, param.lipTattoo_enable);
        zeroFlawlessFaceTemplateKey("lipGlitter_Template", param, param.lipGlitter_Enable);

        // The gloss flag is copied into a local before lipstick_Enable changes, and this call
        // never writes lipgloss_Enable. The copy only makes clear which flag the gloss intensity
        // check below reads.
        boolean lipgloss_Enable = param.lipgloss_Enable;
        if (lipgloss_Enable) {
            // Lip gloss implies lipstick, so enabling gloss also switches lipstick on.
            param.lipstick_Enable = true;
        }
        zeroFlawlessFaceIntensityKey("lipgloss_Intensity", lipgloss_Enable, param);

        // 美型部分
        zeroFlawlessFaceIntensityKey("faceSlender_Intensity", param.faceSlender_Enable, param);
        zeroFlawlessFaceIntensityKey("cheekUp_Intensity", param.cheekUp_Enable, param);
        zeroFlawlessFaceIntensityKey("noseHigh_Intensity", param.noseHigh_Enable, param);

        //---------------填空部分----------------
        zeroFlawlessFaceIntensityKey("facePaint_Intensity", param.facePaint_Enable, param);
        zeroFlawlessFaceTemplateKey("FacePaint_Template", param, param.facePaint_Enable);

        // Face paint parameters are optional; when the parser returns null, nothing about face
        // paint is changed.
        if (fPaintParam != null) {
            zeroFPaintIntensityKey("fPaint_Intensity", fPaintParam.fPaint_Enable, fPaintParam);
            zeroFPaintTemplateKey("FPaint_Template", fPaintParam, fPaintParam.fPaint_Enable);
        }
        // Face shape parameters are optional in the same way.
        if (faceShapeParam != null) {
            zeroFaceShapeIntensityKey("FaceShape_Intensity", faceShapeParam.faceShape_Enable, faceShapeParam);
            zeroFaceShapeTemplateKey("FaceShape_Template", faceShapeParam, faceShapeParam.faceShape_Enable);
        }
    }

    /**
     * Sets the scalar intensity field named by key to 0 when enableValue is false; an enabled flag
     * leaves the field untouched. A key that matches no branch is ignored silently, with no
     * assertion, so a misspelt key quietly skips the reset. For example, ("eyeBig_Intensity",
     * false, p) sets p.eyeBig_Intensity to 0, while the same key with true changes nothing.
     */
    private static void zeroFlawlessFaceIntensityKey(String key, boolean enableValue, DataFlawlessFaceParam param) {
        if (!enableValue) {
            if (key.equals("eyeBig_Intensity")) {
                param.eyeBig_Intensity = 0;
            } else if (key.equals("eyebrow_Intensity")) {
                param.eyebrow_Intensity = 0;
            } else if (key.equals("eyebrow_Thick_Intensity")) {
                param.eyebrow_Thick_Intensity = 0;
            } else if (key.equals("eyeline_Intensity")) {
                param.eyeline_Intensity = 0;
            } else if (key.equals("colorEyeline_Intensity")) {
                param.colorEyeline_Intensity = 0;
            } else if (key.equals("lowerColorEyeline_Intensity")) {
                param.lowerColorEyeline_Intensity = 0;
            } else if (key.equals("eyelash_Intensity")) {
                param.eyelash_Intensity = 0;
            } else if (key.equals("glitter_Intensity")) {
                param.glitter_Intensity = 0;
            } else if (key.equals("irisColor_Intensity")) {
                param.irisColor_Intensity = 0;
            } else if (key.equals("eyeBrighten_Intensity")) {
                param.eyeBrighten_Intensity = 0;
            } else if (key.equals("catchLight_Intensity")) {
                param.catchLight_Intensity = 0;
            } else if (key.equals("skinWhiten_Intensity")) {
                param.skinWhiten_Intensity = 0;
            } else if (key.equals("skinSoften_Intensity")) {
                param.skinSoften_Intensity = 0;
            } else if (key.equals("foundation_Intensity")) {
                param.foundation_Intensity = 0;
            } else if (key.equals("dePoush_Intensity")) {
                param.dePoush_Intensity = 0;
            } else if (key.equals("deBlemish_Intensity")) {
                param.deBlemish_Intensity = 0;
            } else if (key.equals("faceSmile_Intensity")) {
                param.faceSmile_Intensity = 0;
            } else if (key.equals("teethWhiten_Intensity")) {
                param.teethWhiten_Intensity = 0;
            } else if (key.equals("lipstick_Intensity")) {
                param.lipstick_Intensity = 0;
            } else if (key.equals("lipTattoo_Intensity")) {
                param.lipTattoo_Intensity = 0;
            } else if (key.equals("lipgloss_Intensity")) {
                param.lipgloss_Intensity = 0;
            } else if (key.equals("faceSlender_Intensity")) {
                param.faceSlender_Intensity = 0;
            } else if (key.equals("cheekUp_Intensity")) {
                param.cheekUp_Intensity = 0;
            } else if (key.equals("noseHigh_Intensity")) {
                param.noseHigh_Intensity = 0;
            } else if (key.equals("facePaint_Intensity")) {
                param.facePaint_Intensity = 0;
            } else if (key.equals("antiShine_Intensity")) {
                param.antiShine_Intensity = 0;
            } else if (key.equals("lowerEyelash_Intensity")) {
                param.lowerEyelash_Intensity = 0;
            } else if (key.equals("lowerEyeline_Intensity")) {
                param.lowerEyeline_Intensity = 0;
            }
        }
    }

    /**
     * Array form of the intensity reset: when disabled, every element of the matching array is set
     * to 0 in place, so the array keeps its length. A null or empty array is left as it is, and
     * unknown keys are ignored.
     */
    private static void zeroFlawlessFaceIntensityKeys(String key, boolean enableValue, DataFlawlessFaceParam param) {
        if (!enableValue) {
            if (key.equals("EyeShadow_Intensity")) {
                // The null check prevents a NullPointerException when the style has no eye shadow
                // values; the length test only skips an empty loop.
                if (param.eyeshadow_Intensity != null && param.eyeshadow_Intensity.length > 0) {
                    for (int i = 0; i < param.eyeshadow_Intensity.length; i++) {
                        param.eyeshadow_Intensity[i] = 0;
                    }
                }
            } else if (key.equals("EyeShadowLower_Intensity")) {
                if (param.eyeshadowlower_Intensity != null && param.eyeshadowlower_Intensity.length > 0) {
                    for (int i = 0; i < param.eyeshadowlower_Intensity.length; i++) {
                        param.eyeshadowlower_Intensity[i] = 0;
                    }
                }
            } else if (key.equals("Blush_Intensity")) {
                if (param.blush_Intensity != null && param.blush_Intensity.length > 0) {
                    for (int i = 0; i < param.blush_Intensity.length; i++) {
                        param.blush_Intensity[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * When enableValue is false, replaces the template field named by key with the empty template
     * identity for its resource type, read from the shared config at each call. Key strings are
     * case-sensitive and some start in uppercase while others, such as lipTattoo_Template, start
     * in lowercase, so they must match the branches exactly.
     */
    private static void zeroFlawlessFaceTemplateKey(String key, DataFlawlessFaceParam param, boolean enableValue) {
        if (!enableValue) {
            if (key.equals("UpperEyeLash_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyelash_Upper;
                // Each branch pairs one key with one APLResTemplateType, and the other branches
                // follow the same pattern; a new template field needs both a key branch here and a
                // matching call in validateIntensityTemplate.
                param.upperEyelash_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("LowerEyeLash_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyelash_Lower;
                param.lowerEyelash_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("UpperEyeLine_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Upper;
                param.upperEyeline_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("LowerEyeLine_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Lower;
                param.lowerEyeline_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("Blush_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Blush;
                param.blush_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("EyeShadow_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeshadow;
                param.eyeshadow_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("EyeShadowLower_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower;
                param.eyeshadowlower_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("Glitter_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Glitter;
                param.glitter_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("GlitterLower_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_GlitterLower;
                param.glitterlower_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("UpperColorEyeLine_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ColorEyeline_Upper;
                param.upperColorEyeLine_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("LowerColorEyeLine_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ColorEyeline_Lower;
                param.lowerColorEyeLine_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("EyeBrow_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyebrow;
                param.eyebrow_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("IrisColor_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_IrisColor;
                param.irisColor_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("FacePaint_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint;
                param.facePaint_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("CatchLight_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_CatchLight;
                param.catchLight_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else if (key.equals("lipTattoo_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_LipTattoo;
                param.lipTattoo_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else {
                // A key with no branch reaches DebugAssert with a false condition, and no field is
                // changed. This happens only when the flag is false, because enabled calls never
                // reach the key chain.
                DebugAssert.debug_NSParameterAssert(false);
            }
        }
    }

    /**
     * Sets the boolean flag named by key to false, regardless of its current value; any other key
     * does nothing.
     */
    private static void zeroValueKey(String key, DataFlawlessFaceParam param) {
        if (key.equals("catchLight_Enable")) {
            param.catchLight_Enable = false;
        } else if (key.equals("antiShine_Enable")) {
            param.antiShine_Enable = false;
        }
    }

    /**
     * Face-paint counterpart of the scalar intensity reset; it recognises only fPaint_Intensity
     * and ignores any other key.
     */
    private static void zeroFPaintIntensityKey(String key, boolean enableValue, DataFPaintParam param) {
        if (!enableValue) {
            if (key.equals("fPaint_Intensity")) {
                param.fPaint_Intensity = 0;
            }
        }
    }

    /**
     * Replaces the face-paint template with the empty identity for the FacePaint2 type, which is
     * separate from the FacePaint type used for facePaint_Template above. An unknown key reaches
     * DebugAssert, as in the flawless-face template helper.
     */
    private static void zeroFPaintTemplateKey(String key, DataFPaintParam param, boolean enableValue) {
        if (!enableValue) {
            if (key.equals("FPaint_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint2;
                param.fPaint_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else {
                DebugAssert.debug_NSParameterAssert(false);
            }
        }
    }

    /**
     * Face-shape counterpart of the scalar intensity reset; only FaceShape_Intensity is
     * recognised.
     */
    private static void zeroFaceShapeIntensityKey(String key, boolean enableValue, DataFaceShapeParam param) {
        if (!enableValue) {
            if (key.equals("FaceShape_Intensity")) {
                param.faceShape_Intensity = 0;
            }
        }
    }

    /**
     * Replaces the face-shape template with the empty identity for the FaceShape type when the
     * effect is disabled, and reaches DebugAssert for any other key.
     */
    private static void zeroFaceShapeTemplateKey(String key, DataFaceShapeParam param, boolean enableValue) {
        if (!enableValue) {
            if (key.equals("FaceShape_Template")) {
                APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape;
                param.faceShape_Template = APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(templateType);
            } else {
                DebugAssert.debug_NSParameterAssert(false);
            }
        }
    }

}
