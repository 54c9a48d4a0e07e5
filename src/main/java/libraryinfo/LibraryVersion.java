/*
 * An immutable value holding a library name and a version string, both checked for null when it is
 * built. Equality is decided by those two fields against any LibraryVersionInfo, and the hash and
 * toString use the same two fields.
 */
package libraryinfo;

import java.util.Objects;

final class LibraryVersion extends LibraryVersionInfo {

  private final String libraryName;
  private final String version;

  LibraryVersion(String libraryName, String version) {
    // Fails fast with a NullPointerException that carries this message, so a null never gets
    // stored.
    Objects.requireNonNull(libraryName, "Null libraryName");
    this.libraryName = libraryName;
    Objects.requireNonNull(version, "Null version");
    this.version = version;
  }

  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName
        + ", version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Checks against the base type, so an object of another subclass with the same name and
    // version counts as equal.
    if (o instanceof LibraryVersionInfo) {
      LibraryVersionInfo that = (LibraryVersionInfo) o;
      return (this.libraryName.equals(that.getLibraryName()))
           && (this.version.equals(that.getVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in turn; int overflow wraps around
    // without error.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

}
