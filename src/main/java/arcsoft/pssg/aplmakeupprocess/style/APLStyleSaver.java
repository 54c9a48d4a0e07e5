/*
 * Serializes a dictionary of makeup items into one JSON style document and returns it as bytes.
 * saveStyleWithMakeupItems walks the dictionary's valid items and passes each one to
 * convertItem2Json. That method picks a top-level key from the item type, then branches on the
 * item's format type to build a nested object of Enable, Template, Tag, intensity values and
 * "Visual" arrays. The top-level JSONObject is shared across these calls: most branches add their
 * entry at the end, some write companion entries directly, and the upper and lower color eyeliner
 * items merge into one entry that the later call edits in place. Small put helpers wrap the
 * org.json calls and discard any exception, so a failed put just leaves that key out.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and keeps no state between calls; saveStyleWithMakeupItems is the only
 * public entry point, and everything else builds pieces of the document it returns.
 */
public class APLStyleSaver {
    /**
     * Adds zero or more entries for one item to jsonObject. The local itemObject is the entry
     * written under itemKey after the switch. A branch sets it to null to skip that final write,
     * either because the item is left out or because the branch already stored its output itself.
     * makeupItemDictionary is only read, to look up the glitter item for eyeshadow.
     */
    private static void convertItem2Json(JSONObject jsonObject, APLMakeupItem item, MakeupItemDictionary makeupItemDictionary) {
        // Empty when the item type has no mapping, and the final write is then skipped. Branches
        // that write straight into jsonObject still use this key as a prefix without checking it.
        String itemKey = getMakeupItemJsonKey(item);

        JSONObject itemObject = new JSONObject();
        // Parsed once up front. It is null when the item has no extra tag or the tag text is not a
        // valid JSON object, and each branch adds "Tag" only when it is non-null.
        JSONObject tagObj = jsonObjFrom(item.extraTag());

       // The format type, looked up from the item type, decides which concrete item class each
       // case casts to. An item whose class does not match its format type throws
       // ClassCastException at that cast, and the exception reaches the catch in
       // saveStyleWithMakeupItems.
       switch (APLMakeupParamFactory.getItemFormatTypeByItemType(item.itemType()))
       {
           // Flat layout: Enable, Color and two separate intensity values sit directly on the
           // entry, with no Visual array.
           case APLMakeupItemFormatType_ColorTwoIntensity:
           {
               if (tagObj != null) {
                   saveObjectJson(itemObject, "Tag", tagObj);
               }
               APLColorTwiceIntensityItem colorItem = (APLColorTwiceIntensityItem) item;

               saveBoolJson(itemObject, "Enable", colorItem.isEnabled());
               saveColorJson(itemObject, "Color", colorItem.getColorValue());
               saveIntJson(itemObject, "Intensity", colorItem.getIntensity());
               saveIntJson(itemObject, "ThickIntensity", colorItem.getThickIntensity());
           }
               break;


            case APLMakeupItemFormatType_Intensity:
            {
                APLMakeupIntensityItem intensityItem = (APLMakeupIntensityItem) item;
                // Eyebrow removal is always written as enabled, with no Intensity key, whatever
                // its own enabled flag or intensity is.
                if (item.getItemType() == APLMakeupItemType.APLMakeupItemType_EyebrowRemoval) {
                    saveBoolJson(itemObject, "Enable", true);
                } else if (intensityItem.isEnabled() || intensityItem.getIntensity() > 0) {
                    saveBoolJson(itemObject, "Enable", intensityItem.isEnabled());
                    saveIntJson(itemObject, "Intensity", intensityItem.getIntensity());

                } else {
                    itemObject = null;
                }
            }
            break;

            case APLMakeupItemFormatType_Color:
            {
                APLMakeupColorItem colorItem = (APLMakeupColorItem) item;
                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }
                // Lipstick keeps Enable, Intensity and Color as flat keys. Every other plain color
                // item nests its color and intensity as one element of a "Visual" array.
                if (item.itemType() == APLMakeupItemType.APLMakeupItemType_Lipstick) {
                    saveBoolJson(itemObject, "Enable", colorItem.isEnabled());
                    saveIntJson(itemObject, "Intensity", colorItem.getIntensity());
                    saveColorJson(itemObject, "Color", colorItem.getColorValue());
                }
                else {
                    saveBoolJson(itemObject, "Enable", colorItem.isEnabled());
                    JSONArray colorArray = new JSONArray();
                    saveColorInt2Array(colorArray, colorItem.getColorValue(), colorItem.getIntensity());
                    saveObjectJson(itemObject, "Visual", colorArray);
                }
            }
                break;
            case APLMakeupItemFormatType_EyeColor:
            {
                // Like the template color layout below, but the single Visual element comes from
                // the four-value overload, so it also carries TextureIntensity and
                // TextureAreaIntensity.
                APLEyeColorItem colorItem = (APLEyeColorItem) item;
                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }
                saveBoolJson(itemObject, "Enable", colorItem.isEnabled());
                saveObjectJson(itemObject, "Template", colorItem.getTemplateIdentity());

                JSONArray visualArray = new JSONArray();
                saveColorInt2Array(visualArray, colorItem.getColorValue(), colorItem.getIntensity(), colorItem.getTextureIntensity(), colorItem.getAreaIntensity());
                saveObjectJson(itemObject, "Visual", visualArray);
            }
                break;
            // Template color: Enable, Template and a one-element Visual array holding the color
            // and intensity.
            case APLMakeupItemFormatType_TemplateColor: {
                APLMakeupTemplateColorItem colorItem = (APLMakeupTemplateColorItem) item;

                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                saveBoolJson(itemObject, "Enable", colorItem.isEnabled());
                saveObjectJson(itemObject, "Template", colorItem.getTemplateIdentity());

                JSONArray visualArray = new JSONArray();
                saveColorInt2Array(visualArray, colorItem.getColorValue(), colorItem.getIntensity());
                saveObjectJson(itemObject, "Visual", visualArray);
            }
                break;
            case APLMakeupItemFormatType_TemplateMultiColor:
            {
                APLMakeupTemplateMultiColorItem colorItem = (APLMakeupTemplateMultiColorItem) item;
                // Local copy so that the glitter rule below changes only the Enable value written
                // to JSON, never the item's own state.
                boolean enable = colorItem.isEnabled();

                // a disabled eyeshadow is still saved as enabled while glitter is on
                if ((colorItem.itemType() == APLMakeupItemType.APLMakeupItemType_Eyeshadow || colorItem.itemType() == APLMakeupItemType.APLMakeupItemType_EyeshadowUpper || colorItem.itemType() == APLMakeupItemType.APLMakeupItemType_EyeshadowLower) && enable == false) {
                    // The dictionary entry is looked up fresh on each call. With no glitter item
                    // present, or a disabled one, the eyeshadow keeps its own enabled flag.
                    APLMakeupItem glitterItem = makeupItemDictionary.get(APLMakeupItemType.APLMakeupItemType_Glitter);
                    if (glitterItem != null && glitterItem.isEnabled()) {
                        enable = true;
                    }
                }

                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                saveBoolJson(itemObject, "Enable", enable);
                saveObjectJson(itemObject, "Template", colorItem.getTemplateIdentity());

                JSONArray visualArray = new JSONArray();
                // One Visual element per color param, in the order getColorParamItems returns
                // them; an empty list gives an empty array.
                for (APLMakeupColorParamItemImpl paramItem: colorItem.getColorParamItems()) {
                    saveColorInt2Array(visualArray, paramItem.getColorValue(), paramItem.getIntensity());
                }

                saveObjectJson(itemObject, "Visual", visualArray);
            }
                break;
            case APLMakeupItemFormatType_TemplateIntensity: {
                APLMakeupTemplateIntensityItem intensityItem = (APLMakeupTemplateIntensityItem) item;
                    APLMakeupItemType itemType = item.itemType();
                    // Each eyeliner half is built as its own object with Enable, Template and one
                    // Visual element, then placed under "Up" or "Down" of the shared entry. The
                    // half object itself carries no Tag.
                    if (itemType == APLMakeupItemType.APLMakeupItemType_ColorEyeline_Upper
                            || item.itemType() == APLMakeupItemType.APLMakeupItemType_ColorEyeline_Lower) {
                        itemObject = new JSONObject();
                        saveBoolJson(itemObject, "Enable", intensityItem.isEnabled());
                        saveObjectJson(itemObject, "Template", intensityItem.getTemplateIdentity());

                        JSONArray visualArray = new JSONArray();
                        // The Visual color is always written as 0 here; only the intensity comes
                        // from the item.
                        saveColorInt2Array(visualArray, 0, intensityItem.getIntensity());
                        saveObjectJson(itemObject, "Visual", visualArray);

                        // upper and lower color eyeliner share one entry
                        JSONObject oObject = jsonObject.optJSONObject(itemKey);
                        // existed tells whether the other half was already stored by an earlier
                        // call. optJSONObject returns null both when the key is absent and when
                        // its value is not a JSON object.
                        boolean existed = oObject != null;
                        if (oObject == null) {
                            oObject = new JSONObject();
                        }

                        // The tag goes on the shared container, so when both halves have tags the
                        // one processed later overwrites the earlier one.
                        if (tagObj != null) {
                            saveObjectJson(oObject, "Tag", tagObj);
                        }

                        if (itemType == APLMakeupItemType.APLMakeupItemType_ColorEyeline_Upper) {
                            saveObjectJson(oObject, "Up", itemObject);
                        } else {
                            saveObjectJson(oObject, "Down", itemObject);
                        }

                        // An existing entry was changed in place, so the final write is skipped;
                        // otherwise the new container becomes itemObject and is stored under
                        // itemKey at the end. Example: upper processed first stores {"Up": {...}};
                        // lower then finds that object and adds "Down" to it.
                        if (existed) {
                            itemObject = null;
                        } else {
                            itemObject = oObject;
                        }
                    } else if (item.itemType() == APLMakeupItemType.APLMakeupItemType_Glitter
                            || item.itemType() == APLMakeupItemType.APLMakeupItemType_GlitterUpper
                            || item.itemType() == APLMakeupItemType.APLMakeupItemType_GlitterLower
                            || item.itemType() == APLMakeupItemType.APLMakeupItemType_LipTattoo
                            || item.itemType() == APLMakeupItemType.APLMakeupItemType_Reflection)
                    {
                        // Glitter variants, lip tattoo and reflection wrap their intensity in a
                        // one-element Visual array. That element has no Color key, unlike the
                        // other template layouts.
                        if (tagObj != null) {
                            saveObjectJson(itemObject, "Tag", tagObj);
                        }
                        saveBoolJson(itemObject, "Enable", intensityItem.isEnabled());
                        saveObjectJson(itemObject, "Template", intensityItem.getTemplateIdentity());

                        JSONArray visualArray = new JSONArray();
                        JSONObject jobject = new JSONObject();
                        saveIntJson(jobject, "Intensity", intensityItem.getIntensity());
                        visualArray.put(jobject);

                        saveObjectJson(itemObject, "Visual", visualArray);
                    } else {
                        // Any other template intensity item stores Intensity flat, beside Enable
                        // and Template.
                        if (tagObj != null) {
                            saveObjectJson(itemObject, "Tag", tagObj);
                        }

                        saveBoolJson(itemObject, "Enable", intensityItem.isEnabled());
                        saveObjectJson(itemObject, "Template", intensityItem.getTemplateIdentity());
                        saveIntJson(itemObject, "Intensity", intensityItem.getIntensity());

                    }
                }
            break;
            case APLMakeupItemFormatType_TemplateColorTwoIntensity:
            {
                 APLMakeupTemplateColorTwoIntensityItem colorItem = (APLMakeupTemplateColorTwoIntensityItem) item;

                // For key K, the thick half goes to K + "Thick". It is written straight into
                // jsonObject before the main entry, holds only Enable and the thick intensity, and
                // carries no Tag.
                String thickKey = itemKey + "Thick";

                saveBoolJson(itemObject, "Enable", colorItem.isEnabled());
                saveIntJson(itemObject, "Intensity", colorItem.getThickIntensity());

                saveObjectJson(jsonObject, thickKey, itemObject);

                // A fresh object is needed because the previous one now belongs to the "Thick"
                // entry; writing into it again would add the template fields to that entry as
                // well.
                itemObject = new JSONObject();

                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                saveBoolJson(itemObject, "Enable", colorItem.isEnabled());

                saveObjectJson(itemObject, "Template", colorItem.getTemplateIdentity());

                JSONArray visualArray = new JSONArray();

                saveColorInt2Array(visualArray, colorItem.getColorValue(), colorItem.getIntensity());

                saveObjectJson(itemObject, "Visual", visualArray);
            }
                break;
            case APLMakeupItemFormatType_TwiceTemplateColor: {
                // Twice template color: one entry with "Up" and "Down" objects, each with its own
                // Enable, Template and one Visual element. The Tag sits on the outer entry only.
                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                APLMakeupTwiceTemplateColorItem colorItem = (APLMakeupTwiceTemplateColorItem) item;
                JSONObject upObject = new JSONObject();
                saveBoolJson(upObject, "Enable", colorItem.isEnabled(true));

                String templateIdentify = colorItem.getTemplateIdentity(true);
                // A null or empty upper template is replaced by the factory's empty-template
                // identity for this type with argument "1". The lower side below uses "0", so each
                // half always gets a Template string from one source or the other.
                if (templateIdentify == null || templateIdentify.isEmpty()) {
                    templateIdentify = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(colorItem.itemType(), "1");
                }
                saveObjectJson(upObject, "Template", templateIdentify);

                JSONArray visualArray = new JSONArray();
                // The upper Visual reads color and intensity from the item's own getters, while
                // the lower one reads them from colorParamItem(false).
                saveColorInt2Array(visualArray, colorItem.getColorValue(), colorItem.getIntensity());
                saveObjectJson(upObject, "Visual", visualArray);

                saveObjectJson(itemObject, "Up", upObject);

                JSONObject downObj = new JSONObject();
                saveBoolJson(downObj, "Enable", colorItem.isEnabled(false));

                templateIdentify = colorItem.getTemplateIdentity(false);
                if (templateIdentify == null || templateIdentify.isEmpty()) {
                    templateIdentify = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(colorItem.itemType(), "0");
                }
                saveObjectJson(downObj, "Template", templateIdentify);

                visualArray = new JSONArray();
                saveColorInt2Array(visualArray, colorItem.colorParamItem(false).getColorValue(), colorItem.colorParamItem(false).getIntensity());
                saveObjectJson(downObj, "Visual", visualArray);

                saveObjectJson(itemObject, "Down", downObj);
            }
                break;
            case APLMakeupItemFormatType_Hair: {
                // Hair: Type as the hair type ordinal, an optional Template and a Color object.
                APLMakeupHairItem colorItem = (APLMakeupHairItem) item;

                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                // Stored as an enum ordinal, so reordering the hair type constants changes the
                // numbers written for existing styles.
                saveIntJson(itemObject, "Type", colorItem.getHairType().ordinal());

                if (colorItem.getTemplateIdentity() != null && colorItem.getTemplateIdentity().length() > 0) {
                    String templateIdentify = colorItem.getTemplateIdentity();

                    //strip off the extension from the template identifier beforehand
                    int dotPos = templateIdentify.lastIndexOf('.');

                    String useId = templateIdentify;
                    if (dotPos > 0) {
                        useId = templateIdentify.substring(0, dotPos);
                    }
                    saveObjectJson(itemObject, "Template", useId);
                }

                // colorObj is always stored, so the entry has an empty "Color" object when the
                // item has no color param.
                JSONObject colorObj = new JSONObject();
                if (colorItem.colorParamItem() != null) {
                    saveIntJson(colorObj, "Intensity", colorItem.colorParamItem().getIntensity());
                    saveIntJson(colorObj, "LightIntensity", colorItem.colorParamItem().getLightIntensity());

                    APLHairColor hairColor = colorItem.colorParamItem().getHairColor();

                    if (hairColor != null) {
                        // A rainbow-bright hair color writes a fixed 3 for ColorType instead of
                        // its colorType ordinal. ColorTemplate is added only when the hair color
                        // has a non-empty template identity.
                        if (hairColor.isRainbowBright()) {
                            saveIntJson(colorObj, "ColorType", 3.0f);
                        } else {
                            saveIntJson(colorObj, "ColorType", hairColor.colorType().ordinal());
                        }

                        String templateIdentify = hairColor.templateIdentity();

                        if (templateIdentify != null && templateIdentify.length() > 0) {
                            saveObjectJson(colorObj, "ColorTemplate", templateIdentify);
                        }
                    }
                }

                saveObjectJson(itemObject, "Color", colorObj);
            }
                break;
            case APLMakeupItemFormatType_TwiceAccessory: {
                APLMakeupTwiceAccessoryItem accessoryItem = (APLMakeupTwiceAccessoryItem) item;

                // Entry kept only when isValidParam holds, with Enable hard-coded to true. An
                // invalid accessory is left out rather than saved as disabled.
                if (accessoryItem.isValidParam()) {
                    saveBoolJson(itemObject, "Enable", true);
                    saveObjectJson(itemObject, "Template", accessoryItem.getTemplateIdentity());
                    saveIntJson(itemObject, "Intensity", accessoryItem.getIntensity());
                    saveIntJson(itemObject, "StandardSize", accessoryItem.getStandardPaintSize());
                } else {
                    itemObject = null;
                }
            }
                break;

            case APLMakeupItemFormatType_MultiFacePaint:
            {
                APLMakeupMultiTemplateItem multiTemplateItem = (APLMakeupMultiTemplateItem) item;

                // A null template info list also drops the entry. Each template info becomes one
                // Visual element with Intensity and Template, in list order.
                if (multiTemplateItem.isValidParam() && multiTemplateItem.getMakeupTemplateInfo() != null) {
                    saveBoolJson(itemObject, "Enable", true);

                    JSONArray visualArray = new JSONArray();
                    for (APLMakeupTemplateInfo info : multiTemplateItem.getMakeupTemplateInfo())
                    {

                        saveTemplateInt2Array(visualArray, info.getTemplateIdentity(), info.getIntensity());
                    }
                    saveObjectJson(itemObject, "Visual", visualArray);
                } else {
                    itemObject = null;
                }


            }
            break;

            case APLMakeupItemFormatType_SingleAccessory:
            {

                APLMakeupSingleAccessoryItem accessoryItem = (APLMakeupSingleAccessoryItem) item;

                // Same rule as the twice accessory above, without the StandardSize key.
                if (accessoryItem.isValidParam()) {
                    saveBoolJson(itemObject, "Enable", true);
                    saveObjectJson(itemObject, "Template", accessoryItem.getTemplateIdentity());
                    saveIntJson(itemObject, "Intensity", accessoryItem.getIntensity());
                } else {
                    itemObject = null;
                }
            }
            break;

            case APLMakeupItemFormatType_TwiceMultiTemplateColor: {
            // Writes up to two entries directly, a light one and a shadow one, and always ends
            // with itemObject set to null, so the final write never fires for this format.
            APLTwiceMultiTemplateColorImpl colorItem = (APLTwiceMultiTemplateColorImpl) item;
            HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> hashMap = colorItem.getM_lightingTCMap();

            if (hashMap != null && colorItem.isValidItemParam(true)) {
                // The light half re-parses the same extraTag as the top of the method, while the
                // shadow half below uses secondExtraTag, so the two halves can carry different
                // tags.
                tagObj = jsonObjFrom(item.extraTag());
                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                saveBoolJson(itemObject, "Enable", true);

                JSONArray visualArray = new JSONArray();

                // HashMap iteration order is unspecified, so the order of Visual elements can
                // differ between runs. Areas outside forehead, cheek, nose and chin get -1 and are
                // skipped.
                for (APLItemsEditSessionInterface.APLMakeupContourAreaType type : hashMap.keySet()) {
                    APLTemplateColorParamImpl paramImpl = hashMap.get(type);
                    int areaValue = getAreaValueByType(type);
                    if(areaValue != -1) {
                        saveAreaTemplateColorInt2Array(visualArray, paramImpl.getTemplateIdentity(), areaValue, paramImpl.getColorValue(), paramImpl.getIntensity());
                    }
                }
                saveObjectJson(itemObject, "Visual", visualArray);

                // Light half goes under itemKey + "Light". It is written only when the light map
                // exists and isValidItemParam(true) holds.
                saveObjectJson(jsonObject, itemKey + "Light", itemObject);
            }

            hashMap = colorItem.getM_shadowTCMap();

            if (hashMap != null && colorItem.isValidItemParam(false)) {
                // A new object is required because the light object is already stored under its
                // own key.
                itemObject = new JSONObject();
                tagObj = jsonObjFrom(colorItem.secondExtraTag());
                if (tagObj != null) {
                    saveObjectJson(itemObject, "Tag", tagObj);
                }

                saveBoolJson(itemObject, "Enable", true);

                JSONArray visualArray = new JSONArray();

                for (APLItemsEditSessionInterface.APLMakeupContourAreaType type : hashMap.keySet()) {
                    APLTemplateColorParamImpl paramImpl = hashMap.get(type);
                    int areaValue = getAreaValueByType(type);
                    if(areaValue != -1) {
                        saveAreaTemplateColorInt2Array(visualArray, paramImpl.getTemplateIdentity(), areaValue, paramImpl.getColorValue(), paramImpl.getIntensity());
                    }
                }
                saveObjectJson(itemObject, "Visual", visualArray);

                // The shadow key depends on itemKey: "Bronzer" stays unchanged, so its shadow half
                // is saved as "Bronzer" next to "BronzerLight". Any other key gets "Shadow"
                // appended, so "Contour" would give "ContourShadow".
                if (itemKey.equals("Bronzer"))
                    itemKey = "Bronzer";
                else
                    itemKey += "Shadow";

                saveObjectJson(jsonObject, itemKey, itemObject);
            }

            itemObject = null;
        }
            break;

        case APLMakeupItemFormatType_EyebrowShape:
        {

            APLMakeupEyebrowShapeItem eyebrowShapeItem = (APLMakeupEyebrowShapeItem) item;

            // Eyebrow shape writes three flat intensities under Enable true, or no entry when its
            // parameters are invalid.
            if (eyebrowShapeItem.isValidParam()) {
                saveBoolJson(itemObject, "Enable", true);
                saveIntJson(itemObject, "WidthIntensity", eyebrowShapeItem.getShapeWidthIntensity());
                saveIntJson(itemObject, "LocateIntensity", eyebrowShapeItem.getShapeLocateIntensity());
                saveIntJson(itemObject, "LengthenIntensity", eyebrowShapeItem.getShapeLengthenIntensity());
            } else {
                itemObject = null;
            }
        }
            break;

        case APLMakeupItemFormatType_Lip:
        {
            APLMakeupLipItem lipItem = (APLMakeupLipItem) item;
            // Lip item: Type from the lip type ordinal plus one Visual element of color and
            // intensity. It is dropped when invalid.
            if (lipItem.isValidParam()) {
                saveBoolJson(itemObject, "Enable", true);
                saveIntJson(itemObject, "Type", lipItem.getLipType().ordinal());

                JSONArray visualArray = new JSONArray();
                saveColorInt2Array(visualArray, lipItem.getColorValue(), lipItem.getIntensity());

                saveObjectJson(itemObject, "Visual", visualArray);
            } else {
                itemObject = null;
            }
        }
            break;

        // Format types not listed above produce no entry.
        default:
            itemObject = null;
            break;
        }

        // Final write for the branches that left itemObject set. An existing value under the same
        // key is replaced, except for the color eyeliner case, which was merged in place.
        if (itemObject != null && itemKey != null && itemKey.length() > 0) {
            saveObjectJson(jsonObject, itemKey, itemObject);
        }
    }

    /**
     * Maps a contour area to the numeric Area code: forehead 1, cheek 2, nose 3, chin 4. Any other
     * area, including null, gives -1, which callers treat as "skip this area". equals is called on
     * the constant, so a null argument does not throw.
     */
    private static int getAreaValueByType(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType){
        int areaValue = -1;
        if (APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead.equals(areaType)){
            areaValue = 1;
        }else if(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek.equals(areaType)){
            areaValue = 2;
        } else if(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose.equals(areaType)){
            areaValue = 3;
        } else if(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin.equals(areaType)){
            areaValue = 4;
        }
        return areaValue;
    }

    /**
     * Maps an item type to its top-level key; these strings are the key names that appear in the
     * saved document. Both color eyeline types return "CEyeLiner", and convertItem2Json relies on
     * that to merge them into one entry with "Up" and "Down".
     */
    private static String getMakeupItemJsonKey(APLMakeupItem item) {
        String str = "";
        switch (item.itemType()) {
            case APLMakeupItemType_SkinWhiten:
                str = "Whiten";
                break;
            case APLMakeupItemType_Bronzer:
                str = "Bronzer";
                break;
            case APLMakeupItemType_DeBlemish:
                str = "Blemishes";
                break;
            case APLMakeupItemType_DePouch:
                str = "Circles";
                break;
            case APLMakeupItemType_Foundation:
                str = "Foundation";
                break;
            case APLMakeupItemType_FacePaint:
                str = "FacePaint";
                break;
            case APLMakeupItemType_Blush:
                str = "Blush";
                break;
            case APLMakeupItemType_TeethWhiten:
                str = "Teeth";
                break;
            case APLMakeupItemType_Eyelash:
                str = "Lashes";
                break;
            case APLMakeupItemType_Eyeline:
                str = "Liners";
                break;
            case APLMakeupItemType_Eyebrow:
                str = "Eyebrow";
                break;
            case APLMakeupItemType_Eyeshadow:
                str = "Shadow";
                break;
            case APLMakeupItemType_EyeshadowUpper:
                str = "ShadowUpper";
                break;
            case APLMakeupItemType_EyeshadowLower:
                str = "ShadowLower";
                break;
            case APLMakeupItemType_Glitter:
                str = "Glitter";
                break;
            case APLMakeupItemType_GlitterUpper:
                str = "GlitterUpper";
                break;
            case APLMakeupItemType_GlitterLower:
                str = "GlitterLower";
                break;
            case APLMakeupItemType_FaceSmile:
                str = "Smile";
                break;
            case APLMakeupItemType_Lipstick:
                str = "Lipstick";
                break;
            case APLMakeupItemType_Gloss:
                str = "Gloss";
                break;
            case APLMakeupItemType_SuperGloss:
                str = "SuperGloss";
                break;
            case APLMakeupItemType_LipPlump:
                str = "LipPlump";
                break;
            case APLMakeupItemType_MouthLengthen:
                str = "MouthAdjust";
                break;
            case APLMakeupItemType_ColorEyeline_Upper:
                str = "CEyeLiner";
                break;
            case APLMakeupItemType_ColorEyeline_Lower:
                str = "CEyeLiner";
                break;
            case APLMakeupItemType_FaceShape:
                str = "FaceShape";
                break;
            case APLMakeupItemType_IrisColor:
                str = "Color";
                break;
            case APLMakeupItemType_EyeBrighten:
                str = "Brighten";
                break;
            case APLMakeupItemType_NoseHigh:
                str = "Nose";
                break;
            case APLMakeupItemType_EyeBig:
                str = "Enlarge";
                break;
            case APLMakeupItemType_CheekUp:
                str = "CheekUp";
                break;
            case APLMakeupItemType_FaceSlender:
                str = "Slim";
                break;
            case APLMakeupItemType_CatchLight:
                str = "CatchLight";
                break;
            case APLMakeupItemType_Hair:
                str = "Hair2";
                break;
            case APLMakeupItemType_LipTattoo:
                str = "LipTattoo";
                break;
            case APLMakeupItemType_AntiShine:
                str = "AntiShine";
                break;
            case APLMakeupItemType_FacePaint2:
                str = "FPaint";
                break;
            case APLMakeupItemType_ImgFreckle:
                str = "IMGFreckle";
                break;
            case APLMakeupItemType_Freckle:
                str = "Freckle";
                break;
            case APLMakeupItemType_LipLine:
                str = "LipLine";
                break;
            case APLMakeupItemType_LipMatte:
                str = "LipMatte";
                break;
            case APLMakeupItemType_EyecolorConcealer:
                str = "EyeColorConcealer";
                break;
            case APLMakeupItemType_Contour:
                str = "Contour";
                break;
            case APLMakeupItemType_TextureStick:
                str = "TextureStick";
                break;
            case APLMakeupItemType_Earring:
                str = "Earring";
                break;
            case APLMakeupItemType_SkinGloss:
                str = "SkinGloss";
                break;
            case APLMakeupItemType_LipPlumpDiffer:
                str = "LipPlumpDiffer";
                break;
            case APLMakeupItemType_LyingSilkworm:
                str = "LyingSilkworm";
                break;
            case APLMakeupItemType_CheekSlender:
                str = "CheekSlender";
                break;
            case APLMakeupItemType_FaceShrink:
                str = "FaceShrink";
                break;
            case APLMakeupItemType_FaceReshape:
                str = "FaceReshape";
                break;
            case APLMakeupItemType_FaceWidth:
                str = "FaceWidth";
                break;
            case APLMakeupItemType_EyeSize:
                str = "EyeSize";
                break;
            case APLMakeupItemType_EyeWidth:
                str = "EyeWidth";
                break;
            case APLMakeupItemType_EyeHeight:
                str = "EyeHeight";
                break;
            case APLMakeupItemType_EyeDistance:
                str = "EyeDistance";
                break;
            case APLMakeupItemType_EyeSharpe:
                str = "EyeSharp";
                break;
            case APLMakeupItemType_PupilBright:
                str = "PupilBright";
                break;
            case APLMakeupItemType_NoseSlender:
                str = "NoseSlender";
                break;
            case APLMakeupItemType_DoubleEyeLid:
                str = "DoubleEyeLid";
                break;
            case APLMakeupItemType_EyebrowDye:
                str = "EyebrowDye";
                break;
            case APLMakeupItemType_TextureEyebrow:
                str = "TextureEyebrow";
                break;
            case APLMakeupItemType_SkinSoften:
                str = "Soft";
                break;
            case APLMakeupItemType_CheekSlenderShape:
                str = "CheekSlenderShape";
                break;
            case APLMakeupItemType_JawSlenderShape:
                str = "JawSlenderShape";
                break;
            case APLMakeupItemType_ChinSlenderShape:
                str = "ChinSlenderShape";
                break;
            case APLMakeupItemType_EyebrowShape:
                str = "EyebrowAdjust";
                break;
            case APLMakeupItemType_NoseSizeShape:
                str = "NoseSizeShape";
                break;
            case APLMakeupItemType_NoseWidthShape:
                str = "NoseWidthShape";
                break;
            case APLMakeupItemType_NoseNarrowShape:
                str = "NoseNarrowShape";
                break;
            case APLMakeupItemType_NoseLiftShape:
                str = "NoseLiftShape";
                break;
            case APLMakeupItemType_NoseTipShape:
                str = "NoseTipShape";
                break;
            case APLMakeupItemType_NoseTopWidthShape:
                str = "NoseTopWidthShape";
                break;
            case APLMakeupItemType_EyeTiltShape:
                str = "EyeTiltShape";
                break;
            case APLMakeupItemType_EyeBrowTiltShape:
                str = "EyeBrowTiltShape";
                break;
            case APLMakeupItemType_EyeBrowRaiseShape:
                str = "EyeBrowRaiseShape";
                break;
            case APLMakeupItemType_SmirkShape:
                str = "SmirkShape";
                break;
            case APLMakeupItemType_ForeheadShape:
                str = "ForeheadShape";
                break;
            case APLMakeupItemType_EyeBrowLiftShape:
                str = "EyeBrowLiftShape";
                break;
            case APLMakeupItemType_EyeBrowShapeShape:
                str = "EyeBrowShapeShape";
                break;
            case APLMakeupItemType_NoseWingShape:
                str = "NoseWingShape";
                break;
            case APLMakeupItemType_ForeheadShrinkShape:
                str = "ForeheadShrinkShape";
                break;
            case APLMakeupItemType_ForeheadWidthShape:
                str = "ForeheadWidthShape";
                break;
            case APLMakeupItemType_ForeheadLengthen:
                str = "ForeheadLengthen";
                break;
            case APLMakeupItemType_JawLengthShape:
                str = "JawLengthShape";
                break;
            case APLMakeupItemType_ChinLengthShape:
                str = "ChinLengthShape";
                break;
            case APLMakeupItemType_HairDecoration:
                str = "HairDecoration";
                break;
            case APLMakeupItemType_EyeWhite:
                str = "EyeWhite";
                break;
            case APLMakeupItemType_LipGlitter:
                str = "LipGlitter";
                break;
            case APLMakeupItemType_Reflection:
                str = "Reflection";
                break;
            case APLMakeupItemType_EyebrowEnhance:
                str = "EyebrowEnhance";
                break;
            case APLMakeupItemType_LeftCheekSlender:
                str = "LeftCheekSlender";
                break;
            case APLMakeupItemType_RightCheekSlender:
                str = "RightCheekSlender";
                break;
            case APLMakeupItemType_LeftChinSlender:
                str = "LeftChinSlender";
                break;
            case APLMakeupItemType_RightChinSlender:
                str = "RightChinSlender";
                break;
            case APLMakeupItemType_UpperLipsSlender:
                str = "UpperLipsSlender";
                break;
            case APLMakeupItemType_LowerLipsSlender:
                str = "LowerLipsSlender";
                break;
            case APLMakeupItemType_LeftShrinkSlender:
                str = "LeftShrinkSlender";
                break;
            case APLMakeupItemType_RightShrinkSlender:
                str = "RightShrinkSlender";
                break;
            case APLMakeupItemType_LipstickPeak:
                str = "LipstickPeak";
                break;
            case APLMakeupItemType_SkinColorEven:
                str = "SkinColorEven";
                break;
            case APLMakeupItemType_DeBlackSpot:
                str = "DeBlackSpot";
                break;
            case APLMakeupItemType_WeakenReddish:
                str = "WeakenReddish";
                break;
            case APLMakeupItemType_WrinkleReduction:
                str = "WrinkleReduction";
                break;

            default:
                // Unmapped types go through the debug assertion and fall through to the empty
                // string, which convertItem2Json treats as "no key" for its final write.
                DebugAssert.debug_NSParameterAssert(false);
                break;
        }
        return str;
    }



    /**
     * Returns a parsed object, or null for null input or text that org.json cannot parse as an
     * object; the JSONException is discarded.
     */
    private static JSONObject jsonObjFrom(String str) {
        JSONObject json = null;
        if (str != null) {
            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Builds one Visual element with Intensity and a formatted Color and appends it to the end of
     * the array.
     */
    private static void saveColorInt2Array(JSONArray array, int color, int intensity) {
        JSONObject jsonObject = new JSONObject();
        saveIntJson(jsonObject, "Intensity", intensity);
        saveColorJson(jsonObject, "Color", color);
        array.put(jsonObject);
    }

    /**
     * Template-only Visual element: Intensity and Template, no Color.
     */
    private static void saveTemplateInt2Array(JSONArray array, String templateIdentify, int intensity) {
        JSONObject jsonObject = new JSONObject();
        saveIntJson(jsonObject, "Intensity", intensity);
        saveStringJson(jsonObject, "Template", templateIdentify);
        array.put(jsonObject);
    }

    /**
     * Contour Visual element: Intensity, Color, the numeric Area code from getAreaValueByType, and
     * Template.
     */
    private static void saveAreaTemplateColorInt2Array(JSONArray array, String templateIdentify, int areaValue, int color, int intensity) {
        JSONObject jsonObject = new JSONObject();
        saveIntJson(jsonObject, "Intensity", intensity);
        saveColorJson(jsonObject, "Color", color);
        saveIntJson(jsonObject, "Area", areaValue);
        saveStringJson(jsonObject, "Template", templateIdentify);
        array.put(jsonObject);
    }


    /**
     * Four-value overload used by eye color: the two texture intensities are added beside
     * Intensity and Color.
     */
    private static void saveColorInt2Array(JSONArray array, int color, int intensity, int texInt, int texAreaInt) {
        JSONObject jsonObject = new JSONObject();

        saveIntJson(jsonObject, "Intensity", intensity);
        saveIntJson(jsonObject, "TextureIntensity", texInt);
        saveIntJson(jsonObject, "TextureAreaIntensity", texAreaInt);
        saveColorJson(jsonObject, "Color", color);
        array.put(jsonObject);
    }

    /**
     * Any exception from put is discarded, leaving the key absent.
     */
    private static void saveBoolJson(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Takes a float, so every int argument widens to float and then to double. The result is exact
     * for integer magnitudes up to 16777216. org.json rejects NaN and infinite doubles with
     * JSONException, which is discarded here, leaving the key absent.
     */
    private static void saveIntJson(JSONObject jsonObject, String key, float value) {
        double newv = value;
        try {
            jsonObject.put(key, newv);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the string that DataStyleParser.ENStrFormat returns for the pattern "#%06x" and the
     * int color; any exception leaves the key absent.
     */
    private static void saveColorJson(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, DataStyleParser.ENStrFormat("#%06x", value));
        } catch (Exception e) {

        }
    }


    /**
     * Plain put: in org.json a null value removes the key rather than storing it.
     */
    private static void saveStringJson(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * putOpt does nothing when the key or the value is null. A null template, tag or nested object
     * is therefore omitted, and an existing key is not cleared.
     */
    private static void saveObjectJson(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.putOpt(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Only items passing isValidParam reach convertItem2Json. The dictionary's iteration order
     * decides which color eyeliner half creates the shared entry and whose Tag survives. Returns
     * null when nothing was written or when any exception escapes the loop. getBytes() with no
     * argument uses the platform default charset.
     */
    public static byte[] saveStyleWithMakeupItems(MakeupItemDictionary makeupItemsDic) {

        JSONObject jsonObject = new JSONObject();
        try {
            for (APLMakeupItem makeupItem : makeupItemsDic.values()) {
                // The whole dictionary is passed along so an eyeshadow item can look up the
                // glitter item's enabled state.
                if (makeupItem.isValidParam()) {
                    convertItem2Json(jsonObject, makeupItem,makeupItemsDic);
                }
            }
            // An empty document gives null rather than the bytes of "{}", so callers must handle a
            // null result for a dictionary with no savable items.
            if (jsonObject.length() > 0) {
                String jsonStr = jsonObject.toString();
                if (jsonStr != null) {
                    return jsonStr.getBytes();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast in convertItem2Json, aborts the whole save; the
            // partial document is discarded and null is returned.
            e.printStackTrace();
        }

        return null;
    }

}
