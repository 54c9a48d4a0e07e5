/*
 * Describes a detected face by its bounding rectangle, an integer roll degree and float roll, yaw
 * and pitch angles. The constructors copy the given rectangle, and cloneWith builds a scaled copy.
 * getFaceRect hands out a reused scratch rectangle rather than the stored one.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

public class APLFaceModel {
    private Rect mfaceRect;
    private int  mrollDegree;
    private float  mRoll;
    private float  mYaw;
    private float  mPitch;

    APLFaceModel(){
    }

    private void init(Rect faceRect, int rollDegree){
        // A null rectangle leaves mfaceRect null; getFaceRect then reports all zeros and cloneWith
        // returns null.
        if(faceRect != null) mfaceRect = new Rect(faceRect);
        mrollDegree = rollDegree;
        // This overload sets all three angles to zero.
        mRoll = mYaw = mPitch = 0.0f;
        m_tmpFaceRc = null;
    }

    public APLFaceModel cloneWith(float scaleX, float scaleY) {
        if(mfaceRect == null) return null;
        Rect newRc = new Rect(mfaceRect);
        // Rect fields are ints, so each compound assignment multiplies as a float and truncates
        // back, e.g. left 101 with scaleX 0.5 becomes 50.
        newRc.left   *= scaleX;
        newRc.right  *= scaleX;
        newRc.top    *= scaleY;
        newRc.bottom *= scaleY;
        // The clone gets its own scaled rectangle and starts with no scratch rectangle.
        APLFaceModel newModel = new APLFaceModel();
        newModel.mfaceRect = newRc;
        newModel.mrollDegree = mrollDegree;
        newModel.mRoll = mRoll;
        newModel.mPitch = mPitch;
        newModel.mYaw = mYaw;
        return newModel;
    }

    /**
     * Overwritten on every getFaceRect call, so a caller that keeps the returned Rect sees it
     * change on the next call; read its fields at once or copy it.
     */
    private Rect     m_tmpFaceRc;
    public Rect getFaceRect() {
        if(m_tmpFaceRc == null) m_tmpFaceRc = new Rect(0,0,0,0);
        if(mfaceRect != null) m_tmpFaceRc.set(mfaceRect);
        else m_tmpFaceRc.set(0,0,0,0);
        return m_tmpFaceRc;
    }

    public int getRollDegree() {
        return mrollDegree;
    }

    public float getmPitch() {
        return mPitch;
    }

    public float getmRoll() {
        return mRoll;
    }

    public float getmYaw() {
        return mYaw;
    }

    public APLFaceModel(Rect faceRect){
        init(faceRect,0);
    }

    public APLFaceModel(Rect faceRect, int rollDegree){
        init(faceRect,rollDegree);
    }

    public APLFaceModel(Rect faceRect, int rollDegree, float roll, float yaw, float pitch){
        init(faceRect,rollDegree, roll, yaw, pitch);
    }

    private void init(Rect faceRect, int rollDegree, float roll, float yaw, float pitch){
        if(faceRect != null) mfaceRect = new Rect(faceRect);
        mrollDegree = rollDegree;
        mRoll = roll;
        mYaw = yaw;
        mPitch = pitch;
        m_tmpFaceRc = null;
    }

}
