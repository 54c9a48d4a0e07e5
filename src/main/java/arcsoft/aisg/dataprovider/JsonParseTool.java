/*
 * Turns one JSON style object into a map from DPParamType to filled-in parameter objects, and
 * returns null for a null input. The public method walks the top-level keys and dispatches on each
 * key name through one long else-if chain; keys that match no branch are ignored. Most keys write
 * fields of one shared DataFlawlessFaceParam, and the rest create their own param object on first
 * use. Pairs such as Hair/Hair2 and Shadow/ShadowUpper write shared state, so the combined result
 * can depend on key order. The private helpers turn any missing level into false, 0 or null.
 */
package arcsoft.aisg.dataprovider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import arcsoft.aisg.dataprovider.DataContourParam.ContourItemParam;
import arcsoft.aisg.dataprovider.DataEyecolorConcealerParam.EyecolorConcealerItemParam;
import arcsoft.aisg.dataprovider.DataStyleParser.DPParamType;

import app.graphics.ColorParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and has package-private visibility, so it serves as a parsing
 * namespace inside this package. It keeps no instance or static state, and each call builds its
 * own result objects.
 */
class JsonParseTool
{
    
    /**
     * Reads container[objectKey][boolKey] as a boolean. When the named child or the flag is
     * absent, or the flag cannot be read as a boolean, the result is false, so a missing "Enable"
     * reads as disabled. The child must be a JSON object when present, because the value from opt
     * is cast to JSONObject directly. The argument order is (key, child name, container), which
     * differs from the string and array helpers below.
     */
    private static boolean boolObjectKey(String boolKey, String objectKey, JSONObject objectKeyValue)
    {
        JSONObject keyedObject = (JSONObject)objectKeyValue.opt(objectKey);
        if (keyedObject != null)
        {
            return keyedObject.optBoolean(boolKey,false);
        }
        return false;
    }
    
    /**
     * Same lookup as boolObjectKey but through optInt with a default of 0. For
     * {"Soft":{"Intensity":40}}, ("Intensity","Soft",root) gives 40, while a missing "Soft" object
     * or "Intensity" key gives 0. Callers cannot tell an explicit 0 from a missing value, which is
     * why the iris branch tests for presence separately.
     */
    private static int numberObjectKey(String numberKey, String objectKey, JSONObject objectKeyValue)
    {
        JSONObject keyedObject = (JSONObject)objectKeyValue.opt(objectKey);
        if (keyedObject != null)
        {
            return keyedObject.optInt(numberKey,0);
        }
        return 0;
    }
    
    /**
     * Reads container[objectKeyName][stringKey] as a string, with null rather than an empty string
     * for any missing level. The glitter and hair branches rely on that null to tell an absent
     * Template from a present one. Unlike the bool and number helpers, the container comes first
     * in the argument list.
     */
    private static String stringObjectKey(JSONObject objectKey, String objectKeyName, String stringKey)
    {
        JSONObject keyedObject = (JSONObject)objectKey.opt(objectKeyName);
        if (keyedObject != null)
        {
            return keyedObject.optString(stringKey, null);
        }
        return null;
    }
    
    
    /**
     * Walks container[objectName][arrayKey][arrayIndex][stringKey], the shape used by the "Visual"
     * lists. Any absent level ends the walk with null, and an index past the end also yields null
     * because JSONArray.opt returns null out of range. For
     * {"Blush":{"Visual":[{"Color":"#FF0000"}]}}, index 0 with key "Color" gives that string and
     * index 1 gives null.
     */
    private static String stringInJsonArray(JSONObject objectKey, String objectName, String arrayKey, int arrayIndex, String stringKey){
        JSONObject keyedObject = (JSONObject)objectKey.opt(objectName);
        if (keyedObject != null)
        {
            JSONArray array = keyedObject.optJSONArray(arrayKey);
            if(array != null)
            {
                JSONObject dict = (JSONObject)array.opt(arrayIndex);
                if(dict != null){
                    return dict.optString(stringKey, null);
                }
            }
        }
        return null;
    }
    
    /**
     * Integer counterpart of stringInJsonArray: the same four-level walk ends in optInt, so a
     * missing level, an out-of-range index or a non-numeric value produces 0. Loops over a
     * "Visual" list call it once per index, and each call resolves the object and array again.
     */
    private static int numberInJsonArray(JSONObject objectKey, String objectName, String arrayKey, int arrayIndex, String numberKey){
        JSONObject keyedObject = (JSONObject)objectKey.opt(objectName);
        if (keyedObject != null)
        {
            JSONArray array = keyedObject.optJSONArray(arrayKey);
            if(array != null)
            {
                JSONObject dict = (JSONObject)array.opt(arrayIndex);
                if(dict != null){
                    return dict.optInt(numberKey, 0);
                }
            }
        }
        return 0;
    }
    
    /**
     * Returns the length of container[objectName][arrayKey]. It returns 0 when the object is
     * absent, or when the value under arrayKey is missing or not an array, since optJSONArray
     * returns null for other types. Callers use this count both to size their int arrays and as
     * the loop bound, so a zero here yields empty arrays rather than null ones.
     */
    private static int sizeOfArrayObjectKey(JSONObject objectKey, String objectName, String arrayKey){
        JSONObject keyedObject = (JSONObject)objectKey.opt(objectName);
        if (keyedObject != null)
        {
            JSONArray array = keyedObject.optJSONArray(arrayKey);
            if(array != null)
            {
                return array.length();
            }
        }
        return 0;
    }
    
    /**
     * Every color string read from the style passes through this one method before it is stored as
     * an int, so color handling for all branches changes here. Callers pass the raw helper result,
     * which is null when the Color key or its parent is missing.
     */
    private static int colorNumberWithServerString(String colorString){
        return ColorParser.parseColor(colorString);
    }
    
    
    /**
     * Returns null only for a null input. Otherwise the map always holds the
     * DPParamType_FlawlessFace entry, plus one entry for each other param object that some key
     * caused to be created, so it has between 1 and 13 entries. The map and its objects are built
     * fresh on every call.
     */
    public static HashMap<DPParamType, DPBaseParam> parseJsonStyleContent(JSONObject jsonContent){
        
        if(jsonContent == null){
            return null;
        }
        
        HashMap<DPParamType, DPBaseParam> styleContent = new HashMap<DPParamType, DPBaseParam>();
        // Created up front, unlike the other param objects, because most keys write into it and it
        // goes into the map even when no key touched it. Fields for keys that never appear keep
        // the values its constructor gave them.
        DataFlawlessFaceParam dataFlawlessFaceParam = new DataFlawlessFaceParam();
        // These locals stay null until a matching key is seen, and the null tests after the loop
        // decide whether each becomes a map entry. Several are shared by two keys:
        // dataHairParamShow serves Hair and Hair2, and dataContourParamShow serves ContourLight
        // and ContourShadow. The second key to arrive updates the same object instead of creating
        // another.
        DataFPaintParam dataFPaintParam = null;
        DataFPaintParam dataIMGFreckleParam = null;
        
        DataHairParam dataHairParamShow = null;
        DataFaceShapeParam dataFaceShapeParamShow = null;
        DataFaceShapeParam dataFreckleParamShow = null;
        
        DataContourParam dataContourParamShow = null;
        DataEyecolorConcealerParam dataEyecolorConcealerParamShow = null;
        
        Data2dStickerParam data2dStickerParamShow = null;
        
        DataTextureStickParam dataTextureStickParamShow = null;
        
        DataEarringParam dataEarringParamShow = null;
        DataHairDecorationParam dataHDecorationParamShow = null;
        
        DataContourParam dataBronzerParamShow = null;
        
        // Keys are handled in whatever order keys() yields them, and no sorting is done. Where two
        // keys write the same fields, the one visited later generally wins, except where the
        // ShadowUpper and GlitterUpper guards below decide otherwise.
        Iterator<String> iterator = jsonContent.keys();
        while (iterator != null && iterator.hasNext())
        {
            String dataKey = iterator.next();
            
            // Each branch compares the key with equals, so matching is case-sensitive: "soft"
            // fails every test and is ignored.
            if (dataKey.equals("Soft"))
            {
                // This is the simplest pattern, an Enable/Intensity pair. Enable defaults to false
                // and Intensity to 0, and both are written even when the entry is disabled, so
                // {"Soft":{"Enable":false,"Intensity":30}} stores false and 30. Many keys below
                // repeat it.
                dataFlawlessFaceParam.skinSoften_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.skinSoften_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Circles"))
            {
                dataFlawlessFaceParam.dePoush_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.dePoush_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Blemishes"))
            {
                dataFlawlessFaceParam.deBlemish_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.deBlemish_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Whiten"))
            {
                dataFlawlessFaceParam.skinWhiten_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.skinWhiten_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Foundation"))
            {
                // The assignment inside the condition stores the Enable flag and tests it in one
                // step. Only when it is true are the tag and the first Visual entry read. A
                // disabled Foundation leaves foundationTag, foundation_Color and
                // foundation_Intensity at whatever the object already held. Only Visual[0] is
                // used, even when the array has more entries.
                if(dataFlawlessFaceParam.foundation_Enable = boolObjectKey("Enable", dataKey, jsonContent)){
                    dataFlawlessFaceParam.foundationTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    dataFlawlessFaceParam.foundation_Color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", 0, "Color"));
                    dataFlawlessFaceParam.foundation_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                }
            }
            else if (dataKey.equals("Blush"))
            {
                if(dataFlawlessFaceParam.blush_Enable = boolObjectKey("Enable", dataKey, jsonContent)){
                    dataFlawlessFaceParam.blushTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    // Blush may carry several colors. The Visual length sets blush_ColorNum and
                    // the size of both arrays, which stay parallel: index i of each comes from
                    // Visual[i]. With two entries, size is 2 and the loop fills indexes 0 and 1. A
                    // missing Visual array gives size 0 and two empty arrays.
                    int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                    dataFlawlessFaceParam.blush_ColorNum = size;
                    dataFlawlessFaceParam.blush_Color = new int[size];
                    dataFlawlessFaceParam.blush_Intensity = new int[size];
                    for (int i = 0; i < size; ++i)
                    {
                        // An entry that lacks Color or Intensity still occupies its slot, with a
                        // null color string passed on for conversion or an intensity of 0.
                        String colorString = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Color");
                        int intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                        dataFlawlessFaceParam.blush_Color[i] = colorNumberWithServerString(colorString);
                        dataFlawlessFaceParam.blush_Intensity[i] = intensity;
                    }
                    // The template is read after the color list, and only for an enabled blush.
                    dataFlawlessFaceParam.blush_Template = stringObjectKey(jsonContent,dataKey, "Template");
                }
                
            }
            else if (dataKey.equals("Slim"))
            {
                dataFlawlessFaceParam.faceSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.faceSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                
            }
            else if (dataKey.equals("CheekUp"))
            {
                dataFlawlessFaceParam.cheekUp_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.cheekUp_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Nose"))
            {
                dataFlawlessFaceParam.noseHigh_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseHigh_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Liners"))
            {
                // Liners is a nested object whose Up, Down and Tag children are read with
                // dataLiner as the container, so the helpers see the same shape used at top level,
                // one level deeper. Children with other names are skipped.
                JSONObject dataLiner = jsonContent.optJSONObject(dataKey);
                if (dataLiner != null)
                {
                    Iterator<String> iteratorLiner = dataLiner.keys();
                    while (iteratorLiner != null && iteratorLiner.hasNext())
                    {
                        String linerKey = iteratorLiner.next();
                        if (linerKey.equals("Up"))
                        {
                            // Up fills the eyeline_ fields and Down fills the lowerEyeline_
                            // fields. Each side reads color and intensity from its own Visual[0]
                            // plus its own Template, and each is gated by its own Enable flag.
                            if(dataFlawlessFaceParam.eyeline_Enable = boolObjectKey("Enable", linerKey, dataLiner)){
                                dataFlawlessFaceParam.eyeline_Color = colorNumberWithServerString(stringInJsonArray(dataLiner,linerKey, "Visual", 0, "Color"));
                                dataFlawlessFaceParam.eyeline_Intensity = numberInJsonArray(dataLiner,linerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.upperEyeline_Template = stringObjectKey(dataLiner,linerKey, "Template");
                            }
                            
                        }
                        else if (linerKey.equals("Down"))
                        {
                            if(dataFlawlessFaceParam.lowerEyeline_Enable = boolObjectKey("Enable", linerKey, dataLiner)){
                                dataFlawlessFaceParam.lowerEyeline_Color = colorNumberWithServerString(stringInJsonArray(dataLiner,linerKey, "Visual", 0, "Color"));
                                dataFlawlessFaceParam.lowerEyeline_Intensity = numberInJsonArray(dataLiner,linerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.lowerEyeline_Template = stringObjectKey(dataLiner,linerKey, "Template");
                            }
                            
                        }
                        else if (linerKey.equals("Tag"))
                        {
                            // Tag sits directly on the Liners object as a plain value, not inside
                            // a child object, so it is read straight from dataLiner rather than
                            // through a helper.
                            dataFlawlessFaceParam.LinersTag = dataLiner.optString(linerKey, null);
                        }
                    }
                }
            }
            else if (dataKey.equals("CEyeLiner"))
            {
                // Handled like Liners but stores no color. For each of Up and Down, only the
                // intensity from Visual[0] and the Template are read, into the colorEyeline_ and
                // lowerColorEyeline_ fields.
                JSONObject dataColorEyeLiner = jsonContent.optJSONObject(dataKey);
                if (dataColorEyeLiner != null)
                {
                    Iterator<String> iteratorCEyeLiner = dataColorEyeLiner.keys();
                    while (iteratorCEyeLiner != null && iteratorCEyeLiner.hasNext())
                    {
                        String colorEyeLinerKey = iteratorCEyeLiner.next();
                        if (colorEyeLinerKey.equals("Up"))
                        {
                            if(dataFlawlessFaceParam.colorEyeline_Enable = boolObjectKey("Enable", colorEyeLinerKey, dataColorEyeLiner)){
                                dataFlawlessFaceParam.colorEyeline_Intensity = numberInJsonArray(dataColorEyeLiner,colorEyeLinerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.upperColorEyeLine_Template = stringObjectKey(dataColorEyeLiner,colorEyeLinerKey, "Template");
                            }
                            
                        }
                        else if (colorEyeLinerKey.equals("Down"))
                        {
                            if(dataFlawlessFaceParam.lowerColorEyeline_Enable = boolObjectKey("Enable", colorEyeLinerKey, dataColorEyeLiner)){
                                dataFlawlessFaceParam.lowerColorEyeline_Intensity = numberInJsonArray(dataColorEyeLiner,colorEyeLinerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.lowerColorEyeLine_Template = stringObjectKey(dataColorEyeLiner,colorEyeLinerKey, "Template");
                            }
                        }
                        else if (colorEyeLinerKey.equals("Tag"))
                        {
                            dataFlawlessFaceParam.clrEyelineTag = dataColorEyeLiner.optString(colorEyeLinerKey, null);
                        }
                    }
                }
            }
            else if (dataKey.equals("Contacts"))
            {
            }
            else if (dataKey.equals("Color"))
            {
                // Reads the color and three numbers from Visual[0]: Intensity, TextureIntensity
                // and TextureAreaIntensity. All of them default to 0 when absent, which is why
                // TextureIntensity gets the extra presence test below.
                if(dataFlawlessFaceParam.irisColor_Enable = boolObjectKey("Enable", dataKey, jsonContent)){
                    dataFlawlessFaceParam.irisColorTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    dataFlawlessFaceParam.irisColor_Color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", 0, "Color"));
                    
                    dataFlawlessFaceParam.irisColor_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                    // A missing or empty Visual array still leaves 0 here, because the presence
                    // test below needs Visual[0] to exist. Examples: [{"TextureIntensity":0}]
                    // gives 0, [{"Intensity":50}] gives -1, and [] gives 0.
                    dataFlawlessFaceParam.irisColor_TextureIntensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "TextureIntensity");
                    
                    // a first visual entry without "TextureIntensity" is marked with -1
                    if(jsonContent.opt(dataKey) != null && ((JSONObject)jsonContent.opt(dataKey)).optJSONArray("Visual") != null
                            && ((JSONObject)jsonContent.opt(dataKey)).optJSONArray("Visual").opt(0) != null && ((JSONObject)((JSONObject)jsonContent.opt(dataKey)).optJSONArray("Visual").opt(0)).opt("TextureIntensity") == null){
                        dataFlawlessFaceParam.irisColor_TextureIntensity = -1;
                    }
                    
                    // TextureAreaIntensity has no such marker, so a missing value and an explicit
                    // 0 both store 0.
                    dataFlawlessFaceParam.irisColor_AreaIntensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "TextureAreaIntensity");
                    dataFlawlessFaceParam.irisColor_Template = stringObjectKey(jsonContent,dataKey, "Template");
                    
                }
                
                
            }
            else if (dataKey.equals("Lashes"))
            {
                // Uses the same nested Up/Down/Tag layout as Liners. Up fills the eyelash_ fields
                // and Down fills the lowerEyelash_ fields, each from its own Visual[0] and
                // Template, and only when that side is enabled.
                JSONObject dataLashes = jsonContent.optJSONObject(dataKey);
                if (dataLashes != null)
                {
                    Iterator<String> iteratorLashes = dataLashes.keys();
                    while (iteratorLashes != null && iteratorLashes.hasNext())
                    {
                        String lashesKey = iteratorLashes.next();
                        if (lashesKey.equals("Up"))
                        {
                            if(dataFlawlessFaceParam.eyelash_Enable = boolObjectKey("Enable", lashesKey, dataLashes)){
                                dataFlawlessFaceParam.eyelash_Color = colorNumberWithServerString(stringInJsonArray(dataLashes,lashesKey, "Visual", 0, "Color"));
                                dataFlawlessFaceParam.eyelash_Intensity = numberInJsonArray(dataLashes,lashesKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.upperEyelash_Template = stringObjectKey(dataLashes,lashesKey, "Template");
                            }
                            
                        }
                        else if (lashesKey.equals("Down"))
                        {
                            if(dataFlawlessFaceParam.lowerEyelash_Enable = boolObjectKey("Enable", lashesKey, dataLashes)){
                                dataFlawlessFaceParam.lowerEyelash_Color = colorNumberWithServerString(stringInJsonArray(dataLashes,lashesKey, "Visual", 0, "Color"));
                                dataFlawlessFaceParam.lowerEyelash_Intensity = numberInJsonArray(dataLashes,lashesKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.lowerEyelash_Template = stringObjectKey(dataLashes,lashesKey, "Template");
                            }
                            
                        }
                        else if (lashesKey.equals("Tag"))
                        {
                            dataFlawlessFaceParam.lashesTag = dataLashes.optString(lashesKey, null);
                        }
                    }
                }
                
            }
            else if (dataKey.equals("Shadow") || dataKey.equals("ShadowUpper"))
            {
                // Shadow and ShadowUpper feed the same eyeshadow_ fields, and the
                // m_bExistShadowUpper guard gives an enabled ShadowUpper priority in either key
                // order. If ShadowUpper comes first, it sets the guard and a later Shadow is
                // skipped. If Shadow comes first, ShadowUpper overwrites its values when it
                // arrives. A disabled entry of either name writes nothing, not even
                // eyeshadow_Enable.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(enable && !dataFlawlessFaceParam.m_bExistShadowUpper){
                    dataFlawlessFaceParam.eyeshadow_Enable = enable;
                    dataFlawlessFaceParam.eyeshadowTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    dataFlawlessFaceParam.eyeshadow_Template = stringObjectKey(jsonContent,dataKey, "Template");
                    int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                    dataFlawlessFaceParam.eyeshadow_ColorNum = size;
                    dataFlawlessFaceParam.eyeshadow_Color = new int[size];
                    dataFlawlessFaceParam.eyeshadow_Intensity = new int[size];
                    for (int i = 0; i < size; ++i)
                    {
                        String colorString = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Color");
                        int intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                        dataFlawlessFaceParam.eyeshadow_Color[i] = colorNumberWithServerString(colorString);
                        dataFlawlessFaceParam.eyeshadow_Intensity[i] = intensity;
                    }
                    
                    // The guard is set after the fields are filled, so it only blocks keys
                    // processed later. Only the upper-named key sets it.
                    if (dataKey.equals("ShadowUpper")) {
                        dataFlawlessFaceParam.m_bExistShadowUpper = true;
                    }
                    
                }
            }
            else if (dataKey.equals("ShadowLower"))
            {
                // Unlike Shadow, ShadowLower has no enable gate. The flag, tag, template and color
                // list are written even when Enable is false, and the arrays are rebuilt from the
                // Visual length, empty when Visual is absent.
                dataFlawlessFaceParam.eyeshadowlower_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeshadowlowerTag = stringObjectKey(jsonContent,dataKey, "Tag");
                dataFlawlessFaceParam.eyeshadowlower_Template = stringObjectKey(jsonContent,dataKey, "Template");
                int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                dataFlawlessFaceParam.eyeshadowlower_ColorNum = size;
                dataFlawlessFaceParam.eyeshadowlower_Color = new int[size];
                dataFlawlessFaceParam.eyeshadowlower_Intensity = new int[size];
                for (int i = 0; i < size; ++i)
                {
                    String colorString = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Color");
                    int intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                    dataFlawlessFaceParam.eyeshadowlower_Color[i] = colorNumberWithServerString(colorString);
                    dataFlawlessFaceParam.eyeshadowlower_Intensity[i] = intensity;
                }
            }
            else if (dataKey.equals("Glitter") || dataKey.equals("GlitterUpper"))
            {
                // Glitter and GlitterUpper share the glitter_ fields under the same guard rule as
                // Shadow: an enabled GlitterUpper wins in either order, and a disabled entry
                // writes nothing. Here the guard is set before the fields are read, which changes
                // nothing within this branch because it only stops later keys.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(enable && !dataFlawlessFaceParam.m_bExistGlitterUpper){
                    dataFlawlessFaceParam.glitter_Enable = enable;
                    
                    if (dataKey.equals("GlitterUpper")) {
                        dataFlawlessFaceParam.m_bExistGlitterUpper = true;
                    }
                    
                    dataFlawlessFaceParam.glitterTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    // Two input shapes are accepted. With a non-empty Template, that template is
                    // used with the intensity from Visual[0]. Without one, a top-level Intensity
                    // selects the built-in template "glitter_01.ini"; for example,
                    // {"Enable":true,"Intensity":60} stores 60 with that template.
                    String templateString = stringObjectKey(jsonContent,dataKey, "Template");
                    if(templateString != null && templateString.length() > 0){
                        dataFlawlessFaceParam.glitter_Template = templateString;
                        dataFlawlessFaceParam.glitter_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                    }
                    else {
                        // Clearing both fields first means a GlitterUpper with neither Template
                        // nor Intensity does not keep values an earlier plain Glitter left. For
                        // plain Glitter, the old values are kept in that case. glitter_Intensity
                        // is a boxed value, which is what allows the null.
                        if(dataKey.equals("GlitterUpper")){
                            dataFlawlessFaceParam.glitter_Intensity = null;
                            dataFlawlessFaceParam.glitter_Template = null;
                        }
                        
                        JSONObject dict = (JSONObject)jsonContent.opt(dataKey);
                        // The presence test on opt means an explicit Intensity of 0 still selects
                        // the default template, while a missing key leaves the fields unchanged. A
                        // value that is present but not numeric becomes 0 through optInt.
                        if(dict != null && dict.opt("Intensity") != null){
                            dataFlawlessFaceParam.glitter_Intensity = dict.optInt("Intensity", 0);
                            dataFlawlessFaceParam.glitter_Template = "glitter_01.ini";
                        }
                    }
                }
                
            }
            else if (dataKey.equals("GlitterLower"))
            {
                // Accepts the same two shapes as Glitter, but with no enable gate or guard: Enable
                // and Tag are always written. With neither a Template nor an Intensity, the
                // template and intensity fields keep their previous values.
                dataFlawlessFaceParam.glitterlower_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.glitterlower_Tag = stringObjectKey(jsonContent,dataKey, "Tag");
                String templateString = stringObjectKey(jsonContent,dataKey, "Template");
                if (templateString != null && templateString.length() > 0)
                {
                    dataFlawlessFaceParam.glitterlower_Template = templateString;
                    dataFlawlessFaceParam.glitterlower_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                }
                else {
                    JSONObject dict = (JSONObject)jsonContent.opt(dataKey);
                    if(dict != null && dict.opt("Intensity") != null){
                        dataFlawlessFaceParam.glitterlower_Intensity = dict.optInt("Intensity", 0);
                        dataFlawlessFaceParam.glitterlower_Template = "glitter_01.ini";
                    }
                }
            }
            else if (dataKey.equals("CatchLight"))
            {
                // All four values are written regardless of Enable, so a disabled CatchLight still
                // sets its template and tag, which become null when absent.
                dataFlawlessFaceParam.catchLight_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.catchLight_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFlawlessFaceParam.catchLight_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFlawlessFaceParam.catchLightTag = stringObjectKey(jsonContent,dataKey, "Tag");
            }
            else if(dataKey.equals("Brighten"))
            {
                dataFlawlessFaceParam.eyeBrighten_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeBrighten_Intensity = numberObjectKey("Intensity",dataKey, jsonContent);
            }
            else if(dataKey.equals("Enlarge"))
            {
                dataFlawlessFaceParam.eyeBig_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeBig_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Eyebrow"))
            {
                // Template and Tag come from the Eyebrow object, but color and intensity come from
                // Visual[0]. All of them are read even when Enable is false, unlike the gated
                // branches such as Foundation.
                dataFlawlessFaceParam.eyebrow_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrow_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFlawlessFaceParam.eyebrowTag = stringObjectKey(jsonContent,dataKey, "Tag");
                dataFlawlessFaceParam.eyebrow_Color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", 0, "Color"));
                dataFlawlessFaceParam.eyebrow_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
            }
            else if(dataKey.equals("EyebrowThick"))
            {
                dataFlawlessFaceParam.eyebrow_Thick_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrow_Thick_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Smile"))
            {
                dataFlawlessFaceParam.faceSmile_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.faceSmile_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("Lipstick"))
            {
                // Intensity and Template come from the Lipstick object itself, not from a Visual
                // list, and are written whatever the flag. Tag and color are read only when
                // enabled, and the color also comes straight from the object's own Color key.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipstick_Enable = enable;
                dataFlawlessFaceParam.lipstick_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFlawlessFaceParam.lipstick_Template = stringObjectKey(jsonContent,dataKey, "Template");
                if (enable)
                {
                    dataFlawlessFaceParam.lipstickTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    dataFlawlessFaceParam.lipstick_Color = colorNumberWithServerString(stringObjectKey(jsonContent,dataKey, "Color"));
                }
            }
            else if (dataKey.equals("LipGlitter"))
            {
                // Type is stored regardless of Enable and defaults to 0. Intensity, tag and color
                // are read only for an enabled entry, with intensity and color coming from
                // Visual[0].
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipGlitter_Enable = enable;
                dataFlawlessFaceParam.lipGlitterType = numberObjectKey("Type", dataKey, jsonContent);
                if (enable)
                {
                    dataFlawlessFaceParam.lipGlitter_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                    dataFlawlessFaceParam.lipGlitterTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    dataFlawlessFaceParam.lipGlitter_Color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", 0, "Color"));
                }
                
            }
            else if (dataKey.equals("LipTattoo"))
            {
                // This branch mixes sources: intensity comes from Visual[0], while template and
                // tag come from the LipTattoo object. None of them is gated by Enable.
                dataFlawlessFaceParam.lipTattoo_enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipTattoo_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                dataFlawlessFaceParam.lipTattoo_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFlawlessFaceParam.lipTattooTag = stringObjectKey(jsonContent,dataKey, "Tag");
            }
            else if (dataKey.equals("LipLine"))
            {
                // LipLine keeps two intensities, Intensity and ThickIntensity, each defaulting to
                // 0. Its color is read from its own Color key without checking Enable, so the
                // conversion helper receives null when Color is absent.
                dataFlawlessFaceParam.lipLine_enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipLine_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFlawlessFaceParam.lipLine_Thick_Intensity = numberObjectKey("ThickIntensity", dataKey, jsonContent);
                dataFlawlessFaceParam.lipLine_Tag = stringObjectKey(jsonContent,dataKey, "Tag");
                dataFlawlessFaceParam.lipLine_Color = colorNumberWithServerString(stringObjectKey(jsonContent,dataKey, "Color"));
            }
            else if (dataKey.equals("LipMatte"))
            {
                dataFlawlessFaceParam.lipMatte_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipMatte_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Gloss"))
            {
                dataFlawlessFaceParam.lipgloss_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipgloss_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("SuperGloss"))
            {
                dataFlawlessFaceParam.supergloss_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.supergloss_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("LipPlump"))
            {
                dataFlawlessFaceParam.lipPlump_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipPlump_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("MouthAdjust"))
            {
                dataFlawlessFaceParam.mouthLengthen_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.mouthLengthen_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("Teeth"))
            {
                dataFlawlessFaceParam.teethWhiten_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.teethWhiten_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if (dataKey.equals("FacePaint"))
            {
                // FacePaint writes into the shared flawless-face object, while FPaint below gets a
                // separate DataFPaintParam; the two keys share no fields.
                dataFlawlessFaceParam.facePaint_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.facePaint_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFlawlessFaceParam.facePaint_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFlawlessFaceParam.fp1Tag = stringObjectKey(jsonContent,dataKey, "Tag");
            }
            else if (dataKey.equals("FPaint"))
            {
                // The object is created the first time the key is met and reused afterwards, so it
                // becomes a map entry whenever the key is present, even if Enable is false.
                if(null == dataFPaintParam){
                    dataFPaintParam = new DataFPaintParam();
                }
                dataFPaintParam.fPaint_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFPaintParam.fPaint_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFPaintParam.fPaint_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFPaintParam.fp2Tag = stringObjectKey(jsonContent,dataKey, "Tag");
                
            }
            else if(dataKey.equals("IMGFreckle"))
            {
                if(null == dataIMGFreckleParam){
                    // IMGFreckle uses the same DataFPaintParam fields as FPaint, but its object is
                    // built through createParamWith with the image-freckle type. It is stored
                    // under its own map key, separate from FPaint.
                    dataIMGFreckleParam = DataFPaintParam.createParamWith(DPParamType.DPParamType_ImgFreckle);
                }
                
                dataIMGFreckleParam.fPaint_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataIMGFreckleParam.fPaint_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataIMGFreckleParam.fPaint_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataIMGFreckleParam.fp2Tag = stringObjectKey(jsonContent,dataKey, "Tag");
            }
            else if (dataKey.equals("Freckle"))
            {
                // Freckle and FaceShape both use DataFaceShapeParam, told apart by the type passed
                // to the constructor, and they are stored under different map keys. Besides
                // Enable, Intensity, Template and Tag, both read Model into fsModelIdentity.
                if(null == dataFreckleParamShow){
                    dataFreckleParamShow = new DataFaceShapeParam(DPParamType.DPParamType_Freckle);
                }
                dataFreckleParamShow.faceShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFreckleParamShow.faceShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFreckleParamShow.faceShape_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFreckleParamShow.faceShapeTag = stringObjectKey(jsonContent,dataKey, "Tag");
                dataFreckleParamShow.fsModelIdentity = stringObjectKey(jsonContent,dataKey, "Model");
            }
            else if(dataKey.equals("FaceShape")){
                if(null == dataFaceShapeParamShow){
                    dataFaceShapeParamShow = new DataFaceShapeParam(DPParamType.DPParamType_FaceShape);
                }
                dataFaceShapeParamShow.faceShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFaceShapeParamShow.faceShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFaceShapeParamShow.faceShape_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFaceShapeParamShow.faceShapeTag = stringObjectKey(jsonContent,dataKey, "Tag");
                dataFaceShapeParamShow.fsModelIdentity = stringObjectKey(jsonContent,dataKey, "Model");
                
            }
            else if (dataKey.equals("Hair"))
            {
                // The hair object is created only for an enabled Hair key. A disabled Hair leaves
                // it untouched, so a Hair2 key can still produce the map entry.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                if (enable)
                {
                    if(null == dataHairParamShow){
                        dataHairParamShow = new DataHairParam();
                    }
                    // All three candidate sources are read up front; which one is used depends on
                    // the template name tested below.
                    String template = stringObjectKey(jsonContent,dataKey, "Template");
                    String realHair = stringObjectKey(jsonContent,dataKey, "RealHair");
                    String color = stringInJsonArray(jsonContent,dataKey, "Visual", 0, "Color");
                    
                    String colors = null;
                    // These are the defaults for an ordinary template: type 2, color type 1, and
                    // the template kept as given. The special names override them. hair_reset
                    // gives type 0, color type 0, no template and no color. hair_0 gives type 1
                    // and no template, with the color from RealHair when it is non-empty.
                    int type = 2;
                    int colorType = 1;
                    String template_New = null;
                    if(template != null && template.equals("hair_reset")){
                        type = 0;
                        colors = null;
                        colorType = 0;
                        template_New = null;
                    }
                    else if(template != null && template.equals("hair_0")){
                        type = 1;
                        template_New = null;
                        // When hair_0 has no RealHair, colorType stays 1 but colors stays null, so
                        // hair_Color_Template is written as null.
                        if (realHair != null && realHair.length() > 0)
                        {
                            colorType = 1;
                            colors = DataStyleParser.convertIntColorToHexString(colorNumberWithServerString(realHair));
                        }
                    }
                    else {
                        // For any other template, including a null one, the color is the first
                        // Visual entry's Color, converted to an int and then to a string through
                        // DataStyleParser. Without a non-empty color, colors stays null. For
                        // example, template "hair_long" keeps "hair_long" as hair_Template with
                        // type 2.
                        if (color != null && color.length() > 0)
                        {
                            colorType = 1;
                            colors = DataStyleParser.convertIntColorToHexString(colorNumberWithServerString(color));
                        }
                        template_New = template;
                    }
                    
                    // All five fields are overwritten together. A Hair key processed after Hair2
                    // replaces the type, template and color fields Hair2 set, while hairTag,
                    // hair_Intensity and hair_LightIntensity from Hair2 remain.
                    dataHairParamShow.hair_Enable = true;
                    dataHairParamShow.hair_Type = type;
                    dataHairParamShow.hair_Template = template_New;
                    dataHairParamShow.hair_ColorType = colorType;
                    dataHairParamShow.hair_Color_Template = colors;
                    
                }
                
                
            }
            else if (dataKey.equals("Hair2"))
            {
                // Hair2 is used only when its Type is greater than 0; a missing Type reads as 0
                // and skips the entry. The numeric Type is stored directly as hair_Type, unlike
                // Hair, which derives the type from the template name.
                int hairType = numberObjectKey("Type", dataKey, jsonContent);
                if(hairType > 0){
                    if(null == dataHairParamShow){
                        dataHairParamShow = new DataHairParam();
                    }
                    dataHairParamShow.hair_Enable = true;
                    
                    dataHairParamShow.hair_Type = hairType;
                    String template = stringObjectKey(jsonContent,dataKey, "Template");
                    // An empty or missing Template does not overwrite a template set earlier, for
                    // instance by a Hair key handled before this one.
                    if(template != null && template.length() > 0){
                        dataHairParamShow.hair_Template = template;
                    }
                    
                    dataHairParamShow.hairTag = stringObjectKey(jsonContent,dataKey, "Tag");
                    
                    // The color settings live in a nested Color object, such as
                    // {"Color":{"ColorType":1,"ColorTemplate":"c1","Intensity":70,"LightIntensity":20}}.
                    // ColorType is always written (0 when missing), but ColorTemplate is written
                    // only when ColorType is positive and the string is non-empty. An earlier
                    // color template therefore survives a ColorType of 0.
                    JSONObject dict = jsonContent.optJSONObject(dataKey);
                    dataHairParamShow.hair_ColorType = numberObjectKey("ColorType", "Color", dict);
                    if(dataHairParamShow.hair_ColorType > 0){
                        String template2 = stringObjectKey(dict, "Color", "ColorTemplate");
                        if(template2 != null && template2.length() > 0){
                            dataHairParamShow.hair_Color_Template = template2;
                        }
                    }
                    
                    JSONObject colorDict = dict.optJSONObject("Color");
                    // Intensity and LightIntensity are applied only when present, and earlier
                    // values are kept otherwise. The values are taken with opt and cast to
                    // Integer, so they are expected as whole JSON numbers.
                    Integer intensity = colorDict != null ? (Integer)colorDict.opt("Intensity") : null;
                    if (intensity != null)
                    {
                        dataHairParamShow.hair_Intensity = intensity;
                    }
                    
                    Integer lightIntensity = colorDict != null ? (Integer)colorDict.opt("LightIntensity") : null;
                    if (lightIntensity != null)
                    {
                        dataHairParamShow.hair_LightIntensity = lightIntensity;
                    }
                    
                }
                
            }
            else if (dataKey.equals("ContourLight") || dataKey.equals("ContourShadow"))
            {
                // ContourLight and ContourShadow fill one shared DataContourParam. isLight picks
                // the light or shadow slot for each area, and which of the two tags is written.
                // The object is created only when an enabled entry arrives, and a disabled entry
                // leaves it as it is.
                boolean isLight = (dataKey.equals("ContourLight"));
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(enable){
                    if(null == dataContourParamShow){
                        dataContourParamShow = new DataContourParam();
                    }
                    dataContourParamShow.ACP_Enable = enable;
                    
                    int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                    // Each Visual entry names an Area: 1 fills the forehead slot, 2 the cheek
                    // slot, 3 the nose slot and 4 the chin slot. Entries with an empty or missing
                    // Template, or any other area number, are skipped. For ContourShadow with
                    // [{"Area":2,"Template":"t"}], only shadowCheekParam is set. When two entries
                    // name the same area, the later one stays in place.
                    for (int i = 0; i < size; ++i)
                    {
                        int area = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Area");
                        String template = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Template");
                        
                        if (template != null && template.length() > 0)
                        {
                            // A new item object is made for each entry, so no two slots share an
                            // instance.
                            ContourItemParam contourItemParam = new ContourItemParam();
                            contourItemParam.m_template = template;
                            contourItemParam.m_color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", i, "Color"));
                            contourItemParam.m_intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                            
                            if (area == 1)
                            {
                                if (isLight)
                                {
                                    dataContourParamShow.lightForeheadParam = contourItemParam;
                                }
                                else
                                {
                                    dataContourParamShow.shadowForeheadParam = contourItemParam;
                                }
                            }
                            else if (area == 2)
                            {
                                if (isLight)
                                {
                                    dataContourParamShow.lightCheekParam = contourItemParam;
                                }
                                else
                                {
                                    dataContourParamShow.shadowCheekParam = contourItemParam;
                                }
                            }
                            else if (area == 3)
                            {
                                if (isLight)
                                {
                                    dataContourParamShow.lightNoseParam = contourItemParam;
                                }
                                else
                                {
                                    dataContourParamShow.shadowNoseParam = contourItemParam;
                                }
                            }
                            else if (area == 4)
                            {
                                if (isLight)
                                {
                                    dataContourParamShow.lightChinParam = contourItemParam;
                                }
                                else
                                {
                                    dataContourParamShow.shadowChinParam = contourItemParam;
                                }
                            }
                        }
                    }
                    // The tag is written after the loop, for the side being processed only, so the
                    // other side's tag from an earlier key is left untouched.
                    String tagKey = stringObjectKey(jsonContent,dataKey, "Tag");
                    if (isLight)
                    {
                        dataContourParamShow.ACP_LightTag = tagKey;
                    }
                    else
                    {
                        dataContourParamShow.ACP_ShadowTag = tagKey;
                    }
                }
                
            }
            else if (dataKey.equals("EyeColorConcealerLight") || dataKey.equals("EyeColorConcealerShadow")){
                // Follows the same area, template and light/shadow rules as the contour branch,
                // with EyecolorConcealerItemParam items inside a DataEyecolorConcealerParam that
                // uses the same slot names.
                boolean isLight = (dataKey.equals("EyeColorConcealerLight"));
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(enable){
                    if(null == dataEyecolorConcealerParamShow){
                        dataEyecolorConcealerParamShow = new DataEyecolorConcealerParam();
                    }
                    dataEyecolorConcealerParamShow.ACP_Enable = enable;
                    
                    int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                    for (int i = 0; i < size; ++i){
                        int area = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Area");
                        String template = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Template");
                        
                        if (template != null && template.length() > 0){
                            
                            EyecolorConcealerItemParam eyecolorConcealerParam = new EyecolorConcealerItemParam();
                            eyecolorConcealerParam.m_template = template;
                            eyecolorConcealerParam.m_color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", i, "Color"));
                            eyecolorConcealerParam.m_intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                            
                            if (area == 1){
                                if (isLight){
                                    dataEyecolorConcealerParamShow.lightForeheadParam = eyecolorConcealerParam;
                                }
                                else{
                                    dataEyecolorConcealerParamShow.shadowForeheadParam = eyecolorConcealerParam;
                                }
                            }
                            else if (area == 2){
                                if (isLight){
                                    dataEyecolorConcealerParamShow.lightCheekParam = eyecolorConcealerParam;
                                }
                                else{
                                    dataEyecolorConcealerParamShow.shadowCheekParam = eyecolorConcealerParam;
                                }
                            }
                            else if (area == 3){
                                if (isLight){
                                    dataEyecolorConcealerParamShow.lightNoseParam = eyecolorConcealerParam;
                                }
                                else{
                                    dataEyecolorConcealerParamShow.shadowNoseParam = eyecolorConcealerParam;
                                }
                            }
                            else if (area == 4){
                                if (isLight){
                                    dataEyecolorConcealerParamShow.lightChinParam = eyecolorConcealerParam;
                                }
                                else{
                                    dataEyecolorConcealerParamShow.shadowChinParam = eyecolorConcealerParam;
                                }
                            }
                        }
                    }
                    String tagKey = stringObjectKey(jsonContent,dataKey, "Tag");
                    if (isLight){
                        dataEyecolorConcealerParamShow.ACP_LightTag = tagKey;
                    }
                    else{
                        dataEyecolorConcealerParamShow.ACP_ShadowTag = tagKey;
                    }
                }
            }
            
            
            // 2dSticker
            else if (dataKey.equals("2DSticker"))
            {
                // The sticker object is created whenever the key is present, so it is added to the
                // map even when Enable is false. Its three fields are overwritten each time.
                if(null == data2dStickerParamShow){
                    data2dStickerParamShow = new Data2dStickerParam();
                }
                data2dStickerParamShow.spotlight2dSticker_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                data2dStickerParamShow.spotlight2dSticker_Template = stringObjectKey(jsonContent,dataKey, "Template");
                data2dStickerParamShow.spotlight2dSticker_Tag = stringObjectKey(jsonContent,dataKey, "Tag");
            }
            
            else if (dataKey.equals("EyebrowRemoval"))
            {
                // Only the flag is read for EyebrowRemoval; any Intensity in the entry is ignored.
                dataFlawlessFaceParam.eyebrowRemoval_Enable = boolObjectKey("Enable", dataKey, jsonContent);
            }
            else if(dataKey.equals("TextureStick")){
                
                // A fresh list is built for every TextureStick key and replaces templateInfos, so
                // entries are never appended across keys. Unlike the contour branch, every Visual
                // entry is kept in order, even one with no Template, which yields a null template
                // and intensity 0.
                if(null == dataTextureStickParamShow){
                    dataTextureStickParamShow = new DataTextureStickParam();
                }
                
                dataTextureStickParamShow.tstick_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                
                ArrayList<DataTextureStickParam.TemplateInfo> listVisual = new ArrayList<>();
                int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                for (int i = 0; i < size; ++i)
                {
                    int intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                    String template = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Template");
                    DataTextureStickParam.TemplateInfo tempParam = new DataTextureStickParam.TemplateInfo();
                    tempParam.tstick_Intensity = intensity;
                    tempParam.tstick_Template = template;
                    listVisual.add(tempParam);
                }
                dataTextureStickParamShow.templateInfos = listVisual;
            }
            else if(dataKey.equals("Earring")){
                
                if(null == dataEarringParamShow){
                    dataEarringParamShow = new DataEarringParam();
                }
                
                // Reads StandardSize alongside Intensity, both defaulting to 0. The object is
                // created regardless of Enable.
                dataEarringParamShow.eEnable = boolObjectKey("Enable", dataKey, jsonContent);
                dataEarringParamShow.eIntensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataEarringParamShow.eTemplate = stringObjectKey(jsonContent,dataKey, "Template");
                dataEarringParamShow.eStandardSize = numberObjectKey("StandardSize", dataKey, jsonContent);
            }
            else if(dataKey.equals("SkinGloss")){
                // From here, most shape and skin keys use the ungated Enable/Intensity pair: a
                // missing field reads as false or 0, and a disabled entry still stores its
                // intensity.
                dataFlawlessFaceParam.skinGloss_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.skinGloss_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LipPlumpDiffer")){
                dataFlawlessFaceParam.lipPlumpDiffer_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipPlumpDiffer_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LyingSilkworm")){
                dataFlawlessFaceParam.lyingSilkworm_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lyingSilkworm_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("CheekSlender")){
                dataFlawlessFaceParam.cheekSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.cheekSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("FaceShrink")){
                dataFlawlessFaceParam.faceShrink_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.faceShrink_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("FaceReshape")){
                dataFlawlessFaceParam.faceReshape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.faceReshape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("FaceWidth")){
                dataFlawlessFaceParam.faceWidth_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.faceWidth_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeSize")){
                dataFlawlessFaceParam.eyeSize_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeSize_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeWidth")){
                dataFlawlessFaceParam.eyeWidth_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeWidth_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeHeight")){
                dataFlawlessFaceParam.eyeHeight_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeHeight_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeDistance")){
                dataFlawlessFaceParam.eyeDistance_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeDistance_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("PupilBright")){
                dataFlawlessFaceParam.pupilBright_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.pupilBright_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("AntiShine")){
                dataFlawlessFaceParam.antiShine_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.antiShine_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeSharp")){
                dataFlawlessFaceParam.eyeSharpe_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeSharpe_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseSlender")){
                dataFlawlessFaceParam.noseSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("DoubleEyeLid")){
                
                // Intensity and Template are read only when enabled, so a disabled entry leaves
                // them at their earlier values.
                dataFlawlessFaceParam.doubleEyeLid_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(dataFlawlessFaceParam.doubleEyeLid_Enable){
                    dataFlawlessFaceParam.doubleEyeLid_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                    dataFlawlessFaceParam.doubleEyeLid_Template = stringObjectKey(jsonContent,dataKey, "Template");
                }
            }
            else if(dataKey.equals("EyebrowDye")){
                // The color comes from the object's own Color key, not from Visual, and only for
                // an enabled entry; the intensity is written in both cases.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrowDye_Enable = enable;
                dataFlawlessFaceParam.eyebrowDye_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                
                if (enable)
                {
                    dataFlawlessFaceParam.eyebrowDye_Color = colorNumberWithServerString(stringObjectKey(jsonContent,dataKey, "Color"));
                }
            }
            else if(dataKey.equals("TextureEyebrow")){
                
                // Gated like Foundation: the color and intensity from Visual[0] and the template
                // from the object are read only when Enable is true.
                dataFlawlessFaceParam.textureEyebrow_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(dataFlawlessFaceParam.textureEyebrow_Enable){
                    dataFlawlessFaceParam.textureEyebrow_Color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", 0, "Color"));
                    dataFlawlessFaceParam.textureEyebrow_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                    dataFlawlessFaceParam.textureEyebrow_Template = stringObjectKey(jsonContent,dataKey, "Template");
                }
            }
            else if(dataKey.equals("CheekSlenderShape")){
                dataFlawlessFaceParam.cheekSlenderShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.cheekSlenderShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("JawSlenderShape")){
                dataFlawlessFaceParam.jawSlenderShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.jawSlenderShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("ChinSlenderShape")){
                dataFlawlessFaceParam.chinSlenderShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.chinSlenderShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyebrowAdjust")){
                // One flag governs three separate intensities, WidthIntensity, LocateIntensity and
                // LengthenIntensity, and each defaults to 0 on its own.
                dataFlawlessFaceParam.eyebrowShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrowWidthShape_Intensity = numberObjectKey("WidthIntensity", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrowLocateShape_Intensity = numberObjectKey("LocateIntensity", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrowLengthenShape_Intensity = numberObjectKey("LengthenIntensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseSizeShape")){
                dataFlawlessFaceParam.noseSizeShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseSizeShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseWidthShape")){
                dataFlawlessFaceParam.noseWidthShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseWidthShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseNarrowShape")){
                dataFlawlessFaceParam.noseNarrowShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseNarrowShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseLiftShape")){
                dataFlawlessFaceParam.noseLiftShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseLiftShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseTipShape")){
                dataFlawlessFaceParam.noseTipShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseTipShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("NoseTopWidthShape")){
                dataFlawlessFaceParam.noseTopWidthShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseTopWidthShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeTiltShape")){
                // The tilt, raise, lift, width and length shape keys that follow differ only in
                // the field pair they fill. Supporting another such key takes one more else-if
                // here and a matching field pair on the flawless-face object.
                dataFlawlessFaceParam.eyeTiltShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeTiltShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("EyeBrowTiltShape")){
                dataFlawlessFaceParam.eyeBrowTiltShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeBrowTiltShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("EyeBrowRaiseShape")){
                dataFlawlessFaceParam.eyeBrowRaiseShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeBrowRaiseShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("SmirkShape")){
                dataFlawlessFaceParam.smirkShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.smirkShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("ForeheadShape")){
                dataFlawlessFaceParam.foreheadShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.foreheadShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("EyeBrowLiftShape")){
                dataFlawlessFaceParam.eyeBrowLiftShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeBrowLiftShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("EyeBrowShapeShape")){
                dataFlawlessFaceParam.eyeBrowShapeShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeBrowShapeShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("NoseWingShape")){
                dataFlawlessFaceParam.noseWingShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.noseWingShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("ForeheadShrinkShape")){
                dataFlawlessFaceParam.foreheadShrinkShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.foreheadShrinkShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("ForeheadWidthShape")){
                dataFlawlessFaceParam.foreheadWidthShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.foreheadWidthShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("ForeheadLengthen")){
                dataFlawlessFaceParam.foreheadLengthen_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.foreheadLengthen_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("JawLengthShape")){
                dataFlawlessFaceParam.jawLengthShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.jawLengthShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("ChinLengthShape")){
                dataFlawlessFaceParam.chinLengthShape_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.chinLengthShape_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }else if(dataKey.equals("HairDecoration")){
                // Created whenever the key is present, as Earring is, but no StandardSize is read.
                if(null == dataHDecorationParamShow){
                    dataHDecorationParamShow = new DataHairDecorationParam();
                }
                dataHDecorationParamShow.hEnable = boolObjectKey("Enable", dataKey, jsonContent);
                dataHDecorationParamShow.hIntensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataHDecorationParamShow.hTemplate = stringObjectKey(jsonContent,dataKey, "Template");
                
            }else if(dataKey.equals("EyeWhite")){
                dataFlawlessFaceParam.eyeWhite_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyeWhite_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("Bronzer")){
                // The local is typed DataContourParam but holds a DataBronzerParam, so the bronzer
                // object uses the contour slot fields. Only shadow slots are filled, one per area
                // from 1 to 4, with the same skip rules as contour. No tag is read.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                if(enable){
                    if(null == dataBronzerParamShow){
                        dataBronzerParamShow = new DataBronzerParam();
                    }
                    dataBronzerParamShow.ACP_Enable = enable;
                    
                    int size = sizeOfArrayObjectKey(jsonContent,dataKey, "Visual");
                    for (int i = 0; i < size; ++i){
                        int area = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Area");
                        String template = stringInJsonArray(jsonContent,dataKey, "Visual", i, "Template");
                        
                        if (template != null && template.length() > 0){
                            
                            ContourItemParam bronzerItemParam = new ContourItemParam();
                            bronzerItemParam.m_template = template;
                            bronzerItemParam.m_color = colorNumberWithServerString(stringInJsonArray(jsonContent,dataKey, "Visual", i, "Color"));
                            bronzerItemParam.m_intensity = numberInJsonArray(jsonContent,dataKey, "Visual", i, "Intensity");
                            
                            if (area == 1)
                            {
                                dataBronzerParamShow.shadowForeheadParam = bronzerItemParam;
                            }
                            else if (area == 2)
                            {
                                dataBronzerParamShow.shadowCheekParam = bronzerItemParam;
                            }
                            else if (area == 3)
                            {
                                dataBronzerParamShow.shadowNoseParam = bronzerItemParam;
                            }
                            else if (area == 4)
                            {
                                dataBronzerParamShow.shadowChinParam = bronzerItemParam;
                            }
                        }
                    }
                }
            }
            else if(dataKey.equals("Reflection")){
                // The flag is always stored, while the intensity from Visual[0] and the Template
                // are read only when enabled.
                boolean enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.reflection_Enable = enable;
                
                if (enable){
                    dataFlawlessFaceParam.reflection_Intensity = numberInJsonArray(jsonContent,dataKey, "Visual", 0, "Intensity");
                    dataFlawlessFaceParam.reflection_Template = stringObjectKey(jsonContent,dataKey, "Template");
                }
            }
            
            else if(dataKey.equals("EyebrowEnhance")){
                // The remaining keys repeat the ungated Enable/Intensity pair. ColorLipstick also
                // stores its Template and Tag, which are null when absent.
                dataFlawlessFaceParam.eyebrowEnhance_Enable =  boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.eyebrowEnhance_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LeftCheekSlender")){
                dataFlawlessFaceParam.leftCheekSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.leftCheekSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("RightCheekSlender")){
                dataFlawlessFaceParam.rightCheekSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.rightCheekSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LeftChinSlender")){
                dataFlawlessFaceParam.leftChinSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.leftChinSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("RightChinSlender")){
                dataFlawlessFaceParam.rightChinSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.rightChinSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("UpperLipsSlender")){
                dataFlawlessFaceParam.upperLipsSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.upperLipsSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LowerLipsSlender")){
                dataFlawlessFaceParam.lowerLipsSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lowerLipsSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LeftShrinkSlender")){
                dataFlawlessFaceParam.leftShrinkSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.leftShrinkSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("RightShrinkSlender")){
                dataFlawlessFaceParam.rightShrinkSlender_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.rightShrinkSlender_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("LipstickPeak")){
                dataFlawlessFaceParam.lipstickPeak_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.lipstickPeak_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("ColorLipstick")){
                dataFlawlessFaceParam.colorLipstick_enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.colorLipstick_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
                dataFlawlessFaceParam.colorLipstick_Template = stringObjectKey(jsonContent,dataKey, "Template");
                dataFlawlessFaceParam.colorLipstickTag = stringObjectKey(jsonContent,dataKey, "Tag");
            }
            else if(dataKey.equals("DeBlackSpot")){
                dataFlawlessFaceParam.deBlackSpot_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.deBlackSpot_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("SkinColorEven")){
                dataFlawlessFaceParam.skinColorEven_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.skinColorEven_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("WeakenReddish")){
                dataFlawlessFaceParam.weakenReddish_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.weakenReddish_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
            else if(dataKey.equals("WrinkleReduction")){
                dataFlawlessFaceParam.wrinkleReduction_Enable = boolObjectKey("Enable", dataKey, jsonContent);
                dataFlawlessFaceParam.wrinkleReduction_Intensity = numberObjectKey("Intensity", dataKey, jsonContent);
            }
        }
        
        // Added unconditionally, so callers can rely on this entry even for an empty input object,
        // where every field keeps its constructor value.
        styleContent.put(DataStyleParser.DPParamType.DPParamType_FlawlessFace, dataFlawlessFaceParam);
        
        // Each optional object is added only if some branch created it. When every occurrence of
        // Contour, EyeColorConcealer, Bronzer or Hair was disabled, that entry is left out.
        // FPaint, Freckle, FaceShape, sticker, texture, earring and decoration entries are added
        // even when disabled.
        if (null != dataFPaintParam)
        {
            styleContent.put(DPParamType.DPParamType_FPaint, dataFPaintParam);
        }
        
        if(null != dataIMGFreckleParam){
            styleContent.put(DPParamType.DPParamType_ImgFreckle, dataIMGFreckleParam);
        }
        
        if(null != dataHairParamShow){
            styleContent.put(DPParamType.DPParamType_Hair, dataHairParamShow);
        }
        
        if(null != dataFaceShapeParamShow){
            styleContent.put(DPParamType.DPParamType_FaceShape, dataFaceShapeParamShow);
        }
        
        if(null != dataFreckleParamShow){
            styleContent.put(DPParamType.DPParamType_Freckle, dataFreckleParamShow);
        }
        
        if(null != dataContourParamShow){
            styleContent.put(DPParamType.DPParamType_Contour, dataContourParamShow);
        }
        
        if(null != dataEyecolorConcealerParamShow){
            styleContent.put(DataStyleParser.DPParamType.DPParamType_EyecolorConcealer, dataEyecolorConcealerParamShow);
        }
        
        if(null != data2dStickerParamShow){
            styleContent.put(DPParamType.DPParamType_2dSticker, data2dStickerParamShow);
        }
        
        if(null != dataTextureStickParamShow){
            styleContent.put(DPParamType.DPParamType_TextureStick, dataTextureStickParamShow);
        }
        
        if(null != dataEarringParamShow){
            styleContent.put(DPParamType.DPParamType_Earring, dataEarringParamShow);
        }
        
        if(null != dataHDecorationParamShow){
            styleContent.put(DPParamType.DPParamType_HairDecoration, dataHDecorationParamShow);
        }
        
        // Stored under its own Bronzer type even though it is held in a DataContourParam variable,
        // so it never replaces the Contour entry.
        if(null != dataBronzerParamShow){
            styleContent.put(DPParamType.DPParamType_Bronzer, dataBronzerParamShow);
        }
        // The map is built fresh for this call, so the caller may change it without affecting
        // later results.
        return styleContent;
    }
    
}
