/*
 * Holds a wig's control points as a flat array of x,y int pairs, together with the pan-zoom
 * display rectangle and a flag that marks a reset request. Changes are made through the clone
 * methods, which build new instances and leave this one as it was. Equality compares only the
 * points and the reset flag, not the rectangle.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

import java.util.Arrays;

public class APLWigControlPointsInfo implements APLMakeupAppProvide.APLWigControlPoints {

    private int[]   m_controlPoints;
    private RectF   m_panZoomDispRect;
    private boolean m_bResetCtrlPts;

    private APLWigControlPointsInfo()
    {

    }

    /**
     * A null rectangle is replaced by an empty rect so that cloneWithScaleX can copy it without a
     * null check. The reset flag always starts false here.
     */
    private void baseInit(int[] ctrlPts_, RectF rect_) {
        m_controlPoints	 = ctrlPts_;
        m_panZoomDispRect = rect_;

        if (rect_ == null) {
            m_panZoomDispRect = new RectF(0, 0, 0, 0);
        }

        m_bResetCtrlPts = false;
    }

    /**
     * A reset request has no points and an empty rect; only the flag marks it as a reset.
     */
    public static APLWigControlPointsInfo createForReset() {
        APLWigControlPointsInfo pInfo = createWith(null, null);
        if (pInfo != null) {
            pInfo.m_bResetCtrlPts = true;
        }
        return pInfo;
    }

    public static APLWigControlPointsInfo createWith(int[] ctrlPts_, RectF rect_) {
        APLWigControlPointsInfo pInfo = new APLWigControlPointsInfo();
        pInfo.baseInit(ctrlPts_, rect_);
        return pInfo;
    }

    public APLWigControlPointsInfo cloneWithControlPoints(int[] ctrlPts_) {
        return createWith(ctrlPts_, this.m_panZoomDispRect);
    }

    public APLWigControlPointsInfo cloneWithPanZoomDispRect(RectF rect_) {
        return createWith(this.m_controlPoints, rect_);
    }

    /**
     * Scales even entries by scaleX_ and odd entries by scaleY_, truncating toward zero: points
     * {10,20} with scales 1.5 and 0.5 become {15,10}. The array must have even length, and the
     * result's reset flag is false because createWith sets it that way.
     */
    public APLWigControlPointsInfo cloneWithScaleX(float  scaleX_, float scaleY_) {
        int[] ctrlPoints = null;
        if (m_controlPoints != null) {
            ctrlPoints = Arrays.copyOf(m_controlPoints, m_controlPoints.length);
            for (int i = 0; i < m_controlPoints.length; i+=2) {
                ctrlPoints[i] = (int)(ctrlPoints[i]*scaleX_);
                ctrlPoints[i+1] = (int)(ctrlPoints[i+1]*scaleY_);
            }

        }

        // The rect is copied before scaling so that this instance's rectangle is left unchanged.
        RectF rect = new RectF(m_panZoomDispRect);
        rect.left *= scaleX_;
        rect.right *= scaleX_;
        rect.top *= scaleY_;
        rect.bottom *= scaleY_;

        return createWith(ctrlPoints, rect);
    }

    public  int[] controlPoints() {
        return m_controlPoints;
    }

    @Override
    public boolean equals(Object object) {

        if (object == null || (!(object instanceof APLWigControlPointsInfo))) {
            return false;
        }

        return isSameControlPoints((APLWigControlPointsInfo)object);
    }

    public  boolean isResetCtrlPts() {
        return m_bResetCtrlPts;
    }

    public  boolean isSameControlPoints(APLWigControlPointsInfo anotherObject_) {
        if (anotherObject_ == null) {
            return false;
        }

        // Arrays.equals treats two null arrays as equal, so two reset requests compare equal.
        return (Arrays.equals(m_controlPoints, anotherObject_.m_controlPoints)) && (m_bResetCtrlPts == anotherObject_.m_bResetCtrlPts);
    }

    public RectF panZoomDispRect()  {
        return m_panZoomDispRect;
    }

}
