/*
 * Empty marker interface; it imposes nothing on implementers.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

public interface APLAjustInfo
{

}
