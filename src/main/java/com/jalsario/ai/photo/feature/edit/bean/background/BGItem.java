/*
 * Plain public-field record for one background entry: id, pro flag, thumbnail URL, track name and
 * file URL.
 */
package com.jalsario.ai.photo.feature.edit.bean.background;

import androidx.annotation.Keep;

@Keep
public class BGItem {
    public String id;
    public boolean pro;
    public String thumbUrl;
    public String trackName;
    public String fileUrl;

    public BGItem() {
    }
}
