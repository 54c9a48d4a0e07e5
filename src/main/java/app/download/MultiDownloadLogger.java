/*
 * Listens to download callbacks for each URL and writes a log line tagged "multiDL" for every
 * event. Error, progress and completion are also wrapped in event objects and posted on the
 * default EventBus, so subscribers elsewhere can react without holding a listener.
 */
package app.download;

import download.CompleteEvent;
import download.ErrorEvent;
import download.Log2;
import download.ProgressEvent;
import org.greenrobot.eventbus.EventBus;
import transfer.DownloadError;
import transfer.ProgressTracker;

/**
 * Logs every callback; only error, progress and complete are also posted to the default
 * EventBus.
 */
public class MultiDownloadLogger implements DownloadListener {
    private static final String TAG = "multiDL";

    @Override
    public void onError(String url, DownloadError error) {
        // error must not be null, because its message is read while the log line is built.
        Log2.log(TAG, "URL: " + url + "， task error, error msg: " + error.getMessage());
        // Any subscriber on the default bus that is registered for ErrorEvent receives the URL
        // together with the error object.
        EventBus.getDefault().post(new ErrorEvent(url, error));
    }

    @Override
    public void onProgress(String url, ProgressTracker tracker) {
        Log2.log(TAG, "URL: " + url + "， progress");
        // The tracker itself goes into the event rather than a snapshot of its numbers, so
        // subscribers read whatever values it holds when they handle the event.
        EventBus.getDefault().post(new ProgressEvent(url, tracker));
    }

    @Override
    public void onWorking(String url) {
        Log2.log(TAG, "URL: " + url + "， task working");
    }

    @Override
    public void onDownloading(String url) {
        Log2.log(TAG, "URL: " + url + "， thread dling");
    }

    @Override
    public void onWaiting(String url) {
        Log2.log(TAG, "URL: " + url + "， task waiting");
    }

    @Override
    public void onStop(String url) {
        Log2.log(TAG, "URL: " + url + "， task stop");
    }

    @Override
    public void onComplete(String url) {
        Log2.log(TAG, "URL: " + url + "， complete");
        // Only the URL is sent with completion; the remaining state callbacks are logged and never
        // posted.
        EventBus.getDefault().post(new CompleteEvent(url));
    }

    @Override
    public void onThreadWaiting(String url) {
        Log2.log(TAG, "URL: " + url + "， thread waiting");
    }
}
