/*
 * Carries the three flags that decide which cached intermediate images the makeup pipeline may
 * keep; the defaults keep everything, and allReMakeup flips all three to force full regeneration.
 */
package arcsoft.pssg.aplmakeupprocess.info;

public class APLMidResultChangeContext {
    public boolean m_reserveCurWigPrevImageMidResult = true;        //当前wig之前效果无改变保留状态
    public boolean m_reserveSkinMidResult = true;           //美肤无改变保留状态
    public boolean m_bKeyPtsOrRhMaskModified = false;       //关键点或真发遮罩是否改变, 默认无改变

    public void allReMakeup() {     //所有中间结果都重新生成
        m_reserveCurWigPrevImageMidResult = false;
        m_reserveSkinMidResult = false;
        m_bKeyPtsOrRhMaskModified = true;
    }
}
