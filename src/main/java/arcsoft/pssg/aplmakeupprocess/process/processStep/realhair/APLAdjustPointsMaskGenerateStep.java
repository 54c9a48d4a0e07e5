/*
 * Builds a hair mask by asking the real-hair engine to adjust it with the info's adjust points,
 * pen type and pen scale. Both entry points return an already-ready mask as is, and return null
 * for null input or for an info that is not an APLAdjustPointsRealHairMaskInfo. generate also
 * passes the engine's result through the optional listener and stores a non-null result back on
 * the info; generateMask does neither. Instances come only from createWith, which needs a non-null
 * engine.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.info.APLAdjustPointsRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;

public class APLAdjustPointsMaskGenerateStep<K extends APLRealHairMaskInfo, V extends APLRealHairEngine> extends MaskGenerateStep<K>
{
    private APLAdjustPointsMaskGenerateStep()
    {
    }

    /**
     * Returns null when baseInitWith rejects the engine, that is when it is null, so callers must
     * check the result.
     */
    public static APLAdjustPointsMaskGenerateStep createWith( APLBaseEngine engine )
    {
        APLAdjustPointsMaskGenerateStep retObj = new APLAdjustPointsMaskGenerateStep();
        if( ! retObj.baseInitWith( engine ) )
        {
            retObj = null;
        }
        return retObj;
    }

    public RawImage generateMask( K info )
    {
        RawImage retImg = null;
        if( info == null )
        {
            return null;
        }
        if( ! (info instanceof APLAdjustPointsRealHairMaskInfo) )
        {
            return null;
        }
        if( info.isMaskReady() )
        {
            retImg = info.getMaskImageModel();
            return retImg;
        }

        // The cast assumes createWith was given an APLRealHairEngine; another engine type throws
        // ClassCastException here, while a null mEngine after recycle passes the cast and hits the
        // check below.
        APLRealHairEngine engine = ( APLRealHairEngine )mEngine;
        if( engine == null )
        {
            return retImg;
        }
        APLAdjustPointsRealHairMaskInfo adjustInfo = ( APLAdjustPointsRealHairMaskInfo )info;

        // Unlike generate, the mask is neither passed to the listener nor stored on the info.
        retImg = engine.adjustHairMaskWithPoints( adjustInfo.adjustPoints(), adjustInfo.penType(), adjustInfo.penScale() );
        return retImg;
    }

    @Override
    public RawImage generate( K info )
    {
        RawImage retImg = null;
        if( info == null )
        {
            return null;
        }
        if( info.isMaskReady() )
        {
            retImg = info.getMaskImageModel();
            return retImg;
        }
        else
        {
            // 此分支下，mask不存在
            if( ! ( info instanceof APLAdjustPointsRealHairMaskInfo ) )
            {
                return null;
            }
        }

        // Reached only for an adjust-points info with no ready mask; after recycle the engine is
        // null and the result stays null.
        APLRealHairEngine engine = ( APLRealHairEngine )mEngine;
        if( engine == null )
        {
            return retImg;
        }

        APLAdjustPointsRealHairMaskInfo adjustInfo = ( APLAdjustPointsRealHairMaskInfo )info;

        retImg = engine.adjustHairMaskWithPoints( adjustInfo.adjustPoints(), adjustInfo.penType(), adjustInfo.penScale() );
        // The listener's return value replaces the engine's mask and can turn it into null, which
        // then skips storing it.
        if( mGenerateListener != null )
        {
            retImg = mGenerateListener.generateEnd( retImg, adjustInfo.penType() );
        }
        if( retImg != null )
        {
            // A null result leaves the info's existing mask model untouched.
            adjustInfo.setMaskImageModel( retImg );
        }
        return retImg;
    }
}
