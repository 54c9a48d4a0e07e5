/*
 * Mutable holder exposing one real-hair mask info as a public field.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;

public class MaskInfoWrap<T extends APLRealHairMaskInfo>
{
    public T readyMaskInfo;
}
