/*
 * Pen kinds passed with adjust points to the hair-mask engine.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

public enum APLAdjustPenType
{
    APLAdjustPenType_Unknown,
    APLAdjustPenType_Brush,
    APLAdjustPenType_Eraser
}
