/*
 * Returns the version string of the Kotlin runtime, or null when the Kotlin standard library
 * cannot be loaded and NoClassDefFoundError is thrown.
 */
package libraryinfo;

public final class VersionInfo {
    public static String getSdkVersion() {
        String sdkVersion;
        try {
            sdkVersion = kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            sdkVersion = null;
        }

        return sdkVersion;
    }
}
