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
    /**
     * Every message puts a full-width comma after the URL.
     */
    private static final String TAG = "multiDL";

    @Override
    public void onError(String str, DownloadError error) {
        // getMessage is called directly, so a null error throws here before anything is posted.
        Log2.log(TAG, "URL: " + str + "， task error, error msg: " + error.getMessage());
        EventBus.getDefault().post(new ErrorEvent(str, error));
    }

    @Override
    public void onProgress(String str, ProgressTracker tracker) {
        Log2.log(TAG, "URL: " + str + "， progress");
        EventBus.getDefault().post(new ProgressEvent(str, tracker));
    }

    @Override
    public void onWorking(String str) {
        Log2.log(TAG, "URL: " + str + "， task working");
    }

    @Override
    public void onDownloading(String str) {
        Log2.log(TAG, "URL: " + str + "， thread dling");
    }

    @Override
    public void onWaiting(String str) {
        Log2.log(TAG, "URL: " + str + "， task waiting");
    }

    @Override
    public void onStop(String str) {
        Log2.log(TAG, "URL: " + str + "， task stop");
    }

    @Override
    public void onComplete(String str) {
        Log2.log(TAG, "URL: " + str + "， complete");
        EventBus.getDefault().post(new CompleteEvent(str));
    }

    @Override
    public void onThreadWaiting(String str) {
        Log2.log(TAG, "URL: " + str + "， thread waiting");
    }
}
