/*
 * Callback taking a session object, a hair outline and an APLType.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

public interface APLAdjustSessionParamReceiver<K,V>
{
    void adjustSession( K sessionObj, V hairOutline, APLType type );
}
