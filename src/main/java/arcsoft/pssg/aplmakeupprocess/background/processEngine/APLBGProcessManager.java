/*
 * Entry point for background processing. It pulls each edit item out of the map by type, chooses
 * one color, texture or matting item as the custom background, and hands everything to the
 * blur-feather engine, whose result it returns. The two private helpers scan fixed lists of item
 * types in order.
 */
package arcsoft.pssg.aplmakeupprocess.background.processEngine;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGIntensityItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;

import java.util.ArrayList;
import java.util.HashMap;

public class APLBGProcessManager {

    /**
     * curEditItems must not be null. Values stored under the blur, feather and backdrop-blur keys
     * must be APLBGIntensityItem, or the casts throw. A missing key gives null, which the engine
     * treats as that step being skipped.
     */
    public static boolean processImage(RawImage sourceImage, RawImage alphaMask, RawImage outputImage, HashMap<APLBackgroundProcessEditItemType, APLBGMakeupItem> curEditItems, Bitmap mattingMask){
        // 取各Item
        APLBGMakeupItem customBgItem = getCustomBackgroundItem(curEditItems);
        APLBGIntensityItem blurItem = (APLBGIntensityItem) curEditItems.get(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBlur);
        APLBGIntensityItem featherItem = (APLBGIntensityItem) curEditItems.get(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeFeather);
        APLBGIntensityItem backdropBlurItem = (APLBGIntensityItem) curEditItems.get(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdropBlur);
        APLBGMakeupItem backdropItem = curEditItems.get(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBackdrop);
        boolean ret = false;

        // The blur-feather engine runs for every request, so a single pass covers color, texture,
        // blur, feather and backdrop together.
        APLBGProcessBlurFeatherEngine blurFeatherEngine = APLBGProcessBlurFeatherEngine.createEngine();
        if (blurFeatherEngine != null) {
            ret = blurFeatherEngine.processImage(sourceImage, alphaMask, outputImage, customBgItem, backdropItem, blurItem, featherItem, mattingMask, backdropBlurItem);
        }
        return ret;
    }

    /**
     * Returns the first non-null item in the order color, texture, matting, or null if none is
     * set. With both color and texture present, the color item wins.
     */
    private static APLBGMakeupItem getCustomBackgroundItem(HashMap<APLBackgroundProcessEditItemType, APLBGMakeupItem> curEditItems){
        APLBGMakeupItem item = null;
        ArrayList<APLBackgroundProcessEditItemType> itemLists = new ArrayList<APLBackgroundProcessEditItemType>() {
            {
                add(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeColor);
                add(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeTexture);
                add(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeMatting);
            }
        };

        APLBackgroundProcessEditItemType itemType = null;
        int index = 0;
        while (index < itemLists.size()) {
            itemType = itemLists.get(index);
            item = curEditItems.get(itemType);
            if (item != null){
                return item;
            }
            index++;
        }

        return null;
    }

    /**
     * True when the blur or the feather key maps to a non-null item. The item's validity is not
     * checked.
     */
    private static boolean hasBlurFeatherItem(HashMap<APLBackgroundProcessEditItemType, APLBGMakeupItem> curEditItems){
        ArrayList<APLBackgroundProcessEditItemType> itemLists = new ArrayList<APLBackgroundProcessEditItemType>() {
            {
                add(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeBlur);
                add(APLBackgroundProcessEditItemType.APLBackgroundProcessEditItemTypeFeather);
            }
        };

        APLBackgroundProcessEditItemType itemType = null;
        int index = 0;
        while (index < itemLists.size()) {
            itemType = itemLists.get(index);
            if (curEditItems.get(itemType) != null){
                return true;
            }
            index++;
        }

        return false;
    }
}
