/*
 * Drives one multi-part HTTP download. run probes the URL with a HEAD request and pre-sizes a
 * temporary local file. prepareThreads then reads a 48-byte mapped status file and either lays out
 * fresh segments or resumes the unfinished ones, handing each to a DownloadThread on the
 * Dispatcher. The threads call back through TaskEventListener; those callbacks move the shared
 * TaskState through its numeric codes, feed the ProgressTracker and forward events to the
 * DownloadListener. At 100 percent the temporary file is renamed and the status file deleted, and
 * the first thread error withdraws all threads and deletes the status file.
 */
package download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import java.net.HttpURLConnection;

import b2.TaskInfo;
import transfer.DownloadError;
import transfer.ProgressTracker;
import c2.SpeedMonitor;
import c2.TaskState;
import dispatch.Dispatcher;
import app.download.DownloadListener;
import app.download.TaskEventListener;
import z1.LimitHolder;
import z1.LimitPolicy;

/**
 * Acts as the TaskEventListener of its own DownloadThreads; threads is keyed by 1-based segment
 * index, and that index also selects the thread's 16-byte record in the status file.
 */
public class DownloadTask extends PriorityTask implements Runnable, TaskEventListener {
    private TaskInfo taskInfo;
    private TaskState state;
    private ProgressTracker progress;
    private SpeedMonitor config;
    private DownloadListener listener;
    private ConcurrentHashMap<Integer, DownloadThread> threads = new ConcurrentHashMap<>();

    /**
     * The same SpeedMonitor is kept by PriorityTask for ordering and is handed to every
     * DownloadThread this task creates.
     */
    public DownloadTask(TaskInfo taskInfo, SpeedMonitor config) {
        super(config);
        this.taskInfo = taskInfo;
        this.config = config;
    }

    /**
     * Runs after the HEAD probe and createLocalFile. A record counts as pending only when its end
     * value is above zero, so if no record has a positive end, num is 0 and the segments are laid
     * out afresh.
     */
    private void prepareThreads(boolean hasRangeSupport, boolean forceInit) {
        RandomAccessFile statusFile = null;
        FileChannel statusFileChannel = null;
        try {
            statusFile = TempFiles.openStatusFile(taskInfo.getSaveDir(), taskInfo.getFileName());
            statusFileChannel = statusFile.getChannel();

            // status file: 3 records of 16 bytes each (start, end)
            MappedByteBuffer storage = statusFileChannel.map(FileChannel.MapMode.READ_WRITE, 0, 48);
            // count num of un-complete threads
            List<Integer> pendingIndexes = new ArrayList<>();
            // Example: records whose ends are 0, 8388607 and 12582912 give pendingIndexes [2, 3].
            for (int i = 0; i < 3; i++) {
                int offset = i * 16;
                long end = storage.getLong(offset + 8);
                if (end > 0) {
                    pendingIndexes.add(i + 1); // 1-based
                }
            }
            // Old entries are dropped so the map holds only the DownloadThreads created in this
            // pass.
            if (threads != null) {
                threads.clear();
            }

            int num = pendingIndexes.size();

            // A fresh layout is chosen when the server lacks range support yet more than one
            // segment is pending, when run set forceInit (no local file, or the limiter demands a
            // reset), or when nothing is pending; otherwise each pending record is resumed from
            // its stored offsets.
            if (!hasRangeSupport && num > 1 || forceInit || num <= 0) {
                initSegments(storage);
            } else {
                resumeSegments(pendingIndexes);
            }

        } catch (IOException ex) {
            // The field is read directly rather than through getState, so state may still be null
            // here.
            if (state != null) {
                state.setStatus(11);
            }
            if (listener != null) {
                listener.onError(taskInfo.getUrl(), new DownloadError(5,
                        "cant create recorder file: io exception happen!!"));
            }
        } finally {
            // Closing happens only after initSegments or resumeSegments has finished with the
            // records; closing the channel does not unmap the buffer.
            FileUtils.closeQuietly(statusFile);
            FileUtils.closeQuietly(statusFileChannel);
        }
    }

    /**
     * Splits the file into 1 to 3 contiguous segments and writes each one's start and end into its
     * status record before starting any thread, because each DownloadThread reads its range back
     * from that record.
     */
    private void initSegments(MappedByteBuffer storage) {
        long totalSize = taskInfo.getFileSize();
        // Example: 3 MiB gives 1 thread, 8 MiB gives 2, and 12 MiB gives 3.
        int threadCount = totalSize < 5 * 1024 * 1024 ? 1 : (totalSize < 10 * 1024 * 1024 ? 2 : 3);

        this.progress = new ProgressTracker(taskInfo.getFileSize(), threadCount);

        getState().setStatus(6);
        if (listener != null) listener.onThreadWaiting(taskInfo.getUrl());

        // Example with 12,582,912 bytes and 3 threads: chunk is 4,194,304, giving 0..4194303,
        // 4194304..8388607 and 8388608..12582912. The last segment absorbs any division remainder
        // and ends at totalSize itself rather than totalSize - 1.
        long chunk = totalSize / threadCount;
        long start, end;
        for (int i = 1; i <= threadCount; i++) {
            if (i == threadCount) {
                start = (i - 1) * chunk;
                end = totalSize;
            } else {
                start = (i - 1) * chunk;
                end = i * chunk - 1;
            }
            int offset = (i - 1) * 16;
            storage.putLong(offset, start);
            storage.putLong(offset + 8, end);
            // Seeds segment i in the tracker with its start as the finished position and its end
            // as the target, the same argument shape DownloadThread later reports through
            // onSpeedUpdate.
            this.progress.update(i, start, end);

            DownloadThread thread = new DownloadThread(i, taskInfo.getUrl(),
                    taskInfo.getSaveDir(), taskInfo.getFileName(), config, this);
            threads.put(i, thread);
        }
        // Threads start only after every record is written, so none can read a record before it is
        // filled.
        startThreads();
    }

    private void startThreads() {
        if (threads != null) {
            for (DownloadThread fileLoadThread : threads.values()) {
                Dispatcher.getInstance().execute(fileLoadThread);
            }
        }
    }

    /**
     * Used by run to decide whether stored segment offsets must be discarded.
     */
    private LimitPolicy getLimiter() {
        return LimitPolicy.getInstance(LimitHolder.get());
    }

    /**
     * Pre-sizes the temporary file to the probed length so threads can map and write any offset
     * range in it; the final name appears only after the rename in onSpeedUpdate. On failure it
     * sets status 11, reports error 5 and returns false.
     */
    private boolean createLocalFile() {
        boolean success = true;
        RandomAccessFile localFile = null;
        try {
            File directory = new File(taskInfo.getSaveDir());
            File localTarget = new File(directory, FileUtils.getTempName(taskInfo.getFileName()));
            localFile = new RandomAccessFile(localTarget, "rw");
            localFile.setLength(taskInfo.getFileSize());
        } catch (FileNotFoundException ex) {
            success = false;
            if (state != null) {
                state.setStatus(11);
            }
            if (listener != null) {
                listener.onError(taskInfo.getUrl(), new DownloadError(5,
                        "cant create random file: file not found!!"));
            }
        } catch (IOException ex) {
            success = false;
            if (state != null) {
                state.setStatus(11);
            }
            if (listener != null) {
                listener.onError(taskInfo.getUrl(), new DownloadError(5,
                        "cant create random file: io exception happen!!"));
            }
        } finally {
            FileUtils.closeQuietly(localFile);
        }
        return success;
    }

    /**
     * Creates threads only for the pending 1-based indexes and writes nothing, since each thread
     * reads its remaining range from its own record. The tracker is sized to the pending count,
     * not the original segment count.
     */
    private void resumeSegments(List<Integer> pendingIndexes) {
        int num = pendingIndexes.size();
        this.progress = new ProgressTracker(taskInfo.getFileSize(), num);

        getState().setStatus(6);
        if (listener != null) listener.onThreadWaiting(taskInfo.getUrl());

        for (int i = 0; i < num; i++) {
            int index = pendingIndexes.get(i);
            DownloadThread thread = new DownloadThread(index, taskInfo.getUrl(),
                    taskInfo.getSaveDir(), taskInfo.getFileName(), config, DownloadTask.this);
            threads.put(index, thread);
        }
        startThreads();
    }

    /**
     * Lazily creates the state with status 1. run reports "task setting error" unless this method
     * or setState has created the state first.
     */
    public TaskState getState() {
        if (state == null) {
            state = new TaskState(1);
        }
        return state;
    }

    public void setListener(DownloadListener l) {
        listener = l;
    }

    /**
     * Only withdraws the threads from the Dispatcher; it does not call DownloadThread.cancel, and
     * the map keeps its entries.
     */
    public void stopThreads() {
        if (threads != null && !threads.isEmpty()) {
            Iterator<DownloadThread> iterator = threads.values().iterator();
            while (iterator.hasNext()) {
                Dispatcher.getInstance().remove(iterator.next());
            }
        }
    }

    public void setState(int state) {
       if (this.state == null) {
           this.state = new TaskState(1);
       }
       this.state.setStatus(state);
    }

    @Override
    public void onTaskProgress(int index, long finished, long total) {
        Log2.d("multiDL-Task", "URL: " + taskInfo.getUrl() + ",thread-" + index + "，阻塞");
        int curStatus = getState().getStatus();
        if (curStatus != 7 && curStatus != 11) {
            getState().setStatus(7);
            if (listener != null) listener.onStop(taskInfo.getUrl());
        }
    }

    @Override
    public void onTaskCancel(int index) {
        Log2.d("multiDL-Task", "URL: " + taskInfo.getUrl() + ",thread-" + index + "，开始下载");
        if (getState().getStatus() != 8) {
            getState().setStatus(8);
            if (listener != null) listener.onDownloading(taskInfo.getUrl());
        }
    }

    @Override
    public void onTaskError(int index, DownloadError error) {
        Log2.d("multiDL-Task", "URL: " + taskInfo.getUrl() + ",thread-" + index + "，发生错误==" + error.getMessage());
        if (getState().getStatus() != 11) {
            getState().setStatus(11);
            if (listener != null) listener.onError(taskInfo.getUrl(), error);
            stopThreads();
            TempFiles.deleteStatusFile(taskInfo.getSaveDir(), taskInfo.getFileName());
        }
    }

    @Override
    public synchronized void onSpeedUpdate(int index, long finished, long total) {
        if (progress == null) {
            return;
        }
        progress.update(index, finished, total);
        int rate = progress.getPercent();
        Log2.d("multiDL-Task", "URL: " + taskInfo.getUrl() + ",thread-" + index + ",进度：start=" + finished + ",end=" + total + ",taskProgress: " + rate);
        // Status 9 makes the rename run once; any later report at 100 percent goes to onProgress
        // instead. If the rename fails, the status stays 9 and the status file is kept.
        if (rate >= 100 && getState().getStatus() != 9) {
            getState().setStatus(9);
            Log2.d("multiDL-Task", "URL: " + taskInfo.getUrl() + ", rename start!!!");
            boolean success = FileUtils.renameTempFile(taskInfo.getSaveDir(), taskInfo.getFileName());
            if (success) {
                TempFiles.deleteStatusFile(taskInfo.getSaveDir(), taskInfo.getFileName());
                Log2.d("multiDL-Task", "URL: " + taskInfo.getUrl() + ", rename end!!!");
                if (listener != null) listener.onComplete(taskInfo.getUrl());
            } else {
                if (listener != null) listener.onError(taskInfo.getUrl(), new DownloadError(5, "rename fail error!!"));
            }
        } else {
            if (listener != null) listener.onProgress(taskInfo.getUrl(), progress);
        }
    }

    @Override
    public void run() {
        TaskState state = this.state;
        DownloadListener listener = this.listener;
        boolean hasListener = listener != null;
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.getUrl())) {
            if (state != null) {
                state.setStatus(11);
            }
            if (hasListener) {
                listener.onError("unknown url", new DownloadError(1, "task info == NULL !!!"));
            }
            return;
        }
        String url = taskInfo.getUrl();

        SpeedMonitor config = this.config;
        if (config == null || state == null) {
            if (state != null) {
                state.setStatus(11);
            }
            if (hasListener) {
                listener.onError(url, new DownloadError(1, "task setting error!!"));
            }
            return;
        }
        state.setStatus(4);
        if (hasListener) listener.onWorking(url);
        HttpURLConnection connection = null;
        boolean infoReady = false;
        boolean hasRangeSupport = false;
        boolean forceInit = false;
        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            // HEAD fetches only the headers needed for size and range support. Redirects are not
            // followed, so a 3xx response reaches isSuccessful as is.
            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            int responseCode = connection.getResponseCode();
            if (CountryProvider.isSuccessful(responseCode)) {
                long totalSize = CountryProvider.getContentLength(connection);
                // A missing or zero length aborts the task, since the segment layout and file
                // pre-sizing need an exact size.
                if (totalSize > 0) {
                    taskInfo.setFileSize(totalSize);
                    hasRangeSupport = CountryProvider.supportsRange(connection);
                    boolean hasLocalFile = FileUtils.exists(taskInfo.getSaveDir(), taskInfo.getFileName());
                    boolean needsReset = getLimiter().needsReset(taskInfo);
                    // Stored offsets are discarded when FileUtils.exists reports no file under
                    // this name, or when the limiter requires a reset.
                    forceInit = !hasLocalFile || needsReset;
                    infoReady = true;
                } else {
                    state.setStatus(11);
                    if (hasListener) {
                        listener.onError(url, new DownloadError(3,
                                "Cant get content length from server, response code = " + responseCode));
                    }
                }
            } else {
                state.setStatus(11);
                if (hasListener) {
                    listener.onError(url, new DownloadError(3,
                            "Network error, response code = " + responseCode));
                }
            }
        } catch (Exception ex) {
            state.setStatus(11);
            if (hasListener) {
                listener.onError(url, new DownloadError(2, "Exception happen when check url info!!"));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // createLocalFile runs only after a successful probe, because it needs the file size just
        // stored in taskInfo.
        if (!infoReady || !createLocalFile()) {
            return;
        }
        prepareThreads(hasRangeSupport, forceInit);
    }

    @Override
    public void initStats(int downWindow, int upWindow) {
        super.initStats(downWindow, upWindow);
        if (threads != null && !threads.isEmpty()) {
            Iterator<DownloadThread> iterator = threads.values().iterator();
            while (iterator.hasNext()) {
                DownloadThread thread = iterator.next();
                thread.setSequence(AppSettings.getInstance().nextSequence());
                thread.initStats(downWindow, upWindow);
            }
        }
    }
}
