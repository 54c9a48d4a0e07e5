/*
 * Pairs a makeup item's base state (type, enabled flag, tag) with a two-intensity colour parameter
 * and answers colour queries by delegating to that parameter. Items are built only through
 * createWith, which runs the base initialisation before storing the parameter; derived copies go
 * through the same factory.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLColorTwiceIntensityItem extends APLMakeupItem
{
	private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;
	
	private APLColorTwiceIntensityItem()
	{
		;
	}
	
	public static APLColorTwiceIntensityItem createWith( APLMakeupItemType itemType, boolean enabled, String extraTag, APLMakeupColorParamTwoIntensityItemImpl colorParamItem )
	{
		// The getters below dereference this parameter without a null check, so it must not be
		// null.
		DebugAssert.debug_NSParameterAssert(null != colorParamItem);
		
		APLColorTwiceIntensityItem item = new APLColorTwiceIntensityItem();
		
		item.baseInitWith(itemType, enabled, extraTag);
		item.m_colorParamItem = colorParamItem;
		
		return (item);
	}
	
	public APLColorTwiceIntensityItem cloneWithColorParamItem( APLMakeupColorParamTwoIntensityItemImpl paramItem, String extraTag )
	{
		// Keeps this item's type and enabled flag but takes the caller's tag and parameter, so
		// passing null for the tag leaves the copy with no tag.
		return (createWith(itemType(), m_enabled, extraTag, paramItem));
	}
	
	public APLMakeupColorParamTwoIntensityItemImpl colorParamItem()
	{
		return (m_colorParamItem);
	}
	
	public boolean equals( Object obj )
	{
		if (this == obj) {
			return (true);
		}
		
		if (null != obj && obj instanceof APLColorTwiceIntensityItem) {
			APLColorTwiceIntensityItem other = (APLColorTwiceIntensityItem)obj;
			
			return (whetherSameObject(m_colorParamItem, other.m_colorParamItem)
					&& super.equals(other));
		}
		
		return (false);
	}
	
	public int getColorValue()
	{
//		Parameters : void
//		Return : int    颜色	
		
		return (m_colorParamItem.getColorValue());
	}
	
	public int getIntensity()
	{
//		Parameters : void
//		Return : int    强度，范围是[0, 100]	
		
		return (m_colorParamItem.getIntensity());
	}
	
	public int getThickIntensity()
	{
//		Parameters : void
//		Return : int   浓密度，范围是[0, 100]	
		
		return (m_colorParamItem.getThickIntensity());
	}
	
	/**
	 * A disabled item never reports a normal colour, whatever its parameter holds.
	 */
	public boolean isNormalColor()
	{
//		Parameters : void
//		Return : boolean   是否是正常颜色	
		
		return (isEnabled() && m_colorParamItem.isNormalColor());
	}
	
	public boolean isValidParam()
	{
//		Parameters : void
//		Return : boolean  是否是有效参数
		
		return (super.isValidParam() && m_colorParamItem.isValidParam());
	}
	
}
