package libraryinfo;

/**
 * Gives the library versions as one line of text.
 */
public interface InfoProvider {
    String getInfo();
}
