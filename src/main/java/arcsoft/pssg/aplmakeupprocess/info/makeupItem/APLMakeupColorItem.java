/*
 * Makeup item holding a single-intensity colour parameter, with a null-tolerant intensity
 * comparison and copy helpers that replace the parameter. Construction runs through initWith,
 * which performs the base initialisation and then stores the parameter; the constructor, initWith
 * and the field are package-private so code in this package can reuse that sequence.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupColorItem extends APLMakeupItem
{
	APLMakeupColorParamItemImpl m_colorParamItem;
	
	APLMakeupColorItem()
	{
		;
	}
	
	public static APLMakeupColorItem createWith( APLMakeupItemType itemType, boolean enable, String extraTag, APLMakeupColorParamItemImpl colorParamItem )
	{
		APLMakeupColorItem item = new APLMakeupColorItem();
		
		item.initWith(itemType, enable, extraTag, colorParamItem);
		
		return (item);
	}
	
	public static boolean whetherSameIntensity( APLMakeupColorItem item1, APLMakeupColorItem item2 )
	{
		if (item1 == item2) {
			return (true);
		} else {
			// A null item counts as intensity 0 and not a normal colour, so null matches a
			// non-null item whose intensity is 0 and whose isNormalColor is false, e.g. a disabled
			// item at intensity 0.
			int intensity1 = 0;
			boolean isNormalColor1 = false;
			if (item1 != null) {
				intensity1 = item1.getIntensity();
				isNormalColor1 = item1.isNormalColor();
			}
			
			int intensity2 = 0;
			boolean isNormalColor2 = false;
			if (item2 != null) {
				intensity2 = item2.getIntensity();
				isNormalColor2 = item2.isNormalColor();
			}
			
			return (intensity1 == intensity2 && isNormalColor1 == isNormalColor2);
		}
	}
	
	public APLMakeupColorItem cloneWithClearColor()
	{
		// The clear-colour copy drops the tag by passing null, while cloneWithIntensity below
		// keeps it.
		return (createWith(itemType(), m_enabled, null, m_colorParamItem.cloneWithClearColor()));
	}
	
	public APLMakeupColorItem cloneWithIntensity( int intensity )
	{
		return (createWith(itemType(), m_enabled, extraTag(), m_colorParamItem.cloneWithIntensity(intensity)));
	}
	
	public APLMakeupColorParamItemImpl colorParamItem()
	{
		return (m_colorParamItem);
	}
	
	public boolean equals( Object obj )
	{
//		Parameters : id anObject
		if (super.equals(obj) && obj instanceof APLMakeupColorItem) {
			APLMakeupColorItem item = (APLMakeupColorItem)obj;
			
			return (whetherSameObject(m_colorParamItem, item.m_colorParamItem));
		} else {
			return (false);
		}
	}
	
	public int getColorValue()
	{
//		Parameters : void
//		Return : int   颜色	
		
		return (m_colorParamItem.getColorValue());
	}
	
	public int getIntensity()
	{
//		Parameters : void
//		Return : int   强度，范围是[0, 100]	
		
		return (m_colorParamItem.getIntensity());
	}
	
	void initWith( APLMakeupItemType itemType, boolean enable, String extraTag, APLMakeupColorParamItemImpl colorParamItem )
	{
		DebugAssert.debug_NSParameterAssert(null != colorParamItem);
		
		baseInitWith(itemType, enable, extraTag);
		
		m_colorParamItem = colorParamItem;
	}
	
	/**
	 * Guards a missing parameter as well as a disabled item; getColorValue and getIntensity have
	 * no such guard.
	 */
	public boolean isNormalColor()
	{
//		Parameters : void
//		Return : boolean 是否是正常的颜色	
		
		if (m_colorParamItem == null || !isEnabled()) {
			return (false);
		}
		
		return (m_colorParamItem.isNormalColor());
	}
	
	public boolean isValidParam()
	{
//		Parameters : void
//		Return : boolean   是否是有效的效果	
		
		return (super.isValidParam() && m_colorParamItem.isValidParam());
	}
	
}
