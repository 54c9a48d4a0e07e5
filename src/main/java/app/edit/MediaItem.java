/*
 * Background item that carries remote content fields inherited from BGItem plus a MediaStore id,
 * local path, color, selection and ordering fields. The content-response constructor fills only
 * the inherited fields and leaves the rest at their defaults. copyFrom makes one item mirror
 * another field by field.
 */
package app.edit;

import android.net.Uri;
import android.provider.MediaStore;

import com.jalsario.ai.photo.feature.edit.bean.background.BGItem;
import com.jalsario.openapi.response.ContentResponse;

import app.makeup.IndexedValue;
import app.state.ImageFormat;

public class MediaItem extends BGItem {

    public IndexedValue colorSource;
    public int selectedIndex = 0;
    public int tintColor;
    public int sourceType;

    public String mediaId;
    public String localPath;

    public int sortOrder;
    public String label;

    public MediaItem() {
    }

    /**
     * With no colorSource the result is ImageFormat.defaultColor; otherwise the index is ORed
     * under a forced 0xFF alpha byte, so index 0x70B304 gives 0xFF70B304.
     */
    public int getColor() {
        return colorSource == null ?
                ImageFormat.defaultColor
                : (0xFF << 24) | colorSource.getIndex();
    }

    /**
     * mediaId becomes the last path segment of MediaStore's external images content URI.
     */
    public Uri getContentUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /**
     * colorSource is copied by reference, so both items then share one IndexedValue.
     */
    public void copyFrom(MediaItem item) {

        this.id = item.id;
        this.pro = item.pro;
        this.fileUrl = item.fileUrl;
        this.thumbUrl = item.thumbUrl;
        this.trackName = item.trackName;

        this.selectedIndex = item.selectedIndex;
        this.tintColor = item.tintColor;
        this.sourceType = item.sourceType;
        this.colorSource = item.colorSource;

        this.mediaId = item.mediaId;
        this.localPath = item.localPath;

        this.sortOrder = item.sortOrder;
        this.label = item.label;
    }


    public MediaItem(ContentResponse.ContentGroup.ContentItem item) {
        this.id=String.valueOf(item.getId());
        this.pro=item.getPro();
        this.fileUrl=item.getFileUrl();
        this.thumbUrl=item.getThumbUrl();
        this.trackName=item.getTrackName();
    }
}
