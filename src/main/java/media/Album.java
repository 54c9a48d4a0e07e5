/*
 * Holds a bucket's id and name. The video list and cover path are set afterwards, and videos stays
 * null until setVideos is called.
 */
package media;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One MediaStore bucket of videos, as the picker lists it. Two albums are equal when their
 * bucket ids are.
 */
public class Album {
    private final String folderId;
    private final String name;
    private ArrayList<MediaFileInfo> videos;
    private String cover;

    public Album(String folderId, String name) {
        this.folderId = folderId;
        this.name = name;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<MediaFileInfo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<MediaFileInfo> videos) {
        this.videos = videos;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Only folderId counts, so albums with different names or videos but one id are equal.
     * hashCode hashes the same id, null included.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Album && Objects.equals(folderId, ((Album) o).folderId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folderId);
    }
}
