/*
 * Paints texture-stick makeup onto every made-up face by running each template of the face's
 * texture-stick item through a native face-paint call. A template's cached BGR image and gray mask
 * are used as they are, or are first merged into RGBA, moved by the template's scale, rotation and
 * offset through an Android Bitmap, and split back. A real-hair mask is attached to each paint,
 * generated on the spot when its info carries no image. Paints are chained: the first writes from
 * the source into the output image, and later ones reuse that output as both source and
 * destination.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLFacePaintParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLTextureStickParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLOriginalMaskGenerateStep;

public class APLProcessStepTextureStick extends APLProcessStep {
	private APLProcessStepTextureStick() {}
	/**
	 * The private constructor makes this factory the only way to build the step, so baseInitWith
	 * always runs with the "TextureStick" step name.
	 */
	public static APLProcessStepTextureStick createWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider processEngineProvider, RecycleRawImgMgr recycleRawImgMgr) {
		APLProcessStepTextureStick step = new APLProcessStepTextureStick();
		step.baseInitWith(processParamInfo, processEngineProvider, recycleRawImgMgr, "TextureStick");
		return step;
	}
	
	/**
	 * Set at the start of processResultImageModel, read and reassigned inside the face callback,
	 * and reset to null before that method returns.
	 */
	private RawImage outputImageModel;
	private RawImage inputImageModel;
	private boolean success;
	private boolean resultImageProcessed;
	
	/**
	 * True only when the parameter allows adjusting, the template info is valid, and the mask rect
	 * lies inside the template bounds; e.g. a 512x512 template with mask rect (100,100,600,300)
	 * crosses the right edge, so the cached images are used unadjusted.
	 */
	private static boolean canAdjustTextureStick(APLTextureStickParameter textureStickParam, APLMakeupTemplateInfo makeupTemplateInfo) {
		if (!textureStickParam.isCanAdjust()) return false;
		if (!makeupTemplateInfo.isValidParam()) return false;
		Rect templateRect = new Rect(0, 0, textureStickParam.getTemplateImage().imageWidth(), textureStickParam.getTemplateImage().imageHeight());
		if (!templateRect.contains(textureStickParam.getMaskRect())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null for a null or non-normal template, a missing cache entry, or any failed image
	 * step. Ownership differs by path: the unadjusted result points at the cache's own images,
	 * while the adjusted one holds newly created BGR and gray images that the caller must destroy.
	 */
	private static APLFacePaintParameter convertTextureStickParam(APLMakeupTemplateInfo makeupTemplateInfo, APLProcessFaceParamInfo processFaceParamInfo) {
		if (makeupTemplateInfo == null) return null;
		if (!makeupTemplateInfo.isNormalTemplate()) return null;
		
		APLLRUCacheObject.APLLRUCacheItemTextureStick2Template textureStick2Template = 
				APLProcessParamDataCache.sharedInstance().loadTextureStick2TemplateDataByTemplateIdentity(makeupTemplateInfo.getTemplateIdentity(), null);
		if (textureStick2Template == null) { DebugAssert.debug_NSParameterAssert(false); return null; }
		
		APLTextureStickParameter textureStickParam = APLTextureStickParameter.createWith(textureStick2Template.configData(), textureStick2Template.templateImageModel(), textureStick2Template.maskImageModel());
		if (!canAdjustTextureStick(textureStickParam, makeupTemplateInfo)) {
			return APLFacePaintParameter.createWith(textureStick2Template.configData(), textureStick2Template.templateImageModel(), textureStick2Template.maskImageModel());
		}
		
		int templateImageWidth = textureStickParam.getTemplateImage().imageWidth();
		int templateImageHeight = textureStickParam.getTemplateImage().imageHeight();
		RawImage templateRGBAImg = RawImage.createBy(templateImageWidth, templateImageHeight, RawImage.IMAGE_DATA_FMT_RGBA);
		if (templateRGBAImg == null) return null;
		
		// The colour image and the mask are merged so that one geometric transform moves both
		// together.
		if (!templateRGBAImg.combine2RGBAImageOfBGRImageAndGrayImage(textureStickParam.getTemplateImage(), textureStickParam.getMaskImage())) {
			templateRGBAImg.destroyData();
			return null;			
		}
		
		RawImage updateBGRAImage = updateTextureStick(templateRGBAImg, textureStickParam, makeupTemplateInfo);
		// The RGBA intermediate is no longer needed once updateTextureStick has returned, whether
		// or not it produced an image.
		templateRGBAImg.destroyData();
		if (updateBGRAImage == null) return null;
		
		RawImage templateBGRImg = RawImage.createBy(templateImageWidth, templateImageHeight, RawImage.IMAGE_DATA_FMT_BGR);
		RawImage templateGrayImg = RawImage.createBy(templateImageWidth, templateImageHeight, RawImage.IMAGE_DATA_FMT_GRAY);
		// The paint parameter takes colour and mask as separate images, so the transformed RGBA
		// result is split back into BGR and gray.
		if (templateBGRImg != null && templateGrayImg != null) {
			boolean bRet = updateBGRAImage.splitRGBAImage2BGRImageGrayImage(templateBGRImg, templateGrayImg);
			if (bRet) {
				updateBGRAImage.destroyData();
				
				APLFacePaintParameter facePaintParam = APLFacePaintParameter.createWith(textureStick2Template.configData(), templateBGRImg, templateGrayImg);
				return facePaintParam;
			}else {
				templateBGRImg.destroyData();
				templateGrayImg.destroyData();
				updateBGRAImage.destroyData();
				return null;	
			}
			
		}else {
			// Reached when either allocation failed: everything created so far is destroyed and
			// the method falls through to null.
			updateBGRAImage.destroyData();
			if (templateBGRImg != null) templateBGRImg.destroyData();
			if (templateGrayImg != null) templateGrayImg.destroyData();
		}
		
		return null;
	}
	
	@Override
	public boolean processResultImageModel(PSResultImageModel imageModelPtr, RawImage sourceInputImage) {
		success =  true;
		// The face-paint model data is loaded once per call, shared by every face and template,
		// and recycled at the end.
		UDWrapper userDataSPWrapper = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_FacePaintData);
		UserData userDataSP = userDataSPWrapper != null ? userDataSPWrapper.getUserData(): null;
		// May be null; an output image is then created from the input just before the first paint.
		outputImageModel = imageModelPtr.imgData;
		inputImageModel = sourceInputImage;
		
		resultImageProcessed  = false;
		final APLProcessParamInfo processParamInfo = this.processParamInfo();
		final UserData fpModelData = userDataSP;
		enumerateMakeupedFace(new EnumMakeupedFaceCallback() {

			@Override
			public void callback(APLProcessFaceParamInfo faceParamInfo, int faceIndex, EnumParamPass paramPass) {
				APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();
				APLMakeupMultiTemplateItem multiTemplateItem = (APLMakeupMultiTemplateItem) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
				if (multiTemplateItem != null && multiTemplateItem.isValidParam()) {
					// Templates are painted in list order, each on top of the previous result.
					for (APLMakeupTemplateInfo makeupTemplateInfo : multiTemplateItem.getMakeupTemplateInfo()) {
						
						APLFacePaintParameter facePaintParam = convertTextureStickParam(makeupTemplateInfo, faceParamInfo);
						if (facePaintParam == null) continue;
						// Looked up again so the parameter's images can be compared by reference
						// with the cached ones before destroying anything.
						APLLRUCacheObject.APLLRUCacheItemTextureStick2Template textureStick2Template = 
								APLProcessParamDataCache.sharedInstance().loadTextureStick2TemplateDataByTemplateIdentity(makeupTemplateInfo.getTemplateIdentity(), null);

						APLPaintMaskInfo realHairMask = faceMakeupInfo.facePaint2RealHairMaskInfo();
						// Without real-hair mask info the face cannot be painted: images this step
						// created are freed and the remaining templates are skipped.
						if (realHairMask == null) {
							if (textureStick2Template.templateImageModel() != facePaintParam.getTemplateImage()) {
								facePaintParam.getTemplateImage().destroyData();
							}
							if (textureStick2Template.maskImageModel() != facePaintParam.getMaskImage()) {
								facePaintParam.getMaskImage().destroyData();
							}
							success = false;
							break;
						}

						RawImage realHairMaskImageModel = realHairMask.getMaskImageModel();
						// When the mask info has no image, one is generated from the source
						// reference image with this face's real-hair info; the step and engine are
						// released afterwards, and a failed generation leaves the hair mask null.
						if (realHairMaskImageModel == null) {
							APLBaseEngine originalMaskEngine = APLRealHairEngine.createWith(processParamInfo.sourceReferImageModel());
							APLOriginalMaskGenerateStep originalMaskStep = APLOriginalMaskGenerateStep.createWith(originalMaskEngine, processParamInfo.createRealHairFaceInfoWithFaceIndex(faceIndex));
							if (originalMaskStep != null) {
								realHairMaskImageModel = originalMaskStep.generate(realHairMask);
								originalMaskStep.recycle();
							}
							
							if (originalMaskEngine != null) {
								originalMaskEngine.releaseRef();
							}
						}
						
						facePaintParam.m_hairMaskImage = realHairMaskImageModel;
						facePaintParam.m_intensity = makeupTemplateInfo.getIntensity();

						if (outputImageModel == null) {
							outputImageModel = createRawImgBy(inputImageModel);
						}

						long ts = System.currentTimeMillis();
						boolean painted = processWithParams(inputImageModel, faceParamInfo.faceModel(), faceMakeupInfo.faceOutline(), facePaintParam, outputImageModel , fpModelData);
						// The timing message is only emitted when assert output is enabled in the
						// config.
						if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
							DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("TextureStick time: %d ms", System.currentTimeMillis() - ts));
						}
						// Only images created by convertTextureStickParam are destroyed; identical
						// references belong to the cache and must stay alive.
						if (textureStick2Template.templateImageModel() != facePaintParam.getTemplateImage()) {
							facePaintParam.getTemplateImage().destroyData();
						}
						if (textureStick2Template.maskImageModel() != facePaintParam.getMaskImage()) {
							facePaintParam.getMaskImage().destroyData();
						}

						// After the first paint the input and output are the same image, so only
						// the original source is passed on here, once. Example: template 1 reads
						// source S and writes O, S goes to saveRawImage, and input becomes O;
						// template 2 then reads and writes O in place.
						if (inputImageModel != outputImageModel) {
							saveRawImage(inputImageModel);
						}
						inputImageModel = outputImageModel;

						// A failed paint stops this face's remaining templates; its output has
						// already been adopted as the current input.
						if (!painted) {
							success = false;
							break;
						}

						resultImageProcessed = true;
					}
				}

				// Reports the failure to the enumerator through the shared pass object.
				if (!success) {
					paramPass.failed = true;
				}
			}
		});
		
		// On failure the current image, which may be the output created above, is handed to
		// saveRawImage.
		if (!success) {
			saveRawImage(inputImageModel);
		}
		
		// When the caller supplied imgData, painting went straight into it; only an output created
		// here is published into the result model.
		if (success && resultImageProcessed) {
			if (imageModelPtr.imgData == null) {
				imageModelPtr.imgData = outputImageModel;
			}
		}
		
		inputImageModel = outputImageModel = null;
		
		if (userDataSPWrapper != null) {
			userDataSPWrapper.recycle();
		}		
		
		return success;
	}
	
	private static native boolean doFp(RawImage sourceImage, int faceRect[], int faceAngle, int alignPoints[], final APLFacePaintParameter paramInfo, RawImage imgData, UserData userDataSP);
	/**
	 * The face rect is flattened to left, top, right, bottom, and the roll degree is passed as the
	 * face angle with the outline's integer key points.
	 */
	private static boolean processWithParams(RawImage sourceImage, APLFaceModel faceModel, APLFaceOutline faceOutline, final APLFacePaintParameter paramInfo, RawImage imgData , UserData userDataSP) {
		if (faceModel == null || paramInfo == null || faceOutline == null) { DebugAssert.debug_NSParameterAssert(false); return false; }
		int faceRect[] = new int[] { faceModel.getFaceRect().left, faceModel.getFaceRect().top, faceModel.getFaceRect().right, faceModel.getFaceRect().bottom };
		int alignPoints[] = faceOutline.getAllIntKeyPoints();
		return doFp(sourceImage, faceRect, faceModel.getRollDegree(), alignPoints, paramInfo, imgData, userDataSP);
	}
	
	// Applies the template's scale, rotation and offset to the masked area of the texture.
	private static RawImage updateTextureStick(RawImage imageModel, APLTextureStickParameter params, APLMakeupTemplateInfo makeupTemplateInfo) {
		Rect maskRect = params.getMaskRect();
		int textureWidth = params.getTemplateImage().imageWidth();
		int textureHeight = params.getTemplateImage().imageHeight();
		Bitmap originalBmp = imageModel.resample2JavaBmp(textureWidth, textureHeight, maskRect);
		if (originalBmp == null) return null;
		
		// dstRect starts as the mask size at the origin; scale then rotation are applied and
		// mapRect replaces it with the transformed bounds, before any translation is added.
		RectF dstRect = new RectF(0.0f, 0.0f, maskRect.right - maskRect.left, maskRect.bottom - maskRect.top);
		Matrix matrix = new Matrix();
		matrix.postScale(makeupTemplateInfo.getMakeupParamInfo().getScale(), makeupTemplateInfo.getMakeupParamInfo().getScale());
		matrix.postRotate(makeupTemplateInfo.getMakeupParamInfo().getAngel());
		matrix.mapRect(dstRect);
		// Moves the transformed bounds' centre onto the mask centre, then adds the offsets.
		// Example: mask (100,100,300,200) is 200x100, so scale 2 at angle 0 gives bounds
		// (0,0,400,200) with centre (200,100); mask centre (200,150) gives a translation of
		// (0+offsetX, 50+offsetY).
		matrix.postTranslate(maskRect.centerX() - dstRect.centerX() + makeupTemplateInfo.getMakeupParamInfo().getOffsetX(),
				maskRect.centerY() - dstRect.centerY() + makeupTemplateInfo.getMakeupParamInfo().getOffsetY());
		
		// A new ARGB_8888 bitmap starts fully transparent, so areas the moved texture does not
		// cover stay transparent, and parts moved past the edges are clipped.
		Bitmap adjustBmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(adjustBmp);
		canvas.drawBitmap(originalBmp, matrix, null);
		originalBmp.recycle();
		
		// Both bitmaps are recycled once the RawImage is built; the returned image belongs to the
		// caller, which destroys it after splitting.
		RawImage img = RawImage.createBy(adjustBmp);
		if (adjustBmp != null && !adjustBmp.isRecycled()) {
			adjustBmp.recycle();
		}
		return img;
	}
}
