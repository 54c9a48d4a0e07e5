/*
 * Runs the native flawless-face pass over each makeuped face in turn, so each face's output
 * becomes the next face's input. processResultImageModel first tries to reuse a cached
 * skin-enhance mid result. Otherwise it enumerates faces, builds an APLFlawlessFaceParam per face
 * with convertFlawlessFaceParam, and calls doFlf through processWithParams with the engine handle
 * from setFlfEngine. The fields outputImageModel, inputImageModel, success and
 * resultImageProcessed carry state between the enumeration callback and the code after it. They
 * are reset at the start and cleared at the end, so one call must finish before another starts on
 * the same instance.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupItemConverter;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStepFlawlessFace extends APLProcessStep
{
	/**
	 * Supplies the version number stored with an updated skin-enhance mid result; when null,
	 * version 0 is stored.
	 */
	private APLProcessSourceDirtyChecker m_objDirtyChecker;
	/**
	 * Source of the skin-enhance mid result, which is both read to skip processing and updated
	 * after a successful pass.
	 */
	private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;
	/**
	 * When true, a cached skin-enhance result is reused, and the flag is also passed to
	 * filterFlawlessItemsWithSkinEnhanceFlag.
	 */
	private boolean m_skinEnhance;

	/**
	 * Native engine handle passed unchanged to every doFlf call; it stays 0 until setFlfEngine is
	 * called.
	 */
	private long mFlawlessFaceEnginePtr;
	private RawImage outputImageModel;
	private boolean success;
	private boolean resultImageProcessed;
	private RawImage inputImageModel;
	private float[] m_outlineBufPts;

	/**
	 * Returns null when dictItems is null or empty or when no item passes the filters, and callers
	 * read null as nothing to apply. Each remaining item is folded into one shared param object by
	 * fillMakeupItem, in dictionary order. With filterDeblemish true, deblemish items are skipped
	 * and dictStyleAdjust is then read without a null check, so it must be non-null in that case.
	 */
	public static APLFlawlessFaceParam convertFlawlessFaceParam(MakeupItemDictionary dictItems, MakeupItemDictionary dictStyleAdjust, boolean filterDeblemish)
	{
		APLFlawlessFaceParam flfParam = null;
		if (dictItems != null && dictItems.size() != 0)
		{
			for (APLMakeupItem item : dictItems.values())
			{
				if (filterDeblemish && item.getItemType() == APLMakeupItemType.APLMakeupItemType_DeBlemish)
				{
					continue;
				}
				if (!item.isValidParam())
					continue;
				if (flfParam == null)
				{
					flfParam = new APLFlawlessFaceParam();
				}
				APLMakeupItemConverter.fillMakeupItem(item, flfParam);
			}
			// Runs after every item is filled so it sees the final glitter and eyeshadow
			// templates.
			glitterNeedEyeshdowTemplate(flfParam);
			if (filterDeblemish)
			{
				APLMakeupColorItem foundationItem = (APLMakeupColorItem)dictStyleAdjust.get(APLMakeupItemType.APLMakeupItemType_Foundation);
				if (foundationItem != null && foundationItem.isNormalColor())
				{
					foundationItem.getIntensity();
				}

				// Style intensity is applied after all items, so it works on the already filled
				// values.
				APLMakeupIntensityItem intensityItem = (APLMakeupIntensityItem)dictStyleAdjust.get(APLMakeupItemType.APLMakeupItemType_StyleIntensity);
				if (intensityItem != null)
				{
					APLMakeupItemConverter.fillFLFParamByStyleIntensity(intensityItem, flfParam);
				}
			}
		}

		return flfParam;
	}

	/**
	 * Writes into outputImage and reports success; faceRect holds left, top, right, bottom in that
	 * order.
	 */
	private static native boolean doFlf(RawImage inputImage, int[] faceRect, int rollDegree, float[] keyPoints, APLFlawlessFaceParam params, RawImage outputImage, long enginePtr);

	private static boolean isDoMakeupGlitter(MakeupItemDictionary flattenDictMakeupItems)
	{
		return false;
	}

	// Glitter needs an eyeshadow template; load the empty one where none is set.
	private static void glitterNeedEyeshdowTemplate(APLFlawlessFaceParam newParam)
	{
		// The lower and upper halves follow the same rule: an eyeshadow template is loaded only
		// when the matching glitter template has data and the eyeshadow slot is null or empty.
		if (newParam == null)
			return;

		boolean isValid = false;
		UserData lowerGlitterValue = newParam.glitterlower_Template;
		if (lowerGlitterValue != null && lowerGlitterValue.getDataSize() > 0)
		{
			isValid = true;
		}

		if (isValid)
		{
			UserData glitterLowerTemplate = newParam.eyeshadowlower_Template;
			if (glitterLowerTemplate == null || glitterLowerTemplate.getDataSize() == 0)
			{
				APLProcessParamDataCache dataCacheInstance = APLProcessParamDataCache.sharedInstance();
				APLMakeupAppProvide.APLResTemplateType resType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower;
				APLMakeupConfig configInstance = APLMakeupConfig.sharedInstance();
				// Loaded through the shared cache, using the identity the config marks as the
				// empty template for this type.
				UserData ppData = dataCacheInstance.loadResTemplateData(resType, configInstance.templateIdentityConfig.getEmptyTemplateIdentityByType(resType), null);
				newParam.eyeshadowlower_Template = ppData;
			}
		}
		isValid = false;
		UserData upperGlitterValue = newParam.glitter_Template;
		if (upperGlitterValue != null && upperGlitterValue.getDataSize() > 0)
		{
			isValid = true;
		}
		if (isValid)
		{
			UserData glitterUpperTemplate = newParam.eyeshadow_Template;
			if (glitterUpperTemplate == null || glitterUpperTemplate.getDataSize() == 0)
			{
				APLProcessParamDataCache dataCacheInstance = APLProcessParamDataCache.sharedInstance();
				APLMakeupAppProvide.APLResTemplateType resType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowUpper;
				APLMakeupConfig configInstance = APLMakeupConfig.sharedInstance();
				UserData ppData = dataCacheInstance.loadResTemplateData(resType, configInstance.templateIdentityConfig.getEmptyTemplateIdentityByType(resType), null);
				newParam.eyeshadow_Template = ppData;
			}
		}
	}

	private APLProcessStepFlawlessFace()
	{
	}

	/**
	 * The constructor is private, so this factory is the only way to build the step; the engine
	 * handle is not set here and needs setFlfEngine.
	 */
	public static APLProcessStepFlawlessFace createWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider makeupProcessEngineProvider, boolean skinEnhance, APLMidResultInfo.APLMidResultInfoProvider mrViewer, APLProcessSourceDirtyChecker dirtyChecker, RecycleRawImgMgr recycleImgMgr)
	{
		APLProcessStepFlawlessFace step = new APLProcessStepFlawlessFace();
		step.baseInitWith(processParamInfo, makeupProcessEngineProvider, recycleImgMgr, "FlawlessFace");
		step.m_skinEnhance = skinEnhance;
		step.m_midResultInfoProvider = mrViewer;
		step.m_objDirtyChecker = dirtyChecker;
		return step;
	}

	/**
	 * Returns false without the native call when any image, the face model or the outline is null;
	 * param is not checked, so callers pass only non-null params.
	 */
	private boolean processWithParams(RawImage image, APLFaceModel faceModel, APLFaceOutline faceOutline, APLFlawlessFaceParam param, RawImage outputImageModel)
	{
		if (image != null && outputImageModel != null &&
				faceModel != null && faceOutline != null)
		{
			int[] faceRect = {faceModel.getFaceRect().left,faceModel.getFaceRect().top,faceModel.getFaceRect().right,faceModel.getFaceRect().bottom};
			return doFlf(image,faceRect, faceModel.getRollDegree(), faceOutline.getAllKeyPoints(), param, outputImageModel, mFlawlessFaceEnginePtr);
		}
		return false;
	}

	@Override
	public boolean processResultImageModel(final PSResultImageModel imageModel, RawImage imgModel)
	{
		// Reset on every call, because the callback only ever sets it to false.
		this.success = true;
		boolean skinEnhance = m_skinEnhance;
		APLMidResultInfo.APLMidResultInfoProvider mrViewerProvider = m_midResultInfoProvider;
		APLMidResultInfo mrViewerSE = null;
		if (mrViewerProvider != null)
		{
			mrViewerSE = mrViewerProvider.getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_SkinEnhance);
			// With skin enhance on and a cached skin-enhance mid result, that image is copied into
			// the result and no native pass runs. success is then true only if imageModel.imgData
			// ends up non-null.
			if (skinEnhance && (mrViewerSE != null))
			{
				RawImage midResultImageSE = mrViewerSE.getMidResultImage(null);
				if (midResultImageSE != null)
				{
					RawImage resImg = imageModel.imgData;
					if (resImg == null)
					{
						imageModel.imgData = createRawImgBy(midResultImageSE);
					}
					else
					{
						resImg.copyDataFrom(midResultImageSE);
					}
					this.success = (imageModel.imgData != null);
					return this.success;
				}
			}
		}

		// imageModel.imgData may be null here; the output buffer is then allocated lazily in the
		// callback, on the first face that has params.
		this.outputImageModel = imageModel.imgData;
		this.inputImageModel = imgModel;
		this.resultImageProcessed = false;

		// enumerate the makeuped face
		enumerateMakeupedFace(new EnumMakeupedFaceCallback()
		{
			@Override
			public void callback(APLProcessFaceParamInfo paramInfo, int makeupedFaceIndex, EnumParamPass quitRef)
			{
				APLFaceMakeupInfo faceMakeupInfo = paramInfo.faceMakeupInfo();
				// do flf
				MakeupItemDictionary flattenDictMakeupItems = faceMakeupInfo.filterFlawlessItemsWithSkinEnhanceFlag(m_skinEnhance);
				APLFlawlessFaceParam flfParam = APLProcessStepFlawlessFace.convertFlawlessFaceParam(flattenDictMakeupItems, faceMakeupInfo.dictMakeupItems(), false);
				// Faces with nothing to apply are skipped without touching the images or success.
				if (flfParam == null)
					return;

				if (outputImageModel == null)
				{
					outputImageModel = createRawImgBy(inputImageModel);
				}

				// After the first successful face, input and output are the same buffer, so later
				// faces are processed in place.
				boolean isRet = processWithParams(inputImageModel, paramInfo.faceModel(), faceMakeupInfo.faceOutline(), flfParam, outputImageModel);
				if (isRet)
				{
					// The image just consumed is handed to saveRawImage only when it is a
					// different buffer from the new output.
					if (inputImageModel != outputImageModel)
					{
						saveRawImage(inputImageModel);
					}
					inputImageModel = outputImageModel;
					resultImageProcessed = true;
				}
				else
				{
					// The failed output buffer is recycled unless it is the input or the caller's
					// image, and enumeration stops. success false also makes the code below
					// recycle the input unless it is the caller's image.
					if (outputImageModel != inputImageModel && outputImageModel != imageModel.imgData)
					{
						saveRawImage(outputImageModel);
					}
					outputImageModel = null;
					success = false;
					quitRef.failed = true;
				}
			}
		});

		if (!success && inputImageModel != imageModel.imgData)
		{
			saveRawImage(inputImageModel);
		}

		// The mid result is updated only when at least one face was actually processed.
		if (success && resultImageProcessed)
		{
			if (mrViewerSE != null)
			{
				int doVersion = 0;
				if (m_objDirtyChecker != null)
				{
					doVersion = m_objDirtyChecker.getCurDoVersion().curVersion();
				}
				mrViewerSE.updateImage(outputImageModel, doVersion);
			}

			// A non-null imageModel.imgData was the output buffer from the start, so it already
			// holds the result.
			if (imageModel.imgData == null)
			{
				imageModel.imgData = outputImageModel;
			}
		}

		// Cleared so the instance holds no image references between calls.
		this.outputImageModel = null;
		this.inputImageModel = null;

		m_outlineBufPts = null;

		return this.success;
	}

	public void setFlfEngine(long flfEngine)
	{
		this.mFlawlessFaceEnginePtr = flfEngine;
	}
}
