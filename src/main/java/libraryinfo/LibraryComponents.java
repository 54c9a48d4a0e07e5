package libraryinfo;

import android.content.Context;

import qb.d_2;
import qb.e_2;
import qb.r_2;

public class LibraryComponents {

    public interface VersionExtractor<T> {
        String extractVersion(T t);
    }

    /**
     * Registers a version that is fixed when this is called.
     */
    public static d_2<?> versionComponent(String libraryName, String version) {
        return d_2.j(LibraryVersionInfo.create(libraryName, version), LibraryVersionInfo.class);
    }

    /**
     * Defers the version lookup until a Context can be supplied, for libraries that read their
     * version from it.
     */
    public static d_2<?> contextComponent(String libraryName, VersionExtractor<Context> extractor) {
        return d_2.k(LibraryVersionInfo.class)
                .b(r_2.j(Context.class))
                .f(c -> LibraryComponents.createContextVersion(libraryName, extractor, c))
                .d();
    }

    /**
     * Whatever the extractor returns is used as the version.
     */
    private static LibraryVersionInfo createContextVersion(String libraryName, VersionExtractor extractor, e_2 c) {
        return LibraryVersionInfo.create(libraryName, extractor.extractVersion(c.a(Context.class)));
    }
}
