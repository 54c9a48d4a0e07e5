/*
 * Lists every makeup, skin, face-reshape and decoration item the process API can name, and gives
 * each constant a fixed integer code in nativeInt. Codes run 0 to 51 without gaps, then 242 to
 * 249, then 300 to 358. For every constant after APLMakeupItemType_Paint, the code therefore no
 * longer equals ordinal(). Any code that maps between the two must use nativeInt, not position.
 */
package arcsoft.pssg.aplmakeupprocess.api;

public enum APLMakeupItemType {
	/**
	 * Code 0 is also ordinal 0. In this first block each code equals its position:
	 * APLMakeupItemType_Lipstick is nine places after this one and has code 9.
	 */
	APLMakeupItemType_Unknown(0),
	APLMakeupItemType_SkinWhiten(1),
	APLMakeupItemType_SkinSoften(2),
	APLMakeupItemType_DeBlemish(3),
	APLMakeupItemType_DePouch(4),
	APLMakeupItemType_Foundation(5),
	APLMakeupItemType_Blush(6),
	APLMakeupItemType_FaceSmile(7),
	APLMakeupItemType_TeethWhiten(8),
	APLMakeupItemType_Lipstick(9),
	APLMakeupItemType_Gloss(10),
	APLMakeupItemType_Eyeshadow(11),
	APLMakeupItemType_Glitter(12),
	APLMakeupItemType_Eyelash(13),
	APLMakeupItemType_Eyeline(14),
	APLMakeupItemType_Eyebrow(15),
	APLMakeupItemType_IrisColor(16),
	APLMakeupItemType_EyeBrighten(17),
	APLMakeupItemType_EyeBig(18),
	APLMakeupItemType_ColorEyeline_Upper(19),
	APLMakeupItemType_ColorEyeline_Lower(20),
	APLMakeupItemType_CatchLight(21),
	APLMakeupItemType_FaceSlender(22),
	APLMakeupItemType_CheekUp(23),
	APLMakeupItemType_NoseHigh (24),
	APLMakeupItemType_FacePaint(25),
	APLMakeupItemType_AntiShine(26),
	APLMakeupItemType_FacePaint2(27),
	APLMakeupItemType_Hair(28),
	APLMakeupItemType_LipTattoo(29),
	APLMakeupItemType_FaceShape(30),
	APLMakeupItemType_MoleRemove(31),
	APLMakeupItemType_MultiColorEyeshadow(32),
	/**
	 * PlumpLip (33) and LipPlump (49) are separate constants with separate codes, as are FaceShape
	 * (30) and FaceReshape (305), so picking the wrong one selects a different item code.
	 */
	APLMakeupItemType_PlumpLip(33),
	
	APLMakeupItemType_LipMatte(34),
	APLMakeupItemType_Contour(35),
	APLMakeupItemType_EyeshadowLower(36),
	APLMakeupItemType_GlitterLower(37),
	APLMakeupItemType_LipLine(38),
	APLMakeupItemType_EyeshadowUpper(39),
	APLMakeupItemType_GlitterUpper(40),
	APLMakeupItemType_SuperGloss(41),
	APLMakeupItemType_Satin(42),
	APLMakeupItemType_ColorGlitter_Upper(43),
	APLMakeupItemType_ColorGlitter_Lower(44),
	APLMakeupItemType_LipGlitter(45),
	APLMakeupItemType_ColorLipstick(46),
	
	APLMakeupItemType_Spotlight2dSticker(47),

	APLMakeupItemType_EyebrowRemoval(48),
	APLMakeupItemType_LipPlump(49),
	APLMakeupItemType_MouthLengthen(50),
	APLMakeupItemType_Paint(51),
	/**
	 * This is the first jump: ordinal 52 but code 242, so from here on ordinal() and nativeInt
	 * differ. Inserting a constant above this line also shifts every later ordinal, while the
	 * codes stay as written.
	 */
	APLMakeupItemType_LipstickUnion(242),
	APLMakeupItemType_GlitterUpLow(243), // glitter eyes Combination
	APLMakeupItemType_EyeShadowUpLow(244), // Eye shadow Combination
	APLMakeupItemType_StyleIntensity(245), //makeup style
	APLMakeupItemType_EyecolorConcealer(246),
	APLMakeupItemType_TextureStick(247), // apply texture stick
	APLMakeupItemType_Earring(248), // apply earring
	APLMakeupItemType_DoubleEyeLid(249), // double eye lid

	/**
	 * The second block starts with code 300 at ordinal 60 (52 plus the eight codes 242 to 249), so
	 * the gap between code and ordinal grows from 190 to 240.
	 */
	APLMakeupItemType_SkinGloss(300),
	APLMakeupItemType_LipPlumpDiffer(301),
	APLMakeupItemType_LyingSilkworm(302), // eye lying silkworm
	APLMakeupItemType_CheekSlender(303),
	APLMakeupItemType_FaceShrink(304),
	APLMakeupItemType_FaceReshape(305), // face shape
	APLMakeupItemType_FaceWidth(306), // face width
	APLMakeupItemType_EyeSize(307), // eye size
	APLMakeupItemType_EyeWidth(308), // eye width
	APLMakeupItemType_EyeHeight(309), // eye height
	APLMakeupItemType_EyeDistance(310), // eye distance
	APLMakeupItemType_EyeSharpe(311), // eye sharpen
	APLMakeupItemType_PupilBright(312), // bright pupil
	APLMakeupItemType_NoseSlender(313),
	APLMakeupItemType_EyebrowDye(314),
	APLMakeupItemType_TextureEyebrow(315),
	
	APLMakeupItemType_CheekSlenderShape(316), // cheek slender
	APLMakeupItemType_JawSlenderShape(317), // jaw slender
	APLMakeupItemType_ChinSlenderShape(318), // chin slender
	APLMakeupItemType_EyebrowShape(319), // eyebrow shape
	APLMakeupItemType_NoseSizeShape(320), // nose size 
	APLMakeupItemType_NoseWidthShape(321), // nose width 
	APLMakeupItemType_NoseNarrowShape(322), // nose narrow
	APLMakeupItemType_NoseLiftShape(323), // nose lift
	APLMakeupItemType_NoseTipShape(324), // nose tip
	APLMakeupItemType_NoseTopWidthShape(325), // nose top width
	APLMakeupItemType_EyeTiltShape(326), // eye tilt
	APLMakeupItemType_EyeBrowTiltShape(327), // eyebrow tilt
	APLMakeupItemType_EyeBrowRaiseShape(328), // eyebrow rise
	APLMakeupItemType_SmirkShape(329), // smirk
	APLMakeupItemType_ForeheadShape(330), // forehead
	APLMakeupItemType_EyeBrowLiftShape(331), // eyebrow lift
	APLMakeupItemType_EyeBrowShapeShape(332), // eyebrow
	APLMakeupItemType_NoseWingShape(333), // nose wing
	APLMakeupItemType_ForeheadShrinkShape(334), // forehead shrink
	APLMakeupItemType_ForeheadWidthShape(335), // forehead width
	APLMakeupItemType_ForeheadLengthen(336), // forehead lengthen

	APLMakeupItemType_JawLengthShape(337), // jaw lengthen
	APLMakeupItemType_ChinLengthShape(338), // chin lengthen

	APLMakeupItemType_HairDecoration(339),
	APLMakeupItemType_EyeWhite(340),
	APLMakeupItemType_Bronzer(341),
	APLMakeupItemType_Reflection(342),
	APLMakeupItemType_EyebrowEnhance(343),
	/**
	 * Left and right variants get their own codes (344/345, 346/347, 350/351) rather than one item
	 * with a side argument.
	 */
	APLMakeupItemType_LeftCheekSlender(344),
	APLMakeupItemType_RightCheekSlender(345),
	APLMakeupItemType_LeftChinSlender(346),
	APLMakeupItemType_RightChinSlender(347),
	APLMakeupItemType_UpperLipsSlender(348),
	APLMakeupItemType_LowerLipsSlender(349),
	APLMakeupItemType_LeftShrinkSlender(350),
	APLMakeupItemType_RightShrinkSlender(351),
	APLMakeupItemType_LipstickPeak(352),
	APLMakeupItemType_ImgFreckle(353),
	APLMakeupItemType_Freckle(354),
	APLMakeupItemType_DeBlackSpot(355),
	APLMakeupItemType_SkinColorEven(356),
	APLMakeupItemType_WeakenReddish(357),
	/**
	 * This is the last constant, code 358, and the semicolon closes the list. New constants go
	 * before it and need a code not already used, since nothing here checks for duplicates.
	 */
	APLMakeupItemType_WrinkleReduction(358);
	
	/**
	 * Stores the code unchanged, with no range or uniqueness check.
	 */
	APLMakeupItemType(int nativeInt) {
		this.nativeInt = nativeInt;
	}
	/**
	 * Package-private and final, so only classes in this package can read it, and it stays fixed
	 * per constant for the life of the program.
	 */
	final int nativeInt;
}
