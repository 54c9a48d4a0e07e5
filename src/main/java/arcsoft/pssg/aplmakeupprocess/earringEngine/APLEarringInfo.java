/*
 * Holds the result of APLEarringEngine.processEarringWith: the cheek width behind the visibility
 * margin, a visibility flag and an anchor point for each earring, and a ret flag. Outside this
 * package, instances come only from createWith, because the constructor and initWith are
 * package-private and there are no public setters.
 */
package arcsoft.pssg.aplmakeupprocess.earringEngine;

public class APLEarringInfo
{
    private float cheekWidth;
    private APLPoint leftEarringAnchor;
    private boolean isLeftVisible;
    /**
     * Set to true by the engine, which returns null instead of an instance when it can't place
     * earrings.
     */
    private boolean ret;
    private boolean isRightVisible;
    private APLPoint rightEarringAnchor;

    APLEarringInfo() {
    }

    public static APLEarringInfo createWith(float cheekWidth, boolean isLeftVisible, boolean isRightVisible, APLPoint leftEarringAnchor, APLPoint rightEarringAnchor, boolean ret) {
        APLEarringInfo info = new APLEarringInfo();
        info.initWith(cheekWidth, isLeftVisible, isRightVisible, leftEarringAnchor, rightEarringAnchor, ret);
        return info;
    }

    public float getCheekWidth() {
        return this.cheekWidth;
    }

    public APLPoint getLeftEarringAnchor() {
        return this.leftEarringAnchor;
    }

    public APLPoint getRightEarringAnchor() {
        return this.rightEarringAnchor;
    }

    /**
     * Keeps the anchor references as given, so later changes to those APLPoint objects show
     * through the getters.
     */
    void initWith(float cheekWidth, boolean isLeftVisible, boolean isRightVisible, APLPoint leftEarringAnchor, APLPoint rightEarringAnchor, boolean ret) {
        this.ret = ret;
        this.isLeftVisible = isLeftVisible;
        this.isRightVisible = isRightVisible;
        this.cheekWidth = cheekWidth;
        this.leftEarringAnchor = leftEarringAnchor;
        this.rightEarringAnchor = rightEarringAnchor;
    }

    public boolean isLeftVisible() {
        return this.isLeftVisible;
    }

    public boolean isRet() {
        return this.ret;
    }

    public boolean isRightVisible() {
        return this.isRightVisible;
    }
}
