package app.options;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Static pass-throughs to the system-property readers of kotlinx.coroutines. No argument is
 * checked or altered here, bar the bounds that the *WithContext forms leave out, so any bounds or
 * fallback handling happens in those calls.
 */
public final class OptionBridge {
    public static final int defaultIntValue() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    public static final int intOption(String key, int fallback, int minimum, int maximum) {
        return SystemPropsKt.systemProp(key, fallback, minimum, maximum);
    }

    public static final long longOption(String key, long fallback, long minimum, long maximum) {
        return SystemPropsKt.systemProp(key, fallback, minimum, maximum);
    }

    /**
     * The property's raw value, or null when it is not set.
     */
    public static final String stringOption(String key) {
        return SystemPropsKt.systemProp(key);
    }

    public static final String mappedString(String key, String fallback) {
        return SystemPropsKt.systemProp(key, fallback);
    }

    public static final boolean booleanOption(String key, boolean fallback) {
        return SystemPropsKt.systemProp(key, fallback);
    }

    /**
     * This and the next take Kotlin's form of a call that leaves arguments out: bit 4 of mask
     * leaves out minimum (1), bit 8 maximum (the type's largest value).
     */
    public static int intOptionWithContext(String key, int fallback, int minimum, int maximum, int mask, Object marker) {
        return SystemPropsKt.systemProp(key, fallback, (mask & 4) != 0 ? 1 : minimum, (mask & 8) != 0 ? Integer.MAX_VALUE : maximum);
    }

    public static long longOptionWithContext(String key, long fallback, long minimum, long maximum, int mask, Object marker) {
        return SystemPropsKt.systemProp(key, fallback, (mask & 4) != 0 ? 1 : minimum, (mask & 8) != 0 ? Long.MAX_VALUE : maximum);
    }
}
