/*
 * Eye colour item that combines a template identity, a three-intensity colour parameter and a
 * designated empty template identity that marks the no-template state. Queries delegate to the
 * parameter, while the normal-colour and validity checks also require that the current template
 * differs from the empty one. The item*-methods build modified copies through createWith rather
 * than changing this instance.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLEyeColorItem extends APLMakeupItem
{
	private String mTemplateIdentity;
	/**
	 * Sentinel compared against mTemplateIdentity by isNormalTemplate; every copy method carries
	 * it forward unchanged.
	 */
	private String mEmptyTemplateIdentity;
	private APLMakeupColorParamThreeIntensityItemImpl mColorParamItem;
	
	private APLEyeColorItem()
	{
		;
	}
	
	public static APLEyeColorItem createWith( APLMakeupItemType itemType, boolean enable, String extraTag, String templateIdentity, APLMakeupColorParamThreeIntensityItemImpl colorParamItem, String emptyTemplateIdentity )
	{
		// Unlike APLColorTwiceIntensityItem.createWith, no null check is made on the parameter,
		// yet the getters below dereference it directly.
		APLEyeColorItem item = new APLEyeColorItem();
		
		item.baseInitWith(itemType, enable, extraTag);
		item.mTemplateIdentity = templateIdentity;
		item.mColorParamItem = colorParamItem;
		item.mEmptyTemplateIdentity = emptyTemplateIdentity;
		
		return (item);
	}
	
	public int getAreaIntensity()
	{
		return (mColorParamItem.getAreaIntensity());
	}
	
	public APLMakeupColorParamThreeIntensityItemImpl getColorParam()
	{
		return (mColorParamItem);
	}
	
	public int getColorValue()
	{
		return (mColorParamItem.getColorValue());
	}
	
	public int getIntensity()
	{
		return (mColorParamItem.getIntensity());
	}
	
	public String getTemplateIdentity()
	{
		return (mTemplateIdentity);
	}
	
	public int getTextureIntensity()
	{
		return (mColorParamItem.getTextureIntensity());
	}
	
	public boolean isNormalColor()
	{
		return (isNormalTemplate() && isEnabled() && mColorParamItem.isNormalColor());
	}
	
	public boolean isNormalTemplate()
	{
		return (!whetherSameObject(mTemplateIdentity, mEmptyTemplateIdentity));
	}
	
	public boolean isValidParam()
	{
		return (super.isValidParam() && isNormalTemplate() && mColorParamItem.isValidParam());
	}
	
	public APLEyeColorItem itemWithColorParamItem( APLMakeupColorParamThreeIntensityItemImpl colorParamItem )
	{
		return (createWith(itemType(), m_enabled, extraTag(), mTemplateIdentity, colorParamItem, mEmptyTemplateIdentity));
	}
	
	public APLEyeColorItem itemWithEmptyTemplate()
	{
		// Switching template, to the empty one here or to a new one below, passes null as the tag,
		// whereas itemWithColorParamItem keeps the current tag.
		return (createWith(itemType(), m_enabled, null, mEmptyTemplateIdentity, mColorParamItem, mEmptyTemplateIdentity));
	}
	
	public APLEyeColorItem itemWithTemplateIdentity( String templateIdentify )
	{
		return (createWith(itemType(), m_enabled, null, templateIdentify, mColorParamItem, mEmptyTemplateIdentity));
	}
	
	public boolean equals( Object obj )
	{
		if (this == obj) {
			return (true);
		}
		
		if (null != obj && obj instanceof APLEyeColorItem) {
			APLEyeColorItem other = (APLEyeColorItem)obj;
			
			// The empty-template identity takes no part in equality.
			return (whetherSameObject(mTemplateIdentity, other.mTemplateIdentity)
					&& whetherSameObject(mColorParamItem, other.mColorParamItem)
					&& super.equals(other));
		}
		
		return (false);
	}
	
}
