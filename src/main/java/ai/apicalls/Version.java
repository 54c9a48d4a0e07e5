/*
 * A mutable pair of integers for a major and a minor version number, with no checks and no
 * comparison.
 */
package ai.apicalls;

public class Version {
    public int major;
    public int minor;
    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
