package app.download;

import transfer.DownloadError;
import transfer.ProgressTracker;

/**
 * Each callback gets the task's URL string as its key; MultiDownloadLogger implements all of them.
 */
public interface DownloadListener {
    void onComplete(String str);

    void onDownloading(String str);

    void onError(String str, DownloadError error);

    void onProgress(String str, ProgressTracker tracker);

    void onStop(String str);

    void onThreadWaiting(String str);

    void onWaiting(String str);

    void onWorking(String str);
}
