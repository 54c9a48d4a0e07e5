/*
 * Every editor tool's settings live in this one mutable object, mostly plain fields, each often
 * reached through several alias getters and setters. Adjust values and HSL beans sit in maps keyed
 * region * 100 + type. Makeup styles and lighting states sit in maps keyed by face index and are
 * read and written at the current face. The copy constructor copies maps entry by entry and fills
 * the final nested beans, crop params and background from the source through setValues, copyFrom
 * and set, instead of sharing the source's references.
 */
package params;

import com.jalsario.ai.photo.feature.edit.bean.aiclothing.ClothingIntensityBean;
import com.jalsario.ai.photo.feature.edit.bean.hsl.ColorsBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.ColorValueBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupConfigBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupParamBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupStyleBean;

import java.util.HashMap;
import java.util.Map;

import app.config.MakeupEngine;
import app.edit.MediaItem;
import app.makeup.bridge.MakeupStyleUtil;
import app.edit2.CropState;
import crop.CropParams;
import makeup.EffectController;

/**
 * One entry of the photo edit history (ImageHistory): every tool's settings at one point. A tool
 * copies the current entry with new BlurParams(current), edits the copy and pushes it.
 * Makeup styles and relight settings are kept per face; the current face is
 * MakeupEngine.currentFaceIndex (the session key).
 */
public class BlurParams {

    // adjust types: 10 brightness, 11 exposure, 12 contrast, 13 highlights, 14 shadows,
    // 15 saturation, 16 vibrance, 17 temperature, 18 tint, 19 sharpen, 20 fade, 21 vignette,
    // 22-24 grain amount, size, roughness; regions: 1 whole image, 2 subject, 3 background
    public static final int[] ADJUST_PARAMS = {10, 11, 12, 15, 16, 17, 18, 20};
    /**
     * These arrays group the adjust type codes listed above; each value is a type argument for
     * getParam and setValue.
     */
    public static final int[] SHADOW_PARAMS = {13, 14};
    public static final int[] SHARPEN_PARAMS = {19};
    public static final int[] VIGNETTE_PARAMS = {21};
    /**
     * Holds the three grain codes.
     */
    public static final int[] MAKEUP_PARAMS = {22, 23, 24};
    /**
     * Every adjust code from 10 to 24, in order.
     */
    public static final int[] ALL_PARAMS = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
    // HSL colours 30-37: red, orange, yellow, green, aqua, blue, purple, magenta; modes 1-3 as regions
    public static final int[] HSL_TYPES = {30, 31, 32, 33, 34, 35, 36, 37};
    /**
     * The same array object as HSL_TYPES, not a copy, so changing an element of one changes the
     * other.
     */
    public static final int[] ADJUSTMENT_INDICES = HSL_TYPES;

    /**
     * The key is region * 100 + type. For example, region 2 (subject) with type 15 (saturation)
     * gives 215.
     */
    private final Map<Integer, Integer> adjustValues = new HashMap<>();
    /**
     * Keyed mode * 100 + type, like adjustValues; for example, mode 1 with type 35 gives 135.
     */
    private final Map<Integer, ColorsBean> colorBeans = new HashMap<>();

    // makeup, applied to the current face's style
    private final Map<Integer, String> faceStyles = new HashMap<>();
    private int skinSoftenLevel;
    private int antiShineLevel;
    private int teethWhitenLevel;
    private int deBlemishLevel;
    private int skinWhitenLevel;
    private int dePouchLevel;
    private boolean lipstickEnabled;
    private boolean foundationEnabled;
    /**
     * These final beans start from fixed colour strings, and the copy constructor fills them in
     * place rather than replacing them.
     */
    private final ColorValueBean lipstickParam = new ColorValueBean(null, "#c30006", 0);
    private final ColorValueBean foundationParam = new ColorValueBean(null, "#ffffff", 0);
    private final MakeupParamBean eyebrowParam = new MakeupParamBean();
    private final MakeupConfigBean blushParam = new MakeupConfigBean();
    private final MakeupStyleBean eyelashParam = new MakeupStyleBean();

    // looks: -1 none, -999 own makeup made with the makeup tools
    private int styleId = -1;
    private boolean aiMode;
    /**
     * After construction it is only ever assigned through EffectController.Companion.copy, never
     * directly to a caller's reference.
     */
    private EffectController effectController = new EffectController("");

    /**
     * Entries appear lazily through getCropState, one per face index.
     */
    private final Map<Integer, CropState> lightStates = new HashMap<>();
    private boolean lightApplied;

    private final CropParams cropParams = new CropParams();

    /**
     * Final and preset with the id "original"; another entry's background is copied into it with
     * copyFrom, never swapped in.
     */
    private final MediaItem background = originalItem();
    /** the background tool's tab; the colour tab (BackgroundModel.COLOR_GROUP_ID) comes first */
    private String category = "-1";
    private int intensity1;
    private int intensity2;

    private final ClothingIntensityBean clothingIntensity = new ClothingIntensityBean();
    /** the clothing tool's tab; the colour tab (BackgroundManager.COLOR_CATEGORY_ID) comes first */
    private String clothingStyleId = "-1";

    private String templateId = "none";
    private int intensity;

    private int filterId = -1;
    private int filterIntensity;

    private int itemId = -1;
    private String config = "";
    private final HashMap<String, Integer> configValue = new HashMap<>();

    public BlurParams() {
    }

    public BlurParams(BlurParams src) {
        adjustValues.putAll(src.adjustValues);
        // Each HSL bean is a new object filled from the source's bean, so beans are not shared
        // between entries.
        for (Map.Entry<Integer, ColorsBean> e : src.colorBeans.entrySet()) {
            ColorsBean bean = new ColorsBean();
            bean.setValues(e.getValue());
            colorBeans.put(e.getKey(), bean);
        }
        // The values are Strings, which are immutable, so a plain map copy is enough here.
        faceStyles.putAll(src.faceStyles);
        skinSoftenLevel = src.skinSoftenLevel;
        antiShineLevel = src.antiShineLevel;
        teethWhitenLevel = src.teethWhitenLevel;
        deBlemishLevel = src.deBlemishLevel;
        skinWhitenLevel = src.skinWhitenLevel;
        dePouchLevel = src.dePouchLevel;
        lipstickEnabled = src.lipstickEnabled;
        foundationEnabled = src.foundationEnabled;
        lipstickParam.setValues(src.lipstickParam);
        foundationParam.setValues(src.foundationParam);
        eyebrowParam.setValues(src.eyebrowParam);
        blushParam.setValues(src.blushParam);
        eyelashParam.setValues(src.eyelashParam);
        styleId = src.styleId;
        aiMode = src.aiMode;
        effectController = EffectController.Companion.copy(src.effectController);
        // getCropState creates a fresh state for each face before copyFrom fills it, so each entry
        // gets new state objects.
        for (Map.Entry<Integer, CropState> e : src.lightStates.entrySet()) {
            getCropState(e.getKey()).copyFrom(e.getValue());
        }
        lightApplied = src.lightApplied;
        // cropParams and background are final, so their contents are overwritten in place.
        cropParams.set(src.cropParams);
        background.copyFrom(src.background);
        category = src.category;
        intensity1 = src.intensity1;
        intensity2 = src.intensity2;
        clothingIntensity.setValues(src.clothingIntensity);
        clothingStyleId = src.clothingStyleId;
        templateId = src.templateId;
        intensity = src.intensity;
        filterId = src.filterId;
        filterIntensity = src.filterIntensity;
        itemId = src.itemId;
        config = src.config;
        // The values are boxed Integers, so putAll gives a map that can change independently of
        // the source's.
        configValue.putAll(src.configValue);
    }

    private static MediaItem originalItem() {
        MediaItem item = new MediaItem();
        item.id = "original";
        return item;
    }

    /** Drops the per-face and per-region data of an entry that is no longer used. */
    public void release() {
        // Only the maps are cleared; scalar fields, beans, crop params and background keep their
        // values.
        faceStyles.clear();
        lightStates.clear();
        adjustValues.clear();
        colorBeans.clear();
        configValue.clear();
    }

    /**
     * destroy and recycle do exactly the same as reset: they call release.
     */
    public void reset() { release(); }

    public void destroy() { release(); }

    public void recycle() { release(); }

    /** After the current face changes: takes that face's makeup style into the makeup values. */
    public void refresh() { MakeupStyleUtil.applyMakeupStyle(this, getStyle()); }

    // ── adjust (colors, details, lights) ──

    public int getParam(int region, int type) {
        // A missing key reads as 0; for example, getParam(3, 21) looks up key 321.
        Integer v = adjustValues.get(region * 100 + type);
        return v == null ? 0 : v;
    }

    /**
     * No range check is made on the value. It uses the same key as getParam, so setValue(1, 10,
     * 50) followed by getParam(1, 10) returns 50.
     */
    public void setValue(int region, int type, int value) { adjustValues.put(region * 100 + type, value); }

    /**
     * getValue, getAdjustValue and setAdjustValue are aliases of getParam and setValue over the
     * same map.
     */
    public int getValue(int region, int type) { return getParam(region, type); }

    public int getAdjustValue(int region, int type) { return getParam(region, type); }

    public void setAdjustValue(int region, int type, int value) { setValue(region, type, value); }

    // ── HSL ──

    public ColorsBean getColorBean(int mode, int type) {
        // Creates and stores an empty bean on first access, so reading also grows colorBeans; the
        // caller edits the returned bean in place.
        ColorsBean bean = colorBeans.get(mode * 100 + type);
        if (bean == null) {
            bean = new ColorsBean();
            colorBeans.put(mode * 100 + type, bean);
        }
        return bean;
    }

    public ColorsBean getBean(int mode, int type) { return getColorBean(mode, type); }

    // ── makeup ──

    public int getSessionKey() { return MakeupEngine.currentFaceIndex; }

    /** The makeup style of face index, "" when it has none. */
    public String getFaceName(int index) {
        // A face with no stored style gives "" rather than null, and setStyleName likewise stores
        // "" for null.
        String style = faceStyles.get(index);
        return style == null ? "" : style;
    }

    /**
     * The result depends on MakeupEngine.currentFaceIndex at call time, so after the face changes
     * the same entry returns another face's style.
     */
    public String getStyle() { return getFaceName(getSessionKey()); }

    /**
     * Writes under the current face only, leaving the other faces' styles untouched.
     */
    public void setStyleName(String style) { faceStyles.put(getSessionKey(), style == null ? "" : style); }

    /**
     * All of these style getters return getStyle, and the style setters below store through
     * setStyleName.
     */
    public String getStyleKey() { return getStyle(); }

    public String getStyleData() { return getStyle(); }

    public String getMakeupStyle() { return getStyle(); }

    public String getBaseStyle() { return getStyle(); }

    public void setStyleIndex(String style) { setStyleName(style); }

    public void setStyleJson(String style) { setStyleName(style); }

    public void setMakeupStyle(String style) { setStyleName(style); }

    public int getSkinSoftenLevel() { return skinSoftenLevel; }

    public void setSkinSoftenLevel(int v) { skinSoftenLevel = v; }

    public int getAntiShineLevel() { return antiShineLevel; }

    public void setAntiShineLevel(int v) { antiShineLevel = v; }

    public int getTeethWhitenLevel() { return teethWhitenLevel; }

    public void setTeethWhitenLevel(int v) { teethWhitenLevel = v; }

    public int getDeBlemishLevel() { return deBlemishLevel; }

    public void setDeBlemishLevel(int v) { deBlemishLevel = v; }

    public int getSkinWhitenLevel() { return skinWhitenLevel; }

    public void setSkinWhitenLevel(int v) { skinWhitenLevel = v; }

    public int getDePouchLevel() { return dePouchLevel; }

    public void setDePouchLevel(int v) { dePouchLevel = v; }

    /**
     * These are second names for the six level fields above: soften skin, reduce shine, brighten
     * skin, whiten teeth, blemish and eye concealer.
     */
    public int getSoftenSkin() { return skinSoftenLevel; }

    public void setSoftenSkin(int v) { skinSoftenLevel = v; }

    public int getReduceShine() { return antiShineLevel; }

    public void setReduceShine(int v) { antiShineLevel = v; }

    public int getBrightenSkin() { return skinWhitenLevel; }

    public void setBrightenSkin(int v) { skinWhitenLevel = v; }

    public int getWhitenTeeth() { return teethWhitenLevel; }

    public void setWhitenTeeth(int v) { teethWhitenLevel = v; }

    public int getBlemish() { return deBlemishLevel; }

    public void setBlemish(int v) { deBlemishLevel = v; }

    public int getEyeConcealer() { return dePouchLevel; }

    public void setEyeConcealer(int v) { dePouchLevel = v; }

    /**
     * Returns the bean held by this entry, so callers edit this entry's lipstick values directly.
     */
    public ColorValueBean getLipstickParam() { return lipstickParam; }

    public ColorValueBean getLipstickValue() { return lipstickParam; }

    public void setLipstickEnabled(boolean enabled) { lipstickEnabled = enabled; }

    public boolean hasLipstick() { return lipstickEnabled; }

    /**
     * Writes the same lipstick flag as setLipstickEnabled.
     */
    public void setEdited(boolean enabled) { lipstickEnabled = enabled; }

    public ColorValueBean getFoundationParam() { return foundationParam; }

    public ColorValueBean getFoundationParams() { return foundationParam; }

    public void setFoundationEnabled(boolean enabled) { foundationEnabled = enabled; }

    public boolean isFoundationEnabled() { return foundationEnabled; }

    public MakeupParamBean getEyebrowParam() { return eyebrowParam; }

    public MakeupParamBean getEyebrowParams() { return eyebrowParam; }

    public MakeupConfigBean getBlushParam() { return blushParam; }

    public MakeupConfigBean getMakeupConfig() { return blushParam; }

    public MakeupStyleBean getEyelashParam() { return eyelashParam; }

    public MakeupStyleBean getEyelashParams() { return eyelashParam; }

    // ── looks ──

    public int getStyleId() { return styleId; }

    /**
     * These five setters all write the single styleId field.
     */
    public void setStyleId(int id) { styleId = id; }

    public void setPresetIndex(int id) { styleId = id; }

    public void setStyleType(int id) { styleId = id; }

    public void setStatus(int id) { styleId = id; }

    public void setFeatureType(int id) { styleId = id; }

    public void setAiMode(boolean aiMode) { this.aiMode = aiMode; }

    public boolean isAiMode() { return aiMode; }

    public EffectController getEffectController() { return effectController; }

    /**
     * Stores what EffectController.Companion.copy returns, while getEffectController hands out the
     * stored controller itself.
     */
    public void setStyle(EffectController controller) { effectController = EffectController.Companion.copy(controller); }

    // ── 3D lighting, per face ──

    public CropState getCropState(int face) {
        // Creates and keeps a CropState the first time a face is requested, so callers always get
        // a non-null state they can edit in place.
        CropState state = lightStates.get(face);
        if (state == null) {
            state = new CropState();
            lightStates.put(face, state);
        }
        return state;
    }

    /**
     * The state for the face at MakeupEngine.currentFaceIndex.
     */
    public CropState getParams() { return getCropState(getSessionKey()); }

    public boolean isApplied() { return lightApplied; }

    public void setApplied(boolean applied) { lightApplied = applied; }

    // ── rotate and crop ──

    public CropParams getCropParams() { return cropParams; }

    public CropParams getSourceData() { return cropParams; }

    /**
     * Copies into the final cropParams through set; the object passed in is not stored.
     */
    public void setCropParams(CropParams params) { cropParams.set(params); }

    // ── background ──

    public MediaItem getBackground() { return background; }

    /**
     * getItem, getBackground and getMediaItem all return this same object.
     */
    public MediaItem getItem() { return background; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    public int getIntensity1() { return intensity1; }

    public void setIntensity1(int v) { intensity1 = v; }

    public int getIntensity2() { return intensity2; }

    public void setIntensity2(int v) { intensity2 = v; }

    /**
     * Feather reads intensity1 and radius reads intensity2, the same fields as the numbered
     * getters.
     */
    public int getFeather() { return intensity1; }

    public int getRadius() { return intensity2; }

    // ── AI clothing ──

    /** the clothing tool edits the background item over the portrait mask it detects, as the background tool does */
    public MediaItem getMediaItem() { return background; }

    public ClothingIntensityBean getClothingIntensity() { return clothingIntensity; }

    public String getClothingStyleId() { return clothingStyleId; }

    public void setClothingStyleId(String id) { clothingStyleId = id; }

    // ── blur ──

    public String getTemplateId() { return templateId; }

    public void setTemplateId(String id) { templateId = id; }

    public int getIntensity() { return intensity; }

    public void setIntensity(int v) { intensity = v; }

    // ── filter ──

    public int getFilterId() { return filterId; }

    public void setFilterId(int id) { filterId = id; }

    public int getFilterIntensity() { return filterIntensity; }

    public void setFilterIntensity(int v) { filterIntensity = v; }

    // ── effects ──

    public int getItemId() { return itemId; }

    public void setItemId(int id) { itemId = id; }

    /**
     * Any call clears all per-key progress, even with the same config, so values from an earlier
     * config do not carry over.
     */
    public void setConfig(String config) {
        this.config = config;
        configValue.clear();
    }

    /**
     * Returns the map held by this entry, so callers' changes land in it.
     */
    public HashMap<String, Integer> getConfigValue() { return configValue; }

    /**
     * Adds one key's progress or overwrites an existing value.
     */
    public void setConfigProgress(String key, int progress) { configValue.put(key, progress); }
}
