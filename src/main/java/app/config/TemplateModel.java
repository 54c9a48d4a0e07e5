/*
 * Keeps app-wide template data in one lazily created instance: recommended colors and per-folder
 * feature name lists read from assets, and a splash list fetched from the content service.
 * loadLocalResources fills the local tables; until it runs, getRecommendColors and
 * getFeatureAssets return null. loadRemoteEffectData and loadRemotePopupData only issue requests
 * whose callbacks log the reply. The splash callback is the exception: it also stores the list and
 * posts an ApiRefreshEvent. Static helpers configure a MaskImageView with a color mask and parse
 * the RecommendColor .ini files.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.event.ApiRefreshEvent;
import app.makeup.IndexedValue;
import app.state.ColorConstants;
import com.SelneTix.tools.Logger;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.widgets.MaskImageView;
import com.jalsario.openapi.response.SplashResponse;

import org.greenrobot.eventbus.EventBus;
import openapi.OpenApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class TemplateModel {

    /**
     * initAssetFeatureLists stores the array each of these fields holds at that moment.
     * Reassigning a field afterwards does not change what getFeatureAssets returns.
     */
    public static String[] blushFeatures = new String[0];

    /**
     * The first entry, "none", is one that isNoneFeature reports as no feature.
     */
    public static String[] irisColorFeatures = {"none", "iris_gray_1", "iris_gray_2", "iris_gray_3", "iris_gray_4", "iris_gray_5", "iris_gray_6", "iris_gray_7", "iris_gray_14", "iris_gray_9", "iris_gray_10",
            "iris_gray_11", "iris_gray_12", "iris_gray_13", "iris_gray_15", "iris_gray_8",};

    public static String[] reflectionFeatures = new String[0];

    public static String[] eyelineUpperFeatures = new String[0];

    public static String[] eyelineLowerFeatures = new String[0];

    public static String[] unusedFeatures = new String[0];

    public static String[] eyeshadowUpperFeatures = new String[0];

    public static String[] eyeshadowLowerFeatures = new String[0];

    public static String[] eyebrowFeatures = new String[0];

    public static String[] unusedFeaturesP = new String[0];

    public static String[] glitterUpperFeatures = new String[0];

    public static String[] glitterLowerFeatures = new String[0];

    public static String[] eyeConcealerFeatures = new String[0];

    public static String[] facePaintFeatures = new String[0];

    /**
     * These two are mapped to "fpaint" and "fpaint3d", so getFeatureAssets returns an empty array
     * for those keys rather than null.
     */
    private static final String[] fPaintFeatures = new String[0];

    private static final String[] fPaint3dFeatures = new String[0];

    public String[] coloerEyelineUpperFeatures = new String[0];
    public String[] coloerEyelineLowerFeatures = new String[0];

    /**
     * Keyed by asset folder name, as passed to getFeatureAssets; it is empty until
     * initAssetFeatureLists runs.
     */
    private final HashMap<String, String[]> featureAssetMap = new HashMap<>();

    /**
     * Set once in the constructor from AIApplication.getInstance(); it is used for all asset
     * access.
     */
    private final Context context;

    /**
     * COLOR_NONE only clears the fore color and loads nothing. Otherwise the feature name picks a
     * mask asset: "Lipstick" matches in any case, the rest only in exact case. For example,
     * "lipstick" gets the lipstick mask, but "matte" matches nothing and is configured as
     * TYPE_IMAGE with a null mask.
     */
    public static void applyColorMask(Context context, final MaskImageView imageView, final String feature, int color) {
        if (color == ColorConstants.COLOR_NONE) {
            imageView.setForeColor(ColorConstants.COLOR_NONE);
        } else {
            int type = MaskImageView.TYPE_IMAGE;
            String maskFileName = "";
            if ("Lipstick".equalsIgnoreCase(feature)) {
                maskFileName = "colormask/Lipsticks_Mask_shadow.png";
            } else if ("Matte".equals(feature)) {
                maskFileName = "colormask/Matte_Mask_shadow.png";
            } else if ("Gloss".equals(feature)) {
                maskFileName = "colormask/Gloss_Mask_shadow.png";
            } else if ("Shimmer".equals(feature)) {
                maskFileName = "colormask/Shimmer_Mask_shadow.png";
            } else if ("Metallic".equals(feature)) {
                maskFileName = "colormask/Metallic_Mask_shadow.png";
            } else if ("Foundation".equals(feature)) {
                maskFileName = "colormask/F_Satin_Mask_shadow.png";
            } else if ("F_Matte".equals(feature)) {
                maskFileName = "colormask/F_Matte_Mask_shadow.png";
            } else if ("Cushion".equals(feature)) {
                maskFileName = "colormask/F_Cushion_Mask_shadow.png";
            } else if ("Dewy".equals(feature)) {
                maskFileName = "colormask/F_Dewy_Mask_shadow.png";
            } else if ("Blush".equals(feature)) {
                maskFileName = "colormask/Blush_Mask_shadow.png";
            } else if (TextUtils.isEmpty(feature)) {
                type = MaskImageView.TYPE_CIRCLE;
            }
            Bitmap mask = null;
            if (!TextUtils.isEmpty(maskFileName)) {
                // The stream is closed by the inner try. An IOException from opening or closing is
                // logged, the mask stays null, and configure still runs.
                try {
                    try (InputStream in = context.getAssets().open(maskFileName)) {
                        mask = BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    Logger.logError("TemplateModel", "initFeatureFileName e=" + e.getMessage());
                }
            }
            imageView.configure(type, mask, color);
        }
    }

    /**
     * The holder class is initialized on the first call, and class initialization runs once and is
     * thread-safe, so every caller gets the same instance.
     */
    public static TemplateModel getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The catch covers only exceptions thrown while the request is issued. The callback just logs
     * the reply and returns null because the lambda must yield a value.
     */
    private void initAnimatedStickerList() {
        try {
            OpenApi.INSTANCE.getContentService().getAnimationStickerGroup((errorCode, errorMsg, data) -> {
                Logger.logInfo("getAnimationStickerGroup", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initAnimatedStickerList e=" + e.getMessage());
        }
    }

    private void initBackgroundList() {
        try {
            OpenApi.INSTANCE.getContentService().getBackgrounds((errorCode, errorMsg, data) -> {
                Logger.logInfo("getBackgrounds", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initBackgroundList e=" + e.getMessage());
        }
    }

    /**
     * Each name is both the .ini file under RecommendColor/ and the key in recommendColors. For
     * example, "Blush" reads RecommendColor/Blush.ini.
     */
    private static final String[] manualFpFeatureNames = {"Lipstick", "Blush", "Eyebrow", "Foundation", "ReplaceBackground"};

    /**
     * Reads the whole file as UTF-8. Any exception while opening, reading or parsing is logged and
     * gives null. A readable file with no usable lines gives an empty list.
     */
    public static ArrayList<IndexedValue> loadRecommendColor(AssetManager assets, final String featureName) {
        ArrayList<IndexedValue> colors = null;
        try (BufferedSource source = Okio.buffer(Okio.source(assets.open("RecommendColor/" + featureName + ".ini")))) {
            ByteString content = source.readByteString();
            colors = parseRecommendColors(content.utf8());
        } catch (Exception e) {
            Logger.logError("TemplateModel", "loadRecommendColor e=" + e.getMessage());
        }
        return colors;
    }

    private static ArrayList<IndexedValue> parseRecommendColors(String content) {
        String[] lines;
        // If the text contains any \r, it is split on \r\n, otherwise on \n.
        if (content.contains("\r")) {
            lines = content.split("\r\n");
        } else {
            lines = content.split("\n");
        }
        int colorGroupId = 0xFF000000;
        int r, g, b;
        int leftBracketIndex;
        int valueInt;
        String valueStr;
        ArrayList<IndexedValue> colorList = new ArrayList<>();
        for (String line : lines) {
            // Only key lines count: section headers containing "[" and the nRecommendColor line
            // are skipped, along with every line lacking "Color".
            if (line.contains("Color") && !line.contains("[") && !line.contains("nRecommendColor")) {
                // Without an "=", indexOf gives -1 and the whole line is decoded, which fails, so
                // the line is logged and skipped. Long.decode does not trim, so "Color1= 0x80C0E0"
                // with a space is skipped too.
                leftBracketIndex = line.indexOf("=");
                valueStr = line.substring(leftBracketIndex + 1);
                try {
                    // decode accepts decimal, 0x/# hex and leading-0 octal. For example,
                    // "Color1=0x80C0E0" gives r=128, g=192, b=224 and the id 0x80C0E0. It is read
                    // as a long so that a value with alpha, such as 0xFF80C0E0, gives the same id.
                    valueInt = Long.decode(valueStr).intValue();
                    // 只保留 RGB 分量，去掉 alpha
                    r = (valueInt >> 16) & 0xFF;
                    g = (valueInt >> 8) & 0xFF;
                    b = valueInt & 0xFF;
                    colorGroupId = ((r << 16) | (g << 8) | b);
                } catch (NumberFormatException e) {
                    Logger.logError("TemplateModel", "initFeatureFileName e=" + e.getMessage());
                    continue;
                }
                // Entries keep file order and duplicates are kept. Each one pairs the RGB id with
                // the raw value text.
                colorList.add(new IndexedValue(colorGroupId, valueStr));
            }
        }
        return colorList;
    }

    private void initEffectConfigData() {
        try {
            OpenApi.INSTANCE.getContentService().getMelriVanLocale((errorCode, errorMsg, data) -> {
                Logger.logInfo("getMelriVanLocale", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initEffectConfigData e=" + e.getMessage());
        }
    }

    private void initEffectData() {
        try {
            OpenApi.INSTANCE.getContentService().getEffectGroup((errorCode, errorMsg, data) -> {
                Logger.logInfo("getEffectGroup", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initEffectData e=" + e.getMessage());
        }
    }

    /**
     * Calling this again overwrites the same keys.
     */
    private void initAssetFeatureLists() {
        featureAssetMap.put("blush", blushFeatures);
        featureAssetMap.put("iriscolor", irisColorFeatures);
        featureAssetMap.put("reflection", reflectionFeatures);
        featureAssetMap.put("eyeline_upper", eyelineUpperFeatures);
        featureAssetMap.put("eyeline_lower", eyelineLowerFeatures);
        featureAssetMap.put("eyeshadow_upper", eyeshadowUpperFeatures);
        featureAssetMap.put("eyeshadow_lower", eyeshadowLowerFeatures);
        featureAssetMap.put("eyebrow", eyebrowFeatures);
        featureAssetMap.put("facepaint", facePaintFeatures);
        featureAssetMap.put("glitter_upper", glitterUpperFeatures);
        featureAssetMap.put("glitter_lower", glitterLowerFeatures);
        featureAssetMap.put("coloreyeline_upper", coloerEyelineUpperFeatures);
        featureAssetMap.put("coloreyeline_lower", coloerEyelineLowerFeatures);
        featureAssetMap.put("fpaint", fPaintFeatures);
        featureAssetMap.put("fpaint3d", fPaint3dFeatures);
        featureAssetMap.put("eye_concealer/template", eyeConcealerFeatures);

        // The eyelash folders are listed from assets at run time and are stored only when
        // non-empty, so getFeatureAssets returns null for them otherwise. If listing eyelash_upper
        // throws, eyelash_lower is not listed.
        try {
            String[] eyelashUpperFeatures = context.getResources().getAssets().list("eyelash_upper");
            if (eyelashUpperFeatures != null && eyelashUpperFeatures.length > 0) {
                featureAssetMap.put("eyelash_upper", eyelashUpperFeatures);
            }
            String[] eyelashLowerFeatures = context.getResources().getAssets().list("eyelash_lower");
            if (eyelashLowerFeatures != null && eyelashLowerFeatures.length > 0) {
                featureAssetMap.put("eyelash_lower", eyelashLowerFeatures);
            }
        } catch (IOException e) {
            Logger.logError("TemplateModel", "initFeatureFileName e=" + e.getMessage());
        }
    }

    private void initLooksList() {
        try {
            OpenApi.INSTANCE.getContentService().getLooks((errorCode, errorMsg, data) -> {
                Logger.logInfo("getAnimationStickerGroup", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initLooksList e=" + e.getMessage());
        }
    }

    private void initPopupData() {
        try {
            OpenApi.INSTANCE.getContentService().getPopupFromBottom((errorCode, errorMsg, data) -> {
                Logger.logInfo("jdoe getPopupFromBottom", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initPopupData e=" + e.getMessage());
        }
    }

    /**
     * Null until the first splash reply that succeeds and has results; written from the getSplash
     * callback, hence volatile.
     */
    private volatile List<SplashResponse.SplashBean> splashList;
    /**
     * Null until initRecommendColors runs; after that it holds only the features whose file gave
     * at least one color.
     */
    private volatile HashMap<String, List<IndexedValue>> recommendColors;

    /**
     * Null and "" count as none. When the name contains ".ini", its last four characters are
     * dropped before the check: "none.ini" gives "none" and so true, while "Lipstick.ini" gives
     * "Lipstick" and so false.
     */
    public static boolean isNoneFeature(String feature) {
        if (feature == null) {
            return true;
        }
        if (feature.contains(".ini")) {
            feature = feature.substring(0, feature.length() - 4);
        }
        return TextUtils.isEmpty(feature) || feature.equalsIgnoreCase("none");
    }

    public List<SplashResponse.SplashBean> getSplashList() {
        return splashList;
    }

    /**
     * Returns null for an empty folder name or an unknown key. Otherwise it returns the stored
     * array itself, so changes a caller makes to it are seen by every later caller.
     */
    public String[] getFeatureAssets(final String assetsFolder) {
        if (!TextUtils.isEmpty(assetsFolder)) {
            return featureAssetMap.get(assetsFolder);
        }
        return null;
    }

    /**
     * Keys are case-sensitive names from manualFpFeatureNames, so "Blush" can match but "blush"
     * never does.
     */
    public List<IndexedValue> getRecommendColors(final String feature) {
        if (recommendColors != null && recommendColors.get(feature) != null) {
            return recommendColors.get(feature);
        }
        return null;
    }

    /**
     * Only errorCode 0 with a non-empty result replaces the list and posts the refresh event; a
     * failure or empty reply leaves the previous list. The same list object is cleared and
     * refilled, so a reference from getSplashList sees the new contents.
     */
    private void initSplashData() {
        try {
            OpenApi.INSTANCE.getContentService().getSplash((errorCode, errorMsg, data) -> {
                Logger.logInfo("jdoe getSplash", errorCode + ";" + errorMsg + ";" + data);
                if (errorCode == 0) {
                    if (data != null && (!data.getResult().isEmpty())) {
                        if (splashList == null) {
                            splashList = new ArrayList<>();
                        }
                        splashList.clear();
                        splashList.addAll(data.getResult());
                        EventBus.getDefault().post(new ApiRefreshEvent(ApiRefreshEvent.TYPE_REFRESH));

                    }
                }
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initSplashData e=" + e.getMessage());
        }
    }

    public void initBannerData() {
        try {
            OpenApi.INSTANCE.getContentService().getBanner((errorCode, errorMsg, data) -> {
                Logger.logInfo("jdoe getBanner", errorCode + ";" + errorMsg + ";" + data);
                return null;
            });
        } catch (Exception e) {
            Logger.logError("TemplateModel", "initBannerData e=" + e.getMessage());
        }
    }

    /**
     * Colors are loaded before the feature lists. Both read assets synchronously on the calling
     * thread.
     */
    public void loadLocalResources() {
        initRecommendColors();
        initAssetFeatureLists();
    }

    private void initRecommendColors() {
        AssetManager assets = context.getAssets();
        // A new map is assigned before the loop fills it, so a call made during loading can miss
        // features not yet added.
        recommendColors = new HashMap<>();
        for (final String fpFeature : manualFpFeatureNames) {
            if (!TextUtils.isEmpty(fpFeature)) {
                ArrayList<IndexedValue> colors = loadRecommendColor(assets, fpFeature);
                if (colors != null && !colors.isEmpty()) {
                    recommendColors.put(fpFeature, colors);
                }
            }
        }
    }

    /**
     * Issues the five content requests in turn; each callback only logs its reply.
     */
    public void loadRemoteEffectData() {
        initEffectData();
        initEffectConfigData();
        initLooksList();
        initBackgroundList();
        initAnimatedStickerList();
    }



    /**
     * Only the splash request stores its result; the banner and popup replies are just logged.
     */
    public void loadRemotePopupData() {
        initSplashData();
        initBannerData();
        initPopupData();
    }

    private TemplateModel() {
        context = AIApplication.getInstance();
    }

    private static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final TemplateModel instance = new TemplateModel();
    }
}
