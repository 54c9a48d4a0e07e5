package category;

import com.jalsario.ai.app.GalbeRioStyle;

import java.util.List;

/**
 * One tab of face-swap styles: its shown title, the server's category name (which is also its
 * id), whether it is the custom (own photo) category, and its styles.
 */
public class StyleCategory {
    public List<GalbeRioStyle> styles;
    private String title;
    private String categoryName;
    private boolean custom;

    public String getId() {
        return categoryName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
