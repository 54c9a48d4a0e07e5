/*
 * Single colour value with one intensity, the parameter behind APLMakeupColorItem. The constant
 * APLMakeupColorParamItem_ClearColor acts as a sentinel: values below it are normal colours, and
 * it is the largest value initWithColorValue asserts. Copies come from the cloneWith* methods,
 * each changing one field and routing through initWithColorValue.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;

public class APLMakeupColorParamItemImpl implements APLItemsEditSessionInterface.APLMakeupColorParamItem
{
	/**
	 * Also used as the clear-colour sentinel by the two- and three-intensity parameter classes.
	 */
	public static final int APLMakeupColorParamItem_ClearColor = 0x1000000;
	
	private int m_colorValue;
	private int m_intensity;
	
	public APLMakeupColorParamItemImpl cloneWithClearColor()
	{
//		Parameters : void
//		Return : 颜色被清除、强度保持不变的新对象
		
		APLMakeupColorParamItemImpl cloneObj = new APLMakeupColorParamItemImpl();
		cloneObj.initWithColorValue(APLMakeupColorParamItem_ClearColor, m_intensity);
		
		return (cloneObj);		
	}
	
	public APLMakeupColorParamItemImpl	cloneWithColorValue( int colorValue )
	{
		APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();		
		colorParamItem.initWithColorValue(colorValue, m_intensity);
		
		return (colorParamItem);			
	}
	
	public APLMakeupColorParamItemImpl	cloneWithIntensity( int intensity )
	{
		APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();		
		colorParamItem.initWithColorValue(m_colorValue, intensity);
		
		return (colorParamItem);	
	}
	
	public boolean equals( Object obj )
	{
//		Parameters : id anObject
//		Return : boolean
		
		if (null == obj) {
			return (false);
		} else if (false == obj instanceof APLMakeupColorParamItemImpl) {
			return (false);
		} else {
			APLMakeupColorParamItemImpl colorParamItem =  (APLMakeupColorParamItemImpl) obj;
			
			return ((m_colorValue == colorParamItem.m_colorValue)
					&& (m_intensity == colorParamItem.m_intensity));
		}
	}
	
	public int getColorValue()
	{
//		Parameters : void
//		Return : int 颜色值  
		
		return (m_colorValue);
	}
	
	public int getIntensity()
	{
//		Parameters : void
//		Return : int  强度，范围是[0, 100]
		
		return (m_intensity);
	}
	
	public void	initWithClearColor()
	{
		// Unlike cloneWithClearColor, which keeps the current intensity, this resets intensity to
		// 0, so the result is neither a normal colour nor a valid parameter.
		initWithColorValue(APLMakeupColorParamItem_ClearColor, 0);
	}
	
	public void	initWithColorValue( int colorValue, int intensity )
	{
//		Parameters : colorValue 颜色
//		     		 intensity 妆品强度，取值范围是[0-100]
		
		DebugAssert.debug_NSParameterAssert(100 >= intensity);
		DebugAssert.debug_NSParameterAssert(APLMakeupColorParamItem_ClearColor >= colorValue);
		
		m_colorValue = colorValue;
		// Capped at 100, e.g. 120 becomes 100; values below 0 are kept as given.
		m_intensity = Math.min(intensity, 100);
		
	}
	
	public boolean isNormalColor()
	{
//		Parameters : void
//		Return : boolean 是否是正常颜色	
		
		return (m_colorValue < APLMakeupColorParamItem_ClearColor);
	}
	
	/**
	 * Intensity 0 makes an otherwise normal colour invalid.
	 */
	public boolean isValidParam()
	{
//		Parameters : void
//		Return : boolean  是否是有效的参数	
		
		return (isNormalColor() && m_intensity > 0);
	}

}
