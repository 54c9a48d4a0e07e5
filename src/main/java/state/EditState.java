/*
 * Turns one history entry's BlurParams into an ordered list of tool tags, one for each tool found
 * changed; the four public static flags sit beside it, and toTagList never reads them. Each check
 * compares a parameter with its untouched value, so the list order follows the order of the
 * checks.
 */
package state;

import com.jalsario.ai.photo.feature.edit.bean.hsl.ColorsBean;

import java.util.ArrayList;
import java.util.List;

import params.BlurParams;

/**
 * What the current photo edit used: flags for the AI results loaded back into the editor, and the
 * tools whose settings in a history entry differ from an untouched photo, as tags for the save
 * event.
 */
public class EditState {
    public static boolean aiStyles;
    public static boolean generativeFill;
    public static boolean aiBackground;
    public static boolean doubleChin;

    public static List<String> toTagList(BlurParams params) {
        List<String> tags = new ArrayList<>();
        // A style id that is neither -1 nor -999 counts as a look; the AI-mode flag only picks
        // between the two tags, so at most one of them is added.
        if (params.getStyleId() != -1 && params.getStyleId() != -999) {
            tags.add(params.isAiMode() ? "ai_looks" : "looks");
        }
        addIf(tags, params.getSkinSoftenLevel() != 0, "soften_skin");
        addIf(tags, params.getDeBlemishLevel() != 0, "blemish");
        addIf(tags, params.getAntiShineLevel() != 0, "reduce_shine");
        addIf(tags, params.getSkinWhitenLevel() != 0, "brighten_skin");
        addIf(tags, params.getTeethWhitenLevel() != 0, "whiten_teeth");
        addIf(tags, params.getDePouchLevel() != 0, "eye_concealer");
        addIf(tags, params.hasLipstick(), "lipstick");
        addIf(tags, params.isFoundationEnabled(), "foundation");
        // Eyebrows, blush and eyelashes each count as used when their chosen value is anything but
        // -1.
        addIf(tags, params.getEyebrowParam().getIndex() != -1, "eyebrows");
        addIf(tags, params.getBlushParam().getPriority() != -1, "blush");
        addIf(tags, params.getEyelashParam().getLevel() != -1, "eyelashes");
        addIf(tags, params.getFilterId() != -1, "filter");
        addIf(tags, params.getItemId() != -1, "effects");
        // The constant is the receiver, so a null template id counts as changed instead of
        // throwing.
        addIf(tags, !"none".equals(params.getTemplateId()), "blur");
        addIf(tags, !"original".equals(params.getBackground().id), "background");
        addIf(tags, !"original".equals(params.getMediaItem().id), "ai_clothing");
        addIf(tags, params.isApplied(), "3d_lighting");
        addIf(tags, params.getCropParams().getCropRect().width() != 0, "rotate_crop");
        boolean adjusted = false;
        // Any nonzero value, for any type and any of regions 1 to 3, sets the flag; the |= keeps
        // it once set, so at most one adjust tag is added however many values changed.
        for (int type : BlurParams.ALL_PARAMS) {
            for (int region = 1; region <= 3; region++) {
                adjusted |= params.getParam(region, type) != 0;
            }
        }
        addIf(tags, adjusted, "adjust");
        boolean hsl = false;
        for (int type : BlurParams.HSL_TYPES) {
            for (int mode = 1; mode <= 3; mode++) {
                ColorsBean bean = params.getColorBean(mode, type);
                hsl |= bean.getHueProgress() != 0 || bean.getSaturationProgress() != 0
                        || bean.getLightnessProgress() != 0;
            }
        }
        addIf(tags, hsl, "hsl");
        return tags;
    }

    private static void addIf(List<String> tags, boolean used, String tag) {
        if (used) tags.add(tag);
    }
}
