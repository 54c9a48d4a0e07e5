/*
 * Holds a makeup item made of two sets of template-and-color entries, one for highlight (lighting)
 * and one for shadow, each keyed by contour area, plus a second tag beside the base item's extra
 * tag. Instances are built only through createWith, which copies each incoming map and drops null
 * entries and entries whose template isInvalidTemplate rejects. The clone methods leave this
 * object unchanged: each builds new maps and passes them back through createWith, so the same
 * filtering applies to every derived copy, and every copy is enabled. Query methods pick the
 * lighting or shadow map by a boolean flag and treat a null map as having no entries.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupContourAreaType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A null map means that side was never supplied; an empty map means it was supplied but every
 * entry was filtered out or none existed.
 */
public class APLTwiceMultiTemplateColorImpl extends APLMakeupItem {
	// 高光的模板与颜色
	private HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> m_lightingTCMap;
	// 阴影的模板与颜色
	private HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> m_shadowTCMap;
	// 第二个额外的标签信息
	private String			m_strSecondTag;
	
	/**
	 * Private so that every instance goes through createWith, where the base fields are set and
	 * the maps are filtered.
	 */
	private APLTwiceMultiTemplateColorImpl() {
		super();
	}
	
	/**
	 * Sets the base fields first, then each map, then the second tag. A null input map leaves the
	 * matching field null rather than empty. The filtered maps are new HashMaps, but the parameter
	 * objects inside them are the same instances as in the inputs.
	 */
	public static APLTwiceMultiTemplateColorImpl createWith(APLMakeupItemType type_, 
										boolean bIsEnabled_, String strExtra_, String strSecondTag_, 
										HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap_, 
										HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap_) {
		APLTwiceMultiTemplateColorImpl ret = new APLTwiceMultiTemplateColorImpl();
		ret.baseInitWith(type_, bIsEnabled_, strExtra_);
		if (lightingTCMap_ != null) {
			ret.m_lightingTCMap = new HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl>();
			
			Set<APLMakeupContourAreaType> areaKeySet = lightingTCMap_.keySet();
			APLMakeupContourAreaType areaKey;
			Iterator<APLMakeupContourAreaType> iterator = areaKeySet.iterator();
			
			while (iterator.hasNext()) {
				areaKey = iterator.next();
				APLTemplateColorParamImpl tcParam = lightingTCMap_.get(areaKey);
				// Skipping null values here lets cloneWithStyleIntensity call methods on every
				// stored value without its own null check.
				if (tcParam == null) {
					continue;
				}
				// For example, an entry whose template identity is "none.ini" or "" is not copied,
				// so that area is absent from the result.
				if (isInvalidTemplate(tcParam.getTemplateIdentity())) {
					continue;
				}
				ret.m_lightingTCMap.put(areaKey, tcParam);
			}
		}
		if (shadowTCMap_ != null) {
			ret.m_shadowTCMap = new HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl>();
			
			Set<APLMakeupContourAreaType> areaKeySet = shadowTCMap_.keySet();
			APLMakeupContourAreaType areaKey;
			Iterator<APLMakeupContourAreaType> iterator = areaKeySet.iterator();
			
			while (iterator.hasNext()) {
				areaKey = iterator.next();
				APLTemplateColorParamImpl tcParam = shadowTCMap_.get(areaKey);
				if (tcParam == null) {
					continue;
				}
				if (isInvalidTemplate(tcParam.getTemplateIdentity())) {
					continue;
				}
				ret.m_shadowTCMap.put(areaKey, tcParam);
			}
		}
		ret.m_strSecondTag = strSecondTag_;

		return ret;
	}

	/**
	 * Null, the empty string and the literal "none.ini" all count as no template; the last case is
	 * compared through whetherSameObject on the base class.
	 */
	public static boolean isInvalidTemplate(String strTemplate_) {
		if (strTemplate_ == null) {
			return true;
		}
		if (strTemplate_.length() == 0) {
			return true;
		}
		if (APLMakeupItem.whetherSameObject(strTemplate_, "none.ini")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the map's own key set view, so removing keys from it changes this item; returns
	 * null, not an empty set, when that side was never supplied.
	 */
	public Set<APLMakeupContourAreaType> areaTypeKeys(boolean bIsLightingArea_) {
		if (bIsLightingArea_) {
			if (m_lightingTCMap != null) {
				return m_lightingTCMap.keySet();
			} else {
				return null;
			}
		} else {
			if (m_shadowTCMap != null) {
				return m_shadowTCMap.keySet();
			} else {
				return null;
			}
		}
	}

	/**
	 * A flag of true keeps the shadow map and leaves lighting null, while false keeps the lighting
	 * map and leaves shadow null. The kept map is copied by createWith into a new HashMap, and the
	 * copy is enabled even if this item is not.
	 */
	public APLTwiceMultiTemplateColorImpl cloneWithClearTemplate(boolean needClearLighting_) {
		HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap = null;
		HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap = null;
		
		if (needClearLighting_) {
			shadowTCMap = this.m_shadowTCMap;
		} else {
			lightingTCMap = this.m_lightingTCMap;
		}
		APLMakeupItemType itemType = this.itemType();
		boolean bIsEnabled = true;
		String strExtra = this.extraTag();
		String strSecondTag = this.secondExtraTag();
				
		APLTwiceMultiTemplateColorImpl newTwiceTC = APLTwiceMultiTemplateColorImpl.createWith(itemType, bIsEnabled, strExtra, strSecondTag, 
														lightingTCMap, shadowTCMap);
		return newTwiceTC;
	}
	
	/**
	 * Copies both maps, then stores the new entry for areaType_ on the lighting side when
	 * needKeepLighting_ is true or on the shadow side otherwise, replacing any earlier entry for
	 * that area. Because the result goes through createWith, an invalid templateIdentity_ such as
	 * "none.ini" makes that area disappear from that side instead of being stored.
	 */
	public APLTwiceMultiTemplateColorImpl cloneWithNewTemplateColor(boolean needKeepLighting_, APLMakeupContourAreaType areaType_, 
												String templateIdentity_, String secondTag_, APLMakeupColorParamItemImpl newColorParamItem_) {
		// Starting from empty maps rather than null means the result has both sides non-null, even
		// when this item had neither.
		HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap = new HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl>();
		if (m_lightingTCMap != null) {
			lightingTCMap.putAll(m_lightingTCMap);	
		}
		HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap = new HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl>();
		if (m_shadowTCMap != null) {
			shadowTCMap.putAll(m_shadowTCMap);
		}
		
		APLTemplateColorParamImpl newTemplateColorParam = APLTemplateColorParamImpl.createWith(templateIdentity_, newColorParamItem_);
		
		if (needKeepLighting_) {
			lightingTCMap.put(areaType_, newTemplateColorParam);
		} else {
			shadowTCMap.put(areaType_, newTemplateColorParam);
		}
		
		APLMakeupItemType itemType = this.itemType();
		boolean bIsEnabled = true;
		String strExtra = this.extraTag();
		String strGunbiVersion = this.secondExtraTag();
		// secondTag_ replaces the base extra tag when the lighting side was edited and the second
		// tag when the shadow side was edited; the other tag is carried over unchanged.
		if (needKeepLighting_) {
			strExtra = secondTag_;
		} else {
			strGunbiVersion = secondTag_;
		}
		APLTwiceMultiTemplateColorImpl newTwiceTC = APLTwiceMultiTemplateColorImpl.createWith(itemType, bIsEnabled, strExtra, strGunbiVersion, 
														lightingTCMap, shadowTCMap);
		return newTwiceTC;
	}
	
	/**
	 * Each entry's new intensity comes from its own current intensity and styleIntensity_ through
	 * calcIntensityByStyleIntensity; entries with no color parameter item are copied unchanged.
	 */
	public APLTwiceMultiTemplateColorImpl cloneWithStyleIntensity(int styleIntensity_) {
		HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap = new HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl>();
		if (m_lightingTCMap != null) {
			lightingTCMap.putAll(m_lightingTCMap);	
		}
		Set<APLMakeupContourAreaType> lightingTCKeySet = lightingTCMap.keySet();
		// Putting a value under a key the HashMap already holds is not a structural change, so
		// replacing entries while iterating its key set does not throw
		// ConcurrentModificationException.
		for (APLMakeupContourAreaType curLightingTCKey : lightingTCKeySet) {
			APLTemplateColorParamImpl templateColor = lightingTCMap.get(curLightingTCKey);
			if (templateColor.getColorParamItem() == null) {
				continue;
			}
			APLMakeupConfig.sharedInstance();
			int tmpIntensity = APLMakeupConfig.calcIntensityByStyleIntensity(templateColor.getIntensity(), styleIntensity_);
			templateColor = templateColor.cloneWithColorParamItem(templateColor.getColorParamItem().cloneWithIntensity(tmpIntensity));
			lightingTCMap.put(curLightingTCKey, templateColor);
		}
		
		HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap = new HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl>();
		if (m_shadowTCMap != null) {
			shadowTCMap.putAll(m_shadowTCMap);
		}
		Set<APLMakeupContourAreaType> shadowTCKeySet = shadowTCMap.keySet();
		for (APLMakeupContourAreaType curShadowTCKey : shadowTCKeySet) {
			APLTemplateColorParamImpl templateColor = shadowTCMap.get(curShadowTCKey);
			if (templateColor.getColorParamItem() == null) {
				continue;
			}
			APLMakeupConfig.sharedInstance();
			int tmpIntensity = APLMakeupConfig.calcIntensityByStyleIntensity(templateColor.getIntensity(), styleIntensity_);
			templateColor = templateColor.cloneWithColorParamItem(templateColor.getColorParamItem().cloneWithIntensity(tmpIntensity));
			shadowTCMap.put(curShadowTCKey, templateColor);
		}

		APLMakeupItemType itemType = this.itemType();
		boolean bIsEnabled = true;
		String strExtra = this.extraTag();
		String strSecondTag = this.secondExtraTag();

		APLTwiceMultiTemplateColorImpl newTwiceTC = APLTwiceMultiTemplateColorImpl.createWith(itemType, bIsEnabled, strExtra, strSecondTag, 
														lightingTCMap, shadowTCMap);
		return newTwiceTC;
	}

	/**
	 * Returns null when the chosen side's map is null, when areaType_ has no entry, or when that
	 * entry has no color parameter item.
	 */
	public APLMakeupColorParamItemImpl colorParamItem(boolean needLighting_, APLMakeupContourAreaType areaType_) {
		APLTemplateColorParamImpl tcParam = null;
		if (needLighting_) {
			if (m_lightingTCMap != null) {
				tcParam = m_lightingTCMap.get(areaType_);
			}
		} else {
			if (m_shadowTCMap != null) {
				tcParam = m_shadowTCMap.get(areaType_);
			}
		}
		
		if (tcParam != null) {
			return tcParam.getColorParamItem();
		}
		
		return null;
	}
	
	/**
	 * Requires the base item check plus matches on both maps and the second tag, each compared
	 * through whetherSameObject; null or any other type gives false.
	 */
	@Override
	public boolean equals(Object obj_) {
		boolean ret = false;
		if (this == obj_) {
			return true;
		}
		
		if (obj_ != null && obj_ instanceof APLTwiceMultiTemplateColorImpl) {
			APLTwiceMultiTemplateColorImpl param = (APLTwiceMultiTemplateColorImpl) obj_;
			if (super.equals(param) 
					&& APLMakeupItem.whetherSameObject(m_lightingTCMap, param.m_lightingTCMap) 
					&& APLMakeupItem.whetherSameObject(m_shadowTCMap, param.m_shadowTCMap)
					&& APLMakeupItem.whetherSameObject(m_strSecondTag, param.m_strSecondTag)) {
				ret = true;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Returns the stored map itself, so entries added through it are not checked by
	 * isInvalidTemplate.
	 */
	public HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> getM_lightingTCMap() {
		return m_lightingTCMap;
	}

	public HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> getM_shadowTCMap() {
		return m_shadowTCMap;
	}
	
	/**
	 * A disabled item reports false whatever its color parameter says, and so does an area with no
	 * color parameter item.
	 */
	public boolean isNormalColor(boolean needLighting_, APLMakeupContourAreaType areaType_) {
		boolean ret = false;
		
		APLMakeupColorParamItemImpl colorParamItem = this.colorParamItem(needLighting_, areaType_);
		if (this.isEnabled() && colorParamItem != null) {
			ret = colorParamItem.isNormalColor();
		}
		return ret;
	}
	
	/**
	 * Unlike isNormalColor this ignores whether the item is enabled. An area with template
	 * "abc.ini" gives true, one with "none.ini" or no entry gives false.
	 */
	public boolean isNormalTemplate(boolean needLighting_, APLMakeupContourAreaType areaType_) {
		APLTemplateColorParamImpl tcParam = null;
		if (needLighting_) {
			if (m_lightingTCMap != null && m_lightingTCMap.size() > 0) {
				tcParam = m_lightingTCMap.get(areaType_);
			}
		} else {
			if (m_shadowTCMap != null && m_shadowTCMap.size() > 0) {
				tcParam = m_shadowTCMap.get(areaType_);
			}
		}
		
		if (tcParam != null) {
			String identity = tcParam.getTemplateIdentity();
			return !isInvalidTemplate(identity);
		}
		return false;
	}
	
	/**
	 * True as soon as one entry on the chosen side has a non-null color parameter item whose
	 * isValidParam holds and a template that is not invalid. A disabled item, a null or empty map,
	 * or a map where no entry passes both tests gives false.
	 */
	public boolean isValidItemParam(boolean needLighting_) {
		if (!this.isEnabled()) {
			return false;
		}
		
		if (needLighting_) {
			if (m_lightingTCMap != null && m_lightingTCMap.size() > 0) {
				Collection<APLTemplateColorParamImpl> c = m_lightingTCMap.values();
				Iterator<APLTemplateColorParamImpl> iterator = c.iterator();
				while (iterator.hasNext()) {
					APLTemplateColorParamImpl templateColorImpl = iterator.next();
					if (templateColorImpl == null) {
						continue;
					}
					if (templateColorImpl.getColorParamItem() != null && templateColorImpl.getColorParamItem().isValidParam()) {
						if (!isInvalidTemplate(templateColorImpl.getTemplateIdentity())) {
							return true;
						}
					}
				}
				return false;
			}
		} else {
			if (m_shadowTCMap != null && m_shadowTCMap.size() > 0) {
				Collection<APLTemplateColorParamImpl> c = m_shadowTCMap.values();
				Iterator<APLTemplateColorParamImpl> iterator = c.iterator();
				while (iterator.hasNext()) {
					APLTemplateColorParamImpl templateColorImpl = iterator.next();
					if (templateColorImpl == null) {
						continue;
					}
					if (templateColorImpl.getColorParamItem() != null && templateColorImpl.getColorParamItem().isValidParam()) {
						if (!isInvalidTemplate(templateColorImpl.getTemplateIdentity())) {
							return true;
						}
					}
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * The item counts as valid when either side has at least one usable entry; a disabled item
	 * fails both checks.
	 */
	@Override
	public boolean isValidParam() {
		return (this.isValidItemParam(true) || this.isValidItemParam(false));
	}
	
	public String secondExtraTag() {
		return m_strSecondTag;
	}
	
	/**
	 * Returns null when the chosen side's map is null or has no entry for areaType_; for entries
	 * added through createWith the returned identity is never one isInvalidTemplate rejects.
	 */
	public String templateIdentity(boolean needLighting_, APLMakeupContourAreaType areaType_) {
		APLTemplateColorParamImpl tcParam = null;
		if (needLighting_) {
			if (m_lightingTCMap != null) {
				tcParam = m_lightingTCMap.get(areaType_);
			}
		} else {
			if (m_shadowTCMap != null) {
				tcParam = m_shadowTCMap.get(areaType_);
			}
		}
		
		if (tcParam != null) {
			return tcParam.getTemplateIdentity();
		}
		
		return null;
	}
}
