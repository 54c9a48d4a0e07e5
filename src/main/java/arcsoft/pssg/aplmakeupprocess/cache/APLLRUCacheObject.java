/*
 * Defines the values stored in the makeup LRU caches and the key strings used to find them. Each
 * nested item class wraps resource objects (UserData buffers, RawImage models, key-point arrays,
 * config bytes or per-material image maps) behind a private constructor and a static createWith
 * factory. Each one reports its footprint through getDataSize, so a size-bounded cache can keep a
 * memory budget. Static key builders join an APLLRUCacheItemType ordinal, a resource type ordinal
 * and a template identity into a string, so callers find an item again by rebuilding the same key.
 * Most template classes delegate that key to APLLRUCacheItemData.getCacheKeyByResTemplateType.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupContourAreaType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResContentType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;

import java.util.HashMap;

/**
 * Acts only as a namespace for the nested types; it has no members of its own.
 */
public class APLLRUCacheObject
{
	/**
	 * The ordinals of these constants form the first segment of every cache key: ResContentData is
	 * 0, ResTemplateData is 1 and HairColorData is 2. Reordering or inserting constants changes
	 * every key built afterwards.
	 */
	public static enum APLLRUCacheItemType
	{
		APLLRUCacheItemType_ResContentData,
		APLLRUCacheItemType_ResTemplateData,
		APLLRUCacheItemType_HairColorData,
	};
	
	/**
	 * APLLRUDataCache reads getDataSize when an item is inserted and again when it is replaced or
	 * evicted, so the value should stay the same for the life of the item or the running total
	 * drifts.
	 */
	public interface APLLRUCacheItem
	{
		abstract public int getDataSize();
	}
	
	// 内容数据
	public static class APLLRUCacheItemData implements APLLRUCacheItem
	{
		private UserData m_data;
		
		private APLLRUCacheItemData()
		{
			
		}
		
		/**
		 * Stores the reference as given; a null data is accepted and gives size 0.
		 */
		public static APLLRUCacheItemData createWith(UserData data)
		{
			APLLRUCacheItemData object = new APLLRUCacheItemData();
			
			object.m_data = data;
			
			return object;
		}
		
		/**
		 * Builds a two-segment key from the content-data ordinal and the content type ordinal, so
		 * a content type with ordinal 3 gives "0_3". resContentType must not be null, since
		 * ordinal() is called on it.
		 */
		public static String getCacheKeyByResContentType(APLResContentType resContentType)
		{
			return (DataStyleParser.ENStrFormat("%d_%d", APLLRUCacheItemType.APLLRUCacheItemType_ResContentData.ordinal(), 
					resContentType.ordinal()));
		}
		
		/**
		 * Builds the three-segment template key that most template item classes share: a template
		 * type with ordinal 4 and identity "abc" gives "1_4_abc". Because a null identity is
		 * swapped for a fixed placeholder, all identity-less templates of one type share a single
		 * key.
		 */
		public static String getCacheKeyByResTemplateType(APLResTemplateType resTemplateType, String strTemplateIdentity)
		{
			if ( strTemplateIdentity==null )
			{
				// 无模板标识时使用占位符
				strTemplateIdentity = "##None%%%";
			}
			
			return (DataStyleParser.ENStrFormat("%d_%d_%s", APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(), 
					resTemplateType.ordinal(), strTemplateIdentity));
		}
		
		/**
		 * Returns the UserData length, or 0 when no data was stored.
		 */
		public int getDataSize()
		{
			if ( m_data!=null )
			{
				return m_data.length();
			}
			
			return (0);
		}
		
		public UserData data()
		{
			return (m_data);
		}
	}
	
	/**
	 * Single-image template whose key comes from the shared template-key builder, so it can be
	 * stored under whatever APLResTemplateType the caller passes.
	 */
	public static class APLLRUCacheItemTemplate implements APLLRUCacheItem
	{
		private RawImage templateImageModel;
		
		private APLLRUCacheItemTemplate()
		{
			
		}
		
		public static APLLRUCacheItemTemplate createWith(RawImage imageModel)
		{
			APLLRUCacheItemTemplate object = new APLLRUCacheItemTemplate();
			
			object.templateImageModel = imageModel;
			
			return object;
		}
		
		public static String getCacheKeyByTemplateIdentity(APLResTemplateType resTemplateType, String strTemplateIdentity)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(resTemplateType, strTemplateIdentity));
		}
		
		/**
		 * Each template class sizes itself this way: the sum of its present parts, with absent
		 * parts adding nothing, so an item built with nulls reports 0.
		 */
		public int getDataSize()
		{
			int size = 0;
			
			if ( templateImageModel!=null )
			{
				size += ((int) (templateImageModel.getImageDataSize()));
			}
			
			return (size);
		}
		
		public RawImage getTemplateImageModel()
		{
			return (templateImageModel);
		}
	}
	
	/**
	 * Holds the same data, builds the same key and reports the same size as
	 * APLLRUCacheItemTemplate; only the class differs.
	 */
	public static class APLLRUCacheItemAccessoryTemplate implements APLLRUCacheItem
	{
		private RawImage  m_templateImageModel;
		
		private APLLRUCacheItemAccessoryTemplate()
		{
			
		}
		
		public static APLLRUCacheItemAccessoryTemplate createWith(RawImage imageModel)
		{
			APLLRUCacheItemAccessoryTemplate object = new APLLRUCacheItemAccessoryTemplate();
			
			object.m_templateImageModel = imageModel;
			
			return object;
		}
		
		public static String getCacheKeyByTemplateIdentity(APLResTemplateType resTemplateType, String strTemplateIdentity)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(resTemplateType, strTemplateIdentity));
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			
			return (size);
		}
		
		public RawImage getTemplateImageModel()
		{
			return (m_templateImageModel);
		}
	}
	
	/**
	 * The key is fixed to the FaceShape template type, so only the identity varies between
	 * entries.
	 */
	public static class APLLRUCacheItemFaceShape2Template implements APLLRUCacheItem
	{
		private RawImage m_templateImageModel;
		
		private APLLRUCacheItemFaceShape2Template()
		{
			
		}
		
		public static APLLRUCacheItemFaceShape2Template createWith(RawImage imageModel)
		{
			APLLRUCacheItemFaceShape2Template object = new APLLRUCacheItemFaceShape2Template();
			
			object.m_templateImageModel = imageModel;
			
			return object;
		}
		
		public static String getCacheKeyByTemplateIdentity(String strTemplateIdentity)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(APLResTemplateType.APLResTemplateType_FaceShape, strTemplateIdentity));
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			
			return (size);
		}
		
		public RawImage templateImageModel()
		{
			return (m_templateImageModel);
		}
	}
	
	/**
	 * Contour template with an optional mask, key-point array and flag. The flag is stored and
	 * returned as given and plays no part in the key or the size.
	 */
	public static class APLLRUCacheItemNewContourTemplate implements APLLRUCacheItem
	{
		private RawImage m_templateImageModel;
		private RawImage m_maskImageModel;
		private int[] m_keyPoints;
		private boolean m_isNewContour;
		private APLLRUCacheItemNewContourTemplate()
		{
			
		}
		
		public static APLLRUCacheItemNewContourTemplate createWith(RawImage imageModel, RawImage maskImageModel, int[] keyPoints, boolean isNewContour)
		{
			APLLRUCacheItemNewContourTemplate object = new APLLRUCacheItemNewContourTemplate();

			object.m_templateImageModel = imageModel;
			object.m_maskImageModel = maskImageModel;
			object.m_keyPoints = keyPoints;
			object.m_isNewContour = isNewContour;

			return object;
		}
		
		/**
		 * Builds a four-segment key from the data type, the light or shadow template type, the
		 * contour area ordinal and the identity. One identity cached for several areas therefore
		 * gets one entry per area. A null identity becomes "unknown" here rather than the
		 * placeholder used by the three-segment builder. For example, a light contour with area
		 * ordinal 2 and identity "x" gives "1_<ContourLight ordinal>_2_x".
		 */
		public static String getCacheKeyByTemplateIdentity(APLMakeupContourAreaType contourAreaType, String strTemplateIdentity, boolean isLightContour)
		{
			APLResTemplateType templateType;
			if(isLightContour)
				templateType = APLResTemplateType.APLResTemplateType_ContourLight;
			else
				templateType = APLResTemplateType.APLResTemplateType_ContourShadow;
			
			String strKeyValue = DataStyleParser.ENStrFormat("%d_%d_%d_%s",
					APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(), 
					templateType.ordinal(), contourAreaType.ordinal(), (strTemplateIdentity!=null ? strTemplateIdentity : "unknown"));
			return (strKeyValue);
		}

		/**
		 * Uses the same layout as the light/shadow key but always with the Bronzer template type.
		 * Bronzer entries therefore never share a key with light or shadow entries for the same
		 * area and identity.
		 */
		public static String getCacheKeyByBronzerTemplateIdentity(APLMakeupContourAreaType contourAreaType, String strTemplateIdentity)
		{
			APLResTemplateType templateType;
			templateType = APLResTemplateType.APLResTemplateType_Bronzer;

			String strKeyValue = DataStyleParser.ENStrFormat("%d_%d_%d_%s",
					APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(),
					templateType.ordinal(), contourAreaType.ordinal(), (strTemplateIdentity!=null ? strTemplateIdentity : "unknown"));
			return (strKeyValue);
		}
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			if ( m_maskImageModel!=null )
			{
				size += ((int) (m_maskImageModel.getImageDataSize()));
			}
			// Adds four bytes per point, so an array of 68 points adds 272 to the image sizes.
			if ( m_keyPoints!=null )
			{
				size += m_keyPoints.length * 4;
				// 每个int按4字节计
			}
			
			return (size);
		}
		
		public RawImage templateImageModel()
		{
			return (m_templateImageModel);
		}
		public RawImage maskImageModel()
		{
			return (m_maskImageModel);
		}
		public int[] keyPoints()
		{
			return (m_keyPoints);
		}
		
		public boolean isNewContour()
		{
			return (m_isNewContour);
		}
	}
	
	/**
	 * Contour template without the new-contour flag; its key builder also covers the eye colour
	 * concealer template types.
	 */
	public static class APLLRUCacheItemContourTemplate implements APLLRUCacheItem
	{
		private RawImage m_templateImageModel;
		private RawImage m_maskImageModel;
		private int[] m_keyPoints;
		
		private APLLRUCacheItemContourTemplate()
		{
			
		}
		
		public static APLLRUCacheItemContourTemplate createWith(RawImage imageModel, RawImage maskImageModel, int[] keyPoints)
		{
			APLLRUCacheItemContourTemplate object = new APLLRUCacheItemContourTemplate();
			
			object.m_templateImageModel = imageModel;
			object.m_maskImageModel = maskImageModel;
			object.m_keyPoints = keyPoints;
			
			return object;
		}
		
		/**
		 * Two flags choose one of four template types. isEyecolorConcealer selects the concealer
		 * pair or the contour pair, and isLightContour picks light or shadow within that pair. The
		 * rest of the key follows the same four-segment layout, with "unknown" standing for a null
		 * identity.
		 */
		public static String getCacheKeyByTemplateIdentity(APLMakeupContourAreaType contourAreaType,
			String strTemplateIdentity, boolean isLightContour, boolean isEyecolorConcealer)
		{
			APLResTemplateType templateType;
			if(isEyecolorConcealer) {
				if(isLightContour)
					templateType = APLResTemplateType.APLResTemplateType_EyecolorConcealerLight;
				else
					templateType = APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow;
			} else {
				if(isLightContour)
					templateType = APLResTemplateType.APLResTemplateType_ContourLight;
				else
					templateType = APLResTemplateType.APLResTemplateType_ContourShadow;
			}
			
			String strKeyValue = DataStyleParser.ENStrFormat("%d_%d_%d_%s",
					APLLRUCacheItemType.APLLRUCacheItemType_ResTemplateData.ordinal(),	// type,统一
					templateType.ordinal(),	// 模板类型
					contourAreaType.ordinal(),
					(strTemplateIdentity!=null ? strTemplateIdentity : "unknown"));		// ID
			
			return (strKeyValue);
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			
			if ( m_maskImageModel!=null )
			{
				size += ((int) (m_maskImageModel.getImageDataSize()));
			}
			
			if ( m_keyPoints!=null )
			{
				size += m_keyPoints.length * 4;
						// 每个int按4字节计
			}
			
			return (size);
		}
		
		public RawImage templateImageModel()
		{
			return (m_templateImageModel);
		}
		
		public RawImage maskImageModel()
		{
			return (m_maskImageModel);
		}
		
		public int[] keyPoints()
		{
			return (m_keyPoints);
		}
	}
	
	/**
	 * Holds a material-name-to-image map and a material-name-to-cube-texture-flag map for one 3D
	 * material resource.
	 */
	public static class APLLRUCacheItemFp3dMtlTemplate implements APLLRUCacheItem
	{
		private HashMap<String, RawImage> m_mtl2Image;
		private HashMap<String, Boolean> m_mtlCubeTex;
		
		private APLLRUCacheItemFp3dMtlTemplate()
		{
			m_mtl2Image = null;
			m_mtlCubeTex = null;
		}
		
		/**
		 * Returns null, not an empty item, when mtl2Image is null or empty, so callers must check
		 * the result (APLLRUDataCache.setCacheItem ignores a null item). Both maps are copied into
		 * new HashMaps, so later changes to the caller's maps do not reach the cached item, though
		 * the RawImage values themselves are shared. The cube-texture map is kept only when it is
		 * non-empty; otherwise it stays null and isAsCubeTex answers false for every key.
		 */
		public static APLLRUCacheItemFp3dMtlTemplate createWith(HashMap <String, RawImage> mtl2Image, HashMap <String, Boolean> mtlCubeTex)
		{
			APLLRUCacheItemFp3dMtlTemplate object = null;
			
			if ( mtl2Image!=null && mtl2Image.size()>0 )
			{
				object = new APLLRUCacheItemFp3dMtlTemplate();
				
				object.m_mtl2Image = new HashMap <String, RawImage> (mtl2Image);
			}
			
			if ( object!= null)
			{
				if ( mtlCubeTex!=null && mtlCubeTex.size()>0 )
				{
					object.m_mtlCubeTex = new HashMap <String, Boolean> (mtlCubeTex);
				}
			}
			
			return (object);
		}
		
		public static String getCacheKeyByTemplateIdentity(String strTemplateIdentity)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(
						APLResTemplateType.APLResTemplateType_FP3DMaterialRes, strTemplateIdentity));
		}
		
		/**
		 * Empties both maps when the item is finalized, dropping its references to the images and
		 * flags.
		 */
		@Override 
		protected void finalize() throws Throwable
		{
			if ( m_mtl2Image!=null )
			{
				m_mtl2Image.clear();
			}
			if ( m_mtlCubeTex !=null)
			{
				m_mtlCubeTex.clear();
			}
			
			super.finalize();
		}
		
		@Override
		public int getDataSize() 
		{
				int size = 0;
				
				// Only the images count toward the size; the cube-texture flags are ignored and
				// null image values add nothing.
				if ( m_mtl2Image!=null )
				{
					for ( Object objItem : m_mtl2Image.values() )
					{
						RawImage imageModel = ((RawImage) (objItem));
						if ( imageModel!=null )
						{
							size += ((int) (imageModel.getImageDataSize()));
						}
					}
				}
				
				return (size);
		}

		/**
		 * Items made by createWith always have this map set, so in practice an unknown key is what
		 * yields null.
		 */
		public RawImage getMtlImg(String keyString)
		{
			RawImage imageModel = null;
			
			if ( m_mtl2Image!=null )
			{
				imageModel = m_mtl2Image.get(keyString);
			}
			
			return (imageModel);
		}
		
		/**
		 * A material counts as a cube texture only if its entry maps to TRUE; a missing key, a
		 * null value or an absent map all give false.
		 */
		public boolean isAsCubeTex(String keyString)
		{
			boolean isCubeTex = false;
			
			if ( m_mtlCubeTex!=null )
			{
				if ( m_mtlCubeTex.containsKey(keyString) )
				{
					Boolean isCubeTexObj = m_mtlCubeTex.get(keyString);
					
					if ( isCubeTexObj!=null )
					{
						isCubeTex = (isCubeTexObj.booleanValue());
					}
				}
			}
			
			return (isCubeTex);
		}
	}
	
	/**
	 * Template image, optional mask and raw config bytes, stored under a template type chosen by
	 * the caller.
	 */
	public static class APLLRUCacheItemTextureStick2Template implements APLLRUCacheItem
	{
		private RawImage m_templateImageModel;
		private RawImage m_maskImageModel;
		private byte[] m_configData;
		
		private APLLRUCacheItemTextureStick2Template()
		{
			
		}
		
		public static APLLRUCacheItemTextureStick2Template createWith(RawImage imageModel, RawImage maskImageModel, byte[] configData)
		{
			APLLRUCacheItemTextureStick2Template object = new APLLRUCacheItemTextureStick2Template();
			
			object.m_templateImageModel = imageModel;
			object.m_maskImageModel = maskImageModel;
			object.m_configData = configData;
			
			return object;
		}
		
		/**
		 * Takes the identity first and the type second, the reverse of the parameter order of the
		 * shared builder it calls.
		 */
		public static String getCacheKeyByTemplateIdentity(String strTemplateIdentity,
									APLResTemplateType templateType)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(templateType, strTemplateIdentity));
		}
		
		public byte[] configData()
		{
			return (m_configData);
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			
			if ( m_maskImageModel!=null )
			{
				size += ((int) (m_maskImageModel.getImageDataSize()));
			}
			
			// Config bytes add one per element on top of the two image sizes.
			if ( m_configData!=null )
			{
				size += m_configData.length;
			}
			
			return (size);
		}
		
		public RawImage maskImageModel()
		{
			return (m_maskImageModel);
		}
		
		public RawImage templateImageModel()
		{
			return (m_templateImageModel);
		}
	}
	
	/**
	 * Same fields, key rule and size rule as APLLRUCacheItemTextureStick2Template, as a separate
	 * class.
	 */
	public static class APLLRUCacheItemFacePaint2Template implements APLLRUCacheItem
	{
		private RawImage m_templateImageModel;
		private RawImage m_maskImageModel;
		private byte[] m_configData;
		
		private APLLRUCacheItemFacePaint2Template()
		{
			
		}
		
		public static APLLRUCacheItemFacePaint2Template createWith(RawImage imageModel, RawImage maskImageModel, byte[] configData)
		{
			APLLRUCacheItemFacePaint2Template object = new APLLRUCacheItemFacePaint2Template();
			
			object.m_templateImageModel = imageModel;
			object.m_maskImageModel = maskImageModel;
			object.m_configData = configData;
			
			return object;
		}
		
		public static String getCacheKeyByTemplateIdentity(String strTemplateIdentity,
									APLResTemplateType templateType)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(templateType, strTemplateIdentity));
		}
		
		public byte[] configData()
		{
			return (m_configData);
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			
			if ( m_maskImageModel!=null )
			{
				size += ((int) (m_maskImageModel.getImageDataSize()));
			}
			
			if ( m_configData!=null )
			{
				size += m_configData.length;
			}
			
			return (size);
		}
		
		public RawImage maskImageModel()
		{
			return (m_maskImageModel);
		}
		
		public RawImage templateImageModel()
		{
			return (m_templateImageModel);
		}
	}
	
	/**
	 * Single-image template whose key is fixed to the Freckle template type.
	 */
	public static class APLLRUCacheItemFreckle2Template implements APLLRUCacheItem
	{
		private RawImage m_templateImageModel;
		
		private APLLRUCacheItemFreckle2Template()
		{
			
		}
		
		public static APLLRUCacheItemFreckle2Template createWith(RawImage imageModel)
		{
			APLLRUCacheItemFreckle2Template object = new APLLRUCacheItemFreckle2Template();
			
			object.m_templateImageModel = imageModel;
			
			return object;
		}
		
		public static String getCacheKeyByTemplateIdentity(String strTemplateIdentity)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(APLResTemplateType.APLResTemplateType_Freckle, strTemplateIdentity));
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_templateImageModel!=null )
			{
				size += ((int) (m_templateImageModel.getImageDataSize()));
			}
			
			return (size);
		}
		
		public RawImage templateImageModel()
		{
			return (m_templateImageModel);
		}
	}
	
	/**
	 * Hair image, hair mask and hair structure data, with the key fixed to the Wig template type.
	 */
	public static class APLLRUCacheItemWigTemplate implements APLLRUCacheItem
	{
		private RawImage m_hairImageModel;
		private RawImage m_hairMaskImageModel;
		private UserData m_hairStructData;
		
		private APLLRUCacheItemWigTemplate()
		{
			
		}
		
		public static APLLRUCacheItemWigTemplate createWith(RawImage hairImageModel, RawImage hairMaskImageModel, UserData hairStructData)
		{
			APLLRUCacheItemWigTemplate object = new APLLRUCacheItemWigTemplate();
			
			object.m_hairImageModel = hairImageModel;
			object.m_hairMaskImageModel = hairMaskImageModel;
			object.m_hairStructData = hairStructData;
			
			return object;
		}
		
		public static String getCacheKeyByTemplateIdentity(String strTemplateIdentity)
		{
			return (APLLRUCacheItemData.getCacheKeyByResTemplateType(APLResTemplateType.APLResTemplateType_Wig, strTemplateIdentity));
		}
		
		@Override
		public int getDataSize() 
		{
			int size = 0;
			
			if ( m_hairImageModel!=null )
			{
				size += ((int) (m_hairImageModel.getImageDataSize()));
			}
			
			if ( m_hairMaskImageModel!=null )
			{
				size += ((int) (m_hairMaskImageModel.getImageDataSize()));
			}
			
			// The structure data adds its UserData length, as in APLLRUCacheItemData.
			if ( m_hairStructData!=null )
			{
				size += m_hairStructData.length();
			}
			
			return (size);
		}
		
		public RawImage hairImageModel()
		{
			return (m_hairImageModel);
		}
		
		public RawImage hairMaskImageModel()
		{
			return (m_hairMaskImageModel);
		}
		
		public UserData hairStructData()
		{
			return (m_hairStructData);
		}
	}
	
	/**
	 * Colour image plus its alpha image for one hair colour.
	 */
	public static class APLLRUCacheItemHairColor implements APLLRUCacheItem
	{
		private RawImage m_colorImageModel;
		private RawImage m_colorAlphaImageModel;
		
		private APLLRUCacheItemHairColor()
		{
			
		}
		
		public static APLLRUCacheItemHairColor createWith(RawImage imageModel, RawImage colorAlphaImageModel)
		{
			APLLRUCacheItemHairColor object = new APLLRUCacheItemHairColor();
			
			object.m_colorAlphaImageModel = colorAlphaImageModel;
			object.m_colorImageModel = imageModel;
			
			return object;
		}
		
		/**
		 * The key is "2_" followed by the colour's hash key, since 2 is the HairColorData ordinal.
		 * Two APLHairColor values with equal hash keys therefore share one entry, and hairColor
		 * must not be null.
		 */
		public static String getCacheKeyByHairColor(APLHairColor hairColor)
		{
			return (DataStyleParser.ENStrFormat("%d_%s", 
					APLLRUCacheItemType.APLLRUCacheItemType_HairColorData.ordinal(), hairColor.getHashKey()));
		}
		
		public RawImage colorAlphaImageModel()
		{
			return (m_colorAlphaImageModel);
		}
		
		public RawImage colorImageModel()
		{
			return (m_colorImageModel);
		}
		
		@Override
		public int getDataSize()
		{
			int size = 0;
			
			if ( m_colorAlphaImageModel!=null )
			{
				size += ((int) (m_colorAlphaImageModel.getImageDataSize()));
			}
			
			if ( m_colorImageModel!=null )
			{
				size += ((int) (m_colorImageModel.getImageDataSize()));
			}
			
			return (size);
		}
	}
}
