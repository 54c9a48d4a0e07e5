/*
 * Holds a flat, mutable set of face makeup and reshape settings as public fields. Most features
 * pair an int enable value with an int intensity, and some add a color, a color array or a
 * UserData template. Nothing in the class reads or validates these values, so callers fill the
 * fields directly. Ints start at 0 and arrays and UserData references start at null, while several
 * color fields start at FF_ClearColor. clearUserDataMember drops most template references but
 * keeps every numeric setting.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.UserData;

public class APLFlawlessFaceParam {
	/**
	 * Initial value for eyebrow, eyeline, eyelash, lipstick, lipLine, irisColor and foundation
	 * colors; the other color fields start at 0, so the two groups have different starting values.
	 */
	public static final int FF_ClearColor = 0x01000000;
	/**
	 * Like every *_Enable field here, this is an int rather than a boolean, and nothing in this
	 * class limits it to 0 or 1.
	 */
	public int faceRegion_Enable;
	
	public int skinWhiten_Enable;
	public int skinWhiten_Intensity;
	
	public int skinSoften_Enable;
	public int skinSoften_Intensity;
	
	public int skinGloss_Enable;
	public int skinGloss_Intensity;
	
	public int skinColorEven_Enable;
	public int skinColorEven_Intensity;
	
	/**
	 * Not among the references reset by clearUserDataMember, so this template stays referenced
	 * after that call.
	 */
	public UserData textureEyebrow_Template;
	public int textureEyebrow_Enable;
	public int textureEyebrow_Intensity;
	public int textureEyebrow_Color;
	
	public UserData eyeshadowlower_Template;
	public int eyeshadowlower_Enable;
	/**
	 * Null until assigned; no code in this class ties its length to eyeshadowlower_Color or to
	 * eyeshadowlower_ColorNum.
	 */
	public int eyeshadowlower_Intensity[];
	public int eyeshadowlower_Color[];
	public int eyeshadowlower_ColorNum;
	
	public UserData multicolor_eyeshadow_Template;
	public int multicolor_eyeshadow_Enable;
	public int multicolor_eyeshadow_Intensity;
	
	public int weakenReddish_Enable;
	public int weakenReddish_Intensity;
	
	public int pupilBright_Enable;
	public int pupilBright_Intensity;
	
	public UserData liptattoo_Template;
	public int liptattoo_Enable;
	public int liptattoo_Intensity;
	
	/**
	 * Has an intensity but no matching _Enable field.
	 */
	public UserData glitterlower_Template;
	public int glitterlower_Intensity;
	
	public int eyebrowDye_Enable;
	public int eyebrowDye_Color;
	public int eyebrowDye_Intensity;
	
	public UserData eyebrow_Template;
	public int eyebrow_Enable;
	public int eyebrow_Intensity;
	/**
	 * Starts at FF_ClearColor rather than 0, unlike textureEyebrow_Color and eyebrowDye_Color
	 * above.
	 */
	public int eyebrow_Color = FF_ClearColor;
	public int eyebrow_Thick_Intensity;
	public int eyeline_Enable;
	public int eyeline_Intensity;
	public int eyeline_Color = FF_ClearColor;
	public int eyelash_Enable;
	public int eyelash_Intensity;
	public int eyelash_Color = FF_ClearColor;
	public int eyeshadow_Enable;
	/**
	 * Null until assigned; its length is not checked against eyeshadow_Color or
	 * eyeshadow_ColorNum.
	 */
	public int eyeshadow_Intensity[];
	public int eyeshadow_Color[];
	public int eyeshadow_ColorNum;
	public UserData eyeshadow_Template;
	public int lipstick_Enable;
	public int lipstick_Intensity;
	public int lipstick_Color = FF_ClearColor;
	/**
	 * Like textureEyebrow_Template, it is left untouched by clearUserDataMember.
	 */
	public UserData colorLipstick_Template;
	public int colorLipstick_Enable;
	public int colorLipstick_Intensity;
	/**
	 * The lip line settings have intensity, color and thickness but no _Enable field.
	 */
	public int lipLine_Intensity;
	public int lipLine_Color = FF_ClearColor;
	public int lipLine_Thickness;
	public int colorEyeline_Enable;
	public int colorEyeline_Intensity;
	/**
	 * Has an intensity but no _Enable field, like glitterlower_Intensity.
	 */
	public int glitter_Intensity;
	public UserData glitter_Template;
	/**
	 * All four glitter arrays are null until assigned, and nothing in this class sizes them or
	 * keeps intensity and color arrays the same length.
	 */
	public int colorglitter_Intensity[];
	public int colorglitter_Color[];
	public int colorglitterlower_Intensity[];
	public int colorglitterlower_Color[];
	public int lipgloss_Intensity;
	
	public int supergloss_Intensity;
	
	public int eyeBrighten_Enable;
	public int eyeBrighten_Intensity;
	public int teethWhiten_Enable;
	public int teethWhiten_Intensity;
	
	/**
	 * Also untouched by clearUserDataMember.
	 */
	public UserData doubleEyeLid_Template;
	public int doubleEyeLid_Enable;
	public int doubleEyeLid_Intensity;
	public int eyeBig_Enable;
	public int eyeBig_Intensity;
	public int faceSlender_Enable;
	public int faceSlender_Intensity;
	
	public int noseSlender_Enable;
	public int noseSlender_Intensity;
	public int noseHigh_Enable;
	public int noseHigh_Intensity;
	public int noseSizeShape_Enable;
	public int noseSizeShape_Intensity;
	public int noseWidthShape_Enable;
	public int noseWidthShape_Intensity;
	public int noseLiftShape_Enable;
	public int noseLiftShape_Intensity;
	public int noseTipShape_Enable;
	public int noseTipShape_Intensity;
	public int noseTopWidthShape_Enable;
	public int noseTopWidthShape_Intensity;
	public int noseNarrowShape_Enable;
	public int noseNarrowShape_Intensity;
	public int noseWingShape_Enable;
	public int noseWingShape_Intensity;
	
	public int lipTextureLevel;
	/**
	 * A separate pair from plumpLip_Enable/plumpLip_Intensity below; the class does nothing to
	 * keep the two pairs consistent.
	 */
	public int lipPlump_Enable;
	public int lipPlump_Intensity;
	public int plumpLip_Enable;
	public int plumpLip_Intensity;
	public int lipPlumpDiffer_Enable;
	public int lipPlumpDiffer_Intensity;
	public int upperLipsSlender_Enable;
	public int upperLipsSlender_Intensity;
	public int lowerLipsSlender_Enable;
	public int lowerLipsSlender_Intensity;
	public int smirkShape_Enable;
	public int smirkShape_Intensity;
	public int lipstickPeak_Enable;
	public int lipstickPeak_Intensity;
	public int lipGlitter_Type;
	public int lipGlitter_Color;
	public int lipGlitter_Enable;
	public int lipGlitter_Intensity;

	/**
	 * Its intensity partner, faceReshape_Intensity, is declared much further down.
	 */
	public int faceReshape_Enable;
	public UserData lowerEyelash_Template;
	public int lowerEyelash_Enable;
	public int lowerEyelash_Color;
	public int lowerEyelash_Intensity;
	public int lowerColorEyeline_Enable;
	public int lowerColorEyeline_Intensity;
	public UserData upperColorEyeLine_Template;
	public UserData lowerColorEyeLine_Template;
	public UserData upperEyeline_Template;
	
	public int eyeWidth_Enable;
	public int eyeWidth_Intensity;
	public int eyeHeight_Enable;
	public int eyeHeight_Intensity;
	public int eyeTiltShape_Enable;
	public int eyeTiltShape_Intensity;
	public int eyeDistance_Enable;
	public int eyeDistance_Intensity;
	
	public int eyeRegion_Enable;
	public UserData lowerEyeline_Template;
	public UserData upperEyelash_Template;		
	public int lowerEyeline_Enable;
	public int lowerEyeline_Color;
	public int lowerEyeline_Intensity;

	public int eyebrowLocateShape_Enable;    
	public int eyebrowLocateShape_Intensity;   
	public int eyebrowRemoval_Enable;
	public int eyebrowRemoval_Intensity;                  
	public int eyebrowEnhance_Enable;
	public int eyebrowEnhance_Intensity;

	public int mouthRegion_Enable; 

	public int antiShine_Enable;             
	public int antiShine_Intensity;         
	
    //瑕疵删除                               
	public int deBlackSpot_Enable;          
	public int deBlackSpot_Intensity;        
	public int deBlemish_Enable;            
	public int deBlemish_Intensity;           
    
    //美膜脸重构
    public int foreheadShape_Enable;                  
    public int foreheadShape_Intensity;                
    
    public int foreheadLengthen_Enable;  
    public int foreheadLengthen_Intensity;
    
    public int cheekUp_Enable;
    public int cheekUp_Intensity;
    
    public int jawSlenderShape_Enable;               
    public int jawSlenderShape_Intensity;            
    
    public int jawLengthShape_Enable;                
    public int jawLengthShape_Intensity;  
    
    public int cheekSlenderShape_Enable; 
    public int cheekSlenderShape_Intensity; 
    
    public int chinSlenderShape_Enable;    
    public int chinSlenderShape_Intensity; 
    
    public int chinLengthShape_Enable;    
    public int chinLengthShape_Intensity;
    
    public int eyeBrowRaiseShape_Enable;
    public int eyeBrowRaiseShape_Intensity;
    
    public int eyeBrowShapeShape_Enable;
    public int eyeBrowShapeShape_Intensity;
    
    public int eyeBrowLiftShape_Enable;
    public int eyeBrowLiftShape_Intensity;
    
    public int eyeBrowTiltShape_Enable; 
    public int eyeBrowTiltShape_Intensity; 
    
    public int foreheadWidthShape_Enable; 
    public int foreheadWidthShape_Intensity;
    
    public int foreheadShrinkShape_Enable; 
    public int foreheadShrinkShape_Intensity;    
    
    public int eyebrowLengthenShape_Enable; 
    public int eyebrowLengthenShape_Intensity;
    public int eyebrowWidthShape_Enable; 
    public int eyebrowWidthShape_Intensity;
    public int eyeSharpe_Enable;            
    public int eyeSharpe_Intensity;         
    public int eyeSize_Enable;            
    public int eyeSize_Intensity;           
    public int mouthLengthen_Enable; 
    public int mouthLengthen_Intensity;
    public int lyingSilkworm_Enable;    
    public int lyingSilkworm_Intensity;
    public int eyeWhite_Enable;              
    public int eyeWhite_Intensity;          
    public int dePouch_Enable;                
    public int dePouch_Intensity;  
    
    public UserData irisColor_Template;
    public int irisColor_Enable;
    public int irisColor_Intensity;
    /**
     * Starts at FF_ClearColor, like the other initialised color fields.
     */
    public int irisColor_Color = FF_ClearColor;  
    public int irisColor_AreaIntensity;
    public int irisColor_TextureIntensity;
    
    public UserData catchLight_Template;
    public int catchLight_Enable;
    public int catchLight_Intensity;
    
    public UserData facePaint_Template;
    public int facePaint_Enable;
    public int facePaint_Intensity;
    
    /**
     * Untouched by clearUserDataMember, and reflection_Color below starts at 0, not FF_ClearColor.
     */
    public UserData reflection_Template;
    public int reflection_Enable;
    public int reflection_Intensity;
    public int reflection_Color;
    
    public int leftCheekSlender_Enable;
    public int leftCheekSlender_Intensity;
    
    public int rightCheekSlender_Enable;
    public int rightCheekSlender_Intensity;
    
    public int leftShrinkSlender_Enable;
    public int leftShrinkSlender_Intensity;
    
    public int rightShrinkSlender_Enable;
    public int rightShrinkSlender_Intensity;
    
    public int leftChinSlender_Enable;
    public int leftChinSlender_Intensity;
    
    public int rightChinSlender_Enable;
    public int rightChinSlender_Intensity;
    
    public int faceWidth_Enable;
    public int faceWidth_Intensity;
    
    public int faceShrink_Enable;
    public int faceShrink_Intensity;
    
    /**
     * Intensity partner of faceReshape_Enable, declared apart from it.
     */
    public int faceReshape_Intensity;
    public int faceSmile_Enable;
    public int faceSmile_Intensity;
    public int cheekSlender_Enable;
    public int cheekSlender_Intensity;
    
    
    
    /**
     * Does no setup; all starting values come from the field initialisers.
     */
    public APLFlawlessFaceParam()
    {
    	
    }
    /**
     * Sets seventeen template references to null and leaves every int and int[] field unchanged.
     * The object keeps its numeric configuration but no longer refers to those UserData objects.
     * textureEyebrow_Template, colorLipstick_Template, doubleEyeLid_Template and
     * reflection_Template are not reset.
     */
    public void clearUserDataMember()
    {
    	// blush_Template is declared below this method; Java permits this forward use inside a
    	// method body.
    	blush_Template =null;
		eyebrow_Template =null;
		upperEyeline_Template =null;
		lowerEyeline_Template =null;
		upperColorEyeLine_Template =null;
		lowerColorEyeLine_Template =null;
		upperEyelash_Template =null;
		lowerEyelash_Template = null;
		eyeshadow_Template = null;
		glitter_Template = null;
		
		irisColor_Template = null;
		catchLight_Template = null;
		facePaint_Template = null;
		liptattoo_Template = null;
		multicolor_eyeshadow_Template = null;
		eyeshadowlower_Template = null;
		glitterlower_Template = null;
    }
    
	/**
	 * The blush fields sit after clearUserDataMember; blush_Intensity and blush_Color are null
	 * until assigned, and blush_ColorNum is not checked against them.
	 */
	public UserData blush_Template;		
    public int blush_Enable;		
    public int[] blush_Intensity;		
    public int blush_ColorNum;		
    public int[] blush_Color;		

    public int skinRegion_Enable; 
    public int foundation_Enable; 
    public int foundation_Intensity; 
    /**
     * Starts at FF_ClearColor like the other initialised color fields.
     */
    public int foundation_Color=FF_ClearColor; 
}
