/*
 * Reports which libraries are in use and their versions, as one string. At construction it joins
 * the set of LibraryVersionInfo from the component container into "name/version" entries separated
 * by spaces. On each getInfo call it appends whatever the global registrar holds at that moment.
 * Example: a container set {a/1, b/2} with extra {c/3} gives "a/1 b/2 c/3". The order follows each
 * set's iteration order.
 */
package libraryinfo;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent implements InfoProvider {

    private final String versions;
    private final GlobalLibraryVersionRegistrar extraInfo;

    LibraryVersionComponent(Set<LibraryVersionInfo> versions, GlobalLibraryVersionRegistrar extraInfo) {
        // Built once, because the container's set is fixed when the component is created.
        this.versions = buildVersionString(versions);
        this.extraInfo = extraInfo;
    }

    /**
     * Declares a dependency on every LibraryVersionInfo in the container, so entries added through
     * LibraryComponents flow in here.
     */
    public static Component<InfoProvider> getComponent() {
        return Component.builder(InfoProvider.class)
                .add(Dependency.setOf(LibraryVersionInfo.class))
                .factory(c -> new LibraryVersionComponent(c.setOf(LibraryVersionInfo.class), GlobalLibraryVersionRegistrar.getInstance()))
                .build();
    }

    private static String buildVersionString(Set<LibraryVersionInfo> versions) {
        StringBuilder result = new StringBuilder();

        for (Iterator<LibraryVersionInfo> i = versions.iterator(); i.hasNext(); ) {
            LibraryVersionInfo version = i.next();
            result.append(version.getLibraryName()).append('/').append(version.getVersion());

            // A space goes only between entries, so a set of one gives "a/1" with no trailing
            // space.
            if (i.hasNext()) {
                result.append(' ');
            }
        }

        return result.toString();
    }

    @Override
    public String getInfo() {
        // Read on every call, so versions registered after construction still show up.
        Set<LibraryVersionInfo> extraVersions = extraInfo.getRegisteredVersions();

        // With no extra versions, the cached string is returned unchanged, with no trailing space
        // added.
        if (extraVersions.isEmpty()) {
            return versions;
        }

        return versions + " " + buildVersionString(extraVersions);
    }
}
