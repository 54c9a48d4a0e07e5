package libraryinfo;

import java.util.Collections;
import java.util.Set;

/**
 * The library versions registered for the whole process, beside those that the components
 * inject. Nothing in this app registers one.
 */
public class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    public Set<LibraryVersionInfo> getRegisteredVersions() {
        return Collections.emptySet();
    }
}
