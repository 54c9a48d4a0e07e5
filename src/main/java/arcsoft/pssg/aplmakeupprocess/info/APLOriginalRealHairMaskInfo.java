/*
 * Stands for the untouched real-hair mask as a paint mask that carries only a hard-edge flag, and
 * reports itself as the sole entry of its dependency chain.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import java.util.ArrayList;

public class APLOriginalRealHairMaskInfo<T extends APLRealHairMaskInfo> extends APLPaintMaskInfo {
    protected boolean m_hardEdgeMask;

    protected APLOriginalRealHairMaskInfo()
    {
    }

    public static APLOriginalRealHairMaskInfo initWithHardEdgeMask(boolean hardEdgeMask_)
    {
        APLOriginalRealHairMaskInfo  pInfo = new APLOriginalRealHairMaskInfo();
        pInfo.m_hardEdgeMask = hardEdgeMask_;
        return pInfo;
    }

    @Override
    public ArrayList<T> getDependentMaskInfosLink()
    {
        ArrayList<T> arrTRef = new ArrayList<>();

        // The returned list always holds exactly this one object, so a walk over dependent masks
        // ends here.
        arrTRef.add((T)this);

        return arrTRef;
    }

    public boolean hardEdgeMask()
    {
        return m_hardEdgeMask;
    }


}
