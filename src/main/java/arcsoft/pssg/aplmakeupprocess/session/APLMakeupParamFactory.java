/*
 * Builds makeup items, color parameters and item edit sessions from a makeup item type, using one
 * table that maps each item type to a format type. getItemFormatTypeByItemType is the hub:
 * createMakeupEditSessionBy switches on its result to pick a session class, and most item builders
 * check it before building, leaving null when the type belongs to another format. Items that can
 * show a blank template get an empty template identity, resolved through APLMakeupItemConverter
 * and the template identity config of APLMakeupConfig. Session creation, the format lookup and the
 * empty-identity lookups are static; item and color-parameter builders are instance methods
 * reached through sharedInstance.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupHairType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APL3DFPEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLColorTwiceIntensityESImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLEyeColorSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLEyebrowShapeEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLFoundationEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLGlitterUpLowEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLHairItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLIntensityItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLLipEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLLipstickUnionEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMakeupItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMultiTemplateItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLSingleAccessoryItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateColorTwoIntensityItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateIntensityItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateMultiColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTwiceAccessoryItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTwiceMultiTemplateColorEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTwiceTemplateColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTwiceTemplateMultiColorEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamThreeIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem.APLMakeupItemFormatType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupItemConverter;

import java.util.ArrayList;
import java.util.HashMap;

import static arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem.APLMakeupItemFormatType.*;

/**
 * Stateless factory apart from its singleton: every builder returns a new object built only from
 * its arguments and the shared config, so calls can come in any order.
 */
public class APLMakeupParamFactory {
    /**
     * Volatile so that a thread reading the field outside the lock in sharedInstance sees the
     * reference another thread wrote inside it.
     */
    private static volatile APLMakeupParamFactory s_instance = null;

    private APLMakeupParamFactory() {
    }

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static APLMakeupParamFactory sharedInstance() {
        if (s_instance == null) {
            synchronized (APLMakeupParamFactory.class) {
                if (s_instance == null) {
                    s_instance = new APLMakeupParamFactory();
                    // init runs once, right after construction and still inside the lock; its body
                    // is empty.
                    s_instance.init();
                }
            }
        }
        return s_instance;
    }

    private void init() {
    }

    /**
     * Each call returns a fresh parameter object, so two items built from the same color and
     * intensity never share one parameter instance.
     */
    public APLMakeupColorParamItemImpl createColorParamItem(int colorValue, int intensity) {
        APLMakeupColorParamItemImpl aplMakeupColorParamItemImpl = new APLMakeupColorParamItemImpl();
        aplMakeupColorParamItemImpl.initWithColorValue(colorValue, intensity);
        return aplMakeupColorParamItemImpl;
    }

    /**
     * Same as createColorParamItem but with two intensities; the two-intensity template builder
     * and its int overload use this to wrap raw values.
     */
    public APLMakeupColorParamTwoIntensityItemImpl createColorParamTwoIntensityItem(int colorValue, int intensity1, int intensity2) {
        APLMakeupColorParamTwoIntensityItemImpl aplMakeupColorParamTwoIntensityItemImpl = new APLMakeupColorParamTwoIntensityItemImpl();
        aplMakeupColorParamTwoIntensityItemImpl.initWithColorValue(colorValue, intensity1, intensity2);
        return aplMakeupColorParamTwoIntensityItemImpl;
    }

    /**
     * Hair color parameters take an APLHairColor rather than an int color value; the hair item
     * builders below take the result.
     */
    public APLMakeupColorParamHairItemImpl createColorParamHairItem(APLHairColor uiColor, int intensity1, int intensity2) {
        APLMakeupColorParamHairItemImpl aplMakeupColorParamHairItemImpl = new APLMakeupColorParamHairItemImpl();
        aplMakeupColorParamHairItemImpl.initWithHairColor(uiColor, intensity1, intensity2);
        return aplMakeupColorParamHairItemImpl;
    }

    /**
     * Returns null when the item type has no matching session class; otherwise the new session
     * already has its delegate set and its data loaded, so callers get it ready to use.
     */
    public static APLMakeupItemEditSession createMakeupEditSessionBy(APLMakeupItemType itemType,
                                                                     APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation) {
        APLMakeupItemEditSessionImpl aplMakeupItemEditSession = null;

        // A null itemType fails here, because getItemFormatTypeByItemType switches on it and a
        // Java switch on a null enum throws NullPointerException.
        switch (getItemFormatTypeByItemType(itemType)) {
            case APLMakeupItemFormatType_Intensity:
                aplMakeupItemEditSession = APLIntensityItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_Color:
                // Foundation is the one Color-format type with its own session class; Lipstick and
                // EyebrowDye, the other Color types, take the generic color session.
                if (itemType == APLMakeupItemType.APLMakeupItemType_Foundation) {
                    aplMakeupItemEditSession = APLFoundationEditSessionImpl.createWith(itemType);
                } else {
                    aplMakeupItemEditSession = APLColorItemEditSessionImpl.createWith(itemType);
                }
                break;
            case APLMakeupItemFormatType_TemplateMultiColor:
                aplMakeupItemEditSession = APLTemplateMultiColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateIntensity:
                aplMakeupItemEditSession = APLTemplateIntensityItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateColor:
                aplMakeupItemEditSession = APLTemplateColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TwiceTemplateColor:
                aplMakeupItemEditSession = APLTwiceTemplateColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateColorTwoIntensity:
                aplMakeupItemEditSession = APLTemplateColorTwoIntensityItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_Hair:
                // The hair session factory takes no item type, since APLMakeupItemType_Hair is the
                // only type mapped to the Hair format.
                aplMakeupItemEditSession = APLHairItemEditSessionImpl.createWith();
                break;
            case APLMakeupItemFormatType_TwiceMultiTemplateColor:
                aplMakeupItemEditSession = APLTwiceMultiTemplateColorEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_ColorTwoIntensity:
                aplMakeupItemEditSession = APLColorTwiceIntensityESImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TwiceTemplateMultiColor:
                aplMakeupItemEditSession = APLTwiceTemplateMultiColorEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_FaceShape:
                // FaceShape and Freckle both map to this format, so both get a 3D FP session built
                // from their own item type.
                aplMakeupItemEditSession = APL3DFPEditSessionImpl.createSessionWith(itemType);
                break;
            case APLMakeupItemFormatType_MultiFacePaint:
                aplMakeupItemEditSession = APLMultiTemplateItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TwiceAccessory:
                aplMakeupItemEditSession = APLTwiceAccessoryItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_EyebrowShape:
                aplMakeupItemEditSession = APLEyebrowShapeEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_SingleAccessory:
                aplMakeupItemEditSession = APLSingleAccessoryItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_Lip:
                aplMakeupItemEditSession = APLLipEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_EyeColor:
                aplMakeupItemEditSession = APLEyeColorSessionImpl.createWith(itemType);
                break;
            default:
                // item types without a format type of their own
                if (itemType == APLMakeupItemType.APLMakeupItemType_LipstickUnion) {
                    aplMakeupItemEditSession = APLLipstickUnionEditSessionImpl.createWith();
                } else if (itemType == APLMakeupItemType.APLMakeupItemType_GlitterUpLow) {
                    aplMakeupItemEditSession = APLGlitterUpLowEditSessionImpl.createWith();
                }
                break;
        }

        // Only a non-null session gets a delegate and a load; the delegate is set first, so it is
        // already attached when loadSessionData runs.
        if (aplMakeupItemEditSession != null) {
            aplMakeupItemEditSession.setDelegate(dataOperation);
            aplMakeupItemEditSession.loadSessionData();
        }
        return aplMakeupItemEditSession;
    }

    /**
     * Maps each item type to the data layout its item and session use; unlisted types, including
     * LipstickUnion and GlitterUpLow, return Unknown, which no item builder here accepts.
     */
    public static APLMakeupItemFormatType getItemFormatTypeByItemType(APLMakeupItemType itemType) {
        // Starts as Unknown so the default branch below needs no assignment of its own.
        APLMakeupItemFormatType aplMakeupItemFormatType = APLMakeupItemFormatType_Unknown;

        switch (itemType) {
            // Several groups share one format, so adding an item type means choosing the group
            // whose item class and session class fit it; for example, Freckle adds no session
            // class of its own because it takes the FaceShape branch.
            case APLMakeupItemType_FaceShape:
            case APLMakeupItemType_Freckle:
                aplMakeupItemFormatType = APLMakeupItemFormatType_FaceShape;
                break;
            case APLMakeupItemType_Foundation:
            case APLMakeupItemType_Lipstick:
            case APLMakeupItemType_EyebrowDye:
                aplMakeupItemFormatType = APLMakeupItemFormatType_Color;
                break;
            case APLMakeupItemType_Eyeshadow:
            case APLMakeupItemType_Blush:
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
            case APLMakeupItemType_ColorGlitter_Lower:
            case APLMakeupItemType_ColorGlitter_Upper:
                // These six types store one template with a list of colors;
                // createMakeupTemplateMultiColorItem accepts only them.
                aplMakeupItemFormatType = APLMakeupItemFormatType_TemplateMultiColor;
                break;
            case APLMakeupItemType_Eyelash:
            case APLMakeupItemType_Eyeline:
                // Eyelash and Eyeline are the only TwiceTemplateColor types; their items carry two
                // empty template identities, looked up with template types "1" and "0".
                aplMakeupItemFormatType = APLMakeupItemFormatType_TwiceTemplateColor;
                break;
            case APLMakeupItemType_IrisColor:
                aplMakeupItemFormatType = APLMakeupItemFormatType_EyeColor;
                break;
            case APLMakeupItemType_Eyebrow:
                // Eyebrow is the only type mapped here, which
                // createMakeupTemplateColorTwoIntensityItem relies on when it passes the Eyebrow
                // type directly.
                aplMakeupItemFormatType = APLMakeupItemFormatType_TemplateColorTwoIntensity;
                break;
            case APLMakeupItemType_TextureEyebrow:
                aplMakeupItemFormatType = APLMakeupItemFormatType_TemplateColor;
                break;
            case APLMakeupItemType_Hair:
                aplMakeupItemFormatType = APLMakeupItemFormatType_Hair;
                break;
            case APLMakeupItemType_SkinWhiten:
            case APLMakeupItemType_SkinSoften:
            case APLMakeupItemType_DeBlemish:
            case APLMakeupItemType_DePouch:
            case APLMakeupItemType_FaceSmile:
            case APLMakeupItemType_TeethWhiten:
            case APLMakeupItemType_Gloss:
            case APLMakeupItemType_SuperGloss:
            case APLMakeupItemType_EyeBrighten:
            case APLMakeupItemType_EyeBig:
            case APLMakeupItemType_FaceSlender:
            case APLMakeupItemType_CheekUp:
            case APLMakeupItemType_NoseHigh:
            case APLMakeupItemType_AntiShine:
            case APLMakeupItemType_PlumpLip:
            case APLMakeupItemType_LipMatte:
            case APLMakeupItemType_StyleIntensity:
            case APLMakeupItemType_CheekSlender:
            case APLMakeupItemType_FaceShrink:
            case APLMakeupItemType_FaceReshape:
            case APLMakeupItemType_FaceWidth:
            case APLMakeupItemType_EyeSize:
            case APLMakeupItemType_EyeWidth:
            case APLMakeupItemType_EyeHeight:
            case APLMakeupItemType_EyeDistance:
            case APLMakeupItemType_EyeSharpe:
            case APLMakeupItemType_PupilBright:
            case APLMakeupItemType_NoseSlender:
            case APLMakeupItemType_CheekSlenderShape:
            case APLMakeupItemType_JawSlenderShape:
            case APLMakeupItemType_ChinSlenderShape:
            case APLMakeupItemType_NoseSizeShape:
            case APLMakeupItemType_NoseWidthShape:
            case APLMakeupItemType_NoseNarrowShape:
            case APLMakeupItemType_NoseLiftShape:
            case APLMakeupItemType_NoseTipShape:
            case APLMakeupItemType_NoseTopWidthShape:
            case APLMakeupItemType_NoseWingShape:
            case APLMakeupItemType_EyeTiltShape:
            case APLMakeupItemType_EyeBrowTiltShape:
            case APLMakeupItemType_EyeBrowRaiseShape:
            case APLMakeupItemType_SmirkShape:
            case APLMakeupItemType_ForeheadShape:
            case APLMakeupItemType_EyeBrowLiftShape:
            case APLMakeupItemType_EyeBrowShapeShape:
            case APLMakeupItemType_ForeheadShrinkShape:
            case APLMakeupItemType_ForeheadWidthShape:
            case APLMakeupItemType_ForeheadLengthen:
            case APLMakeupItemType_JawLengthShape:
            case APLMakeupItemType_ChinLengthShape:
            case APLMakeupItemType_EyeWhite:
            case APLMakeupItemType_EyebrowEnhance:
            case APLMakeupItemType_LipPlump:
            case APLMakeupItemType_MouthLengthen:
            case APLMakeupItemType_SkinGloss:
            case APLMakeupItemType_LipPlumpDiffer:
            case APLMakeupItemType_LyingSilkworm:
            case APLMakeupItemType_EyebrowRemoval:
            case APLMakeupItemType_LeftCheekSlender:
            case APLMakeupItemType_RightCheekSlender:
            case APLMakeupItemType_LeftChinSlender:
            case APLMakeupItemType_RightChinSlender:
            case APLMakeupItemType_UpperLipsSlender:
            case APLMakeupItemType_LowerLipsSlender:
            case APLMakeupItemType_LeftShrinkSlender:
            case APLMakeupItemType_RightShrinkSlender:
            case APLMakeupItemType_LipstickPeak:
            case APLMakeupItemType_SkinColorEven:
            case APLMakeupItemType_DeBlackSpot:
            case APLMakeupItemType_WeakenReddish:
            case APLMakeupItemType_WrinkleReduction:
                // The largest group: each of these types is described by a single intensity value
                // and is built with createMakeupIntensityItem.
                aplMakeupItemFormatType = APLMakeupItemFormatType_Intensity;
                break;
            case APLMakeupItemType_EyeShadowUpLow:
                aplMakeupItemFormatType = APLMakeupItemFormatType_TwiceTemplateMultiColor;
                break;
            case APLMakeupItemType_Contour:
            case APLMakeupItemType_Bronzer:
            case APLMakeupItemType_EyecolorConcealer:
                aplMakeupItemFormatType = APLMakeupItemFormatType_TwiceMultiTemplateColor;
                break;
            case APLMakeupItemType_Glitter:
            case APLMakeupItemType_ColorEyeline_Lower:
            case APLMakeupItemType_ColorEyeline_Upper:
            case APLMakeupItemType_MultiColorEyeshadow:
            case APLMakeupItemType_FacePaint:
            case APLMakeupItemType_CatchLight:
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
            case APLMakeupItemType_FacePaint2:
            case APLMakeupItemType_ColorLipstick:
            case APLMakeupItemType_LipTattoo:
            case APLMakeupItemType_Spotlight2dSticker:
            case APLMakeupItemType_DoubleEyeLid:
            case APLMakeupItemType_Reflection:
            case APLMakeupItemType_ImgFreckle:
                // These types pair a template with one intensity, built through
                // createMakeupTemplateIntensityItem.
                aplMakeupItemFormatType = APLMakeupItemFormatType_TemplateIntensity;
                break;
            case APLMakeupItemType_EyebrowShape:
                aplMakeupItemFormatType = APLMakeupItemFormatType_EyebrowShape;
                break;
            case APLMakeupItemType_HairDecoration:
                aplMakeupItemFormatType = APLMakeupItemFormatType_SingleAccessory;
                break;
            case APLMakeupItemType_LipGlitter:
                aplMakeupItemFormatType = APLMakeupItemFormatType_Lip;
                break;
            case APLMakeupItemType_Earring:
                aplMakeupItemFormatType = APLMakeupItemFormatType_TwiceAccessory;
                break;
            case APLMakeupItemType_TextureStick:
                aplMakeupItemFormatType = APLMakeupItemFormatType_MultiFacePaint;
                break;
            case APLMakeupItemType_LipLine:
                aplMakeupItemFormatType = APLMakeupItemFormatType_ColorTwoIntensity;
                break;
            // Types not listed above keep Unknown.
            default:
                break;
        }

        return aplMakeupItemFormatType;
    }

    /**
     * Shortcut for the overload with no template type, which passes null on to the converter.
     */
    public static String getEmptyTemplateIdentityByItemType(APLMakeupItemType itemType) {
        return getEmptyTemplateIdentityByItemType(itemType, null);
    }

    /**
     * Resolves the blank template for an item type in two steps: the converter turns the item
     * type, plus an optional numeric template type, into a resource template type, and the config
     * maps that to the identity string.
     */
    public static String getEmptyTemplateIdentityByItemType(APLMakeupItemType itemType, String templateType) {
        // templateType must be null or a decimal integer string; Integer.parseInt throws
        // NumberFormatException for anything else, and null is passed on as a null Integer rather
        // than parsed.
        APLMakeupAppProvide.APLResTemplateType resTemplateType = APLMakeupItemConverter.convertResTemplateTypeFromMakeupItemType(itemType, templateType != null ? Integer.parseInt(templateType) : null);
        return APLMakeupConfig.sharedInstance().templateIdentityConfig.getEmptyTemplateIdentityByType(resTemplateType);
    }

    // ******************************create make item begin***********************************
    public APLMakeupIntensityItem createMakeupIntensityItem(APLMakeupItemType itemType, int intensity) {
        // Returns null for any type outside the Intensity format, after signalling through
        // DebugAssert.
        APLMakeupIntensityItem aplMakeupIntensityItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_Intensity) {
            aplMakeupIntensityItem = new APLMakeupIntensityItem();
            // The on flag comes from the intensity: 0 gives an item marked off, and any non-zero
            // value, negative included, gives one marked on with that intensity.
            aplMakeupIntensityItem.initWithItemType(itemType, intensity != 0, null, intensity);
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        return aplMakeupIntensityItem;
    }

    public APLMakeupLipItem createMakeupLipItem(APLMakeupItemType itemType,
                                                boolean isDual,
                                                APLItemsEditSessionInterface.APLMakeupLipType lipType,
                                                int colorValue,
                                                int intensity) {
        // Unlike most builders here, a type outside the Lip format returns null with no
        // DebugAssert call.
        APLMakeupLipItem aplMakeupLipItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_Lip) {
            // Only APLMakeupItemType_LipGlitter maps to the Lip format, so it is the only type
            // that yields an item; the color and intensity are wrapped in a new color parameter
            // first.
            aplMakeupLipItem = APLMakeupLipItem.createWith(itemType, isDual, lipType, createColorParamItem(colorValue, intensity));
        }

        return aplMakeupLipItem;
    }

    public APLMakeupColorItem createMakeupColorItem(APLMakeupItemType itemType, boolean isDual, String identity, APLMakeupColorParamItemImpl colorParam) {
        // Accepts only Foundation, Lipstick and EyebrowDye, the Color-format types; any other type
        // signals DebugAssert and returns null.
        APLMakeupColorItem aplMakeupColorItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_Color) {
            aplMakeupColorItem = APLMakeupColorItem.createWith(itemType, isDual, identity, colorParam);
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        return aplMakeupColorItem;
    }

    public APLColorTwiceIntensityItem createColor2IntensityItem(APLMakeupItemType itemType, boolean isDual, String identity, APLMakeupColorParamTwoIntensityItemImpl colorParam) {
        // No format check is made here, so any item type is passed straight through; the LipLine
        // type is the one mapped to ColorTwoIntensity.
        APLColorTwiceIntensityItem aplColor2IntensityItem = APLColorTwiceIntensityItem.createWith(itemType, isDual, identity, colorParam);
        return aplColor2IntensityItem;
    }

    public APLMakeupColorItem createMakeupColorItem(APLMakeupItemType itemType, boolean isDual, String identity, int colorValue, int intensity) {
        // Convenience overload that wraps the raw color value and intensity into a new color
        // parameter and defers to the checked builder above.
        return createMakeupColorItem(itemType, isDual, identity, createColorParamItem(colorValue, intensity));
    }

    public APLMakeupTemplateMultiColorItem createMakeupTemplateMultiColorItem(
            APLMakeupItemType itemType,
            boolean isDual,
            String templateName,
            String identity,
            ArrayList<APLMakeupColorParamItemImpl> colorParams) {
        // Builds a template item with several colors for the TemplateMultiColor types; other types
        // signal DebugAssert and return null.
        APLMakeupTemplateMultiColorItem aplMakeupTemplateMultiColorItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_TemplateMultiColor) {
            // The color list is copied into a new ArrayList, so adding or removing entries in the
            // caller's list later does not change the item; the parameter objects inside are the
            // same instances. A null list throws NullPointerException at this copy.
            aplMakeupTemplateMultiColorItem = APLMakeupTemplateMultiColorItem.createWith(
                    itemType,
                    isDual,
                    templateName,
                    identity,
                    new ArrayList<>(colorParams),
                    getEmptyTemplateIdentityByItemType(itemType));
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        return aplMakeupTemplateMultiColorItem;
    }

    public APLTwiceMultiTemplateColorImpl createMakeupTwiceMultiTemplateColorItem(
            APLMakeupItemType itemType,
            boolean isDual,
            String identity,
            String templateName,
            HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> maleColorParam,
            HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> femaleColorParam
    ) {
        // No format check: the two contour-area maps are passed as given, the first for male and
        // the second for female color parameters, and the item gets no empty template identity
        // from this factory.
        return APLTwiceMultiTemplateColorImpl.createWith(itemType, isDual, identity, templateName, maleColorParam, femaleColorParam);
    }

    public APLMakeupTemplateIntensityItem createMakeupTemplateIntensityItem(APLMakeupItemType itemType,
                                                                            boolean isDual,
                                                                            String templateName,
                                                                            String identity,
                                                                            int intensity) {
        // Accepts only the TemplateIntensity types; any other type signals DebugAssert and returns
        // null.
        APLMakeupTemplateIntensityItem aplMakeupTemplateIntensityItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_TemplateIntensity) {
            // The empty template identity for the type is resolved at build time and stored with
            // the item, next to the selected template name and identity.
            aplMakeupTemplateIntensityItem = APLMakeupTemplateIntensityItem.createWith(itemType, isDual, templateName, identity, intensity, getEmptyTemplateIdentityByItemType(itemType));
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }
        return aplMakeupTemplateIntensityItem;
    }

    public APLMakeupTemplateColorItem createMakeupTemplateColorItem(APLMakeupItemType itemType,
                                                                    boolean isDual,
                                                                    String templateName,
                                                                    String identity,
                                                                    int colorValue,
                                                                    int intensity) {
        // Wraps colorValue and intensity into a new color parameter and defers to the overload
        // below, which does the format check.
        return createMakeupTemplateColorItem(itemType, isDual, templateName, identity, createColorParamItem(colorValue, intensity));
    }

    public APLMakeupTemplateColorItem createMakeupTemplateColorItem(APLMakeupItemType itemType,
                                                                    boolean isDual,
                                                                    String templateName,
                                                                    String identity,
                                                                    APLMakeupColorParamItemImpl colorParam) {
        // Only TextureEyebrow maps to TemplateColor, so only it yields an item; other types signal
        // DebugAssert and return null.
        APLMakeupTemplateColorItem aplMakeupTemplateColorItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_TemplateColor) {
            aplMakeupTemplateColorItem = APLMakeupTemplateColorItem.createWith(itemType, isDual, templateName, identity, colorParam, getEmptyTemplateIdentityByItemType(itemType));
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }
        return aplMakeupTemplateColorItem;
    }

    public APLMakeupTemplateColorTwoIntensityItem createMakeupTemplateColorTwoIntensityItem(APLMakeupItemType itemType,
                                                                                            boolean isDual,
                                                                                            String templateName,
                                                                                            String identity,
                                                                                            int colorValue,
                                                                                            int intensity1,
                                                                                            int intensity2) {
        // Wraps the color and both intensities into a two-intensity parameter and defers to the
        // checked overload below.
        return createMakeupTemplateColorTwoIntensityItem(itemType, isDual, templateName, identity, createColorParamTwoIntensityItem(colorValue, intensity1, intensity2));
    }

    public APLMakeupTemplateColorTwoIntensityItem createMakeupTemplateColorTwoIntensityItem(APLMakeupItemType itemType,
                                                                                            boolean isDual,
                                                                                            String templateName,
                                                                                            String identity,
                                                                                            APLMakeupColorParamTwoIntensityItemImpl colorParam) {
        // Returns null after a DebugAssert for any type other than the one
        // TemplateColorTwoIntensity type.
        APLMakeupTemplateColorTwoIntensityItem aplMakeupTemplateColorTwoIntensityItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_TemplateColorTwoIntensity) {
            // The item type is passed as Eyebrow directly; this gives the same item as passing
            // itemType, since the check above passes only when itemType is Eyebrow.
            aplMakeupTemplateColorTwoIntensityItem = APLMakeupTemplateColorTwoIntensityItem.createWith(APLMakeupItemType.APLMakeupItemType_Eyebrow, isDual, templateName, identity, colorParam, getEmptyTemplateIdentityByItemType(itemType));
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }
        return aplMakeupTemplateColorTwoIntensityItem;
    }

    public APLMakeupTwiceTemplateColorItem createMakeupTwiceTemplateColorItem(APLMakeupItemType itemType,
                                                                              boolean isDual,
                                                                              boolean canSwap,
                                                                              String templateName,
                                                                              String identity,
                                                                              String templateIdentity,
                                                                              int colorValue,
                                                                              int intensity1,
                                                                              int intensity2,
                                                                              int type) {
        // Only intensity1 goes into the color parameter; intensity2 is passed as the item's
        // separate intensity, so swapping the two changes which value belongs to the color.
        return createMakeupTwiceTemplateColorItem(itemType, isDual, canSwap, templateName, identity, templateIdentity, createColorParamItem(colorValue, intensity1), intensity2, type);
    }

    public APLMakeupTwiceTemplateColorItem createMakeupTwiceTemplateColorItem(APLMakeupItemType itemType,
                                                                              boolean isDual,
                                                                              boolean canSwap,
                                                                              String templateName,
                                                                              String identity,
                                                                              String templateIdentity,
                                                                              APLMakeupColorParamItemImpl colorParam,
                                                                              int intensity,
                                                                              int type) {
        // Accepts only Eyelash and Eyeline; other types signal DebugAssert and return null.
        APLMakeupTwiceTemplateColorItem aplMakeupTwiceTemplateColorItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_TwiceTemplateColor) {
            // Two empty template identities are resolved, for template types "1" and "0" in that
            // order, beside the caller's templateIdentity, so the item holds a blank template for
            // each of its two template slots.
            aplMakeupTwiceTemplateColorItem = APLMakeupTwiceTemplateColorItem.createWith(
                    itemType,
                    isDual,
                    canSwap,
                    templateName,
                    identity,
                    templateIdentity,
                    colorParam,
                    getEmptyTemplateIdentityByItemType(itemType, "1"),
                    getEmptyTemplateIdentityByItemType(itemType, "0"),
                    intensity,
                    type);
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }
        return aplMakeupTwiceTemplateColorItem;
    }

    public APLMakeupTwiceAccessoryItem createAccessoryItem(
            APLMakeupItemType itemType,
            boolean isDual,
            String templateName,
            APLMakeupTwiceAccessoryParamInfo templateInfo,
            String configInfo,
            int intensity) {
        // Only Earring maps to TwiceAccessory; other types return null with no DebugAssert call.
        APLMakeupTwiceAccessoryItem aplMakeupTwiceAccessoryItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_TwiceAccessory) {
            aplMakeupTwiceAccessoryItem = APLMakeupTwiceAccessoryItem.createWith(itemType, isDual, templateName, templateInfo, configInfo, intensity);
        }
        return aplMakeupTwiceAccessoryItem;
    }

    public APLMakeupSingleAccessoryItem createSingleAccessoryItem(
            APLMakeupItemType itemType,
            boolean isDual,
            String templateName,
            APLMakeupParamInfo templateInfo,
            String configInfo,
            int intensity) {
        // Only HairDecoration maps to SingleAccessory; other types return null with no DebugAssert
        // call.
        APLMakeupSingleAccessoryItem aplMakeupSingleAccessoryItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_SingleAccessory) {
            // createWith takes configInfo before templateInfo, the reverse of this method's
            // parameter order.
            aplMakeupSingleAccessoryItem = APLMakeupSingleAccessoryItem.createWith(itemType, isDual, templateName, configInfo, templateInfo, intensity);
        }
        return aplMakeupSingleAccessoryItem;
    }

    public APLMakeupEyebrowShapeItem createEyebrowShapeItem(
            APLMakeupItemType itemType,
            boolean isDual,
            int colorValue,
            int intensity,
            int styleId) {
        // Only EyebrowShape maps to this format; other types return null with no DebugAssert call.
        // The color, intensity and style id are passed through unchanged.
        APLMakeupEyebrowShapeItem aplMakeupEyebrowShapeItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_EyebrowShape) {
            aplMakeupEyebrowShapeItem = APLMakeupEyebrowShapeItem.createWith(itemType, isDual, colorValue, intensity, styleId);
        }
        return aplMakeupEyebrowShapeItem;
    }

    public APLMakeupMultiTemplateItem createMultiTemplateItem(APLMakeupItemType itemType, boolean isDual, ArrayList<APLMakeupTemplateInfo> templateInfo) {
        // Only TextureStick maps to MultiFacePaint; other types return null with no DebugAssert
        // call, and the template list is passed on as given rather than copied.
        APLMakeupMultiTemplateItem aplMakeupMultiTemplateItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_MultiFacePaint) {
            aplMakeupMultiTemplateItem = APLMakeupMultiTemplateItem.createWith(itemType, isDual, templateInfo);
        }
        return aplMakeupMultiTemplateItem;
    }

    public APLMakeupTemplateInfo createDefualtMakeupTemplateInfo(APLMakeupItemType itemType) {
        // The blank template stands for both the chosen identity and the empty identity, so the
        // resulting info describes a template slot with nothing selected.
        String templateIdentity = getEmptyTemplateIdentityByItemType(itemType);
        // The intensity comes from the default intensity config for this item type, with 0 passed
        // as the second argument.
        int defaultIntensity = APLMakeupConfig.sharedInstance().defaultIntensityConfig.getDefaultIntensityByItemType(itemType, 0);
        APLMakeupTemplateInfo aplMakeupTemplateInfo = APLMakeupTemplateInfo.createWith(
                templateIdentity,
                templateIdentity,
                APLMakeupParamInfo.createWithDefualtParam(),
                defaultIntensity);
        return aplMakeupTemplateInfo;
    }

    /**
     * No format check is made; only the empty template identity is derived from the item type, and
     * the caller's identity, parameters and intensity are stored as given.
     */
    public APLMakeupTemplateInfo createMakeupTemplateInfo(APLMakeupItemType itemType, String templateIdentity, APLMakeupParamInfo makeupParamInfo, int intensity) {
        return APLMakeupTemplateInfo.createWith(
                templateIdentity,
                getEmptyTemplateIdentityByItemType(itemType),
                makeupParamInfo,
                intensity);
    }

    public APLMakeupHairItem createMakeupHairItemNoParam(String templateType) {
        // A hair item of type None carries only the template type; its identity, color parameter
        // and control points are all null.
        return APLMakeupHairItem.createWith(
                APLMakeupHairType.APLMakeupHairType_None,
                templateType,
                null,
                null,
                null);
    }

    public APLMakeupHairItem createMakeupWigHairItemWithTemplateIdentity(String templateIdentity, String templateType, APLMakeupColorParamHairItemImpl hairColorParam, APLWigControlPointsInfo apiWigControlPoints) {
        // Wig items need both a template identity and a color parameter, which DebugAssert checks;
        // the control points are not checked and may be null.
        DebugAssert.debug_NSParameterAssert(templateIdentity != null);
        DebugAssert.debug_NSParameterAssert(hairColorParam != null);
        return APLMakeupHairItem.createWith(
                APLMakeupHairType.APLMakeupHairType_Wig,
                templateType,
                templateIdentity,
                hairColorParam,
                apiWigControlPoints);
    }

    public APLMakeupHairItem createMakeupRealHairItemWithColorParamItem(APLMakeupColorParamHairItemImpl hairColorParam, String templateType) {
        // Real hair needs a color parameter, which DebugAssert checks, but no template identity or
        // control points, so both go in as null.
        DebugAssert.debug_NSParameterAssert(hairColorParam != null);
        return APLMakeupHairItem.createWith(
                APLMakeupHairType.APLMakeupHairType_RealHair,
                templateType,
                null,
                hairColorParam,
                null);
    }

    public APLMakeupMoleRemoveItem createMoleRemoveItemWithItemInfos(ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> moleRemoveItemInfos) {
        // Passes the list of mole-removal entries straight through with no item type or format
        // check.
        return APLMakeupMoleRemoveItem.createWith(moleRemoveItemInfos);
    }

    public APLEyeColorItem createMakeupEyeColorItem(APLMakeupItemType itemType, boolean isDual, String templateName, String identity, APLMakeupColorParamThreeIntensityItemImpl colorParam) {
        // Only IrisColor maps to the EyeColor format; other types signal DebugAssert and return
        // null.
        APLEyeColorItem aplMakeupEyeColorItem = null;
        if (getItemFormatTypeByItemType(itemType) == APLMakeupItemFormatType_EyeColor) {
            // The three-intensity color parameter is passed as given, and the empty template
            // identity for the type is resolved and stored with the item.
            aplMakeupEyeColorItem = APLEyeColorItem.createWith(
                    itemType,
                    isDual,
                    templateName,
                    identity,
                    colorParam,
                    getEmptyTemplateIdentityByItemType(itemType));

        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        return aplMakeupEyeColorItem;
    }
}
