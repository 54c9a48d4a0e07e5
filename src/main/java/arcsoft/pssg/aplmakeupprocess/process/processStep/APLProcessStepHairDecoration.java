/*
 * Draws a hair-decoration accessory onto each makeuped face that has a valid HairDecoration item.
 * For each such face, the current image is turned into a Bitmap and passed to
 * doHairDecorationEffect. That method builds an RGBA decoration bitmap from the cached template
 * and mask, maps the mask rectangle onto the face with an RLS affine fit between the template's
 * feature points and standard points derived from the face outline, and renders it with rotation,
 * scale and offset. The result is copied into a newly allocated RawImage that becomes the input
 * for the next face. The same shared-field pattern as other steps links the callback to
 * processResultImageModel.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLHairDecorationParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.tool.APLAffineImageHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLFaceDecorationHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

import java.util.ArrayList;

public class APLProcessStepHairDecoration extends APLProcessStep
{
	private RawImage outputImageModel;
	private boolean success;
	private boolean resultImageProcessed;
	private RawImage inputImageModel;

	/**
	 * Package-private; outside callers go through createWith.
	 */
	APLProcessStepHairDecoration()
	{
	}

	/**
	 * Pairs a flat array as [x0, y0, x1, y1, ...] and drops a trailing odd value; for example, {1,
	 * 2, 3, 4, 5} gives (1,2) and (3,4).
	 */
	public static ArrayList<Point> convertHairDecorationPoint(int[] points)
	{
		ArrayList<Point> rtArrPt = new ArrayList<>();
		for (int i = 0; i < points.length; i += 2)
		{
			if (i + 1 < points.length)
			{
				Point pt = new Point(points[i], points[i + 1]);
				rtArrPt.add(pt);
			}
			else
			{
				break;
			}
		}
		return rtArrPt;
	}

	public static APLProcessStepHairDecoration createWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider makeupProcessEngineProvider, RecycleRawImgMgr recycleImgMgr)
	{
		APLProcessStepHairDecoration step = new APLProcessStepHairDecoration();
		step.baseInitWith(processParamInfo, makeupProcessEngineProvider, recycleImgMgr, "HairDecoration");
		return step;
	}

	private Bitmap doHairDecorationEffect(Bitmap sourceBmp, APLMakeupSingleAccessoryItem item, APLFaceMakeupInfo paramInfo, APLFaceModel model)
	{
		// When the template is missing, sourceBmp itself is returned unchanged, which the caller
		// treats as a separate case from a new bitmap.
		APLHairDecorationParameter paramForHairDecoration = null;
		{
			APLLRUCacheObject.APLLRUCacheItemTextureStick2Template texStickTemplate =APLProcessParamDataCache.sharedInstance().loadHairDecorationTemplateDataByTemplateIdentity(item.getTemplateIdentity(),null);
			if (texStickTemplate == null)
			{
				DebugAssert.debug_NSParameterAssert(false);
				return sourceBmp;
			}

			paramForHairDecoration = APLHairDecorationParameter.createWith(texStickTemplate.configData(),
					texStickTemplate.templateImageModel(),
					texStickTemplate.maskImageModel());

		}
		int imageWidth = paramForHairDecoration.getTemplateImage().imageWidth();
		int imageHeight = paramForHairDecoration.getTemplateImage().imageHeight();

		// Returns null when allocation or combining fails; resImg is destroyed on every path after
		// it is created.
		RawImage resImg = RawImage.createBy(imageWidth, imageHeight, RawImage.IMAGE_DATA_FMT_RGBA);
		if(resImg == null)
		{
			return null;
		}
		boolean isOk = resImg.combine2RGBAImageOfBGRImageAndGrayImage(paramForHairDecoration.getTemplateImage(),paramForHairDecoration.getMaskImage());
		if(!isOk)
		{
			resImg.destroyData();
			return null;
		}
		Rect maskRect = paramForHairDecoration.getMaskRect();
		// Only the resampled bitmap is needed afterwards, so resImg is destroyed immediately.
		Bitmap bitmap = resImg.resample2JavaBmp(imageWidth, imageHeight, maskRect);
		resImg.destroyData();
		if (bitmap == null)
		{
			return null;
		}

		// prepare affine matrix
		ArrayList<Point> faceOutlinePoints = convertHairDecorationPoint(paramInfo.faceOutline().getAllIntKeyPoints());
		ArrayList<Point> uvs = APLFaceDecorationHelper.getHairDecorationStandardPts(faceOutlinePoints);
		ArrayList<Point> standardDecorationPointArray = convertHairDecorationPoint(paramForHairDecoration.getFeaturePoints());
		// The RLS parameters map template feature points onto the standard face points, and the
		// mask rectangle's corners are then mapped through them.
		ArrayList<Float> paramRLS = APLAffineImageHelper.caculateRLSParam(standardDecorationPointArray, uvs);

		Point topLeft = APLAffineImageHelper.affineCenterPointRLSParam(paramRLS, new Point(maskRect.left, maskRect.top));
		Point bottomRight = APLAffineImageHelper.affineCenterPointRLSParam(paramRLS, new Point(maskRect.right, maskRect.bottom));
		Rect renderRectDecoration = new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);



		// Negative face roll plus the item angle; for example, a roll of 10 and an angle of 5 give
		// -5.
		float rotate = model.getmRoll() * -1.0f + item.getParamInfo().getAngel();
		float imgwidth = Math.abs(renderRectDecoration.width());
		float imgHeight= Math.abs(renderRectDecoration.height());

		float xrate = imgwidth / maskRect.width();
		float yrate = imgHeight / maskRect.height();

		// (max + min) / 2 is just the mean of the two scale factors. For example, a 100x50 mask
		// mapped to 200x150 gives xrate 2, yrate 3 and rate 2.5, so renderRect is 250x125, centred
		// on the mapped rectangle.
		float rate = (Math.max(xrate, yrate) + Math.min(xrate, yrate)) * 0.5f;
		Rect renderRect = new Rect((int)(renderRectDecoration.centerX() - maskRect.width() * rate / 2.0f),
				(int)(renderRectDecoration.centerY() - maskRect.height() * rate / 2.0f),
				(int)(renderRectDecoration.centerX() + maskRect.width() * rate / 2.0f),
				(int)(renderRectDecoration.centerY() + maskRect.height() * rate / 2.0f));

		// The offsets are fractions of the source size; for example, an offsetX of 0.1 on an
		// 800-pixel-wide bitmap shifts the decoration by 80 pixels.
		Bitmap finBitmap = APLImageRenderHelper.renderImage(sourceBmp, bitmap, null, APLFaceDecorationHelper.getFaceDecorationRenderMatrix(renderRect, rate, item.getScale(), rotate, new Point((int)(item.getParamInfo().getOffsetX() * sourceBmp.getWidth()), (int)(item.getParamInfo().getOffsetY() * sourceBmp.getHeight()))), null, true, false);
		return finBitmap;
	}

	@Override
	public boolean processResultImageModel(final PSResultImageModel imageModel, final RawImage imgModel)
	{
		this.success = true;
		// Any caller-supplied imgData is only a starting value, because each drawn face replaces
		// outputImageModel with a fresh image.
		this.outputImageModel = imageModel.imgData;
		this.inputImageModel = imgModel;
		this.resultImageProcessed = false;

		// enumerate the makeuped face
		enumerateMakeupedFace(new EnumMakeupedFaceCallback()
		{
			@Override
			public void callback(APLProcessFaceParamInfo paramInfo, int makeupedFaceIndex, EnumParamPass quitRef)
			{
				final APLFaceMakeupInfo faceMakeupInfo = paramInfo.faceMakeupInfo();

				APLMakeupSingleAccessoryItem item = (APLMakeupSingleAccessoryItem)faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_HairDecoration);
				if (item != null && item.isValidParam())
				{
					// do hair decoration with inputImageModel
					Bitmap sourceBmp = inputImageModel.resample2JavaBmp(null);

					Bitmap outputBmp = doHairDecorationEffect(sourceBmp, item, faceMakeupInfo, paramInfo.faceModel());

					// Computed before sourceBmp is recycled. When outputBmp is sourceBmp, it is
					// recycled only after copying.
					boolean isEffectivedOut= ((outputBmp != null) && (outputBmp != sourceBmp));
					if (sourceBmp != null && outputBmp != sourceBmp)
					{
						sourceBmp.recycle();
					}
					if (outputBmp == null)
					{
						success = false;
					}
					else
					{
						// A new image is allocated for every drawn face, including the case where
						// outputBmp is the unchanged source.
						outputImageModel = createRawImgBy(inputImageModel);
						if (outputImageModel != null)
						{
							outputImageModel.copyBitmap(outputBmp);
						}
						if(isEffectivedOut || outputBmp == sourceBmp)
						{
							outputBmp.recycle();
						}
						if (outputImageModel == null)
						{
							success = false;
						}
						else
						{
							// The image just drawn from is handed to saveRawImage once its
							// replacement exists.
							if (inputImageModel != outputImageModel)
							{
								saveRawImage(inputImageModel);
							}
							inputImageModel = outputImageModel;
							if (success)
							{
								resultImageProcessed = true;
							}
						}
					}
				}

				// Any failure on a face stops the enumeration.
				if (!success)
				{
					quitRef.failed = true;
				}
			}
		});

		// Whatever inputImageModel holds is passed to saveRawImage; when no face was drawn, that
		// is imgModel itself.
		if (!success)
		{
			saveRawImage(inputImageModel);
		}

		boolean ret = success;
		if (ret && resultImageProcessed)
		{
			// imageModel.imgData is replaced whenever a face was drawn, since each drawn face
			// produced a new image.
			imageModel.imgData = outputImageModel;
		}

		// Cleared so the instance holds no image references between calls.
		this.outputImageModel = null;
		this.inputImageModel = null;

		return ret;
	}
}
