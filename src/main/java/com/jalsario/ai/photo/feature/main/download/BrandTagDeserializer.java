/*
 * Turns a JSON object into a BrandTemplateTag by copying BrandCode and Series and building one
 * FeatureItem for each object in the FeatureInfo array, each with TemplateKey, ColorKey and
 * TemplateType. Bad input is absorbed rather than thrown. A non-object input gives an empty tag,
 * and absent keys leave their fields unset. An exception inside the main try block ends parsing
 * and returns the tag as far as it was filled.
 */
package com.jalsario.ai.photo.feature.main.download;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalsario.ai.photo.feature.main.bean.BrandTemplateTag;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a BrandTemplateTag leniently: fields that are missing or malformed are skipped.
 */
public class BrandTagDeserializer implements JsonDeserializer<BrandTemplateTag> {
    @Override
    public BrandTemplateTag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The tag is created up front so that every exit, including the catch, returns a non-null
        // tag.
        BrandTemplateTag brandTemplateTag = new BrandTemplateTag();

        // A JSON array, primitive or null at the top level yields the empty tag instead of an
        // error.
        JsonObject templateTagJsonObject =  json.isJsonObject() ? json.getAsJsonObject() : null;
        if(templateTagJsonObject == null){
            return brandTemplateTag;
        }

        // One try block wraps every field read, so a failure, such as calling getAsString on a
        // nested object, stops parsing at that field. Fields set before it are kept and later ones
        // stay unset.
        try {
            if(templateTagJsonObject.has("BrandCode")){
                brandTemplateTag.setBrandCode(templateTagJsonObject.get("BrandCode").getAsString());
            }

            if(templateTagJsonObject.has("Series")){
                brandTemplateTag.setSeries(templateTagJsonObject.get("Series").getAsString());
            }

            if(templateTagJsonObject.has("FeatureInfo")){
                JsonElement featureInfoObject =  templateTagJsonObject.get("FeatureInfo");
                // A FeatureInfo value that is not an array is ignored, and featureInfo stays
                // unset.
                if(featureInfoObject.isJsonArray()){
                    JsonArray featureInfoJsonArray= featureInfoObject.getAsJsonArray();
                    // Items are collected here and assigned only after the loop. An exception
                    // partway through therefore leaves featureInfo unset altogether rather than
                    // partly filled.
                    List<BrandTemplateTag.FeatureItem> items = new ArrayList<>();

                    for(int i=0; i< featureInfoJsonArray.size(); i++){
                        BrandTemplateTag.FeatureItem item = new BrandTemplateTag.FeatureItem();
                        // Non-object entries are skipped without adding an item, so the item list
                        // can be shorter than the JSON array.
                        JsonObject featureInfoJsonObject=  featureInfoJsonArray.get(i).isJsonObject() ? featureInfoJsonArray.get(i).getAsJsonObject() : null;
                            if(featureInfoJsonObject == null){
                                continue;
                            }

                            if(featureInfoJsonObject.has("TemplateKey")){
                                item.setTemplateKey(featureInfoJsonObject.get("TemplateKey").getAsString());
                            }

                            if(featureInfoJsonObject.has("ColorKey")){
                                JsonElement colorInfoElement =  featureInfoJsonObject.get("ColorKey");

                                List<String> colorList = new ArrayList<>();
                                // In the array form, empty strings are dropped, so ["a","","b"]
                                // gives [a, b]. A single non-array value is wrapped as a
                                // one-element list without the empty check.
                                if(colorInfoElement.isJsonArray()){
                                    JsonArray  colorInfoArray =  colorInfoElement.getAsJsonArray();
                                    for(int j=0; j< colorInfoArray.size(); j++){
                                        String element=  colorInfoArray.get(j).getAsString();
                                        if(!TextUtils.isEmpty(element)){
                                            colorList.add(element);
                                        }
                                    }
                                }else{
                                    colorList.add(colorInfoElement.getAsString());
                                }
                                item.setColorKeys(colorList);
                            }

                            if(featureInfoJsonObject.has("TemplateType")){
                                JsonElement templateTypeElement =  featureInfoJsonObject.get("TemplateType");
                                // A JSON number is read directly. Otherwise the text is parsed, so
                                // "3" gives 3, while "abc" leaves templateType unset because the
                                // NumberFormatException is swallowed.
                                if( templateTypeElement.isJsonPrimitive() && templateTypeElement.getAsJsonPrimitive().isNumber()){
                                    item.setTemplateType(templateTypeElement.getAsInt());
                                }else{
                                    try{
                                        item.setTemplateType(Integer.parseInt(templateTypeElement.getAsString()));
                                    }catch (NumberFormatException ee){

                                    }
                                }
                            }
                            // An item is added even when none of the three keys is present, so an
                            // empty object still yields a FeatureItem with default fields.
                            items.add(item);
                    }
                    brandTemplateTag.setFeatureInfo(items);
                }
            }
        }catch (Exception e){
        }
        return brandTemplateTag;
    }
}
