/*
 * Groups background items under a category code and name, either filled field by field or built
 * from a ContentResponse content group.
 */
package com.jalsario.ai.photo.feature.edit.bean.background;

import androidx.annotation.Keep;

import app.edit.MediaItem;

import com.jalsario.openapi.response.ContentResponse;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BGGroupData {
    public int categoryCode;
    public String categoryName;
    public List<BGItem> items;

    public BGGroupData() {
    }

    /**
     * Builds a fresh item list and wraps each content item of d as a MediaItem, keeping d's order;
     * an empty group gives an empty list.
     */
    public BGGroupData(ContentResponse.ContentGroup d) {
        categoryCode = d.getCategoryCode();
        categoryName = d.getCategoryName();
        items = new ArrayList<>();
        for (ContentResponse.ContentGroup.ContentItem item : d.getItems()) {
            items.add(new MediaItem(item));
        }
    }
}
