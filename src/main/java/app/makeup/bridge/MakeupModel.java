/*
 * Keeps three lazily loaded static catalogues of makeup templates (eyelash, eyebrow, blush) and
 * converts between a catalogue entry, the JSON asset file it points to, and the editor's
 * per-feature parameter beans. Each catalogue is filled by its load method: a built-in "none"
 * entry with id -1 comes first, then the entries parsed from a catalogue asset. The build methods
 * turn saved parameters into render visuals, the find methods map a template string back to a
 * catalogue id, and the apply methods copy an entry's file data into parameter beans. An id of
 * -999 marks a custom setup whose template data is carried in the bean itself.
 */
package app.makeup.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.BlushDataBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.EyebrowDataBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.EyelashBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.EyelashDataBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupConfigBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupParamBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupStyleBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupTemplateBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupTemplateData;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.TemplateVisualBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.VisualBean;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the three lists are shared process-wide until clearTemplates resets
 * them.
 */
public class MakeupModel {

    /**
     * Null means not loaded yet; index 0 holds the "none" entry once loaded.
     */
    private static List<MakeupTemplateBean> eyelashTemplates;
    private static List<MakeupTemplateBean> eyebrowTemplates;
    private static List<MakeupTemplateBean> blushTemplates;

    /**
     * Requires the blush list to be loaded, because the loop reads it without a null check. It
     * picks the entry whose id equals the config priority; if none matches and priority is -999,
     * the config's own template is used instead. Any other priority returns a bare visual whose
     * fields are never set.
     */
    public static TemplateVisualBean buildBlushVisual(MakeupConfigBean config) {
        TemplateVisualBean blush = new TemplateVisualBean();
        MakeupTemplateBean template = null;
        for (int i = 0; i < blushTemplates.size(); i++) {
            if (config.getPriority() == blushTemplates.get(i).getId()) {
                template = blushTemplates.get(i);
                break;
            }
        }
        if (template != null) {
            // Each call reads and parses the asset again; nothing is cached per template.
            String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
            blush.setTemplate(GsonUtil.getInstance().fromJson(liPinData, BlushDataBean.class).getBlush().getTemplate());
            blush.setEnable(true);
            blush.setVisual(new ArrayList<>());
            // Every config layer becomes one visual entry, copying its strength and name in the
            // same order.
            for (int j = 0; j < config.getLayers().size(); j++) {
                blush.getVisual().add(new VisualBean(config.getLayers().get(j).getStrength(), config.getLayers().get(j).getName()));
            }
        } else if (config.getPriority() == -999) { // 自定义
            blush.setTemplate(config.getConfigFile());
            blush.setEnable(true);
            blush.setVisual(new ArrayList<>());
            for (int j = 0; j < config.getLayers().size(); j++) {
                blush.getVisual().add(new VisualBean(config.getLayers().get(j).getStrength(), config.getLayers().get(j).getName()));
            }
        }
        return blush;
    }

    /**
     * Reverse lookup over every entry, parsing each asset in turn, so the cost grows with the
     * catalogue size. The first entry whose blush template string is equal wins; -999 signals no
     * match, which buildBlushVisual then treats as the custom path.
     */
    public static int findBlushIdByTemplate(String template) {
        for (int i = 0; i < blushTemplates.size(); i++) {
            String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), blushTemplates.get(i).getFileUrl());
            BlushDataBean bean = GsonUtil.getInstance().fromJson(liPinData, BlushDataBean.class);
            if (bean.getBlush().getTemplate().equals(template)) {
                return blushTemplates.get(i).getId();
            }
        }
        return -999;
    }

    /**
     * Lazy accessor: the first call loads from the application context, and later calls return the
     * same list object.
     */
    public static List<MakeupTemplateBean> getBlushTemplates() {
        if (blushTemplates == null) {
            loadBlushTemplates(AIApplication.getInstance());
        }
        return blushTemplates;
    }

    /**
     * Returns 0 both when the id is absent and when the list is not loaded, so callers fall back
     * to the first slot, which is the "none" entry when loaded.
     */
    public static int indexOfBlushId(int id) {
        if (blushTemplates != null) {
            for (int i = 0; i < blushTemplates.size(); i++) {
                if (id == blushTemplates.get(i).getId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Mirrors buildBlushVisual but matches on the param index and always emits exactly one visual
     * entry, built from the param intensity and color.
     */
    public static TemplateVisualBean buildEyebrowVisual(MakeupParamBean param) {
        TemplateVisualBean visual = new TemplateVisualBean();
        MakeupTemplateBean template = null;
        for (int i = 0; i < eyebrowTemplates.size(); i++) {
            if (param.getIndex() == eyebrowTemplates.get(i).getId()) {
                template = eyebrowTemplates.get(i);
                break;
            }
        }
        if (template != null) {
            String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
            visual.setTemplate(GsonUtil.getInstance().fromJson(liPinData, EyebrowDataBean.class).getEyebrow().getTemplate());
            visual.setEnable(true);
            visual.setVisual(new ArrayList<>());
            visual.getVisual().add(new VisualBean(param.getIntensity(), param.getColor()));
        } else if (param.getIndex() == -999) {
            visual.setTemplate(param.getFile());
            visual.setEnable(true);
            visual.setVisual(new ArrayList<>());
            visual.getVisual().add(new VisualBean(param.getIntensity(), param.getColor()));
        }
        return visual;
    }

    public static int findEyebrowIdByTemplate(String template) {
        for (int i = 0; i < eyebrowTemplates.size(); i++) {
            String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), eyebrowTemplates.get(i).getFileUrl());
            EyebrowDataBean bean = GsonUtil.getInstance().fromJson(liPinData, EyebrowDataBean.class);
            if (bean.getEyebrow().getTemplate().equals(template)) {
                return eyebrowTemplates.get(i).getId();
            }
        }
        return -999;
    }

    public static List<MakeupTemplateBean> getEyebrowTemplates() {
        if (eyebrowTemplates == null) {
            loadEyebrowTemplates(AIApplication.getInstance());
        }
        return eyebrowTemplates;
    }

    public static int indexOfEyebrowId(int id) {
        if (eyebrowTemplates != null) {
            for (int i = 0; i < eyebrowTemplates.size(); i++) {
                if (id == eyebrowTemplates.get(i).getId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Builds the upper and lower lash visuals together. From a catalogue asset, the side with the
     * larger reference intensity takes the requested strength and the other side is scaled to keep
     * the same proportion. Requires the eyelash list to be loaded.
     */
    public static EyelashBean buildEyelashVisual(MakeupStyleBean style) {
        EyelashBean visual = new EyelashBean();
        MakeupTemplateBean template = null;
        for (int i = 0; i < eyelashTemplates.size(); i++) {
            if (style.getLevel() == eyelashTemplates.get(i).getId()) {
                template = eyelashTemplates.get(i);
                break;
            }
        }
        if (template != null) {
            String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
            EyelashDataBean eyelashWrapper = GsonUtil.getInstance().fromJson(liPinData, EyelashDataBean.class);
            String upTemplate = eyelashWrapper.getLashes().getUp().getTemplate();
            // Only the first visual entry of each side is read, so each side's asset must contain
            // at least one.
            String upColor = eyelashWrapper.getLashes().getUp().getVisual().get(0).getColor();
            int upIntensity = eyelashWrapper.getLashes().getUp().getVisual().get(0).getIntensity();
            String downTemplate = eyelashWrapper.getLashes().getDown().getTemplate();
            String downColor = eyelashWrapper.getLashes().getDown().getVisual().get(0).getColor();
            int downIntensity = eyelashWrapper.getLashes().getDown().getVisual().get(0).getIntensity();
            int order = style.getOrder(); // 强度值
            int upOrder = order;
            int downOrder = order;
            // Example: up 60, down 40, order 90 gives downOrder = 40 + (int)(30 * 40 / 60) = 60,
            // while upOrder stays 90.
            if (upIntensity >= downIntensity) { // 上睫毛不变 下睫毛按比例变化 (order - upIntensity) : upIntensity = (downOrder - downIntensity) : downIntensity
                downOrder = downIntensity + (int) ((order - upIntensity) * downIntensity * 1f / upIntensity);
            } else {
                // Example: up 30, down 50, order 80 gives upOrder = 30 + (int)(30 * 30 / 50) = 48,
                // while downOrder stays 80. The cast truncates toward zero.
                upOrder = upIntensity + (int) ((order - downIntensity) * upIntensity * 1f / downIntensity);
            }
            visual.getUp().setEnable(true);
            visual.getUp().setTemplate(upTemplate);
            visual.getUp().setVisual(new ArrayList<>());
            visual.getUp().getVisual().add(new VisualBean(upOrder, upColor));

            visual.getDown().setEnable(true);
            visual.getDown().setTemplate(downTemplate);
            visual.getDown().setVisual(new ArrayList<>());
            visual.getDown().getVisual().add(new VisualBean(downOrder, downColor));
        } else if (style.getLevel() == -999) {
            visual.getUp().setEnable(true);
            visual.getUp().setTemplate(style.getFile());
            visual.getUp().setVisual(new ArrayList<>());
            visual.getUp().getVisual().add(new VisualBean(style.getType(), style.getTemplate()));

            visual.getDown().setEnable(true);
            visual.getDown().setTemplate(style.getThumbFile());
            visual.getDown().setVisual(new ArrayList<>());
            visual.getDown().getVisual().add(new VisualBean(style.getStrength(), style.getDefaultTemplate()));
        }
        return visual;
    }

    /**
     * The larger of the two reference intensities is the one that buildEyelashVisual passes
     * through unchanged, so it is the natural anchor for the strength a caller supplies.
     */
    public static int getEyelashMaxIntensity(MakeupTemplateBean template) {
        String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
        EyelashDataBean bean = GsonUtil.getInstance().fromJson(liPinData, EyelashDataBean.class);
        int upIntensity = bean.getLashes().getUp().getVisual().get(0).getIntensity();
        int downIntensity = bean.getLashes().getDown().getVisual().get(0).getIntensity();
        return Math.max(upIntensity, downIntensity);
    }

    /**
     * An entry matches only when both template strings and both first-entry intensities are equal.
     * Otherwise the result is -999, the custom marker.
     */
    public static int findEyelashIdByTemplates(String upTemplate, String downTemplate, int upIntensity, int downIntensity) {
        for (int i = 0; i < eyelashTemplates.size(); i++) {
            String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), eyelashTemplates.get(i).getFileUrl());
            EyelashDataBean bean = GsonUtil.getInstance().fromJson(liPinData, EyelashDataBean.class);
            if (bean.getLashes().getUp().getTemplate().equals(upTemplate) && bean.getLashes().getDown().getTemplate().equals(downTemplate) && bean.getLashes().getDown().getVisual().get(0).getIntensity() == downIntensity && bean.getLashes().getUp().getVisual().get(0).getIntensity() == upIntensity) {
                return eyelashTemplates.get(i).getId();
            }
        }
        return -999;
    }

    public static List<MakeupTemplateBean> getEyelashTemplates() {
        if (eyelashTemplates == null) {
            loadEyelashTemplates(AIApplication.getInstance());
        }
        return eyelashTemplates;
    }

    public static int indexOfEyelashId(int id) {
        if (eyelashTemplates != null) {
            for (int i = 0; i < eyelashTemplates.size(); i++) {
                if (id == eyelashTemplates.get(i).getId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Shared shape for the three "none" entries: id -1, a per-feature none asset, and a pro flag
     * of false.
     */
    private static MakeupTemplateBean createBlushNoneTemplate() {
        return new MakeupTemplateBean(-1, "makeup/blush/none.mba", "", false, "none");
    }

    private static MakeupTemplateBean createEyebrowNoneTemplate() {
        return new MakeupTemplateBean(-1, "makeup/eyebrow/none.mba", "", false, "none");
    }

    private static MakeupTemplateBean createEyelashNoneTemplate() {
        return new MakeupTemplateBean(-1, "makeup/eyelash/none.mba", "", false, "none");
    }

    /**
     * Returns false when the list is not loaded or when the id is absent, including -999 custom
     * setups.
     */
    public static boolean isBlushPro(int id) {
        if (blushTemplates != null) {
            for (int i = 0; i < blushTemplates.size(); i++) {
                if (blushTemplates.get(i).getId() == id) {
                    return blushTemplates.get(i).isPro();
                }
            }
        }
        return false;
    }

    public static boolean isEyebrowPro(int id) {
        if (eyebrowTemplates != null) {
            for (int i = 0; i < eyebrowTemplates.size(); i++) {
                if (eyebrowTemplates.get(i).getId() == id) {
                    return eyebrowTemplates.get(i).isPro();
                }
            }
        }
        return false;
    }

    public static boolean isEyelashPro(int id) {
        if (eyelashTemplates != null) {
            for (int i = 0; i < eyelashTemplates.size(); i++) {
                if (eyelashTemplates.get(i).getId() == id) {
                    return eyelashTemplates.get(i).isPro();
                }
            }
        }
        return false;
    }

    /**
     * Idempotent: a second call returns at once. The none entry is added before parsing, so an
     * empty or malformed catalogue still leaves a one-entry list, and a parse error is only
     * logged.
     */
    public static void loadBlushTemplates(Context context) {
        if (blushTemplates != null) return;
        blushTemplates = new ArrayList<>();
        blushTemplates.add(createBlushNoneTemplate());
        String json = FileToolkit.readAssetText(context, "makeup/blush.txt");
        if (!TextUtils.isEmpty(json)) {
            try {
                MakeupTemplateData data = GsonUtil.getInstance().fromJson(json, MakeupTemplateData.class);
                if (data != null) {
                    blushTemplates.addAll(data.getResult());
                }
            } catch (JsonSyntaxException ee) {
                Logger.logError("MakeupModel", "loadBlushList ee=" + ee.getMessage());
            }
        }
    }

    public static void loadEyebrowTemplates(Context context) {
        if (eyebrowTemplates != null) return;
        eyebrowTemplates = new ArrayList<>();
        eyebrowTemplates.add(createEyebrowNoneTemplate());
        String json = FileToolkit.readAssetText(context, "makeup/eyebrow.txt");
        if (!TextUtils.isEmpty(json)) {
            try {
                MakeupTemplateData data = GsonUtil.getInstance().fromJson(json, MakeupTemplateData.class);
                if (data != null) {
                    eyebrowTemplates.addAll(data.getResult());
                }
            } catch (JsonSyntaxException ee) {
                Logger.logError("MakeupModel", "loadEyebrowList ee=" + ee.getMessage());
            }
        }
    }

    public static void loadEyelashTemplates(Context context) {
        if (eyelashTemplates != null) return;
        eyelashTemplates = new ArrayList<>();
        eyelashTemplates.add(createEyelashNoneTemplate());
        String json = FileToolkit.readAssetText(context, "makeup/eyelash.txt");
        if (!TextUtils.isEmpty(json)) {
            try {
                MakeupTemplateData data = GsonUtil.getInstance().fromJson(json, MakeupTemplateData.class);
                if (data != null) {
                    eyelashTemplates.addAll(data.getResult());
                }
            } catch (JsonSyntaxException ee) {
                Logger.logError("MakeupModel", "loadEyelashList ee=" + ee.getMessage());
            }
        }
    }

    /**
     * Resetting to null makes the next getter call or load call read the assets again.
     */
    public static void clearTemplates() {
        if (eyelashTemplates != null) {
            eyelashTemplates.clear();
            eyelashTemplates = null;
        }
        if (eyebrowTemplates != null) {
            eyebrowTemplates.clear();
            eyebrowTemplates = null;
        }
        if (blushTemplates != null) {
            blushTemplates.clear();
            blushTemplates = null;
        }
    }

    /**
     * Overwrites the config in place: the template string is replaced, and the existing layer list
     * is cleared and refilled with one layer per visual in the asset, keeping the asset's order.
     */
    public static void applyBlushTemplate(MakeupConfigBean config, MakeupTemplateBean template) {
        String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
        BlushDataBean bean = GsonUtil.getInstance().fromJson(liPinData, BlushDataBean.class);
        config.setConfigFile(bean.getBlush().getTemplate());
        List<MakeupConfigBean.MakeupLayerBean> layers = config.getLayers();
        layers.clear();
        for (int i = 0; i < bean.getBlush().getVisual().size(); i++) {
            VisualBean visual = bean.getBlush().getVisual().get(i);
            layers.add(new MakeupConfigBean.MakeupLayerBean(visual.getColor(), visual.getIntensity(), false));
        }
    }

    /**
     * Only the template string changes; the intensity and color in the param are left as they
     * were.
     */
    public static void applyEyebrowTemplate(MakeupParamBean param, MakeupTemplateBean template) {
        String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
        param.setFile(GsonUtil.getInstance().fromJson(liPinData, EyebrowDataBean.class).getEyebrow().getTemplate());
    }

    /**
     * Writes the up template into file and the down template into thumbFile, which are the fields
     * read by the custom branch of buildEyelashVisual.
     */
    public static void applyEyelashTemplate(MakeupStyleBean style, MakeupTemplateBean template) {
        String liPinData = FileToolkit.readAssetText(AIApplication.getInstance(), template.getFileUrl());
        EyelashDataBean eyelashWrapper = GsonUtil.getInstance().fromJson(liPinData, EyelashDataBean.class);
        style.setFile(eyelashWrapper.getLashes().getUp().getTemplate());
        style.setThumbFile(eyelashWrapper.getLashes().getDown().getTemplate());
    }

}
