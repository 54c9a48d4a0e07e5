/*
 * Pairs a failed file's URL with its error, so listeners can tell which download failed.
 */
package download;

import transfer.DownloadError;

/** A file failed to download. */
public class ErrorEvent {
    public final String url;
    public final DownloadError error;

    public ErrorEvent(String url, DownloadError error) {
        this.url = url;
        this.error = error;
    }
}
