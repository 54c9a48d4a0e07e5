package app.options;

/**
 * Static pass-throughs to NativeOptions and NativeDefaults. No argument is checked or altered
 * here, so any bounds or fallback handling happens in those calls.
 */
public final class OptionBridge {
    public static final int defaultIntValue() {
        return NativeDefaults.defaultIntValue();
    }

    public static final int intOption(String key, int fallback, int minimum, int maximum) {
        return NativeOptions.intOption(key, fallback, minimum, maximum);
    }

    public static final long longOption(String key, long fallback, long minimum, long maximum) {
        return NativeOptions.longOption(key, fallback, minimum, maximum);
    }

    /**
     * Reads from NativeDefaults, not NativeOptions, unlike the other keyed lookups.
     */
    public static final String stringOption(String key) {
        return NativeDefaults.stringDefault(key);
    }

    public static final String mappedString(String key, String fallback) {
        return NativeOptions.mappedString(key, fallback);
    }

    public static final boolean booleanOption(String key, boolean fallback) {
        return NativeOptions.booleanOption(key, fallback);
    }

    public static int intOptionWithContext(String key, int fallback, int minimum, int maximum, int mask, Object marker) {
        return NativeOptions.intOptionWithContext(key, fallback, minimum, maximum, mask, marker);
    }

    public static long longOptionWithContext(String key, long fallback, long minimum, long maximum, int mask, Object marker) {
        return NativeOptions.longOptionWithContext(key, fallback, minimum, maximum, mask, marker);
    }
}
