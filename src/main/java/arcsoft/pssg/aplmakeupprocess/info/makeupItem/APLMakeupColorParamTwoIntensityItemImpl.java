/*
 * Colour value with a main intensity and a thick intensity, the parameter held by
 * APLColorTwiceIntensityItem. Each cloneWith* method builds a new instance through
 * initWithColorValue, replacing the named values and copying the rest, so copies pass the same
 * assertions and caps. The clear-colour sentinel comes from APLMakeupColorParamItemImpl: values
 * below it are normal colours.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;

public class APLMakeupColorParamTwoIntensityItemImpl
{
	private int m_colorValue;
	private int m_intensity;
	private int m_thickIntensity;
	
	public APLMakeupColorParamTwoIntensityItemImpl cloneWith2Intensity( int intensity, int thickIntensity )
	{
		// Sets both intensities together and keeps the colour.
		APLMakeupColorParamTwoIntensityItemImpl item = new APLMakeupColorParamTwoIntensityItemImpl();
		
		item.initWithColorValue(m_colorValue, intensity, thickIntensity);
		
		return (item);
	}
	
	public APLMakeupColorParamTwoIntensityItemImpl cloneWithClearColor()
	{
//		Parameters : void
//		Return : 颜色被清除、强度保持不变的新对象
		
		APLMakeupColorParamTwoIntensityItemImpl item = new APLMakeupColorParamTwoIntensityItemImpl();
		
		// Clearing keeps both intensities; initWithClearColor instead zeroes them as well.
		item.initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor, m_intensity, m_thickIntensity);
		
		return (item);
	}
	
	public APLMakeupColorParamTwoIntensityItemImpl cloneWithColorValue( int colorValue )
	{
		APLMakeupColorParamTwoIntensityItemImpl item = new APLMakeupColorParamTwoIntensityItemImpl();
		
		item.initWithColorValue(colorValue, m_intensity, m_thickIntensity);
		
		return (item);
	}
	
	public APLMakeupColorParamTwoIntensityItemImpl cloneWithIntensity( int intensity )
	{
		APLMakeupColorParamTwoIntensityItemImpl item = new APLMakeupColorParamTwoIntensityItemImpl();
		
		item.initWithColorValue(m_colorValue, intensity, m_thickIntensity);
		
		return (item);
	}
	
	public APLMakeupColorParamTwoIntensityItemImpl cloneWithThickIntensity( int thickIntensity )
	{
		APLMakeupColorParamTwoIntensityItemImpl item = new APLMakeupColorParamTwoIntensityItemImpl();
		
		item.initWithColorValue(m_colorValue, m_intensity, thickIntensity);
		
		return (item);
	}
	
	public boolean equals( Object obj )
	{
//		Parameters : id anObject
		
		if (null == obj) {
			return (false);
		} else if (false == obj instanceof APLMakeupColorParamTwoIntensityItemImpl) {
			return (false);
		}
		
		APLMakeupColorParamTwoIntensityItemImpl colorParamItem = (APLMakeupColorParamTwoIntensityItemImpl) obj;
		return ((m_colorValue == colorParamItem.m_colorValue)
				&& (m_intensity == colorParamItem.m_intensity)
				&& (m_thickIntensity == colorParamItem.m_thickIntensity));
	}
	
	public int getColorValue()
	{
//		Parameters : void
//		Return : int    颜色值
		
		return (m_colorValue);
	}
	
	public int getIntensity()
	{
//		Parameters : void
//		Return : int   子强度
		
		return (m_intensity);
	}
	
	public int getThickIntensity()
	{
//		Parameters : void
//		Return : int    浓密度
		
		return (m_thickIntensity);
	}
	
	public void initWithClearColor()
	{
		// The result has intensity 0 and thick intensity 0, so isValidParam returns false.
		initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor, 0, 0);
	}
	
	public void	initWithColorValue( int colorValue, int intensity, int thickIntensity )
	{
//		Parameters : colorValue 颜色
//		     		 intensity 妆品强度，取值范围是[0-100]
//		     		 thickIntensity 浓密度，取值范围是[0-100]
		
		DebugAssert.debug_NSParameterAssert((100 >= intensity));
		DebugAssert.debug_NSParameterAssert((100 >= thickIntensity));
		DebugAssert.debug_NSParameterAssert((APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor >= colorValue));
		
		// The colour value is not clamped, only asserted; intensities are capped only from above,
		// e.g. 110 becomes 100 while -1 stays -1.
		m_colorValue = colorValue;
		m_intensity = Math.min(intensity, 100);
		m_thickIntensity = Math.min(thickIntensity, 100);
	}
	
	public boolean isNormalColor()
	{
//		Parameters : void
//		Return : boolean  是否是正常颜色
		
		return (m_colorValue < APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor);
	}
	
	/**
	 * Valid when the colour is normal and either intensity is positive: intensity 0 with thick
	 * intensity 40 is valid, 0 and 0 is not; the three-intensity class checks only its main
	 * intensity instead.
	 */
	public boolean isValidParam()
	{
//		Parameters : void
//		Return : boolean  是否是有效的参数
		
		return (isNormalColor() && (m_intensity > 0 || m_thickIntensity > 0));
	}
	
}
