package com.jalsario.ai.activity.home.bean;

import androidx.annotation.Keep;

/**
 * One tool of the home grid, as read from the asset tools/tools.txt.
 */
@Keep
public class ToolsBean {
    private int id;
    private String name;
    private String link;
    private String trackingName;
    /** 1: the tool works on a file picked first */
    private int fileType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public int getFileType() {
        return fileType;
    }
}
