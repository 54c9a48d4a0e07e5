/*
 * Tracks one batch of per-file download entries, starts each file through the shared Dispatcher
 * and tells a TaskListener once every entry reports full progress. startAll makes this group the
 * listener of each entry, so that when the mission marks an entry complete it calls run, which
 * rechecks the whole batch. The listener must be set before the last entry completes, since
 * onFinished is attempted from run only.
 */
package app.download.multi;

import com.SelneTix.tools.Logger;

import tasks.BaseTask;
import tasks.TaskListener;

import dispatch.Dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DownloadGroup extends BaseTask {
    public List<app.download.multi.DownloadTask> tasks = new ArrayList<>(); //下载需要的文件列表
    private TaskListener listener;
    private int threadCount = 1;
    private int blockSize = 256;

    public DownloadGroup(List<app.download.multi.DownloadTask> tasks, int threadCount, int blockSize) {
        this.tasks = tasks;
        this.threadCount = threadCount;
        this.blockSize = blockSize;
    }

    private void notifyFinished() {
        if (Objects.nonNull(listener)) {
            listener.onFinished();
        }
    }

    @Override
    public void run() {
        super.run();
        // This also stops repeat notification: once the batch has finished, the list is cleared,
        // so later calls return here.
        if (null == tasks || tasks.size() <= 0) {
            return;
        }
        boolean allComplete = true;
        // Scans in order and stops at the first entry below 100; entries before it are logged as
        // complete.
        for (app.download.multi.DownloadTask entity : tasks) {
            if (entity.getProgress() != 100) { //任务还没完成
                allComplete = false;
                Logger.logError("multiDL-mission", "url = " + entity.getUrl() + ", uncomplete");
                break;
            }
            Logger.logError("multiDL-mission", "url = " + entity.getUrl() + ", complete");
        }
        if (allComplete) {
            Logger.logError("multiDL-mission", "all compete!!");
            tasks.clear();
            notifyFinished();
        }
    }

    public void startAll() {
        if (Objects.nonNull(tasks) && tasks.size() > 0) {
            for (app.download.multi.DownloadTask entity : tasks) {
                entity.setListener(this);
                String url = entity.getUrl();
                String path = entity.getPath();
                String fileName = entity.getFileName();
                Dispatcher.getInstance().download(url, path, fileName, threadCount, blockSize);
            }
        }
    }

    public DownloadGroup setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }
}
