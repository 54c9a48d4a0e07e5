/*
 * Detects the initial hair mask for one face. The real-hair engine runs on hair data loaded
 * through the shared config's resource provider, the face info bound at creation and the info's
 * hard-edge setting. A ready mask is returned without detection, and any info that is not an
 * APLOriginalRealHairMaskInfo yields null. A detected mask is stored on the info. createWith needs
 * both a non-null engine and a non-null face info, and recycle drops both references.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.info.APLOriginalRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;

public class APLOriginalMaskGenerateStep< K extends APLRealHairFaceInfo, V extends APLRealHairMaskInfo, T extends APLRealHairEngine > extends MaskGenerateStep< V >
{
    /**
     * Face the mask is detected for; set once by createWith and cleared by recycle.
     */
    private K mFaceInfo;

    private APLOriginalMaskGenerateStep()
    {
    }

    public static APLOriginalMaskGenerateStep createWith( APLBaseEngine engine, APLRealHairFaceInfo faceInfo )
    {
        APLOriginalMaskGenerateStep retObj = null;
        // The do/while(false) lets each failed check break straight to returning null.
        do
        {
            if( engine == null || faceInfo == null )
            {
                break;
            }
            APLOriginalMaskGenerateStep theObj = new APLOriginalMaskGenerateStep();
            boolean theRslt = theObj.baseInitWith( engine );
            if( ! theRslt )
            {
                break;
            }
            theObj.mFaceInfo = faceInfo;
            retObj = theObj;
        }
        while( false );
        return retObj;
    }

    /**
     * After this, generate can still return ready masks but detects nothing, because mEngine is
     * null.
     */
    @Override
    public void recycle()
    {
        super.recycle();
        mFaceInfo = null;
    }

    @Override
    public RawImage generate( V info )
    {
        RawImage retImg = null;
        if( info == null )
        {
            return null;
        }
        if( info.isMaskReady() )
        {
            retImg = info.getMaskImageModel();
        }
        else if( info instanceof APLOriginalRealHairMaskInfo )
        {
            // 此分支下，mask不存在
            APLRealHairEngine engine = ( APLRealHairEngine )mEngine;
            if( engine != null )
            {
                APLOriginalRealHairMaskInfo original_info = ( APLOriginalRealHairMaskInfo )info;
                // Hair data is loaded again on every detection; the step does not keep it.
                UDWrapper hairData = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType( APLMakeupAppProvide.APLResContentType.APLResContentType_RealHairData );
                // Missing data or missing user data leaves the result null.
                if( hairData != null && hairData.getUserData() != null )
                {
                    retImg = engine.detectHairMaskWithHairData( hairData.getUserData(), mFaceInfo, original_info.hardEdgeMask() );
                    if( retImg != null )
                    {
                        original_info.setMaskImageModel( retImg );
                    }
                    // Released once detection has run, whether or not it produced a mask.
                    hairData.recycle();
                }
            }
        }

        return retImg;
    }
}
