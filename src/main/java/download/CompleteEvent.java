package download;

/** A file finished downloading. */
public class CompleteEvent {
    public final String url;

    public CompleteEvent(String url) {
        this.url = url;
    }
}
