/*
 * Holds one file's URL, target path and name, together with its share of the whole mission and its
 * latest progress from 0 to 100. The mission sets the share and the progress. The group reads the
 * progress and registers itself as listener, and the mission runs that listener when the file
 * completes.
 */
package app.download.multi;

import tasks.BaseTask;

import java.math.BigDecimal;

public class DownloadTask {
    private String url; //下载url
    private String path;
    private String fileName;
    private BigDecimal percent; //该mission在总task中所占百分比
    private download.DownloadTask downloader; //下载器
    private int progress = 0; // 下载进度条,这里只从0-100
    /**
     * Set by DownloadGroup.startAll; until then it is null and the mission skips notifying it.
     */
    private BaseTask listener;

    public DownloadTask(String url, String path, String fileName) {
        this.url = url;
        this.path = path;
        this.fileName = fileName;
    }

    public BaseTask getListener() {
        return listener;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public download.DownloadTask getDownloader() {
        return downloader;
    }

    public String getUrl() {
        return url;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public int getProgress() {
        return progress;
    }

    public void setListener(BaseTask listener) {
        this.listener = listener;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
