/*
 * Identifies a makeup style by a classify type and a string key, plus a flag that marks whether
 * the style is read from the SD card. Factories build the fixed identities (null, original, and
 * two SD-card test styles) as well as arbitrary ones. Identities are compared with equals on type
 * and key only, so the SD-card flag does not affect equality.
 */
package arcsoft.pssg.aplmakeupprocess.api;

public class APLStyleIdentityImpl implements APLMakeupAppProvide.APLStyleIdentity {
    public static final String HOTSYTLE_ORIGINAL_KEY = "-1.txt";
    /**
     * Lazily created shared instance returned by nullStyleIdentity.
     */
    private static APLStyleIdentityImpl m_stNullStyleId;
    public HotStyleClassifyType m_classifyType;
    public String m_key;
    private boolean m_bInSDCard = false;

    public enum HotStyleClassifyType {
        HotStyleClassifyType_HotStyle,
        HotStyleClassifyType_TestJson
    }

    private APLStyleIdentityImpl() {
    }

    public static APLStyleIdentityImpl createWith(HotStyleClassifyType classifyType, String styleId, boolean bInSDcard) {
        APLStyleIdentityImpl styleIdentity = new APLStyleIdentityImpl();
        styleIdentity.initWith(classifyType, styleId);
        styleIdentity.m_bInSDCard = bInSDcard;
        return styleIdentity;
    }

    private void initWith(HotStyleClassifyType type, String strKey) {
        this.m_classifyType = type;
        this.m_key = strKey;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Every call returns the same
     * object, so comparing it with == works.
     */
    public static synchronized APLStyleIdentityImpl nullStyleIdentity() {
        if (m_stNullStyleId == null) {
            m_stNullStyleId = new APLStyleIdentityImpl();
            m_stNullStyleId.initWith(HotStyleClassifyType.HotStyleClassifyType_HotStyle, "null.txt");
        }
        return m_stNullStyleId;
    }

    /**
     * Builds a new instance on each call, so callers must compare it with equals or
     * isOriginalStyleIdentity rather than ==.
     */
    public static APLStyleIdentityImpl originalStyleIdentity() {
        APLStyleIdentityImpl originalStyleId = new APLStyleIdentityImpl();
        originalStyleId.initWith(HotStyleClassifyType.HotStyleClassifyType_HotStyle, HOTSYTLE_ORIGINAL_KEY);
        return originalStyleId;
    }

    public static APLStyleIdentityImpl sdCardJSON1StyleId() {
        APLStyleIdentityImpl styleId = new APLStyleIdentityImpl();
        styleId.initWith(HotStyleClassifyType.HotStyleClassifyType_TestJson, "liveStyle.mba");
        styleId.m_bInSDCard = true;
        return styleId;
    }

    public static APLStyleIdentityImpl sdCardTxt1StyleId() {
        APLStyleIdentityImpl styleId = new APLStyleIdentityImpl();
        styleId.initWith(HotStyleClassifyType.HotStyleClassifyType_HotStyle, "liveStyle.txt");
        styleId.m_bInSDCard = true;
        return styleId;
    }

    /**
     * Two identities are equal when their classify types match and their keys are both null or
     * equal strings; m_bInSDCard is ignored. For example, createWith(HotStyle, "-1.txt", true)
     * equals originalStyleIdentity() even though only the first is flagged as on the SD card.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof APLStyleIdentityImpl)) {
            return false;
        }
        boolean rc = false;
        APLStyleIdentityImpl style2 = (APLStyleIdentityImpl) o;
        if (this.m_classifyType != style2.m_classifyType) {
            return false;
        }
        if (this.m_key != null) {
            return this.m_key.equals(style2.m_key);
        }
        if (style2.m_key == null) {
            rc = true;
        }
        return rc;
    }

    public boolean isInSDCard() {
        return this.m_bInSDCard;
    }

    /**
     * Checks the type first, so the key is compared only for HotStyle identities; a TestJson
     * identity with key "-1.txt" is not treated as original.
     */
    public boolean isOriginalStyleIdentity() {
        return this.m_classifyType == HotStyleClassifyType.HotStyleClassifyType_HotStyle && this.m_key.equals(HOTSYTLE_ORIGINAL_KEY);
    }
}
