package media;

import java.io.Serializable;

/**
 * One video file: its MediaStore id and name, size, length in ms and path. The picker numbers the
 * chosen ones (selectIndex, 0 when not chosen) and hands them to the editor in an intent.
 */
public class MediaFileInfo implements Serializable {
    private String id;
    private String name;
    private long date;
    private long duration;
    private String path;
    private int width;
    private int height;
    private int selectIndex;

    public MediaFileInfo(String id, String name, long date, long duration, String path, int width, int height) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.duration = duration;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /** Size and length only, as read from a file's metadata. */
    public MediaFileInfo(int width, int height, long duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
