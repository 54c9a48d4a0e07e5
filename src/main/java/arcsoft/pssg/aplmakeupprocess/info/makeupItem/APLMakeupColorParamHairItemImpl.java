/*
 * Hair dye parameter made of a hair colour plus a dye intensity and a highlight intensity. Each
 * cloneWith* method builds a fresh object through initWithHairColor, changing one value and
 * copying the others, so every copy passes the same caps. createSelfDefault starts from a clear
 * hair colour, with intensities taken from the shared configuration when one is present.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupColorParamHairItemImpl
{
	private APLHairColor	m_hairColor;
	private int		m_intensity;
	private int		m_lightIntensity;
	
	public static APLMakeupColorParamHairItemImpl	createSelfDefault()
	{
		APLMakeupColorParamHairItemImpl paramItem = new APLMakeupColorParamHairItemImpl();
		
		// Fallback intensities (100 dye, 20 highlight) are used only when APLMakeupConfig has no
		// default intensity config; otherwise index 0 gives the dye intensity and index 1 the
		// highlight intensity for the hair item type.
		int intensity = 100;
		int lightIntensity = 20;
		APLMakeupAppProvide.APLMakeupDefaultIntensityConfig intensityConfig = APLMakeupConfig.sharedInstance().defaultIntensityConfig;
		if (intensityConfig != null) {
			intensity = intensityConfig.getDefaultIntensityByItemType(APLMakeupItemType.APLMakeupItemType_Hair, 0);
			lightIntensity = intensityConfig.getDefaultIntensityByItemType(APLMakeupItemType.APLMakeupItemType_Hair, 1);
		} else {
			intensity = 100;
			lightIntensity = 20;
		}	
		paramItem.initWithHairColor(APLHairColor.clearHairColor(), intensity, lightIntensity);
		
		return (paramItem);
	}
	
	public APLMakeupColorParamHairItemImpl	cloneWithClearColor()
	{
		return (cloneWithHairColor(APLHairColor.clearHairColor()));
	}
	
	public APLMakeupColorParamHairItemImpl	cloneWithHairColor( APLHairColor hairColor )
	{
		APLMakeupColorParamHairItemImpl paramItem = new APLMakeupColorParamHairItemImpl();
		paramItem.initWithHairColor(hairColor, m_intensity, m_lightIntensity);		
		return (paramItem);
	}
	
	public APLMakeupColorParamHairItemImpl	cloneWithIntensity( int intensity )
	{
		APLMakeupColorParamHairItemImpl paramItem = new APLMakeupColorParamHairItemImpl();
		paramItem.initWithHairColor(m_hairColor, intensity, m_lightIntensity);	
		return (paramItem);
	}
	
	public APLMakeupColorParamHairItemImpl	cloneWithLightIntensity( int lightIntensity )
	{
		APLMakeupColorParamHairItemImpl paramItem = new APLMakeupColorParamHairItemImpl();
		paramItem.initWithHairColor(m_hairColor, m_intensity, lightIntensity);	
		return (paramItem);
	}
	
	public boolean equals( Object obj )
	{
		if (null == obj) {
			return (false);
		} else if (false == obj instanceof APLMakeupColorParamHairItemImpl) {
			return (false);
		} else {
			APLMakeupColorParamHairItemImpl other = (APLMakeupColorParamHairItemImpl) obj;
			// Hair colours are compared with APLMakeupItem.whetherSameObject; both intensities
			// must match exactly.
			return ((m_lightIntensity == other.m_lightIntensity)
					&& (m_intensity == other.m_intensity)
					&& (APLMakeupItem.whetherSameObject(m_hairColor, other.m_hairColor)));
		}
	}
	
	public APLHairColor	getHairColor()
	{
//		Parameters : void
//		Return : APLHairColor   染发颜色 	
		
		return (m_hairColor);
	}
	
	public int getIntensity()
	{
//		Parameters : void
//		Return : int   染发强度 [0-100] 	
		
		return (m_intensity);
	}
	
	public int getLightIntensity()
	{
//		Parameters : void
//		Return : int   高光强度 [0 - 100] 	
		
		return (m_lightIntensity);
	}
	
	public void initWithHairColor( APLHairColor	hairColor, int intensity, int lightIntensity )
	{
//		Parameters : hairColor 染发效果，不能为nil
//		     		 intensity 染发强度，取值范围是[0-100]
//		     		 lightIntensity 高光强度，取值范围是[0-100]
		
		DebugAssert.debug_NSParameterAssert((null != hairColor));
		DebugAssert.debug_NSParameterAssert((100 >= intensity));
		DebugAssert.debug_NSParameterAssert((100 >= lightIntensity));
		
		m_hairColor = hairColor;
		// Only the upper bound is enforced: 150 is stored as 100, while a negative value is stored
		// unchanged.
		m_intensity = Math.min(intensity, 100);
		m_lightIntensity = Math.min(lightIntensity, 100);
	}
	
	public boolean isNormalColor()
	{
//		Parameters : void
//		Return : boolean   是否是正常的颜色	
		
		if (null == m_hairColor) {
			// A parameter that was never initialised has no hair colour, so it is reported as not
			// normal.
			return (false);
		}
		
		return (m_hairColor.isNormalColor());
	}
	
	/**
	 * Valid when the colour is normal and at least one intensity is positive, e.g. dye 0 with
	 * highlight 20 is still valid, but 0 and 0 is not.
	 */
	public boolean isValidParam()
	{
//		Parameters : void
//		Return : boolean	
		
		return (isNormalColor() && (m_intensity > 0 || m_lightIntensity > 0));
	}
	
}
