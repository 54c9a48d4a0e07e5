/*
 * Receives task-level speed, progress, error and cancel notifications, each keyed by an integer
 * task id.
 */
package app.download;

import transfer.DownloadError;

public interface TaskEventListener {
    void onSpeedUpdate(int taskId, long bytesPerSecond, long timestamp);
    void onTaskCancel(int taskId);
    void onTaskError(int taskId, DownloadError error);
    void onTaskProgress(int taskId, long downloadedBytes, long totalBytes);
}
