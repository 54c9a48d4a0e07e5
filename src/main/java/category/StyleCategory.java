package category;

import com.jalsario.ai.app.GalbeRioStyle;

import java.util.List;

import app.project.ExportState;

/**
 * One tab of face-swap styles: its shown title (the tab's label), the server's category name
 * (which is also its id, the tab's path), whether it is the custom (own photo) category, and its
 * styles.
 */
public class StyleCategory extends ExportState {
    public List<GalbeRioStyle> styles;
    private boolean custom;

    public String getId() {
        return getPath();
    }

    public void setTitle(String title) {
        setLabel(title);
    }

    public void setCategoryName(String categoryName) {
        setPath(categoryName);
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
