/*
 * Turns the current set of makeup items into the parameters a live renderer reads: a flawless-face
 * parameter object passed to native code, a 3D face-paint sticker, a freckle sticker, and
 * real-hair and 2D-sticker parameters. Items change through replaceMakeupItems, parseStyle,
 * mergeMBA or the setMakeupItem(s) session methods. A non-null replacement or an accepted edit
 * takes a snapshot of the dictionary, queues a conversion on a single worker thread, and then
 * notifies the listener. The worker writes each result into a shared object under that object's
 * own lock, and the isDo and get methods read it under the same lock. The flawless-face result
 * waits in m_setFlfParamObj until updateParam2Native swaps it into native code.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APL2DStickerParam;
import arcsoft.pssg.aplmakeupprocess.APLFaceShapeParameter;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMakeupItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordSet;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupItemConverter;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepFlawlessFace;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 美颜参数
// 负责从当前 效果项 转换到 美颜参数（效果项由上层传入或更新）
// 外部不能直接设定 美颜参数，美颜参数也不提供外部从如赋值操作，只能从 效果项转换到美颜参数
class FlawlessParams implements APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation
{
	// 效果项字典
	// 从上层设定或更新
	private volatile MakeupItemDictionary m_dictMakeupItems;
	
	/**
	 * Last flawless-face parameter object that swapParamObj accepted, so the one native code
	 * currently holds; read and written under this object's monitor.
	 */
	private APLFlawlessFaceParam m_cacheFlfParamObj;
	/**
	 * Newest converted flawless-face parameter, written by the worker through setFlfParam; when it
	 * differs from m_cacheFlfParamObj, updateParam2Native still has to push it.
	 */
	private APLFlawlessFaceParam m_setFlfParamObj;

	/**
	 * Created lazily on the first conversion; having one thread means queued conversions run one
	 * at a time in submission order, so the last edit's result is written last.
	 */
	private ExecutorService m_fixedConvertPool;

	// 当前使用的样式Id，
	// 无样式可以为空
	private APLMakeupAppProvide.APLStyleIdentity	m_usingStyleId;

	// 3D 贴纸参数
	private final LiveGLAlgThread.FP3DParameter m_fp3dParameterRef;
	/**
	 * The final shared result objects are never replaced, only refilled or cleared, so their
	 * monitors stay the same locks for both the worker and the readers.
	 */
	private final APLRealHairParameter m_rhHairParamObj;
	private final APL2DStickerParam m_2dStickerParamObj;
	
	/**
	 * Freckle sticker result, kept apart from m_fp3dParameterRef and guarded by its own monitor.
	 */
	private final LiveGLAlgThread.FP3DParameter mFreckleParameterRef;
	
	// 排除上层面板不需要设置的妆容项
	private Set<APLMakeupItemType> m_exceptFeatures;
	
	private long m_nativeDataObj;
	
	private APLMakeupOperationRecordSet				m_operationRecordSet;
	
	// 参数变化回调接口
	MirrorEngine.MakeupParamsChangedListener		m_listerParamsChanged;
	
	/**
	 * objInit runs before any field is set, so native state exists before anything else can call a
	 * native method.
	 */
	FlawlessParams(int initParamsCount)
	{
		objInit(initParamsCount);
		
		m_cacheFlfParamObj = null;
		m_setFlfParamObj = null;
		
		m_operationRecordSet = new APLMakeupOperationRecordSet();

		m_fp3dParameterRef = new LiveGLAlgThread.FP3DParameter();
		
		m_rhHairParamObj = new APLRealHairParameter();
		
		m_2dStickerParamObj = new APL2DStickerParam();
		
		m_listerParamsChanged = null;
		
		m_bRHTexOrImgBuffer = true;
		
		mFreckleParameterRef = new LiveGLAlgThread.FP3DParameter();
	}	//  end constructor

	// 创建FP3D素材资源对象
	private static FPaint3DStickerRes createFP3DResObject(APLFaceShapeParameter aslfsParam)
	{
		// Returns null when there is no resource provider, no parameter, no activity context, or
		// when FPaint3DStickerRes.createWith returns null.
		FPaint3DStickerRes aslpRetSticker = null;
		String strAssets = null;
		
		APLMakeupAppProvide.APLResContentProvider resProvider = APLMakeupConfig.sharedInstance().resContentProvider;
		if (resProvider != null && aslfsParam != null)
		{
			// The material path and the object path are both resolved from the same model name.
			strAssets = resProvider.getStickerResPathBy(APLMakeupAppProvide.APLResPathType.APLResPathType_FP3D_Material, aslfsParam.getModelName());
			
			String strStickersPath = resProvider.getStickerResPathBy(APLMakeupAppProvide.APLResPathType.APLResPathType_FP3D_Object, aslfsParam.getModelName());
			
			Context m_context = resProvider.getActivityContext();
			if (m_context != null){
				aslpRetSticker = FPaint3DStickerRes.createWith(m_context.getAssets(), strAssets, strStickersPath);
				if (aslpRetSticker != null)
				{
					aslpRetSticker.setUidString(aslfsParam.getModelName(), aslfsParam.getTemplateName());
				}
			}
			
			// 模型名为空时，清理所有素材对象的顶点数据
			if (aslpRetSticker != null &&
					(aslfsParam.getModelName() == null || aslfsParam.getModelName().length() < 1))
			{
				// With an empty or null model name, every material's vertex data is cleaned and no
				// template images are loaded.
				int iMtlNum = aslpRetSticker.getCoordsMtlObjsNum();
				for (int index = 0; index < iMtlNum; ++ index)
				{
					FPaint3DCoordsMaterial currMtlObj = aslpRetSticker.getCoordsMtlObjsByIndex(index);
					if (currMtlObj != null)
					{
						currMtlObj.cleanVertex();
					}
				}
			}
			else if (aslpRetSticker != null && aslpRetSticker.getCoordsMtlObjsNum() > 0)
			{
				int iMtlObjsNum = aslpRetSticker.getCoordsMtlObjsNum();
				
				// Material names are collected first so the template cache can load the images for
				// all of them in one call.
				ArrayList<String> mtlNameLst = new ArrayList<>();
				
				for (int index = 0; index < iMtlObjsNum; ++ index)
				{
					FPaint3DCoordsMaterial currMtlObj = aslpRetSticker.getCoordsMtlObjsByIndex(index);
					if (currMtlObj != null)
					{
						mtlNameLst.add(currMtlObj.getMtlName());
					}
				}
				
				if (mtlNameLst.size() > 0)
				{
					APLProcessParamDataCache procDataCache = APLProcessParamDataCache.sharedInstance();
					String templateName = aslfsParam.getTemplateName();
					String itemTag = aslfsParam.getItemTag();

					APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate aslMtlRes =
							procDataCache.loadFp3dMtlTemplateDataBy(aslfsParam.getModelName(), templateName, itemTag, mtlNameLst);
					
					if (aslMtlRes != null)
					{
						for (int index = 0; index < iMtlObjsNum; ++ index)
						{
							FPaint3DCoordsMaterial currMtlObj = aslpRetSticker.getCoordsMtlObjsByIndex(index);
							// Only materials that have no raw data yet get an image, so data
							// already on a material is kept.
							if (currMtlObj != null && currMtlObj.getMtlRawData() == null)
							{
								RawImage img = aslMtlRes.getMtlImg(currMtlObj.getMtlName());
								if (img != null)
								{
									currMtlObj.setMtlImgData(img);
									
									if (aslMtlRes.isAsCubeTex(currMtlObj.getMtlName()))
									{
										currMtlObj.asCubeTex(true);
									}
								}
							}
						}	// end of for
					}
				}
			}
		}
		return (aslpRetSticker);
	}	// end of createFP3DResObject
	
	// 是否为普通颜色的真发项
	private static boolean isValidRealHairItem(APLMakeupItem aslMkpItemParam)
	{
		// True only for a Hair item that is real hair, has a normal color, and whose hair color
		// type is Normal; any other item, or null, gives false.
		boolean bRetRealHair = false;
		if (aslMkpItemParam != null && aslMkpItemParam.itemType() == APLMakeupItemType.APLMakeupItemType_Hair)
		{
			APLMakeupHairItem hrItem = (APLMakeupHairItem) aslMkpItemParam;
			bRetRealHair =
					(hrItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair)
						&& hrItem.isNormalColor() && hrItem.getHairColor().colorType() == APLHairColor.APLHairColorType.APLHairColorType_Normal;
		}
		return (bRetRealHair);
	}

	protected volatile boolean m_bRHTexOrImgBuffer;
	
	// 通知参数变化
	private void notifyParamsChanged()
	{
		// The listener is read into a local once, so a concurrent null assignment (for example
		// from destroy) cannot fall between the null check and the call.
		MirrorEngine.MakeupParamsChangedListener listener = m_listerParamsChanged;
		if (listener != null)
		{
			listener.liveMakeupParamsChanged();
		}
	}
	
	/**
	 * Plain holder filled by parseFeatureInfo; numeric fields stay 0 and object fields stay null
	 * when their key is missing.
	 */
	public static class FeatureInfo
	{
		public String mBand;
		public String mIconUrl;
		public int mDeblemish;
		public int mSkinSoften;
		public Template mBlush;
		public ColorLevel mFoundation;
		public Template mEyeShadow;
		public ColorLevel mLipstick;
		public int mLipGloss;
	}
	public static class Template
	{
		public String path;
		public List<ColorLevel> colors;
		
		/**
		 * Example: "tpl-0x112233_40,0x445566_60" splits into two tokens, the first splits on "-"
		 * into "tpl" and "0x112233_40", so path is "tpl" and colors holds two entries.
		 */
		public static Template parse(String str)
		{
			// 格式：path-color_level,color_level,...
			if(TextUtils.isEmpty(str)) return null;
			Template template = new Template();
			String[] toks = str.split(",");
			String[] ts = toks[0].split("-");
			// A path that itself contains "-" splits into more than two parts and rejects the
			// whole string.
			if(ts.length != 2 || TextUtils.isEmpty(ts[0])) return null;
			template.path = ts[0];
			template.colors = new ArrayList<>();
			ColorLevel cl = ColorLevel.parse(ts[1]);
			// Entries that fail to parse are skipped, and the template is rejected only if none
			// are left.
			if(cl != null) template.colors.add(cl);
			for(int i=1; i<toks.length; i++)
			{
				cl = ColorLevel.parse(toks[i]);
				if(cl != null) template.colors.add(cl);
			}
			if(template.colors.size() <=0) return null;
			return template;
		}
	}

	public static class ColorLevel
	{
		public int color;
		public int level;

		/**
		 * Expects "color_level", where color is any form Integer.decode accepts, such as 0x or #
		 * hex or decimal.
		 */
		public static ColorLevel parse(String str)
		{
			if(TextUtils.isEmpty(str)) return null;
			ColorLevel cl = new ColorLevel();
			String [] toks = str.split("_");
			if(toks.length != 2)return null;
			try {
				// A color that cannot be decoded rejects the entry, while a bad level only leaves
				// the level at 0.
				cl.color = Integer.decode(toks[0]);
			}
			catch (Exception ignored) {
				return null;
			}
			// 交换 R、B 通道
			cl.color = (cl.color&0x0000FF00) | ((cl.color&0x00FF0000)>>16) | ((cl.color&0x000000FF)<<16);
			try {
				cl.level = Integer.parseInt(toks[1]);
			}
			catch (Exception ignored) {
			}
			// Levels are clamped to 0..100, so "0x112233_150" gives level 100 and "0x112233_-5"
			// gives 0.
			if(cl.level < 0) cl.level = 0;
			else if(cl.level > 100) cl.level = 100;
			return cl;
		}
	}

	/**
	 * Returns null only for a null map; keys that are missing leave defaults, and numeric values
	 * that fail to parse become 0.
	 */
	public static FeatureInfo parseFeatureInfo(HashMap<String, String> dict)
	{
		if(dict == null) return null;
		FeatureInfo style = new FeatureInfo();
		String str;
		if(dict.containsKey(FEATURE_Deblemish))
		{
			str = dict.get(FEATURE_Deblemish);
			try {
				style.mDeblemish = Integer.parseInt(str);
			}
			catch (Exception e) {
				style.mDeblemish = 0;
			}
		}
		if(dict.containsKey(FEATURE_SkinSoften))
		{
			str = dict.get(FEATURE_SkinSoften);
			try {
				style.mSkinSoften = Integer.parseInt(str);
			}
			catch (Exception e) {
				style.mSkinSoften = 0;
			}
		}
		if(dict.containsKey(FEATURE_Blush))
		{
			str = dict.get(FEATURE_Blush);
			style.mBlush = Template.parse(str);
		}
		if(dict.containsKey(FEATURE_Foundation))
		{
			str = dict.get(FEATURE_Foundation);
			style.mFoundation = ColorLevel.parse(str);
		}
		if(dict.containsKey(FEATURE_EyeShadow))
		{
			str = dict.get(FEATURE_EyeShadow);
			style.mEyeShadow = Template.parse(str);
		}
		if(dict.containsKey(FEATURE_Lipstick))
		{
			str = dict.get(FEATURE_Lipstick);
			style.mLipstick = ColorLevel.parse(str);
		}
		if(dict.containsKey(FEATURE_LipGloss))
		{
			str = dict.get(FEATURE_LipGloss);
			try {
				style.mLipGloss = Integer.parseInt(str);
			}
			catch (Exception e) {
				style.mLipGloss = 0;
			}
		}
		if(dict.containsKey(BAND))
		{
			style.mBand = dict.get(BAND);
		}
		if(dict.containsKey(ICON_URL))
		{
			style.mIconUrl = dict.get(ICON_URL);
		}

		return style;
	}

	/**
	 * Keys looked up in the map passed to parseFeatureInfo.
	 */
	private static final String ICON_URL = "iconUrl";
	private static final String FEATURE_Deblemish = "Blemishes";
	private static final String FEATURE_SkinSoften = "SoftenSkin";
	private static final String FEATURE_Blush = "Blush";
	private static final String FEATURE_Foundation = "Foundation";
	private static final String FEATURE_EyeShadow = "Shadow";
	private static final String FEATURE_Lipstick = "Lipstick";
	private static final String FEATURE_LipGloss = "Gloss";
	private static final String BAND = "brand";
	
	private void threadUpdateMakeupParam(final boolean bMkRealHair)
	{
		// The worker converts a snapshot built from the dictionary, not the live one, so edits
		// made later on the caller thread do not change a conversion already queued.
		final MakeupItemDictionary fnMakeupItems = new MakeupItemDictionary(m_dictMakeupItems);
		final WeakReference<FlawlessParams> fnWS = new WeakReference<FlawlessParams>(this);
		
		if (m_fixedConvertPool == null)
		{
			m_fixedConvertPool = Executors.newSingleThreadScheduledExecutor();
		}
		
		m_fixedConvertPool.submit(new Runnable() {
			@Override
			public void run() {
				APLFlawlessFaceParam flawlessParam = null;
				
				// 转化美颜参数
				flawlessParam = APLProcessStepFlawlessFace.convertFlawlessFaceParam(fnMakeupItems, fnMakeupItems, true);
				// setFlfParam is reached only if the weak reference still resolves to this object.
				FlawlessParams fnThis = fnWS.get();
				if (fnThis != null)
				{
					fnThis.setFlfParam(flawlessParam);
				}
				
				// 装饰参数
				APLFaceShapeParameter ashParams = APLMakeupItemConverter.convertFaceShapeParameter(fnMakeupItems);
				
				FPaint3DStickerRes faceShapeSticker = null;
				
				if (ashParams != null)
				{
					faceShapeSticker = createFP3DResObject(ashParams);
				}
				
				// The sticker resource is built outside the lock, and only the cheap assignment is
				// done under the monitor that getFP3DParams and isDoFPaint3D also hold.
				synchronized (m_fp3dParameterRef)
				{
					if (ashParams != null)
					{
						m_fp3dParameterRef.setBy(ashParams.getTemplateImg(), ashParams.getIntensity(), faceShapeSticker);
					}
					else
					{
						m_fp3dParameterRef.clear();
					}
				}
				
				//雀斑参数
				FPaint3DStickerRes freckleSticker = null;
				ashParams = APLMakeupItemConverter.convertFreckleParameter(fnMakeupItems);
				if(ashParams != null)
				{
					freckleSticker = createFP3DResObject(ashParams);
				}
				synchronized (mFreckleParameterRef) {
					// Here the choice depends on whether a sticker was created, so a converted
					// parameter with no loadable sticker clears the freckle state.
					if ( freckleSticker != null) {
						mFreckleParameterRef.setBy(ashParams.getTemplateImg(), ashParams.getIntensity(), freckleSticker);
					}
					else {
						mFreckleParameterRef.clear();
					}
				}
				
				APLRealHairParameter realHairparam = APLMakeupItemConverter.convertRealHairParameter(fnMakeupItems);
				
				synchronized (m_rhHairParamObj)
				{
					if (realHairparam != null)
					{
						// Copying is skipped when the stored parameter already matches per
						// whetherSameObject.
						if (! APLMakeupItem.whetherSameObject(m_rhHairParamObj, realHairparam))
						{
							m_rhHairParamObj.copyFrom(realHairparam);
						}
					}
					else
					{
						m_rhHairParamObj.clear();
					}
				}
				
				APL2DStickerParam l2DStickParam = APLMakeupItemConverter.convert2DStickerParamter(fnMakeupItems);
				synchronized (m_2dStickerParamObj)
				{
					if (l2DStickParam != null)
					{
						if (! APLMakeupItem.whetherSameObject(m_2dStickerParamObj, l2DStickParam))
						{
							m_2dStickerParamObj.copyFrom(l2DStickParam);
						}
					}
					else
					{
						m_2dStickerParamObj.clear();
					}
				}
				
				// Drops the task's references after all four results are published.
				fnWS.clear();
				fnMakeupItems.clear();
			}
		});
	}	// end of threadUpdateMakeupParam
	
	// 设定当前可以的美颜参数
	private synchronized void setFlfParam(APLFlawlessFaceParam setFlfParamObj)
	{
		// 清理用户数据
		if (m_setFlfParamObj != null && m_setFlfParamObj != m_cacheFlfParamObj)
		{
			m_setFlfParamObj.clearUserDataMember();
		}
		m_setFlfParamObj = setFlfParamObj;
	}
	
	// 清空美颜数据缓存
	synchronized void clearCacheMakeupParam()
	{
		// Nulling the cache makes the next updateParam2Native push m_setFlfParamObj again when
		// that is non-null; if both are null nothing is pushed.
		if (m_cacheFlfParamObj != null)
		{
			m_cacheFlfParamObj = null;
		}
	}
	
	void replaceMakeupItems(MakeupItemDictionary dictNewItems,
							APLMakeupAppProvide.APLStyleIdentity usingStyleIdentity)
	{
		// clear the old data
		if(m_dictMakeupItems!=null)  m_dictMakeupItems.clear();
		// A null dictionary resets everything at once: style id, items, pending flawless parameter
		// and all four shared render results, with no conversion queued.
		if(dictNewItems == null) // 取消所有还原
		{
			m_usingStyleId = null;
			m_dictMakeupItems = null;
			
			setFlfParam(null);
			
			synchronized (m_fp3dParameterRef)
			{
				m_fp3dParameterRef.clear();
			}
			
			synchronized (mFreckleParameterRef) {
				mFreckleParameterRef.clear();
			}
			
			synchronized (m_rhHairParamObj)
			{
				m_rhHairParamObj.clear();
			}
			
			synchronized (m_2dStickerParamObj)
			{
				m_2dStickerParamObj.clear();
			}
		}
		else
		{
			m_usingStyleId = usingStyleIdentity;
			// Items are held in a new dictionary built from the argument, so removing excluded
			// types below does not touch the caller's dictionary.
			m_dictMakeupItems = new MakeupItemDictionary(dictNewItems);
			// 确保当前项面板没有设置的项一定是空的
			if (m_exceptFeatures != null && m_exceptFeatures.size() > 0)
			{
				Iterator<APLMakeupItemType> itrItems = m_exceptFeatures.iterator();
				while (itrItems.hasNext())
				{
					m_dictMakeupItems.remove(itrItems.next());
				}
			}
			// 排除添加的素材和雀斑
			m_dictMakeupItems.remove(APLMakeupItemType.APLMakeupItemType_FacePaint2);
			m_dictMakeupItems.remove(APLMakeupItemType.APLMakeupItemType_ImgFreckle);
			// 新增风格力度项，返回 -1 时移除
			int iNewIntensity = -1;
			// The intensity is computed from dictNewItems as passed in, before the exclusions
			// above.
			iNewIntensity = APLMakeupConfig.sharedInstance().calcStyleIntensityByFeatures(dictNewItems);
			if (iNewIntensity != -1)
			{
				APLMakeupIntensityItem makeupIntensityItem = new APLMakeupIntensityItem();
				makeupIntensityItem.initWithItemType(APLMakeupItemType.APLMakeupItemType_StyleIntensity, true, null, iNewIntensity);
				m_dictMakeupItems.put(APLMakeupItemType.APLMakeupItemType_StyleIntensity, makeupIntensityItem);
			}
			else
			{
				m_dictMakeupItems.remove(APLMakeupItemType.APLMakeupItemType_StyleIntensity);
			}
			
			// 更新美颜参数
			threadUpdateMakeupParam(isValidRealHairItem(m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair)));
		}
		
		// Runs in both branches, so listeners are told of a reset as well as of a replacement.
		notifyParamsChanged();
	}	// end of replaceMakeupItems

	/**
	 * Returns a new dictionary built from the current one, or null when there are no items;
	 * getCurMakeupItems returns the live dictionary instead.
	 */
	MakeupItemDictionary cloneCurMakeupItems()
	{
		return (m_dictMakeupItems != null ? new MakeupItemDictionary(m_dictMakeupItems) : null);
	}

	MakeupItemDictionary getCurMakeupItems()
	{
		return (m_dictMakeupItems);
	}
	
	// 当前风格
	APLMakeupAppProvide.APLStyleIdentity currentStyleIdentity()
	{
		return m_usingStyleId;
	}

	void parseStyle(APLMakeupAppProvide.APLStyleIdentity identity, boolean withIntensity)
	{
		// Nothing happens when the identity matches the current style; a null identity that
		// differs from the current one resets all items.
		if(!APLMakeupItem.whetherSameObject(identity, m_usingStyleId))
		{
			MakeupItemDictionary itemMap = null;
			if(identity != null)
			{
				itemMap = APLStyleParamItemMgr.sharedInstance().parseStyle(identity, withIntensity);
			}
			replaceMakeupItems(itemMap, identity);
		}
	}

	/**
	 * The current items are saved to bytes, merged with the new data, and the merged result
	 * replaces the items with no style identity; null new data or a null merge result changes
	 * nothing.
	 */
	void mergeMBA(byte[] baNewMakeupData)
	{
		MakeupItemDictionary dictOldItems = null;

		if(m_dictMakeupItems!=null)
		{
			dictOldItems = new MakeupItemDictionary(m_dictMakeupItems);
		}

		byte[] baOldMakeupData = null;
		if (dictOldItems != null)
		{
			baOldMakeupData = APLStyleSaver.saveStyleWithMakeupItems(dictOldItems);
		}
		if(baNewMakeupData != null)
		{
			MakeupItemDictionary dictItems = APLStyleParamItemMgr.sharedInstance().mergeMBA(baOldMakeupData, baNewMakeupData);
			if(dictItems != null)
			{
				replaceMakeupItems(dictItems, null);
			}
		}
	}

	void savePrevParameter()
	{
		savePrevInfo();
	}

	/**
	 * Replaces the whole exclusion set, and a null list leaves it empty; it only takes effect on
	 * the next replaceMakeupItems.
	 */
	void setExceptMakeupItems(ArrayList<APLMakeupItemType> require)
	{
		if (m_exceptFeatures != null)
		{
			m_exceptFeatures.clear();
		}
		
		if (require != null)
		{
			if (m_exceptFeatures == null)
			{
				m_exceptFeatures = new HashSet<APLMakeupItemType>();
			}
			
			Iterator<APLMakeupItemType> itrItems = require.iterator();
			while (itrItems.hasNext())
			{
				m_exceptFeatures.add(itrItems.next());
			}
		}
	}	// end of setExceptMakeupItems

	// Return: true-参数变化
	//	     false-不更新
	@Override
	public boolean setMakeupItems(ArrayList<APLMakeupItem> newItems, ArrayList<APLMakeupItemType> newItemTypes, boolean withIntensity)
	{
		// newItems and newItemTypes are walked in step by index, so newItemTypes needs at least as
		// many entries as newItems.
		boolean forceIntensity = false;
		APLMakeupItem preItem = null;
		APLMakeupItem setItem = null;
		boolean retChg = false;
		
		int index = -1;
		Iterator<APLMakeupItem> itrItems = newItems.iterator();
		while (itrItems.hasNext())
		{
			++ index;
			APLMakeupItem newItem = itrItems.next();
			APLMakeupItemType newItemType = newItemTypes.get(index);
			
			if (m_dictMakeupItems != null && withIntensity)
			{
				APLMakeupItem hairItem = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
				
				// When the stored hair is normal-color real hair and the incoming item is not, the
				// sameness check is switched off and the item is always pushed.
				forceIntensity = isValidRealHairItem(hairItem) && (!isValidRealHairItem(newItem));
				if (forceIntensity)
				{
					preItem = hairItem;
				}
				// withIntensity stays false for the remaining items once it is forced off, so
				// those items skip the comparison too.
				withIntensity = !forceIntensity;
				if (withIntensity)
				{
					// get the old item, judge is change it
					setItem = m_dictMakeupItems.get(newItemType);
				}
			}
						
			// 判读是否变化
			boolean ret = (newItem != null && (!withIntensity || !APLMakeupItem.whetherSameObject(newItem, setItem)));
			
			// 设置
			if (ret)
			{
				if (m_dictMakeupItems == null)
				{
					m_dictMakeupItems = new MakeupItemDictionary();
				}
				// Any item that is set drops the current style identity.
				m_usingStyleId = null;
				m_dictMakeupItems.pushAndAdjustExclusiveItem(newItem, newItemType);
				
				retChg = true;
			}
		}	// end of while
		
		// One conversion and one notification cover the whole batch, and only if at least one item
		// was set.
		if (retChg)
		{
			threadUpdateMakeupParam(isValidRealHairItem(preItem));
			
			notifyParamsChanged();
		}
		
		return (retChg);
	}	// end of setMakeupItems
	
	// Return: true-参数变化
	//	     false-不更新
	@Override
	public boolean setMakeupItem(APLMakeupItem newItem, APLMakeupItemType itemType, boolean withIntensity)
	{
		boolean forceIntensity = false;
		APLMakeupItem preItem = null;
		APLMakeupItem setItem = null;
		
		// Same rule as setMakeupItems for a single item: a normal-color real-hair item being
		// replaced by something else disables the sameness check.
		if (m_dictMakeupItems != null && withIntensity)
		{
			preItem = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
			
			forceIntensity = isValidRealHairItem(preItem) && (!isValidRealHairItem(newItem));
			withIntensity = !forceIntensity;
			if (withIntensity)
			{
				// get the old item, judge is change it
				setItem = m_dictMakeupItems.get(itemType);
			}
		}
		
		// 判读是否变化
		boolean ret = (newItem != null && (!withIntensity || !APLMakeupItem.whetherSameObject(newItem, setItem)));
		if (ret)
		{
			if (m_dictMakeupItems == null)
			{
				m_dictMakeupItems = new MakeupItemDictionary();
			}
			m_usingStyleId = null;
			m_dictMakeupItems.pushAndAdjustExclusiveItem(newItem, itemType);
			
			// 直接在这里更新直播参数
			threadUpdateMakeupParam(isValidRealHairItem(newItem));
			
			notifyParamsChanged();
		}
		
		return (ret);
	}	// end of setMakeupItem
	
	@Override
	public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType)
	{
		if (m_dictMakeupItems != null)
		{
			APLMakeupItem itemHair = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
			// A Hair query returns null unless the stored hair is normal-color real hair; every
			// other type returns whatever is stored.
			if (itemType == APLMakeupItemType.APLMakeupItemType_Hair)
			{
				if (! isValidRealHairItem(itemHair))
				{
					return (null);
				}
				return (m_dictMakeupItems.get(itemType));
			}
			return (m_dictMakeupItems.get(itemType));
		}
		else
		{
			return (null);
		}
	}	// end of getMakeupItemByItemType
	
	@Override
	public APLMakeupOperationRecordSet getMakeupOperationRecordSet()
	{
		return (m_operationRecordSet);
	}
	
	/**
	 * Assumes a non-null dictionary; the cast expects the stored concealer to be an
	 * APLTwiceMultiTemplateColorImpl.
	 */
	APLTwiceMultiTemplateColorImpl getConcealerItem()
	{
		APLTwiceMultiTemplateColorImpl foreMultiColorImpl = (APLTwiceMultiTemplateColorImpl)
				m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_EyecolorConcealer);
		return (foreMultiColorImpl);
	}
	
	APLTwiceMultiTemplateColorImpl getBronzerItem()
	{
		APLTwiceMultiTemplateColorImpl foreMultiColorImpl = (APLTwiceMultiTemplateColorImpl)
				m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Bronzer);
		return (foreMultiColorImpl);
	}
	
	// 清除真发颜色
	public void clearRealHairColor()
	{
		// Only a real-hair item is changed. It is replaced by a clone whose color parameter is
		// cleared, or a default one when it had none. This updates only the dictionary: no
		// conversion is queued and no listener is notified here.
		if (m_dictMakeupItems == null)
		{
			return;
		}
		
		APLMakeupHairItem currHrItem =
				(APLMakeupHairItem) m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
		if (currHrItem != null && currHrItem.hairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair)
		{
			APLMakeupColorParamHairItemImpl setClrItem = currHrItem.colorParamItem();
			if (setClrItem != null)
			{
				setClrItem = setClrItem.cloneWithClearColor();
			}
			else
			{
				setClrItem = APLMakeupColorParamHairItemImpl.createSelfDefault();
			}
			APLMakeupHairItem setHrItem = currHrItem.cloneWithReplaceColorParamItem(setClrItem, null);
			m_dictMakeupItems.put(APLMakeupItemType.APLMakeupItemType_Hair, setHrItem);
		}
	}	// end of clearRealHairColor
	
	String get2dSticherParam()
	{
		synchronized (m_2dStickerParamObj)
		{
			return m_2dStickerParamObj.getTemplatePath();
		}
	}
	
	/**
	 * True whenever a dictionary is set, even an empty one.
	 */
	boolean isDoMakeup()
	{
		return m_dictMakeupItems != null;
	}

	boolean isDo2DSticker()
	{
		return !TextUtils.isEmpty(get2dSticherParam());
	}

	boolean isDoConcealer()
	{
		boolean bRetDo = false;
		
		if (m_dictMakeupItems != null)
		{
			APLTwiceMultiTemplateColorImpl itemConcealer = (APLTwiceMultiTemplateColorImpl)
					m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_EyecolorConcealer);
			// A concealer counts if its parameters are valid on either side, true or false.
			if (itemConcealer != null &&
					(itemConcealer.isValidItemParam(true) || itemConcealer.isValidItemParam(false)))
			{
				bRetDo = true;
			}
		}
		return (bRetDo);
	}
	
	boolean isDoContour()
	{
		boolean bRetDo = false;
		
		if (m_dictMakeupItems != null)
		{
			
			boolean bExistIntensity = false;
			
			APLMakeupIntensityItem itemIntensity = (APLMakeupIntensityItem)
					m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_StyleIntensity);
			if (itemIntensity != null)
			{
				bExistIntensity = true;
			}
			
			APLTwiceMultiTemplateColorImpl itemConcealer = (APLTwiceMultiTemplateColorImpl)
					m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Contour);
			if (itemConcealer != null &&
					(itemConcealer.isValidItemParam(true) || itemConcealer.isValidItemParam(false)))
			{

				// When a style intensity item exists, it must also be valid for contour to run;
				// without one, a valid contour item is enough.
				if (! bExistIntensity || (bExistIntensity && itemIntensity.isValidParam()))
				{
					bRetDo = true;
				}
			}
		}
		return (bRetDo);
	}
	
	/**
	 * Expects a non-null dictionary and a contour item whenever an intensity item exists. The
	 * intensity is applied to a clone, so the stored contour item stays unchanged.
	 */
	APLTwiceMultiTemplateColorImpl getContourItem()
	{
		APLMakeupIntensityItem itemIntensity = (APLMakeupIntensityItem)
				m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_StyleIntensity);
		APLTwiceMultiTemplateColorImpl foreMultiColorImpl = (APLTwiceMultiTemplateColorImpl)
				m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Contour);
		if (itemIntensity != null)
		{
			foreMultiColorImpl = foreMultiColorImpl.cloneWithStyleIntensity(itemIntensity.intensity());
		}
		return foreMultiColorImpl;
	}
	
	boolean isDoBronzer()
	{
		boolean bRetDo = false;
		
		if (m_dictMakeupItems != null)
		{
			APLTwiceMultiTemplateColorImpl itemBronzer = (APLTwiceMultiTemplateColorImpl)
					m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Bronzer);
			if (itemBronzer != null &&
					(itemBronzer.isValidItemParam(true) || itemBronzer.isValidItemParam(false)))
			{
				bRetDo = true;
			}
		}
		return (bRetDo);
	}
	
	/**
	 * The is-do checks on sticker and hair results read the worker's output under the same
	 * monitors it writes with, so they reflect only finished conversions.
	 */
	boolean isDoFreckle()
	{
		synchronized (mFreckleParameterRef)
		{
			return (mFreckleParameterRef.hasValidImage());
		}
	}
	
	boolean isDoFPaint3D()
	{
		synchronized (m_fp3dParameterRef)
		{
			return (m_fp3dParameterRef.hasValidImage());
		}
	}

	boolean isDoRealHair()
	{
		synchronized (m_rhHairParamObj)
		{
			return (m_rhHairParamObj.colorImage != null);
		}
	}

	synchronized boolean isDoFlawlessFace()
	{
		return (m_setFlfParamObj != null);
	}
	
	/**
	 * Copies the shared state into the caller's object under the lock, so the caller can use it
	 * without holding the lock.
	 */
	void getFreckleParam(LiveGLAlgThread.FP3DParameter outParam){
		synchronized (mFreckleParameterRef) {
			outParam.copyFrom(mFreckleParameterRef);
		}
	}
	
	void getFP3DParams(LiveGLAlgThread.FP3DParameter l3DParams)
	{
		synchronized (m_fp3dParameterRef)
		{
			l3DParams.copyFrom(m_fp3dParameterRef);
		}
	}
	
	void getRealHairParams(APLRealHairParameter realHairParam)
	{
		synchronized (m_rhHairParamObj)
		{
			realHairParam.copyFrom(m_rhHairParamObj);
		}
	}	// end of getRealHairParams

	/**
	 * Stub answers for the edit-session interface: no wig control points or sticker rects, and
	 * isLiveOrPhoto reports true.
	 */
	@Override
	public int[] getCurWigEngineControlPts()
	{
		return (null);
	}

	@Override
	public APLWigControlPointsInfo getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(String wigTemplateIdentity)
	{
		return (null);
	}

	@Override
	public ArrayList<RectF> getStickTemplateIdentityRects()
	{
		return (null);
	}
	
	@Override
	public boolean isLiveOrPhoto()
	{
		return (true);
	}
	
	// C 交互接口
	private native void objInit(int initMKParamObjLen);
	private native void objFree();
	private native void savePrevInfo();

	// 更新直播端
	private native boolean swapParamObj(APLFlawlessFaceParam updateParam);
	
	// 更新美颜参数到 C 层，可以是新设置的，也可以是旧的缓存
	synchronized boolean updateParam2Native()
	{
		// True only when a different parameter object was accepted by native code. A failed swap
		// leaves the cache untouched, so the same object is offered again on the next call.
		boolean bRetNeedUp = false;
		
		if (m_cacheFlfParamObj != m_setFlfParamObj)
		{
			if (swapParamObj(m_setFlfParamObj))
			{
				if (m_cacheFlfParamObj != null)
				{
					// The previously cached object's user data is cleared only after native code
					// has taken the new one.
					m_cacheFlfParamObj.clearUserDataMember();
				}
				m_cacheFlfParamObj = m_setFlfParamObj;
			
				bRetNeedUp = true;
			}
		}
		return (bRetNeedUp);
	}

	void destroy()
	{
		try {
			// The listener and style are dropped first, then native state is freed before the
			// Java-side parameter objects lose their user data.
			m_listerParamsChanged = null;
			
			m_usingStyleId = null;
			
			objFree();

			if(m_cacheFlfParamObj != null)
			{
				m_cacheFlfParamObj.clearUserDataMember();
				m_cacheFlfParamObj = null;
			}

			if (m_setFlfParamObj != null)
			{
				m_setFlfParamObj.clearUserDataMember();
				m_setFlfParamObj = null;
			}
			
			if (m_exceptFeatures != null)
			{
				m_exceptFeatures.clear();
				m_exceptFeatures = null;
			}

			if (m_fixedConvertPool != null) {
				// shutdownNow interrupts a running conversion and discards queued ones.
				m_fixedConvertPool.shutdownNow();
				m_fixedConvertPool = null;
			}

			if(m_dictMakeupItems != null)
			{
				m_dictMakeupItems.clear();
				m_dictMakeupItems = null;
			}

			if (m_operationRecordSet != null)
			{
				m_operationRecordSet.clear();
				m_operationRecordSet = null;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally	// 保证无遗留内存
		{
			m_fp3dParameterRef.clear();
			m_rhHairParamObj.clear();
			m_2dStickerParamObj.clear();
			
			mFreckleParameterRef.clear();
		}
	}

	@Override
	protected void finalize()
	{
		// destroy also runs from finalization, so cleanup happens even when it was never called
		// explicitly.
		destroy();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
