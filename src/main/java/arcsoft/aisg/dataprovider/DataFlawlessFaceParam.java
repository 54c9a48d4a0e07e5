/*
 * A flat, public-field holder for one face-retouch and makeup style, reporting
 * DPParamType_FlawlessFace. Most effects pair a boolean _Enable flag with an Integer _Intensity,
 * and some add a colour, a template string or a tag. The class holds no logic: nothing checks
 * ranges, links flags to values or keeps fields consistent, so whatever fills the object decides
 * every value and readers must apply their own defaults. Unset fields keep Java's defaults: false
 * for flags and null for boxed Integers, strings and arrays.
 */
package arcsoft.aisg.dataprovider;

public class DataFlawlessFaceParam implements DPBaseParam{

    /**
     * These region switches have no intensity of their own, and like every flag here they start
     * false.
     */
    public boolean skinRegion_Enable;
    public boolean faceRegion_Enable;
    public boolean eyeRegion_Enable;
    public boolean mouthRegion_Enable;

    public boolean dePoush_Enable;
    /**
     * Intensities are boxed Integer rather than int, so null means the value was never set and
     * differs from an explicit 0; unboxing a null one throws NullPointerException.
     */
    public Integer dePoush_Intensity;

    public boolean antiShine_Enable;
    public Integer antiShine_Intensity;

    public boolean skinWhiten_Enable;
    public Integer skinWhiten_Intensity;

    public boolean eyeWhite_Enable;
    public Integer eyeWhite_Intensity;

    public boolean eyeBrighten_Enable;
    public Integer eyeBrighten_Intensity;

    public boolean teethWhiten_Enable;
    public Integer teethWhiten_Intensity;

    public boolean deBlackSpot_Enable;
    public Integer deBlackSpot_Intensity;

    public boolean deBlemish_Enable;
    public Integer deBlemish_Intensity;

    public boolean supergloss_Enable;
    public Integer supergloss_Intensity;

    public boolean irisColor_Enable;
    public Integer irisColor_Intensity;
    /**
     * The colour is also a boxed Integer starting null, and nothing here fixes how the int encodes
     * a colour.
     */
    public Integer irisColor_Color;
    public String irisColor_Template;

    /**
     * irisColor_AreaIntensity and irisColor_TextureIntensity sit beside irisColor_Intensity, but
     * nothing links the three, so each is set on its own.
     */
    public String irisColorTag;
    public Integer irisColor_AreaIntensity;
    public Integer irisColor_TextureIntensity;

    /**
     * Upper and lower eyeline form separate groups, each with its own flag, intensity, colour and
     * template, so enabling one leaves the other false.
     */
    public boolean eyeline_Enable;
    public Integer eyeline_Intensity;
    public Integer eyeline_Color;
    public String upperEyeline_Template;

    public boolean lowerEyeline_Enable;
    public Integer lowerEyeline_Intensity;
    public Integer lowerEyeline_Color;
    public String lowerEyeline_Template;

    /**
     * This flag stands alone, with no intensity, colour or template paired with it.
     */
    public boolean eyebrowShape_Enable;

    public boolean eyebrow_Enable;
    public Integer eyebrow_Intensity;
    public Integer eyebrow_Color;
    public String eyebrow_Template;

    /**
     * Enhance, removal, dye and thickness each have their own flag and intensity; eyebrowDye_Color
     * comes before its flag, but field order changes nothing.
     */
    public boolean eyebrowEnhance_Enable;
    public Integer eyebrowEnhance_Intensity;
    public boolean eyebrowRemoval_Enable;
    public Integer eyebrowRemoval_Intensity;
    public Integer eyebrowDye_Color;
    public boolean eyebrowDye_Enable;
    public Integer eyebrowDye_Intensity;
    public boolean eyebrow_Thick_Enable;
    public Integer eyebrow_Thick_Intensity;

    public boolean textureEyebrow_Enable;
    public Integer textureEyebrow_Color;
    public Integer textureEyebrow_Intensity;
    public String textureEyebrow_Template;

    public boolean doubleEyeLid_Enable;
    public String doubleEyeLid_Template;
    public Integer doubleEyeLid_Intensity;

    public boolean lyingSilkworm_Enable;
    public Integer lyingSilkworm_Intensity;
    public boolean reflection_Enable;
    public Integer reflection_Intensity;
    public String reflection_Template;

    /**
     * clrEyelineTag belongs to this upper colour-eyeline group, and the lower group that follows
     * has no tag of its own.
     */
    public boolean colorEyeline_Enable;
    public Integer colorEyeline_Intensity;
    public String upperColorEyeLine_Template;
    public String clrEyelineTag;

    public boolean lowerColorEyeline_Enable;
    public Integer lowerColorEyeline_Intensity;
    public String lowerColorEyeLine_Template;

    /**
     * The lipstick colour and template start null, and lipstickTag is a separate field from
     * colorLipstickTag below.
     */
    public boolean lipstick_Enable;
    public Integer lipstick_Intensity;
    public Integer lipstick_Color;
    public String lipstick_Template;
    public String lipstickTag;

    public boolean lipstickPeak_Enable;
    public Integer lipstickPeak_Intensity;

    public boolean lipgloss_Enable;
    public Integer lipgloss_Intensity;

    public boolean lipPlump_Enable;
    public Integer lipPlump_Intensity;

    public boolean lipPlumpDiffer_Enable;
    public Integer lipPlumpDiffer_Intensity;

    /**
     * colorLipstick_enable, lipTattoo_enable and lipLine_enable use a lower-case suffix, unlike
     * most flags here, so any lookup by field name must match that spelling.
     */
    public boolean colorLipstick_enable;
    public Integer colorLipstick_Intensity;
    public String colorLipstick_Template;
    public String colorLipstickTag;

    public boolean lipMatte_Enable;
    public Integer lipMatte_Intensity;

    public boolean lipTattoo_enable;
    public Integer lipTattoo_Intensity;
    public String lipTattoo_Template;
    public String lipTattooTag;

    public boolean lipLine_enable;
    public Integer lipLine_Intensity;
    public Integer lipLine_Color;
    /**
     * This second intensity for the lip line is held apart from lipLine_Intensity, and nothing
     * here relates the two.
     */
    public Integer lipLine_Thick_Intensity;
    public String lipLine_Tag;

    public boolean lipGlitter_Enable;
    public Integer lipGlitter_Intensity;
    public Integer lipGlitter_Color;
    /**
     * No constants for lipGlitterType are defined in this class, so its allowed values are not
     * fixed here.
     */
    public Integer lipGlitterType;
    public String lipGlitterTag;

    public String catchLightTag;

    public boolean catchLight_Enable;
    public Integer catchLight_Intensity;
    public String catchLight_Template;

    /**
     * m_bExistGlitterUpper is a plain boolean independent of glitter_Enable, and nothing here sets
     * one from the other.
     */
    public boolean m_bExistGlitterUpper;
    public boolean glitter_Enable;
    public Integer glitter_Intensity;
    public String glitter_Template;
    public String glitterTag;

    /**
     * The lower glitter group spells its tag glitterlower_Tag, with an underscore, unlike
     * glitterTag above.
     */
    public boolean glitterlower_Enable;
    public Integer glitterlower_Intensity;
    public String glitterlower_Template;
    public String glitterlower_Tag;

    /**
     * Like m_bExistGlitterUpper, m_bExistShadowUpper is independent of the enable flag beside it.
     */
    public boolean m_bExistShadowUpper;
    public boolean eyeshadow_Enable;
    /**
     * Eyeshadow takes arrays of colours and intensities plus a count, all starting null. Nothing
     * here links eyeshadow_ColorNum to either array's length, so a reader indexing by the count
     * should check the lengths first.
     */
    public int[] eyeshadow_Color;
    public Integer eyeshadow_ColorNum;
    public int[] eyeshadow_Intensity;
    public String eyeshadow_Template;
    public String eyeshadowTag;

    public boolean eyeshadowlower_Enable;
    /**
     * The lower eyeshadow repeats this layout with its own arrays and count, none of which are
     * shared with the upper ones.
     */
    public int[] eyeshadowlower_Color;
    public Integer eyeshadowlower_ColorNum;
    public int[] eyeshadowlower_Intensity;
    public String eyeshadowlower_Template;
    public String eyeshadowlowerTag;

    public boolean blush_Enable;
    /**
     * Blush uses the same arrays-plus-count layout, and here too the count and array lengths are
     * set independently.
     */
    public int[] blush_Color;
    public Integer blush_ColorNum;
    public int[] blush_Intensity;
    public String blush_Template;
    public String blushTag;

    public boolean facePaint_Enable;
    public Integer facePaint_Intensity;
    public String facePaint_Template;

    public boolean foundation_Enable;
    public Integer foundation_Intensity;
    public Integer foundation_Color;
    public String foundationTag;

    public boolean wrinkleReduction_Enable;
    public Integer wrinkleReduction_Intensity;

    /**
     * These four tag strings are declared together, start null and have no enable flag paired with
     * them.
     */
    public String fp1Tag,lashesTag,LinersTag,eyebrowTag;

    /**
     * From here most fields come in flag-and-intensity pairs, one pair per adjustment, with no
     * colour or template.
     */
    public boolean faceShrink_Enable;
    public Integer faceShrink_Intensity;

    public boolean faceReshape_Enable;
    public Integer faceReshape_Intensity;

    public boolean eyeBrowRaiseShape_Enable;
    public Integer eyeBrowRaiseShape_Intensity;

    public boolean eyeBrowTiltShape_Enable;
    public Integer eyeBrowTiltShape_Intensity;

    public boolean eyeTiltShape_Enable;
    public Integer eyeTiltShape_Intensity;

    public boolean eyeSize_Enable;
    public Integer eyeSize_Intensity;

    public boolean cheekSlender_Enable;
    public Integer cheekSlender_Intensity;

    public boolean cheekSlenderShape_Enable;
    public Integer cheekSlenderShape_Intensity;

    /**
     * Left and right cheek, chin and shrink settings are separate pairs, so one side can be
     * enabled or tuned without touching the other.
     */
    public boolean leftCheekSlender_Enable;
    public Integer leftCheekSlender_Intensity;

    public boolean rightCheekSlender_Enable;
    public Integer rightCheekSlender_Intensity;

    public boolean leftChinSlender_Enable;
    public Integer leftChinSlender_Intensity;

    public boolean rightChinSlender_Enable;
    public Integer rightChinSlender_Intensity;

    public boolean leftShrinkSlender_Enable;
    public Integer leftShrinkSlender_Intensity;

    public boolean rightShrinkSlender_Enable;
    public Integer rightShrinkSlender_Intensity;

    public boolean cheekUp_Enable;
    public Integer cheekUp_Intensity;

    public boolean faceWidth_Enable;
    public Integer faceWidth_Intensity;

    public boolean foreheadLengthen_Enable;
    public Integer foreheadLengthen_Intensity;

    public boolean eyeDistance_Enable;
    public Integer eyeDistance_Intensity;

    public boolean eyeHeight_Enable;
    public Integer eyeHeight_Intensity;

    public boolean eyeWidth_Enable;
    public Integer eyeWidth_Intensity;

    public boolean eyeBig_Enable;
    public Integer eyeBig_Intensity;

    public boolean eyeSharpe_Enable;
    public Integer eyeSharpe_Intensity;

    public boolean pupilBright_Enable;
    public Integer pupilBright_Intensity;

    public boolean noseSlender_Enable;
    public Integer noseSlender_Intensity;

    public boolean noseLiftShape_Enable;
    public Integer noseLiftShape_Intensity;

    public boolean noseWingShape_Enable;
    public Integer noseWingShape_Intensity;

    public boolean noseSizeShape_Enable;
    public Integer noseSizeShape_Intensity;

    public boolean noseTipShape_Enable;
    public Integer noseTipShape_Intensity;

    public boolean noseTopWidthShape_Enable;
    public Integer noseTopWidthShape_Intensity;

    public boolean noseWidthShape_Enable;
    public Integer noseWidthShape_Intensity;

    public boolean noseNarrowShape_Enable;
    public Integer noseNarrowShape_Intensity;

    public boolean faceSlender_Enable;
    public Integer faceSlender_Intensity;

    public boolean lowerLipsSlender_Enable;
    public Integer lowerLipsSlender_Intensity;

    public boolean upperLipsSlender_Enable;
    public Integer upperLipsSlender_Intensity;

    public boolean eyeBrowLiftShape_Enable;
    public Integer eyeBrowLiftShape_Intensity;

    public boolean faceSmile_Enable;
    public Integer faceSmile_Intensity;

    /**
     * These three intensities have no enable flag of their own, and nothing ties them to
     * eyeBrowShapeShape_Enable or any other flag.
     */
    public Integer eyebrowLengthenShape_Intensity;
    public Integer eyebrowLocateShape_Intensity;
    public Integer eyebrowWidthShape_Intensity;

    public boolean smirkShape_Enable;
    public Integer smirkShape_Intensity;
    public boolean mouthLengthen_Enable;
    public Integer mouthLengthen_Intensity;

    public boolean noseHigh_Enable;
    public Integer noseHigh_Intensity;

    public boolean eyeBrowShapeShape_Enable;
    public Integer eyeBrowShapeShape_Intensity;

    public boolean foreheadWidthShape_Enable;
    public Integer foreheadWidthShape_Intensity;

    public boolean foreheadShape_Enable;
    public Integer foreheadShape_Intensity;

    public boolean jawSlenderShape_Enable;
    public Integer jawSlenderShape_Intensity;

    public boolean jawLengthShape_Enable;
    public Integer jawLengthShape_Intensity;

    public boolean chinSlenderShape_Enable;
    public Integer chinSlenderShape_Intensity;

    public boolean chinLengthShape_Enable;
    public Integer chinLengthShape_Intensity;

    public boolean foreheadShrinkShape_Enable;
    public Integer foreheadShrinkShape_Intensity;

    public boolean skinSoften_Enable;
    public Integer skinSoften_Intensity;

    public boolean skinGloss_Enable;
    public Integer skinGloss_Intensity;

    public boolean weakenReddish_Enable;
    public Integer weakenReddish_Intensity;

    public boolean skinColorEven_Enable;
    public Integer skinColorEven_Intensity;

    /**
     * The eyelash groups list the intensity before the flag, which changes nothing. Upper and
     * lower are independent, each with its own colour and template.
     */
    public Integer eyelash_Intensity;
    public boolean eyelash_Enable;
    public Integer eyelash_Color;
    public String upperEyelash_Template;

    public Integer lowerEyelash_Intensity;
    public boolean lowerEyelash_Enable;
    public Integer lowerEyelash_Color;
    public String lowerEyelash_Template;

    /**
     * The constructor is protected, so instances come only from this package or a subclass, with
     * every field at its Java default.
     */
    protected DataFlawlessFaceParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_FlawlessFace;
    }
}
