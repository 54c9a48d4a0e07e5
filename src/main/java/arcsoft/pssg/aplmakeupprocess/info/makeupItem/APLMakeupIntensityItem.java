/*
 * Makeup item that carries one integer intensity, clamped to -100..100, plus a flag that records
 * whether the last value set was in range. Subclasses initialize it through initWithItemType,
 * which sets the base fields and then passes the intensity through setIntensity.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupIntensityItem extends APLMakeupItem {
    private boolean mIsValidIntensity;
    private int m_intensity;

    @Override
    public boolean equals(Object anObject) {
        // Only item type, enabled flag and stored intensity are compared. The extra tag and the
        // runtime special flag are not compared here.
        if (anObject == null || !(anObject instanceof APLMakeupIntensityItem)) {
            return false;
        }
        APLMakeupIntensityItem compObj = (APLMakeupIntensityItem) anObject;
        if (itemType() != compObj.itemType() || this.m_enabled != compObj.m_enabled || this.m_intensity != compObj.m_intensity) {
            return false;
        }
        return true;
    }

    public int getIntensity() {
        return this.m_intensity;
    }

    public void initWithItemType(APLMakeupItemType itemType, boolean enabled, String extraTag, int intensity) {
        baseInitWith(itemType, enabled, extraTag);
        setIntensity(intensity);
    }

    public int intensity() {
        return this.m_intensity;
    }

    public boolean isValidIntensity() {
        return this.mIsValidIntensity;
    }

    @Override
    public boolean isValidParam() {
        // Zero is rejected, while any in-range negative value passes.
        return super.isValidParam() && this.m_intensity != 0;
    }

    /**
     * The value is clamped, and the flag records whether clamping happened. For example, 150
     * stores 100 with the flag false, -120 stores -100 with the flag false, and 50 stores 50 with
     * the flag true.
     */
    public void setIntensity(int intensity) {
        this.m_intensity = intensity;
        if (intensity > 100) {
            this.mIsValidIntensity = false;
            this.m_intensity = 100;
            return;
        }
        if (intensity < -100) {
            this.mIsValidIntensity = false;
            this.m_intensity = -100;
            return;
        }
        this.mIsValidIntensity = true;
    }
}
