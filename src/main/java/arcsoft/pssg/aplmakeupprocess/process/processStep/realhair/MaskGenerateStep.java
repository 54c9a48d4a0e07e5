/*
 * Base for mask-generation steps: holds the engine set by baseInitWith and cleared by recycle,
 * plus an optional listener, while generate returns null unless a subclass overrides it.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.info.APLBaseMaskInfo;

public class MaskGenerateStep< T extends APLBaseMaskInfo >
{
    protected APLBaseEngine mEngine;
    protected GenerateListener mGenerateListener;

    protected MaskGenerateStep()
    {

    }

    /**
     * A null engine leaves the step without one and returns false; the factories turn false into a
     * null result.
     */
    protected boolean baseInitWith( APLBaseEngine engine )
    {
        boolean retRslt = false;
        if( engine != null )
        {
            mEngine = engine;
            retRslt = true;
        }
        return retRslt;
    }

    public void recycle()
    {
        mEngine = null;
    }

    public void setGenerateListener( GenerateListener listener )
    {
        mGenerateListener = listener;
    }

    public RawImage generate( T info )
    {
        return null;
    }

    public interface GenerateListener
    {
        public RawImage generateEnd( RawImage mask, APLAdjustPenType type );
    }
}
