package effects;

import com.jalsario.openapi.response.ContentResponse;

import java.util.List;

import app.project.ExportState;

/** One tab of the sticker panel: a content group's code, its stickers and (as label) its name. */
public class StickerCategory extends ExportState {
    public int code;
    public List<ContentResponse.ContentGroup.ContentItem> items;

    public StickerCategory() {
        setEnabled(true);
    }
}
