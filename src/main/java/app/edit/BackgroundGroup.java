/*
 * Adds to ExportState a list of background items, a position, and an album flag that has only a
 * setter.
 */
package app.edit;

import com.jalsario.ai.photo.feature.edit.bean.background.BGItem;

import java.util.List;

import app.project.ExportState;

public class BackgroundGroup extends ExportState {

    public List<BGItem> items;
    public int position;
    private boolean album;

    public void setAlbum(boolean album) {
        this.album = album;
    }

}
