/*
 * Counts nested process entries: enterProcess returns true only when the count rises from zero to
 * one, leaveProcess only when it falls back to zero.
 */
package arcsoft.pssg.aplmakeupprocess.session;

public class APLProcessRunningSession {

    private int m_number;
    public APLProcessRunningSession(){
        m_number = 0;
    }

    public boolean enterProcess(){
        boolean isChanged = false;
        ++m_number;
        if (m_number == 1)
        {
            isChanged = true;
        }
        return isChanged;
    }

    public boolean leaveProcess(){
        boolean isChanged = false;
        --m_number;
        if (m_number == 0){
            isChanged = true;
        }
        return isChanged;
    }
}
