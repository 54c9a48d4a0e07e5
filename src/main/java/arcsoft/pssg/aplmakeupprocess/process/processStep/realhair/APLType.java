/*
 * Two kinds, real hair and paint, passed to adjust-session receivers.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

public enum APLType
{
    REALHAIR,
    PAINT
}
