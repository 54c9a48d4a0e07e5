/*
 * A variant of the real hair engine that keeps its own gray copy of the mask and edits it only
 * with the brush. Every mask set through setMaskImageModel is copied, and that copy is handed to
 * the native engine and kept in mGrayMask. adjustHairMaskWithPoints draws on a further copy of
 * that mask before setting it again.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

public class APLPaintEngine extends APLRealHairEngine {
    private RawImage mGrayMask;

	public APLPaintEngine() {
		super();
	}

	/**
	 * Takes the same steps as APLRealHairEngine.createWith but builds this subclass; it returns
	 * null when the native engine cannot be created from the configured cache path.
	 */
	public static APLPaintEngine createWith(RawImage sourceImageModel) {

		if (sourceImageModel == null) {
			DebugAssert
					.debug_NSParameterAssert(false);
			return null;
		}
		
		APLPaintEngine result = new APLPaintEngine();
		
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

    private void releaseGrayMask() {
        if (mGrayMask != null) {
            mGrayMask.destroyData();
        }
    }


    /**
     * Clears the parent's native engine and references first, then destroys the kept gray mask
     * data.
     */
    @Override
    protected void cleanMemory() {
        super.cleanMemory();
        releaseGrayMask();
    }

    /**
     * The input itself is never kept. On success, a copy replaces the previous one and the
     * previous copy's data is destroyed; on failure the copy is destroyed and the old mask stays.
     */
    @Override
    public boolean setMaskImageModel(RawImage t) {
        if (t == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        RawImage gray = createGrayImage(t, true);
        if (gray == null) {
            return false;
        }

        if (setMask(gray) == false) {
            gray.destroyData();
            return false;
        }

        releaseGrayMask();
        mGrayMask = gray;
        return true;
    }

    public boolean setOriginalMask(RawImage t) {
	    return setMaskImageModel(t);
    }

    @Override
    public RawImage adjustHairMaskWithPoints(int[] points, APLAdjustPenType penType, float penWidth) {

        if (mGrayMask == null) {
            return null;
        }

        // The paint engine always draws with the brush, whatever pen type is passed
        APLAdjustPenType paintPenType = APLAdjustPenType.APLAdjustPenType_Brush;
        int nType = 0;
        switch ( paintPenType ) {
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

        RawImage gray = createGrayImage(mGrayMask, true);
        if ( gray == null ) {
            return null;
        }

        boolean bRet = buildMaskByPoints(points, nType, penWidth, gray);
        if ( !bRet ) {
            gray.destroyData();
            return null;
        }

        // setMaskImageModel copies the edited image again, so the returned image and the one kept
        // in mGrayMask are separate objects.
        setMaskImageModel(gray);
        return gray;
    }
	
}
