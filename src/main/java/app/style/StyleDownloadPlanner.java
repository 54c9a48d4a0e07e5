/*
 * Works out which makeup template files one style needs and where each should be saved locally.
 * applyStyleParams reads the parser's parameter groups and fills the templates map with pairs: a
 * download type, which doubles as a folder path under the template download root, and a template
 * name. buildDownloadMap runs that step first and then passes each pair to addDownloadEntries.
 * addDownloadEntries asks shouldSkipDownload whether the template is bundled or already on disk,
 * and rejects names that resolve outside the type folder. It then maps the server URL of each
 * missing file to its local File. The static path, file-check and tag-parsing helpers are the
 * building blocks for these steps.
 */
package app.style;

import android.text.TextUtils;

import arcsoft.aisg.dataprovider.Data2dStickerParam;
import arcsoft.aisg.dataprovider.DataContourParam;
import arcsoft.aisg.dataprovider.DataFPaintParam;
import arcsoft.aisg.dataprovider.DataFaceShapeParam;
import arcsoft.aisg.dataprovider.DataFlawlessFaceParam;
import arcsoft.aisg.dataprovider.DataHairParam;
import arcsoft.aisg.dataprovider.DataStyleParser;

import com.SelneTix.tools.FileToolkit;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.main.bean.BrandTemplateTag;
import com.jalsario.ai.photo.feature.main.bean.FeatureMapTable;
import com.jalsario.ai.photo.feature.main.download.BrandTagDeserializer;

import app.config.FeatureMapLoader;
import app.config.TemplateModel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.content.ServerSettings;
import app.state.AppInfo;
import app.state.AppPaths;
import app.makeup.MakeupConstants;

import java.util.Arrays;

/**
 * 《功能清单与下载任务生成器》
 */

public class StyleDownloadPlanner {

    /**
     * Maps a download type, such as "brand/blush" or "contour/shadow/nose", to the template name
     * to fetch. The type also names the folder under the template download root. Keys are unique,
     * so a later put for the same type replaces an earlier one. The glitter and eyeshadow blocks
     * of applyStyleParams depend on that ordering.
     */
    private final Map<String, String> templates = new HashMap<>();
    /**
     * May be null; applyStyleParams then adds nothing and buildDownloadMap returns an empty map.
     */
    DataStyleParser styleParser;

    /**
     * Nothing is read from the parser here; its getters are only called when buildDownloadMap runs
     * applyStyleParams.
     */
    public StyleDownloadPlanner(DataStyleParser styleParser) {
        this.styleParser = styleParser;
    }


    /**
     * Turns each parameter group of the parser into templates entries. Each feature is added only
     * when its template name is non-empty. Most features choose between a plain key and a "brand/"
     * key. Some decide by whether a raw tag string is empty; others parse the tag JSON and look
     * for feature id 1 for upper keys or 2 for lower keys. Null parameter groups are skipped one
     * at a time, so a style with only hair still yields hair entries.
     */
    private void applyStyleParams() {
        if (styleParser == null) {
            return;
        }

        DataFlawlessFaceParam flawlessFaceParam = styleParser.getFlawlessFaceParam();
        if (flawlessFaceParam != null) {

            // Iris colour has no brand key, and no tag is consulted for it.
            if (!TextUtils.isEmpty(flawlessFaceParam.irisColor_Template)) {
                templates.put("iriscolor", flawlessFaceParam.irisColor_Template);
            }

            if (!TextUtils.isEmpty(flawlessFaceParam.eyebrow_Template)) {
                // Eyebrow goes to the brand folder when its tag string is non-empty, or, with no
                // tag, when the name starts with "brand_". isBrandOnlyTemplate gets null, so only
                // the prefix is tested. Example: an empty tag with "brand_b1.ini" gives
                // "brand/eyebrow"; an empty tag with "b1.ini" gives "eyebrow".
                if (TextUtils.isEmpty(flawlessFaceParam.eyebrowTag) && !isBrandOnlyTemplate(null, flawlessFaceParam.eyebrow_Template)) {//eyebrow
                    templates.put("eyebrow", flawlessFaceParam.eyebrow_Template);
                } else {//brand/eyebrow
                    templates.put("brand/eyebrow", flawlessFaceParam.eyebrow_Template);
                }
            }

            // One parsed lashes tag serves both lash lines: upper uses feature id 1 and lower uses
            // id 2. Once the tag parses, the "brand_" prefix test no longer applies, because
            // isBrandOnlyTemplate needs a null tag. So a parsed tag holding only id 2 sends a
            // "brand_x.ini" upper lash to the plain "eyelash_upper" key.
            BrandTemplateTag lashesTagObj = parseBrandTag(flawlessFaceParam.lashesTag);
            if (!TextUtils.isEmpty(flawlessFaceParam.upperEyelash_Template)) {
                if ((lashesTagObj != null && hasFeature(lashesTagObj, 1)) || isBrandOnlyTemplate(lashesTagObj, flawlessFaceParam.upperEyelash_Template)) {//brand/eyelash_upper
                    templates.put("brand/eyelash_upper", flawlessFaceParam.upperEyelash_Template);
                } else {//eyelash_upper
                    templates.put("eyelash_upper", flawlessFaceParam.upperEyelash_Template);
                }
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.lowerEyelash_Template)) {
                if ((lashesTagObj != null && hasFeature(lashesTagObj, 2)) || isBrandOnlyTemplate(lashesTagObj, flawlessFaceParam.lowerEyelash_Template)) {//brand/eyelash_lower
                    templates.put("brand/eyelash_lower", flawlessFaceParam.lowerEyelash_Template);
                } else {//eyelash_lower
                    templates.put("eyelash_lower", flawlessFaceParam.lowerEyelash_Template);
                }
            }

            // Liners check only the parsed tag, with no name-prefix test. A non-empty tag string
            // that fails to parse gives null here, so both eyeline entries then take the plain
            // keys.
            BrandTemplateTag linersTagObj = parseBrandTag(flawlessFaceParam.LinersTag);
            if (!TextUtils.isEmpty(flawlessFaceParam.upperEyeline_Template)) {
                if (linersTagObj != null && hasFeature(linersTagObj, 1)) {//brand/eyeline_upper
                    templates.put("brand/eyeline_upper", flawlessFaceParam.upperEyeline_Template);
                } else {//eyeline_upper
                    templates.put("eyeline_upper", flawlessFaceParam.upperEyeline_Template);
                }
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.lowerEyeline_Template)) {
                if (linersTagObj != null && hasFeature(linersTagObj, 2)) {//brand/eyeline_lower
                    templates.put("brand/eyeline_lower", flawlessFaceParam.lowerEyeline_Template);
                } else {//eyeline_lower
                    templates.put("eyeline_lower", flawlessFaceParam.lowerEyeline_Template);
                }
            }

            // The glitter tag is parsed once and reused by the lower block and by the upper or
            // combined glitter block below.
            BrandTemplateTag glitterTagObj = parseBrandTag(flawlessFaceParam.glitterTag);
            if (!TextUtils.isEmpty(flawlessFaceParam.glitterlower_Template)) {
                if (glitterTagObj != null && hasFeature(glitterTagObj, 2)) {//brand/glitter_lower
                    templates.put("brand/glitter_lower", flawlessFaceParam.glitterlower_Template);
                } else {//glitter_lower
                    templates.put("glitter_lower", flawlessFaceParam.glitterlower_Template);
                }
            }


            // Fetched once and shared by the glitter and eyeshadow blocks, which use it to split a
            // combined template into upper and lower parts.
            FeatureMapTable featureMap = FeatureMapLoader.getInstance().getFeatureMap();
            if (!TextUtils.isEmpty(flawlessFaceParam.glitter_Template)) {
                String glitterStyleName = flawlessFaceParam.glitter_Template;
                // Any name containing "glitter_00" is replaced by "none.ini" before it is stored
                // or looked up, so the feature map is then searched under "none".
                if (glitterStyleName.contains("glitter_00")) {
                    glitterStyleName = "none.ini";
                }
                // There are three outcomes. An explicit upper glitter goes to an upper key chosen
                // by tag id 1. With no tag string, the feature map may split the name into upper
                // and lower templates. Otherwise the name is stored whole, under "glitter" on a
                // map miss, or under "brand/glitter" when a tag string is set.
                if (flawlessFaceParam.m_bExistGlitterUpper) {
                    if (glitterTagObj != null && hasFeature(glitterTagObj, 1)) {//brand/glitter_upper
                        templates.put("brand/glitter_upper", glitterStyleName);
                    } else {//glitter_upper
                        templates.put("glitter_upper", glitterStyleName);
                    }
                } else if (TextUtils.isEmpty(flawlessFaceParam.glitterTag)) {
                    // The map key is the name with every ".ini" removed, e.g. "g5.ini" looks up
                    // "g5". This runs after the lower block, so a found entry's lower template
                    // overwrites any "glitter_lower" put there from glitterlower_Template.
                    FeatureMapTable.GlitterBean glitterBean = featureMap.getGlitter().get(glitterStyleName.replace(".ini", ""));
                    if (glitterBean != null) {
                        FeatureMapTable.GlitterBean.UpperBean upper = glitterBean.getUpper();
                        if (upper != null) {
                            String template = upper.getTemplate();
                            if (!TextUtils.isEmpty(template)) {
                                templates.put("glitter_upper", template);
                            }
                        }
                        FeatureMapTable.GlitterBean.LowerBean lower = glitterBean.getLower();
                        if (lower != null) {
                            String template = lower.getTemplate();
                            if (!TextUtils.isEmpty(template)) {
                                templates.put("glitter_lower", template);
                            }
                        }
                    } else {//glitter
                        templates.put("glitter", glitterStyleName);
                    }
                } else {//brand/glitter
                    templates.put("brand/glitter", glitterStyleName);
                }
            }

            // The eyeshadow tag is parsed once for both blocks. Lower is handled first, so a split
            // from the feature map below can replace it.
            BrandTemplateTag eyeshadowTagObj = parseBrandTag(flawlessFaceParam.eyeshadowTag);
            if (!TextUtils.isEmpty(flawlessFaceParam.eyeshadowlower_Template)) {
                if (eyeshadowTagObj != null && hasFeature(eyeshadowTagObj, 2)) {//brand/eyeshadow_lower
                    templates.put("brand/eyeshadow_lower", flawlessFaceParam.eyeshadowlower_Template);
                } else {//eyeshadow_lower
                    templates.put("eyeshadow_lower", flawlessFaceParam.eyeshadowlower_Template);
                }
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.eyeshadow_Template)) {
                // Follows the glitter rules. An explicit upper is placed by tag id 1, and with no
                // tag string the feature map may split the template. A non-empty tag without an
                // explicit upper stores the whole name under "brand/eyeshadow_upper" rather than a
                // combined brand key.
                if (flawlessFaceParam.m_bExistShadowUpper) {
                    if (eyeshadowTagObj != null && hasFeature(eyeshadowTagObj, 1)) {//brand/eyeshadow_upper
                        templates.put("brand/eyeshadow_upper", flawlessFaceParam.eyeshadow_Template);
                    } else {//eyeshadow_upper
                        templates.put("eyeshadow_upper", flawlessFaceParam.eyeshadow_Template);
                    }
                } else if (TextUtils.isEmpty(flawlessFaceParam.eyeshadowTag)) {
                    // The lookup uses the template with ".ini" removed, and no name substitution
                    // is made first. A miss keeps the whole name under the combined "eyeshadow"
                    // key.
                    FeatureMapTable.EyeshadowBean eyeshadowBean = featureMap.getEyeshadow().get(flawlessFaceParam.eyeshadow_Template.replace(".ini", ""));
                    if (eyeshadowBean != null) {
                        FeatureMapTable.EyeshadowBean.UpperBean upper = eyeshadowBean.getUpper();
                        if (upper != null) {
                            String template = upper.getTemplate();
                            if (!TextUtils.isEmpty(template)) {
                                templates.put("eyeshadow_upper", template);
                            }
                        }
                        FeatureMapTable.EyeshadowBean.LowerBean lower = eyeshadowBean.getLower();
                        if (lower != null) {
                            String template = lower.getTemplate();
                            if (!TextUtils.isEmpty(template)) {
                                templates.put("eyeshadow_lower", template);
                            }
                        }
                    } else {//eyeshadow
                        templates.put("eyeshadow", flawlessFaceParam.eyeshadow_Template);
                    }
                } else {//brand/eyeshadow_upper
                    templates.put("brand/eyeshadow_upper", flawlessFaceParam.eyeshadow_Template);
                }
            }

            // Blush, colour eyeline, lip tattoo and face paint choose brand or plain only by
            // whether the raw tag string is empty. The tag is never parsed, so a malformed tag
            // still selects the brand key.
            if (!TextUtils.isEmpty(flawlessFaceParam.blush_Template)) {
                if (TextUtils.isEmpty(flawlessFaceParam.blushTag)) {//blush
                    templates.put("blush", flawlessFaceParam.blush_Template);
                } else {//brand/blush
                    templates.put("brand/blush", flawlessFaceParam.blush_Template);
                }
            }

            // Both colour eyeline lines read the same clrEyelineTag, so they always land in the
            // same family, plain or brand.
            if (!TextUtils.isEmpty(flawlessFaceParam.upperColorEyeLine_Template)) {
                if (TextUtils.isEmpty(flawlessFaceParam.clrEyelineTag)) {//coloreyeline_upper
                    templates.put("coloreyeline_upper", flawlessFaceParam.upperColorEyeLine_Template);
                } else {//brand/coloreyeline_upper
                    templates.put("brand/coloreyeline_upper", flawlessFaceParam.upperColorEyeLine_Template);
                }
            }
            if (!TextUtils.isEmpty(flawlessFaceParam.lowerColorEyeLine_Template)) {
                if (TextUtils.isEmpty(flawlessFaceParam.clrEyelineTag)) {//coloreyeline_lower
                    templates.put("coloreyeline_lower", flawlessFaceParam.lowerColorEyeLine_Template);
                } else {//brand/coloreyeline_lower
                    templates.put("brand/coloreyeline_lower", flawlessFaceParam.lowerColorEyeLine_Template);
                }
            }

            if (!TextUtils.isEmpty(flawlessFaceParam.lipTattoo_Template)) {
                if (TextUtils.isEmpty(flawlessFaceParam.lipTattooTag)) {//liptattoo
                    templates.put("liptattoo", flawlessFaceParam.lipTattoo_Template);
                } else {//brand/liptattoo
                    templates.put("brand/liptattoo", flawlessFaceParam.lipTattoo_Template);
                }
            }

            if (!TextUtils.isEmpty(flawlessFaceParam.facePaint_Template)) {
                if (TextUtils.isEmpty(flawlessFaceParam.fp1Tag)) {//facepaint
                    templates.put("facepaint", flawlessFaceParam.facePaint_Template);
                } else {
                    templates.put("brand/facepaint", flawlessFaceParam.facePaint_Template);
                }
            }

        }

        // The fpaint group and the groups below are read even when the flawless-face group is
        // null.
        DataFPaintParam fPaintParam = styleParser.getFPaintParam();
        if (fPaintParam != null && !TextUtils.isEmpty(fPaintParam.fPaint_Template)) {
            if (TextUtils.isEmpty(fPaintParam.fp2Tag)) {
                templates.put("fpaint", fPaintParam.fPaint_Template);
            } else {
                templates.put("brand/fpaint", fPaintParam.fPaint_Template);
            }
        }


        DataHairParam hairParam = styleParser.getHairParam();
        if (hairParam != null) {
            // At most one hair branch runs. hair_Type 1 with a colour template selects the
            // realhair family, and hair_ColorType 2 or 3 adds the "/rainbow" folder. hair_Type 2
            // with a hair template selects the hair family. Any other hair_Type, or an empty
            // template for the matching type, adds nothing.
            if (!TextUtils.isEmpty(hairParam.hair_Color_Template)
                    && hairParam.hair_Type == 1) {
                if (TextUtils.isEmpty(hairParam.hairTag)) {//realhair
                    if (hairParam.hair_ColorType == 3 || hairParam.hair_ColorType == 2) {
                        templates.put("realhair/rainbow", hairParam.hair_Color_Template);
                    } else {
                        templates.put("realhair", hairParam.hair_Color_Template);
                    }
                } else {//brand/realhair
                    if (hairParam.hair_ColorType == 3 || hairParam.hair_ColorType == 2) {
                        templates.put("brand/realhair/rainbow", hairParam.hair_Color_Template);
                    } else {
                        templates.put("brand/realhair", hairParam.hair_Color_Template);
                    }
                }
            }
            else if (!TextUtils.isEmpty(hairParam.hair_Template)
                    && hairParam.hair_Type == 2) {
                if (TextUtils.isEmpty(hairParam.hairTag)) {//hair
                    templates.put("hair", hairParam.hair_Template);
                } else {//hair/brand
                    // Only brand hair also queues a colour image, and only when the colour
                    // template is non-empty and is not "none" in any letter case.
                    templates.put("hair/brand", hairParam.hair_Template);
                    if (!TextUtils.isEmpty(hairParam.hair_Color_Template) && !"none".equalsIgnoreCase(hairParam.hair_Color_Template)) {
                        templates.put("hair/brand/color", hairParam.hair_Color_Template);
                    }
                }
            }
        }

        // Face shape is stored under the fpaint3d keys, so addDownloadEntries fetches it as a
        // single PNG.
        DataFaceShapeParam faceShapeParam = styleParser.getFaceShapeParam();
        if (faceShapeParam != null && !TextUtils.isEmpty(faceShapeParam.faceShape_Template)) {
            if (TextUtils.isEmpty(faceShapeParam.faceShapeTag)) {//fpaint3d
                templates.put("fpaint3d", faceShapeParam.faceShape_Template);
            } else {//brand/fpaint3d
                templates.put("brand/fpaint3d", faceShapeParam.faceShape_Template);
            }
        }

        DataContourParam contourParam = styleParser.getContourParam();
        if (contourParam != null) {
            // One lighting tag decides the family for all four regions. Each region is added only
            // if its parameter object exists and has a non-empty m_template, so a contour may list
            // zero to four lighting regions.
            if (TextUtils.isEmpty(contourParam.ACP_LightTag)) {
                if (contourParam.lightForeheadParam != null && !TextUtils.isEmpty(contourParam.lightForeheadParam.m_template)) {//contour/lighting/forehead
                    templates.put("contour/lighting/forehead", contourParam.lightForeheadParam.m_template);
                }
                if (contourParam.lightCheekParam != null && !TextUtils.isEmpty(contourParam.lightCheekParam.m_template)) {//contour/lighting/cheek
                    templates.put("contour/lighting/cheek", contourParam.lightCheekParam.m_template);
                }
                if (contourParam.lightNoseParam != null && !TextUtils.isEmpty(contourParam.lightNoseParam.m_template)) {//contour/lighting/nose
                    templates.put("contour/lighting/nose", contourParam.lightNoseParam.m_template);
                }
                if (contourParam.lightChinParam != null && !TextUtils.isEmpty(contourParam.lightChinParam.m_template)) {//contour/lighting/chin
                    templates.put("contour/lighting/chin", contourParam.lightChinParam.m_template);
                }
            } else {
                if (contourParam.lightForeheadParam != null && !TextUtils.isEmpty(contourParam.lightForeheadParam.m_template)) {//brand/contour/lighting/forehead
                    templates.put("brand/contour/lighting/forehead", contourParam.lightForeheadParam.m_template);
                }
                if (contourParam.lightCheekParam != null && !TextUtils.isEmpty(contourParam.lightCheekParam.m_template)) {//brand/contour/lighting/cheek
                    templates.put("brand/contour/lighting/cheek", contourParam.lightCheekParam.m_template);
                }
                if (contourParam.lightNoseParam != null && !TextUtils.isEmpty(contourParam.lightNoseParam.m_template)) {//brand/contour/lighting/nose
                    templates.put("brand/contour/lighting/nose", contourParam.lightNoseParam.m_template);
                }
                if (contourParam.lightChinParam != null && !TextUtils.isEmpty(contourParam.lightChinParam.m_template)) {//brand/contour/lighting/chin
                    templates.put("brand/contour/lighting/chin", contourParam.lightChinParam.m_template);
                }
            }
            // The shadow side is judged by its own tag, so lighting can be plain while shadows are
            // brand, or the reverse.
            if (TextUtils.isEmpty(contourParam.ACP_ShadowTag)) {
                if (contourParam.shadowForeheadParam != null && !TextUtils.isEmpty(contourParam.shadowForeheadParam.m_template)) {//contour/shadow/forehead
                    templates.put("contour/shadow/forehead", contourParam.shadowForeheadParam.m_template);
                }
                if (contourParam.shadowCheekParam != null && !TextUtils.isEmpty(contourParam.shadowCheekParam.m_template)) {//contour/shadow/cheek
                    templates.put("contour/shadow/cheek", contourParam.shadowCheekParam.m_template);
                }
                if (contourParam.shadowNoseParam != null && !TextUtils.isEmpty(contourParam.shadowNoseParam.m_template)) {//contour/shadow/nose
                    templates.put("contour/shadow/nose", contourParam.shadowNoseParam.m_template);
                }
                if (contourParam.shadowChinParam != null && !TextUtils.isEmpty(contourParam.shadowChinParam.m_template)) {//contour/shadow/chin
                    templates.put("contour/shadow/chin", contourParam.shadowChinParam.m_template);
                }
            } else {
                if (contourParam.shadowForeheadParam != null && !TextUtils.isEmpty(contourParam.shadowForeheadParam.m_template)) {//brand/contour/shadow/forehead
                    templates.put("brand/contour/shadow/forehead", contourParam.shadowForeheadParam.m_template);
                }
                if (contourParam.shadowCheekParam != null && !TextUtils.isEmpty(contourParam.shadowCheekParam.m_template)) {//brand/contour/shadow/cheek
                    templates.put("brand/contour/shadow/cheek", contourParam.shadowCheekParam.m_template);
                }
                if (contourParam.shadowNoseParam != null && !TextUtils.isEmpty(contourParam.shadowNoseParam.m_template)) {//brand/contour/shadow/nose
                    templates.put("brand/contour/shadow/nose", contourParam.shadowNoseParam.m_template);
                }
                if (contourParam.shadowChinParam != null && !TextUtils.isEmpty(contourParam.shadowChinParam.m_template)) {//brand/contour/shadow/chin
                    templates.put("brand/contour/shadow/chin", contourParam.shadowChinParam.m_template);
                }
            }
        }

        // The 2D sticker picks its key by the same empty-tag rule as blush.
        Data2dStickerParam spotlight2dStickerParam = styleParser.get2dStickerParam();
        if (spotlight2dStickerParam != null && !TextUtils.isEmpty(spotlight2dStickerParam.spotlight2dSticker_Template)) {
            if (TextUtils.isEmpty(spotlight2dStickerParam.spotlight2dSticker_Tag)) {//2dsticker
                templates.put("2dsticker", spotlight2dStickerParam.spotlight2dSticker_Template);
            } else {//brand/2dsticker
                templates.put("brand/2dsticker", spotlight2dStickerParam.spotlight2dSticker_Template);
            }
        }

    }

    /**
     * brandTagObj must be non-null, and every caller checks it first. The id is matched against
     * getTemplateType, not a list index.
     */
    public static boolean hasFeature(BrandTemplateTag brandTagObj, int featureId) {
        // An empty or null feature list gives false, because findFeatureById returns null for it.
        BrandTemplateTag.FeatureItem featureItem = findFeatureById(brandTagObj.getFeatureInfo(), featureId);
        return featureItem != null;
    }

    /**
     * Tests the path with the name exactly as given. No extension is added, so the caller's name
     * decides which file is checked.
     */
    private static boolean templateFileExists(String type, String name) {
        return FileToolkit.fileExists(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name);
    }

    /**
     * Both name.ini and name.jpg must pass FileToolkit.verifyFile. The check type is always the
     * unbranded "contour/shadow" or "contour/lighting", even when type carries the "brand/"
     * prefix.
     */
    private static boolean contourFilesExist(String type, String name, boolean isShadow) {
        String ini = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".ini";
        String jpg = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".jpg";
        String checkType = isShadow ? "contour/shadow" : "contour/lighting";
        return FileToolkit.verifyFile(AIApplication.getInstance(), ini, name + ".ini",  checkType)
                && FileToolkit.verifyFile(AIApplication.getInstance(), jpg, name + ".jpg", checkType);
    }

    /**
     * Tests only name.png, the single file addDownloadEntries queues for fpaint3d.
     */
    private static boolean pngFileExists(String type, String name) {
        return FileToolkit.fileExists(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".png");

    }

    /**
     * All three files must be present: name.ini, name_color.jpg and name_mask.jpg. If any one is
     * missing, the template is not skipped.
     */
    private static boolean fpaintFilesExist(String type, String name) {
        String ini = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".ini";
        String color = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + "_color.jpg";
        String mask = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + "_mask.jpg";
        boolean iniExists = FileToolkit.fileExists(ini);
        boolean colorExists = FileToolkit.fileExists(color);
        boolean maskExist = FileToolkit.fileExists(mask);
        return iniExists && colorExists && maskExist;
    }

    /**
     * A template counts as present with name.png plus either name.cng2 or name.cng. The name.ini
     * that addDownloadEntries also queues is not required here.
     */
    private static boolean cng2FilesExist(String type, String name) {
        String png = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".png";
        String cng2File = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".cng2";
        String cngFile = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".cng";
        boolean pngExists = FileToolkit.fileExists(png);
        boolean dataExists = FileToolkit.fileExists(cng2File) || FileToolkit.fileExists(cngFile);
        return pngExists && dataExists;
    }

    /**
     * Empty names return false before any lookup. Otherwise the result is true when the name
     * appears in any of the three MakeupConstants collections, which lets the "hair" case of
     * shouldSkipDownload treat it as bundled.
     */
    public static boolean isKnownHairTemplate(String templateName) {
        if (TextUtils.isEmpty(templateName)) {
            return false;
        }
        return MakeupConstants.makeupCodes.contains(templateName)
                || MakeupConstants.firstCodes.contains(templateName)
                || MakeupConstants.secondCodes.contains(templateName);
    }


    /**
     * True only when no tag was parsed and the name starts with "brand_". Example: (null,
     * "brand_a.ini") is true, while (tag, "brand_a.ini") and (null, "a.ini") are false.
     */
    public static boolean isBrandOnlyTemplate(BrandTemplateTag brandTag, String template) {
        if (TextUtils.isEmpty(template)) {
            return false;
        }
        return brandTag == null && template.startsWith("brand_");
    }

    // True when the template is bundled with the app or its files are already on disk.
    public static boolean shouldSkipDownload(String type, String name) {
        // An empty name has nothing to fetch, so it counts as skippable. This also stops a null
        // name before the path code in addDownloadEntries when skipExisting is true.
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        String baseName = name;
        // Strips only the last extension, e.g. "a.b.ini" becomes "a.b". An index of 0 also strips,
        // so ".ini" becomes an empty base name.
        int iniIndex = name.lastIndexOf(".");
        if (iniIndex >= 0) {
            baseName = name.substring(0, iniIndex);
        }

        // The none test receives the full name, extension included, not baseName.
        if (TemplateModel.isNoneFeature(name)) {
            return true;
        }

        // Each type is either checked against a bundled name list, with a disk check as fallback,
        // or checked only against files on disk.
        return switch (type) {
            case "eyebrow" -> Arrays.asList(TemplateModel.eyebrowFeatures).contains(baseName)
                    || cng2FilesExist(type, baseName);
            // Brand real hair is skipped when the .jpg is on disk or MakeupConstants.codeMap has
            // an entry for the base name.
            case "brand/realhair", "brand/realhair/rainbow" -> {
                String color = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + baseName + ".jpg";
                yield FileToolkit.fileExists(color) || MakeupConstants.codeMap.get(baseName) != null;
            }
            // Plain real hair needs both the .jpg and a .png on disk; if either is missing, only
            // the codeMap test remains.
            case "realhair", "realhair/rainbow" -> {
                String color = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + baseName + ".jpg";
                String maskColor = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + baseName + ".png";
                yield (FileToolkit.fileExists(color) && FileToolkit.fileExists(maskColor)) || MakeupConstants.codeMap.get(baseName) != null;
            }
            case "hair/brand/color" -> FileToolkit.fileExists(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + baseName + ".jpg")
                    || MakeupConstants.codeMap.get(baseName) != null;
            // Plain hair is skipped for a bundled name, or when the .hs, _mask.jpg and .jpg files
            // exist in the non-brand hair data folder.
            case "hair" -> isKnownHairTemplate(baseName) || hairFilesExist("hair", baseName);
            // Brand hair has no bundled list; its three files are looked up under
            // AppPaths.hairDataDir.
            case "hair/brand" -> hairFilesExist("hair/brand", baseName);
            case "lipstick", "brand/lipstick" -> cng2FilesExist(type, baseName);
            case "liptattoo", "brand/liptattoo" -> cng2FilesExist(type, baseName);
            case "coloreyeline_upper", "coloreyeline_lower" -> cng2FilesExist(type, baseName);
            // Asset names come from TemplateModel at call time. A null array counts as no match
            // and leaves only the disk test.
            case "eyelash_upper" -> {
                String[] names = TemplateModel.getInstance().getFeatureAssets("eyelash_upper");
                yield (names != null && Arrays.asList(names).contains(baseName)) || cng2FilesExist(type, baseName);
            }
            case "eyelash_lower" -> {
                String[] names = TemplateModel.getInstance().getFeatureAssets("eyelash_lower");
                yield (names != null && Arrays.asList(names).contains(baseName)) || cng2FilesExist(type, baseName);
            }
            // These brand types have no bundled list, so only the PNG plus CNG data on disk lets
            // them be skipped.
            case "brand/eyebrow",
                    "brand/eyelash_upper", "brand/eyelash_lower",
                    "brand/eyeline_upper", "brand/eyeline_lower",
                    "brand/glitter_lower", "brand/glitter_upper", "brand/glitter",
                    "brand/eyeshadow", "brand/eyeshadow_lower", "brand/eyeshadow_upper",
                    "brand/blush",
                    "brand/coloreyeline_upper", "brand/coloreyeline_lower",
                    "brand/facepaint" -> cng2FilesExist(type, baseName);
            case "eyeline_upper" -> Arrays.asList(TemplateModel.eyelineUpperFeatures).contains(baseName)
                    || cng2FilesExist(type, baseName);
            case "eyeline_lower" -> Arrays.asList(TemplateModel.eyelineLowerFeatures).contains(baseName)
                    || cng2FilesExist(type, baseName);
            case "eyeshadow_upper" -> Arrays.asList(TemplateModel.eyeshadowUpperFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            // The combined "eyeshadow" key, like "glitter" below, uses
            // TemplateModel.unusedFeatures or unusedFeaturesP as its bundled list.
            case "eyeshadow" -> Arrays.asList(TemplateModel.unusedFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            case "eyeshadow_lower" -> Arrays.asList(TemplateModel.eyeshadowLowerFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            case "glitter_lower" -> Arrays.asList(TemplateModel.glitterLowerFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            case "glitter_upper" -> Arrays.asList(TemplateModel.glitterUpperFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            case "glitter" -> Arrays.asList(TemplateModel.unusedFeaturesP).contains(baseName) || cng2FilesExist(type, baseName);
            case "blush" -> Arrays.asList(TemplateModel.blushFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            case "facepaint" -> Arrays.asList(TemplateModel.facePaintFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            case "iriscolor" -> Arrays.asList(TemplateModel.irisColorFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            // brand/fpaint uses the same three-file test as fpaint.
            case "fpaint", "brand/fpaint" -> fpaintFilesExist(type, baseName);
            case "fpaint3d", "brand/fpaint3d" -> pngFileExists(type, baseName);
            case "2dsticker", "brand/2dsticker" -> templateFileExists(type, baseName);
            case "reflection" -> Arrays.asList(TemplateModel.reflectionFeatures).contains(baseName) || cng2FilesExist(type, baseName);
            // The region segment is cut off so the check reads the shared folder, e.g.
            // "contour/lighting/nose" becomes "contour/lighting". Four regions with the same name
            // therefore share one ini and jpg pair.
            case "contour/lighting/forehead", "contour/lighting/cheek", "contour/lighting/nose", "contour/lighting/chin" ->
                    contourFilesExist(type.substring(0, type.lastIndexOf("/")),
                            baseName,
                            false);
            case "contour/shadow/forehead", "contour/shadow/cheek", "contour/shadow/nose", "contour/shadow/chin" ->
                    contourFilesExist(type.substring(0, type.lastIndexOf("/")),
                            baseName,
                            true);
            // For brand types the cut keeps the prefix, e.g. "brand/contour/lighting/chin" becomes
            // "brand/contour/lighting".
            case "brand/contour/lighting/forehead", "brand/contour/lighting/cheek", "brand/contour/lighting/nose", "brand/contour/lighting/chin" ->
                    contourFilesExist(type.substring(0, type.lastIndexOf("/")),
                            baseName,
                            false);
            case "brand/contour/shadow/forehead", "brand/contour/shadow/cheek", "brand/contour/shadow/nose", "brand/contour/shadow/chin" ->
                    contourFilesExist(type.substring(0, type.lastIndexOf("/")),
                            baseName,
                            true);
            // Any type not listed is reported as skippable. A new key produced by applyStyleParams
            // therefore gets no downloads until a case is added here.
            default -> true;
        };

    }

    /**
     * Adds server-URL-to-File pairs for one template to downloadMap. Each file is checked on its
     * own, so a partly downloaded template queues only the missing pieces. It returns without
     * changes for an empty type, for a skippable template when skipExisting is true, or for a name
     * that leaves its type folder. downloadMap is keyed by URL, so a URL queued twice keeps only
     * the File from the later put.
     */
    public static void addDownloadEntries(String type, String name, HashMap<String, File> downloadMap, boolean skipExisting) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (skipExisting && shouldSkipDownload(type, name)) {
            return;
        }
        // A null name bypasses this check; with skipExisting true, a null name has already
        // returned above.
        if (name != null && !nameStaysInFolder(type, name)) {
            return;
        }

        // The sticker name goes through FileToolkit.resolveName and is fetched as one .p2p file.
        // This branch checks no file, so with skipExisting false the file is queued even when it
        // is present.
        if ("2dsticker".equalsIgnoreCase(type) || "brand/2dsticker".equalsIgnoreCase(type)) {
            String style_2dsticker_name = FileToolkit.resolveName(name);
            String style_2dsticker_url = ServerSettings.getBaseUrl() + "makeupStyles/aPhone/content/" + style_2dsticker_name + ".p2p";
            String style_2dsticker_path = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + style_2dsticker_name + ".p2p";
            downloadMap.put(style_2dsticker_url, new File(style_2dsticker_path));
            return;
        }

        // These prefix matches cover lighting and shadow in both plain and brand form.
        if (type.startsWith("brand/contour/lighting")
                || type.startsWith("contour/lighting")
                || type.startsWith("contour/shadow")
                || type.startsWith("brand/contour/shadow")) {

            String featureName = name;
            int extensionIndex = featureName.lastIndexOf(".");
            // An extension is stripped only when the dot is past the first character, e.g.
            // "glow.ini" gives "glow" while ".ini" is kept whole.
            if (extensionIndex > 0) {
                featureName = featureName.substring(0, featureName.lastIndexOf("."));
            }
            // Files go in the parent folder of the region key, while the URL has no folder. For
            // example, "contour/shadow/cheek" with "glow" saves to contour/shadow/glow.ini and
            // fetches content/glow.ini.
            String path = type.substring(0, type.lastIndexOf("/"));
            String ini_file = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + path + "/" + featureName + ".ini";
            String ini_url = ServerSettings.getBaseUrl() + "makeupStyles/aPhone/content/" + featureName + ".ini";
            String jpg_file = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + path + "/" + featureName + ".jpg";
            String jpg_url = ServerSettings.getBaseUrl() + "makeupStyles/aPhone/content/" + featureName + ".jpg";
            if (!FileToolkit.fileExists(ini_file)) {
                downloadMap.put(ini_url, new File(ini_file));
            }
            if (!FileToolkit.fileExists(jpg_file)) {
                downloadMap.put(jpg_url, new File(jpg_file));
            }
        } else {
            // Brand hair uses the name unchanged in the three hair list URLs and in the paths
            // under AppPaths.hairDataDir, so "h1" fetches h1.hs, h1_mask.jpg and h1.jpg.
            if ("hair/brand".equalsIgnoreCase(type)) {
                String brand_hair_list_url = ServerSettings.getBaseUrl() + "makeuphairs/aphone/list/";
                String brand_hair_local_path = hairDataPath(name, true);
                if (!FileToolkit.fileExists(brand_hair_local_path)) {
                    downloadMap.put(brand_hair_list_url + name + ".hs", new File(brand_hair_local_path));
                }
                String brand_hair_mask_local_path = hairMaskPath(name, true);
                if (!FileToolkit.fileExists(brand_hair_mask_local_path)) {
                    downloadMap.put(brand_hair_list_url + name + "_mask.jpg", new File(brand_hair_mask_local_path));
                }
                String brand_hair_image_local_path = hairImagePath(name, true);
                if (!FileToolkit.fileExists(brand_hair_image_local_path)) {
                    downloadMap.put(brand_hair_list_url + name + ".jpg", new File(brand_hair_image_local_path));
                }
            } else if ("hair/brand/color".equalsIgnoreCase(type)) {
                // The colour image is saved under the brand realhair folder and fetched from the
                // style content folder.
                String style_name = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/brand/realhair/" + name + ".jpg";
                String style_url = ServerSettings.getBaseUrl() + "makeupStyles/aPhone/content/" + name + ".jpg";
                if (!FileToolkit.fileExists(style_name)) {
                    downloadMap.put(style_url, new File(style_name));
                }

            } else if ("hair".equalsIgnoreCase(type)) {
                //hair model
                String hair_list_url = ServerSettings.getBaseUrl() + "makeuphairs/aphone/list/";
                // The text before the first dot must be a decimal integer, or Integer.parseInt
                // throws NumberFormatException, which this method does not catch. The parsed
                // number names every file, e.g. "12.ini" gives 12.hs, 12_mask.jpg and 12.jpg, and
                // "012" also gives 12.
                int templateNum;
                int iniIndex = name.indexOf(".");
                if (iniIndex == -1) {
                    templateNum = Integer.parseInt(name);
                } else {
                    String tempString = name.substring(0, iniIndex);
                    templateNum = Integer.parseInt(tempString);
                }
                //hair data (.hs)
                String local_hair_data_path = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/hair/data/";
                String hair_data_local_path = local_hair_data_path + templateNum + ".hs";
                String hair_data_url = hair_list_url + templateNum + ".hs";
                if (!FileToolkit.fileExists(hair_data_local_path)) {
                    downloadMap.put(hair_data_url, new File(hair_data_local_path));
                }
                // hair mask
                String hair_mask_local_path = local_hair_data_path + templateNum + "_mask.jpg";
                String hair_mask_url = hair_list_url + templateNum + "_mask.jpg";
                if (!FileToolkit.fileExists(hair_mask_local_path)) {
                    downloadMap.put(hair_mask_url, new File(hair_mask_local_path));
                }
                //hair image
                String hair_image_local_path = local_hair_data_path + templateNum + ".jpg";
                String hair_image_url = hair_list_url + templateNum + ".jpg";
                if (!FileToolkit.fileExists(hair_image_local_path)) {
                    downloadMap.put(hair_image_url, new File(hair_image_local_path));
                }
            } else if ("brand/realhair".equalsIgnoreCase(type) || "brand/realhair/rainbow".equalsIgnoreCase(type)) {
                // Brand real hair appends the name unchanged, with no extension stripped. The
                // rainbow subfolder appears only in the local path, not in the URL.
                String style_name = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".jpg";
                String style_url = ServerSettings.getBaseUrl() + "makeupStyles/aPhone/content/" + name + ".jpg";
                if (!FileToolkit.fileExists(style_name)) {
                    downloadMap.put(style_url, new File(style_name));
                }
            } else if ("realhair".equalsIgnoreCase(type) || "realhair/rainbow".equalsIgnoreCase(type)) {
                // Plain real hair is fetched from the hair colour list rather than the style
                // content folder, and only its .jpg is queued.
                String real_hair_name = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/" + name + ".jpg";
                String real_hair_url = ServerSettings.getBaseUrl() + "makeuphairs/aphone/list/color/" + name + ".jpg";
                if (!FileToolkit.fileExists(real_hair_name)) {
                    downloadMap.put(real_hair_url, new File(real_hair_name));
                }
            } else {
                String style_domain = ServerSettings.getBaseUrl() + "makeupStyles/aPhone/content/";
                String style_path = AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type + "/";

                // Uses the same extension rule as the contour branch: strip only when the dot is
                // not the first character.
                int postfix = name.lastIndexOf(".");
                String style_name;
                if (postfix > 0) {
                    style_name = name.substring(0, name.lastIndexOf("."));
                } else {
                    style_name = name;
                }

                // Only the type "fpaint", ignoring case, takes this three-file set. For example,
                // "fp1.ini" queues fp1_color.jpg, fp1_mask.jpg and fp1.ini.
                if ("fpaint".equalsIgnoreCase(type)) {
                    String fpaint_col_url = style_domain + style_name + "_color.jpg";
                    String fpaint_col_path = style_path + style_name + "_color.jpg";
                    if (!FileToolkit.fileExists(fpaint_col_path)) {
                        downloadMap.put(fpaint_col_url, new File(fpaint_col_path));
                    }
                    String fpaint_mask_url = style_domain + style_name + "_mask.jpg";
                    String fpaint_mask_path = style_path + style_name + "_mask.jpg";
                    if (!FileToolkit.fileExists(fpaint_mask_path)) {
                        downloadMap.put(fpaint_mask_url, new File(fpaint_mask_path));
                    }
                    String fpaint_ini_url = style_domain + style_name + ".ini";
                    String fpaint_ini_path = style_path + style_name + ".ini";
                    if (!FileToolkit.fileExists(fpaint_ini_path)) {
                        downloadMap.put(fpaint_ini_url, new File(fpaint_ini_path));
                    }
                } else if ("fpaint3d".equalsIgnoreCase(type)) {
                    String fpaint3d_png_url = style_domain + style_name + ".png";
                    String fpaint3d_png_path = style_path + style_name + ".png";
                    if (!FileToolkit.fileExists(fpaint3d_png_path)) {
                        downloadMap.put(fpaint3d_png_url, new File(fpaint3d_png_path));
                    }

                } else {
                    // Default set for every other type: name.cng2, name.png and name.ini, each
                    // queued only if it is missing locally.
                    String style_cng_url = style_domain + style_name + ".cng2";
                    String style_cng_path = style_path + style_name + ".cng2";
                    if (!FileToolkit.fileExists(style_cng_path)) {
                        downloadMap.put(style_cng_url, new File(style_cng_path));
                    }
                    String style_png_url = style_domain + style_name + ".png";
                    String style_png_path = style_path + style_name + ".png";
                    if (!FileToolkit.fileExists(style_png_path)) {
                        downloadMap.put(style_png_url, new File(style_png_path));
                    }
                    String style_ini_url = style_domain + style_name + ".ini";
                    String style_ini_path = style_path + style_name + ".ini";
                    if (!FileToolkit.fileExists(style_ini_path)) {
                        downloadMap.put(style_ini_url, new File(style_ini_path));
                    }
                }
            }
        }

    }

    /**
     * Resolves the type folder, and the folder joined with name, to canonical paths; the target
     * must be the folder itself or lie inside it. Example: type "blush" with "../x.ini" resolves
     * to the template root and is rejected. A canonicalisation error returns false, so nothing is
     * queued for that entry.
     */
    private static boolean nameStaysInFolder(String type, String name) {
        File folder = new File(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/" + type);
        try {
            String folderPath = folder.getCanonicalPath();
            String targetPath = new File(folder, name).getCanonicalPath();
            return targetPath.equals(folderPath) || targetPath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Brand paths are appended directly to AppPaths.hairDataDir. Plain paths use the hair data
     * folder that the "hair" branch of addDownloadEntries writes to.
     */
    public static String hairDataPath(String hairTemplate, boolean isBrand) {
        if (isBrand) {
            return AppPaths.hairDataDir + hairTemplate + ".hs";
        } else {
            return AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/hair/data/" + hairTemplate + ".hs";
        }
    }

    /**
     * Chooses the folder the same way as hairDataPath, for the mask image.
     */
    public static String hairMaskPath(String hairTemplate, boolean isBrand) {
        if (isBrand) {
            return AppPaths.hairDataDir + hairTemplate + "_mask.jpg";
        } else {
            return AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/hair/data/" + hairTemplate + "_mask.jpg";
        }
    }

    /**
     * Chooses the folder the same way as hairDataPath, for the .jpg image.
     */
    public static String hairImagePath(String hairTemplate, boolean isBrand) {
        if (isBrand) {
            return AppPaths.hairDataDir + hairTemplate + ".jpg";
        } else {
            return AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/hair/data/" + hairTemplate + ".jpg";
        }
    }

    /**
     * An empty type or name returns false. "hair/brand/color" needs only the brand .jpg, and any
     * other type returns false.
     */
    private static boolean hairFilesExist(String type, String name) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
            return false;
        }

        if ("hair".equalsIgnoreCase(type)) {
            return FileToolkit.fileExists(hairDataPath(name, false))
                    && FileToolkit.fileExists(hairMaskPath(name, false))
                    && FileToolkit.fileExists(hairImagePath(name, false));
        } else if ("hair/brand".equalsIgnoreCase(type)) {
            return FileToolkit.fileExists(hairDataPath(name, true))
                    && FileToolkit.fileExists(hairMaskPath(name, true))
                    && FileToolkit.fileExists(hairImagePath(name, true));
        }

        if ("hair/brand/color".equalsIgnoreCase(type)) {
            return FileToolkit.fileExists(hairImagePath(name, true));
        }
        return false;
    }

    /**
     * Builds a Gson instance with BrandTagDeserializer on each call. Empty input and JSON syntax
     * errors both give null, which callers treat the same as having no tag.
     */
    public static BrandTemplateTag parseBrandTag(String tagJson) {
        if (TextUtils.isEmpty(tagJson)) {
            return null;
        }
        try {
            GsonBuilder gsonBuilder =
                    new GsonBuilder().registerTypeAdapter(BrandTemplateTag.class, new BrandTagDeserializer());
            return gsonBuilder.create().fromJson(tagJson, BrandTemplateTag.class);
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }

    /**
     * Returns the first item whose getTemplateType equals featureId, or null for a null or empty
     * list. Callers pass 1 or 2.
     */
    public static BrandTemplateTag.FeatureItem findFeatureById(List<BrandTemplateTag.FeatureItem> features, int featureId) {
        if (features == null || features.size() <= 0) {
            return null;
        }
        for (int i = 0; i < features.size(); i++) {
            if (features.get(i).getTemplateType() == featureId) {
                return features.get(i);
            }
        }
        return null;
    }

    /**
     * applyStyleParams must run first, because addDownloadEntries reads the templates it fills.
     * Each call returns a new map, which is empty when the parser is null or no templates were
     * found.
     */
    public HashMap<String, File> buildDownloadMap() {
        HashMap<String, File> downloadMap = new HashMap<>();

        applyStyleParams();

        if (templates.size() == 0) {
            return downloadMap;
        }

        // Each type is passed with skipExisting true, so bundled or already present templates add
        // nothing. HashMap iteration order is unspecified, and that order decides which File is
        // kept when two types queue the same URL.
        for (String key : templates.keySet()) {
            String name = templates.get(key);
            addDownloadEntries(key, name, downloadMap, true);
        }

        return downloadMap;
    }

}
