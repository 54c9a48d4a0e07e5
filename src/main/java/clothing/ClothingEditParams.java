/*
 * Holds the inputs of one AI clothing edit, read back through getters: a media item, a style id,
 * an intensity and a free-text remark.
 */
package clothing;

import com.jalsario.ai.photo.feature.edit.bean.aiclothing.ClothingIntensityBean;

import ai.clothing.background.BackgroundManager;
import app.edit.MediaItem;

/**
 * Ai换装时所带的参数
 */
public class ClothingEditParams {
    private MediaItem options;

    private String styleId;

    private String remark;

    private ClothingIntensityBean intensity;

    /**
     * Builds its own MediaItem and ClothingIntensityBean and fills them from the arguments through
     * copyFrom and setValues, instead of keeping the passed objects.
     */
    public ClothingEditParams(MediaItem options, String styleId, ClothingIntensityBean intensity, String remark) {
        this.options = new MediaItem();
        this.options.copyFrom(options);
        this.styleId = styleId;
        this.intensity = new ClothingIntensityBean();
        this.intensity.setValues(intensity);
        this.remark = remark;
    }

    /**
     * Defaults come from BackgroundManager: the original item as options and the color category as
     * the style. The remark is empty and the intensity is fresh.
     */
    public ClothingEditParams() {
        options = BackgroundManager.createOriginalItem();
        styleId = BackgroundManager.COLOR_CATEGORY_ID;
        remark = "";
        intensity = new ClothingIntensityBean();
    }

    public String getStyleId() {
        return styleId;
    }

    /**
     * Returns the held object itself, so changes made by the caller affect these parameters.
     */
    public ClothingIntensityBean getIntensity() {
        return intensity;
    }

    public MediaItem getOptions() {
        return options;
    }

    public String getRemark() {
        return remark;
    }
}
