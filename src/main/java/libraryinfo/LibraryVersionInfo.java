package libraryinfo;

/**
 * A library's name and version, as the version components report them.
 */
public abstract class LibraryVersionInfo {
    public abstract String getLibraryName();

    public abstract String getVersion();

    static LibraryVersionInfo create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }
}
