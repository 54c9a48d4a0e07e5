package dispatch;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.download.MultiDownloadLogger;
import b2.TaskInfo;
import c2.SpeedMonitor;
import download.DownloadTask;
import download.DownloadThread;

/**
 * Runs the downloads: a task per file, which checks the file on the server and then hands its
 * byte ranges to download threads. Queued work runs by priority (download.PriorityTask). Progress,
 * completion and errors go out as events through MultiDownloadLogger.
 */
public class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>());

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    /** Fetches url into path/fileName with up to threadCount threads. */
    public void download(String url, String path, String fileName, int threadCount, int blockSize) {
        new File(path).mkdirs();
        DownloadTask task = new DownloadTask(new TaskInfo(url, path, fileName), new SpeedMonitor(threadCount, blockSize));
        task.setState(1);
        task.setListener(new MultiDownloadLogger());
        execute(task);
    }

    public void execute(Runnable work) {
        executor.execute(work);
    }

    /** Drops queued work; a running download thread is told to stop. */
    public void remove(Runnable work) {
        executor.remove(work);
        if (work instanceof DownloadThread) {
            ((DownloadThread) work).cancel();
        }
    }
}
