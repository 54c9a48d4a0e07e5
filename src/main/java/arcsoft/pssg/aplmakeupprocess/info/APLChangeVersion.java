/*
 * Change counter in which Integer.MAX_VALUE doubles as a deprecated marker. Increments stop at
 * that value, so the counter never overflows, and reaching it by incrementing also makes the
 * version deprecated. Copies and equality use only the counter value.
 */
package arcsoft.pssg.aplmakeupprocess.info;

public class APLChangeVersion {

    public void increaseVersion() {
        // Example: at MAX_VALUE - 1 one more increment gives MAX_VALUE, after which isDeprecated
        // is true and further increments do nothing.
        if (m_changeVersion != Integer.MAX_VALUE) {
            ++m_changeVersion;
        }
    }

    public void markDeprecated() {
        m_changeVersion = Integer.MAX_VALUE;
    }

    public boolean isDeprecated() {
        return m_changeVersion == Integer.MAX_VALUE;
    }

    public int curVersion() {
        return m_changeVersion;
    }

    public void updateChangeVersion(APLChangeVersion chgVer) {
        // chgVer must be non-null. Only the number is copied, so the two objects stay independent
        // afterwards.
        m_changeVersion = chgVer.m_changeVersion;
    }

    public APLChangeVersion copy() {
        APLChangeVersion copyChangeVersion = new APLChangeVersion();
        copyChangeVersion.m_changeVersion = m_changeVersion;
        return copyChangeVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof APLChangeVersion)) {
            return false;
        }

        APLChangeVersion objChangeVer = (APLChangeVersion) obj;
        return objChangeVer.m_changeVersion == m_changeVersion;
    }

    /**
     * volatile makes a value written by one thread visible to reads in others.
     */
    private volatile int m_changeVersion;
}
