/*
 * Colour value with three intensities (main, texture, area), the parameter used by
 * APLEyeColorItem. Every itemWith* method creates a new object and passes the current values, with
 * the chosen ones replaced, through initWithColorValue, so each copy gets the same capping. It
 * reuses the clear-colour sentinel of APLMakeupColorParamItemImpl to decide whether the colour is
 * normal.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

public class APLMakeupColorParamThreeIntensityItemImpl
{
	private int mColorValue;
	private int mIntensity;
	private int mTexutureIntensity;
	private int mAreaIntensity;
	
	public boolean equals( Object obj )
	{
		if (null == obj) {
			return (false);
		} else if (false == obj instanceof APLMakeupColorParamThreeIntensityItemImpl) {
			return (false);
		} else {
			APLMakeupColorParamThreeIntensityItemImpl other = (APLMakeupColorParamThreeIntensityItemImpl)obj;
			
			// All four fields take part in equality, so two items differing only in area intensity
			// are unequal.
			return (mColorValue == other.mColorValue
					&& mIntensity == other.mIntensity
					&& mTexutureIntensity == other.mTexutureIntensity
					&& mAreaIntensity == other.mAreaIntensity);
		}
	}
	
	public int getAreaIntensity()
	{
//		Parameters : void
//		Return : int   扩散区强度 
		
		return (mAreaIntensity);
	}
	
	public int getColorValue()
	{
//		Parameters : void
//		Return : int    颜色值 
		
		return (mColorValue);
	}
	
	public int getIntensity()
	{
//		Parameters : void
//		Return : int   不同类型子强度
		
		return (mIntensity);
	}
	
	public int getTextureIntensity()
	{
//		Parameters : void
//		Return : int   纹理强度
		
		return (mTexutureIntensity);
	}
	
	public void initWithClearColor()
	{
		initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor, 0, 0, 0);
	}
	
	public void	initWithColorValue( int colorValue, int intensity, int textureIntensity, int areaIntensity )
	{
		// Unlike the single- and two-intensity classes, no assertions are made here: the colour is
		// stored as given and each intensity is only capped at 100, e.g. 130 becomes 100 and -5
		// stays -5.
		mColorValue = colorValue;
		mIntensity = Math.min(intensity, 100);
		mTexutureIntensity = Math.min(textureIntensity, 100);
		mAreaIntensity = Math.min(areaIntensity, 100);
	}
	
	public boolean isNormalColor()
	{
//		Parameters : void
//		Return : boolean  返回是否为正常颜色 
		
		return (mColorValue < APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor);
	}
	
	/**
	 * Only the main intensity counts: a normal colour with intensity 0 and texture intensity 80 is
	 * still invalid.
	 */
	public boolean isValidParam()
	{
//		Parameters : void
//		Return : boolean    是否是有效的参数	
		
		return (isNormalColor() && mIntensity > 0);
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl itemWithAreaIntensity( int areaIntensity )
	{
		APLMakeupColorParamThreeIntensityItemImpl itemObj = new APLMakeupColorParamThreeIntensityItemImpl();
		
		itemObj.initWithColorValue(mColorValue, mIntensity, mTexutureIntensity, areaIntensity);
		
		return (itemObj);
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl itemWithClearColor()
	{
		APLMakeupColorParamThreeIntensityItemImpl itemObj = new APLMakeupColorParamThreeIntensityItemImpl();
		
		// Clearing the colour keeps all three intensities, whereas initWithClearColor zeroes them.
		itemObj.initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor, mIntensity, mTexutureIntensity, mAreaIntensity);
		
		return (itemObj);
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl itemWithColorValue( int colorValue )
	{
		APLMakeupColorParamThreeIntensityItemImpl itemObj = new APLMakeupColorParamThreeIntensityItemImpl();
		
		itemObj.initWithColorValue(colorValue, mIntensity, mTexutureIntensity, mAreaIntensity);
		
		return (itemObj);
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl itemWithIntensity( int intensity )
	{
		APLMakeupColorParamThreeIntensityItemImpl itemObj = new APLMakeupColorParamThreeIntensityItemImpl();
		
		itemObj.initWithColorValue(mColorValue, intensity, mTexutureIntensity, mAreaIntensity);
		
		return (itemObj);
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl itemWithTextureIntensity( int textureIntensity )
	{
		APLMakeupColorParamThreeIntensityItemImpl itemObj = new APLMakeupColorParamThreeIntensityItemImpl();
		
		itemObj.initWithColorValue(mColorValue, mIntensity, textureIntensity, mAreaIntensity);
		
		return (itemObj);
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl itemWithIntensity( int intensity, int textureIntensity, int areaIntensity )
	{
		APLMakeupColorParamThreeIntensityItemImpl itemObj = new APLMakeupColorParamThreeIntensityItemImpl();
		
		// Replaces all three intensities at once while keeping the colour value.
		itemObj.initWithColorValue(mColorValue, intensity, textureIntensity, areaIntensity);
		
		return (itemObj);
	}
	
}
