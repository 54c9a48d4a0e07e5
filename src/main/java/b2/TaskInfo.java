package b2;

/** What one download fetches and where it puts it; the size is learnt from the server. */
public class TaskInfo {
    private final String url;
    private final String saveDir;
    private final String fileName;
    private long fileSize;

    public TaskInfo(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
