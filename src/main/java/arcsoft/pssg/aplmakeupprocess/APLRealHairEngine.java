/*
 * Drives a native hair segmentation and recoloring engine for one source image. createWith stores
 * the source and creates the native engine. A hair mask is then set by detectHairMaskWithHairData
 * or setMaskImageModel, and face regions reach the native side through setFaceInfo or detection.
 * processWithInputImageModel then recolors an image using that mask. The Java side tracks the
 * current face info and mask so that repeated calls with the same objects skip the native call,
 * and cleanMemory drops the native engine and all three references.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

public class APLRealHairEngine extends APLBaseEngine {

	private long m_rhEngineNativePtr;
	protected RawImage m_sourceImageModel;
	private APLRealHairFaceInfo m_curFaceInfo;
	protected RawImage m_curMaskImageModel;

	protected APLRealHairEngine() {
		super();
	}

	/**
	 * Returns null when the source is null or the native engine cannot be created from the
	 * configured cache path; on success the reference count starts at 1.
	 */
	public static APLRealHairEngine createWith(RawImage sourceImageModel) {

		if (sourceImageModel == null) {
			DebugAssert
					.debug_NSParameterAssert(false);
			return null;
		}
		
		APLRealHairEngine result = new APLRealHairEngine();
		
		result.m_sourceImageModel = sourceImageModel;
		
		if (!result.rhEngineCreate(APLMakeupConfig.sharedInstance()
				.realhairCachePath)) {
			result.m_sourceImageModel = null;
			result = null;
		} 
		else {
			result.m_refCount = 1;
		}
		
		return result;
	}
	
	/**
	 * Pen types map to native codes, brush 2 and eraser 1; any other type is rejected, as is an
	 * array of fewer than 4 ints, that is, fewer than two points. The stroke is drawn on a copy of
	 * the current mask, or on a blank source-sized image when no mask is set yet, and that copy
	 * becomes the current mask.
	 */
	public RawImage adjustHairMaskWithPoints(int[] points, APLAdjustPenType penType, float penWidth ) {

		int nType = 0;
		switch ( penType ) {
			case APLAdjustPenType_Brush:
				nType = 2;
				break;
			case APLAdjustPenType_Eraser:
				nType = 1;
				break;
			default:
				nType = 0;
				break;
		}

		if ( nType == 0 || points.length < 4 ) {
			DebugAssert.debug_NSParameterAssert(false);
			return null;
		}

		RawImage gray = createGrayImage(m_curMaskImageModel, true);
		if ( gray == null ) {
			return null;
		}

		boolean bRet = buildMaskByPoints(points, nType, penWidth, gray);
		if ( !bRet ) {
			gray.destroyData();
			return null;
		}

		m_curMaskImageModel = gray;
		return gray;
	}

    /**
     * The native destroy runs only while the handle is nonzero, and the handle is then zeroed so
     * the destroy does not run twice.
     */
    @Override
    protected void cleanMemory() {
        if (m_rhEngineNativePtr != 0) {
            rhEngineDestroy();
            m_rhEngineNativePtr = 0;
        }

        m_sourceImageModel = null;
        m_curFaceInfo = null;
        m_curMaskImageModel = null;
    }

    /**
     * With copyData and a model, returns a clone; otherwise it allocates a blank image of the
     * model's size, using the source image's size when model is null. A failed allocation is
     * retried once after a forced GC, and a second failure returns null.
     */
    protected RawImage createGrayImage(RawImage model, boolean copyData) {

	    RawImage gray = null;

	    boolean prevAlloc100MHasFail = false;

	    // On a failed allocation, force a GC and try once more
	    while ( true ) {
            if (copyData && model != null) {
                gray = model.cloneRawImg();
            } else {
                if (model == null ) {
                    model = m_sourceImageModel;
                }

                gray = RawImage.createBy(model.imageWidth(), model.imageHeight(), 19);
            }
            if ( gray != null ) {
                break;
            }
            else if ( prevAlloc100MHasFail ) {
                break;
            }

            prevAlloc100MHasFail = true;
            DebugAssert.forceExecGC();
        }

        return gray;
    }


	public RawImage detectHairMaskWithHairData(UserData userData, APLRealHairFaceInfo faceInfo, boolean useCache) {

		if (userData == null) {
			DebugAssert.debug_NSParameterAssert(false);
			return null;
		}
		
		RawImage gray = createGrayImage(m_sourceImageModel, false);
		if ( gray == null ) {
			return null;
		}
		
		// Each face gives five ints in the order left, top, right, bottom, roll degree; with two
		// faces rects holds 10 ints and face 1 starts at index 5. landmarks[i] comes from the
		// outline at the same index.
		int faceNum = faceInfo.faceModels().size();
		int[] rects = new int[faceNum * 5];
		Object[] landmarks = new Object[faceNum];
		 
		int i = 0, j = 0;
		while ( i < faceNum ) {
			APLFaceModel faceModel = faceInfo.faceModels().get(i);
			
			rects[j] =  faceModel.getFaceRect().left;
			rects[j+1] =  faceModel.getFaceRect().top;
			rects[j+2] =  faceModel.getFaceRect().right;
			rects[j+3] =  faceModel.getFaceRect().bottom;
			rects[j+4] =  faceModel.getRollDegree();
	
			landmarks[i] = faceInfo.faceOutlines().get(i).getAllIntKeyPoints();
			 
			++i;
			j += 5;
		}
		
		long time = System.currentTimeMillis();
		
		// When detection fails, the mask is cleared and set as the engine's mask instead; if that
		// also fails, null is returned and the current face info and mask are left unchanged.
		if (!detectMask(userData, rects, landmarks, faceInfo.curFaceIndex(), useCache, gray)) {
			gray.cleanGrayData();
			if (setMask(gray) == false) {
				gray.destroyData();
				gray = null;
			}
		}
		
		if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
			DebugAssert.debug_outputMessage(DataStyleParser
					.ENStrFormat("Photo RealHair detectMask time %d ms", System
							.currentTimeMillis() - time));
		}
		
		if ( gray != null ) {
			m_curFaceInfo = faceInfo;
			m_curMaskImageModel = gray;
		}
		
		return gray;
	}

	public boolean processWithInputImageModel(RawImage inputModel, APLRealHairParameter parameter, 
				RawImage outputModel, boolean useCache) {
		
		if (inputModel == null || parameter == null || outputModel == null) {
			DebugAssert.debug_NSParameterAssert(false);
			return false;
		}
		
		float inputLightstrength = parameter.convert2UIShade();
		float realLightStrength = parameter.convert2AlgLightStrength();
		// An input whose size differs from the source gets its own blank mask of the input size,
		// which is flagged to the native side as a changed region and destroyed after processing.
		boolean needResetMask = inputModel.imageWidth() != m_sourceImageModel.imageWidth() 
				|| inputModel.imageHeight() != m_sourceImageModel.imageHeight();
		
		RawImage mask = m_curMaskImageModel;
		boolean needRelease = false;
		if ( needResetMask ) {
			mask = createGrayImage(inputModel, false);
			needRelease = true;
		}
		
		int colorType = 0;
		// Hair color types map to native codes: Rainbow 1, Rainbow_Bright 2, HighLights 4, all
		// others 0.
		switch ( parameter.hairColorType ) {
			case APLHairColorType_Rainbow:
				colorType = 1;
				break;
			case APLHairColorType_Rainbow_Bright:
				colorType = 2;
				break;
			case APLHairColorType_HighLights:
				colorType = 4;
				break;
			default:
				colorType = 0;
				break;
		}
		
		long time = System.currentTimeMillis();
		
		boolean bRet = process(inputModel, needResetMask, mask, colorType, 
									parameter.colorImage, 
									parameter.colorAlphaImage, 
									inputLightstrength, 
									realLightStrength, 
									outputModel, useCache);
		
		if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
			DebugAssert.debug_outputMessage(DataStyleParser
					.ENStrFormat("Photo RealHair ReColor time %d ms", System
							.currentTimeMillis() - time));
		}
		
		if ( needRelease && mask != null ) {
			mask.destroyData();
		}
		
		return bRet;
	}

    public boolean setFaceInfo(APLRealHairFaceInfo faceInfo) {
	    if ( faceInfo == null ) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        // Uses APLRealHairFaceInfo.equals, so a face info with equal lists and the same index
        // skips the native update.
        if ( faceInfo.equals(m_curFaceInfo) ) {
            return true;
        }

		int faceNum = faceInfo.faceModels().size();
        int[] rects = new int[faceNum * 5];
        Object[] landmarks = new Object[faceNum];

        int i = 0, j = 0;
        while ( i < faceNum ) {
            APLFaceModel faceModel = faceInfo.faceModels().get(i);

            rects[j] =  faceModel.getFaceRect().left;
            rects[j+1] =  faceModel.getFaceRect().top;
            rects[j+2] =  faceModel.getFaceRect().right;
            rects[j+3] =  faceModel.getFaceRect().bottom;
            rects[j+4] =  faceModel.getRollDegree();

            landmarks[i] = faceInfo.faceOutlines().get(i).getAllIntKeyPoints();

            ++i;
            j += 5;
        }

        boolean ret = setRoiInfo(rects, landmarks, faceInfo.curFaceIndex());
        if ( ret ) {
            this.m_curFaceInfo = faceInfo;
        }

	    return ret;
    }

    public boolean setMaskImageModel(RawImage t) {
        if ( t == null ) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        // Compares by identity, so only the same object skips setMask; the mask is stored only if
        // the native call succeeds.
        if ( m_curMaskImageModel == t ) {
            return true;
        }

        boolean ret = setMask(t);
        if ( ret ) {
            m_curMaskImageModel = t;
        }

        return ret;
    }

	private native void rhEngineDestroy();
	
	private native boolean setRoiInfo(int[] roiRect, Object[] faceKeyPoints, int faceIndex);

    protected native boolean rhEngineCreate(String modelPath);
	
	private native boolean detectMask(UserData userData, int[] roiRect, Object[] faceKeyPoints, int faceIndex, boolean withCache, RawImage mask);
	
	protected native boolean setMask(RawImage maskModel);
	
	private native boolean process(RawImage originalImg, boolean roiChanged, RawImage mask, int colorType, RawImage colorImage, RawImage colorAlphaImage, 
				float tarLightamount, float tarDarklevel, RawImage resultImg, boolean bCache);
	
	protected native boolean buildMaskByPoints(int[] points, int type, float penWidth, RawImage gray);
}
