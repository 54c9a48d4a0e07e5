/*
 * Lets a caller receive per-URL callbacks for each stage of a download task, including progress
 * and errors.
 */
package app.download;

import transfer.DownloadError;
import transfer.ProgressTracker;

public interface DownloadListener {
    void onComplete(String url);

    void onDownloading(String url);

    void onError(String url, DownloadError error);

    void onProgress(String url, ProgressTracker tracker);

    void onStop(String url);

    void onThreadWaiting(String url);

    void onWaiting(String url);

    void onWorking(String url);
}
