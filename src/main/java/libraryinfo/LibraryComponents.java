/*
 * Factories for Firebase components that each add one LibraryVersionInfo into the container's set
 * of versions. The version is either a fixed string or is worked out from the Context when the
 * container builds the component. LibraryVersionComponent later joins that set into a single
 * string.
 */
package libraryinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryComponents {

    public interface VersionExtractor<T> {
        String extractVersion(T t);
    }

    public static Component<?> versionComponent(String libraryName, String version) {
        return Component.intoSet(LibraryVersionInfo.create(libraryName, version), LibraryVersionInfo.class);
    }

    /**
     * The version is worked out only when the container builds this component, using the required
     * Context dependency.
     */
    public static Component<?> contextComponent(String libraryName, VersionExtractor<Context> extractor) {
        return Component.intoSetBuilder(LibraryVersionInfo.class)
                .add(Dependency.required(Context.class))
                .factory(c -> LibraryComponents.createContextVersion(libraryName, extractor, c))
                .build();
    }

    private static LibraryVersionInfo createContextVersion(String libraryName, VersionExtractor extractor, ComponentContainer c) {
        // The Context comes from the container that resolved the required dependency declared
        // above.
        return LibraryVersionInfo.create(libraryName, extractor.extractVersion(c.get(Context.class)));
    }
}
