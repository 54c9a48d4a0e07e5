/*
 * Describes one makeup template by numeric id, file URL, thumbnail URL, pro flag and track name,
 * each with a getter and setter.
 */
package com.jalsario.ai.photo.feature.edit.bean.makeuptool;

import androidx.annotation.Keep;

@Keep
public class MakeupTemplateBean {
    private int id;
    private String trackName;
    private boolean pro;
    private String fileUrl;
    private String thumbUrl;

    /**
     * Parameter order differs from field order: fileUrl and thumbUrl come right after id, and
     * trackName comes last. Positional callers must match this, e.g. new MakeupTemplateBean(3,
     * file, thumb, false, name).
     */
    public MakeupTemplateBean(int id, String fileUrl, String thumbUrl, boolean pro, String trackName) {
        this.id = id;
        this.trackName = trackName;
        this.pro = pro;
        this.fileUrl = fileUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getId() {
        return id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTrackName() {
        return trackName;
    }

    public boolean isPro() {
        return pro;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }
}
