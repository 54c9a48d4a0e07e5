/*
 * Adapts style parameters for the makeup engine in two ways. It maps hair color template strings
 * through a lazily built wig color table, falling back to the input when no entry matches. It also
 * holds an optional split callback. The static separationForStyle2MakeupItems uses such a callback
 * to break the eyeshadow and glitter items of a dictionary into pieces and push each piece back
 * into the same dictionary.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLSeparationOfMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class APLMakeupStyleParamConverterDefault implements APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter {
    /**
     * Integer colors that become the keys of the wig color map once converted to hex strings.
     */
    private static final int AHS_HAIR_COLOR_EFFECT_BLACK                    = 0x080D0C; // is used for AHS's black color
    private static final int AHS_HAIR_COLOR_EFFECT_RED                      = 0x0000FF; // is used for AHS's red color
    private static final int AHS_HAIR_COLOR_EFFECT_STRAWBERRY_BLONDE        = 0x375A7D; // is used for AHS's strawberry blonde color
    private static final int AHS_HAIR_COLOR_EFFECT_GOLDEN_BLONDE            = 0xA8C8E5; // is used for AHS's golden blonde color
    private static final int AHS_HAIR_COLOR_EFFECT_PLATINUM                 = 0xABC4CD; // is used for AHS's platinum color
    private static final int AHS_HAIR_COLOR_EFFECT_ASH_BLONDE               = 0x99BCDE; // is used for AHS's ash blonde color
    private static final int AHS_HAIR_COLOR_EFFECT_AUBURN                   = 0x262F71; // is used for AHS's auburn color
    private static final int AHS_HAIR_COLOR_EFFECT_REDDISH_BROWN            = 0x2A2AA5; // is used for AHS's reddish brown color
    private static final int AHS_HAIR_COLOR_EFFECT_ASH_BROWN                = 0x2F3F49; // is used for AHS's ash brown color

    /**
     * Stays null until setSplitMakeupItemCallback is called, and getSplitMakeupItemCallback
     * returns it unchanged, so callers may get null.
     */
    private APLMakeupAppProvide.APLSplitMakeupItemForStyle m_separationCallback;
    /**
     * Built on the first call to getWigColorMap and reused afterwards.
     */
    private HashMap<String, String> m_dictWigColorMap;

    public APLMakeupStyleParamConverterDefault()
    {
        m_separationCallback = null;
        m_dictWigColorMap = null;
    }

    /**
     * Keys and values in getWigColorMap both pass through this, so they share one string format.
     */
    private static String convertHairColorToHexString(int nHexColor)
    {
        return DataStyleParser.convertIntColorToHexString(nHexColor);
    }

    /**
     * Does nothing when either the callback or the dictionary is null. The eyeshadow item is
     * processed first, then the glitter item, and each runs independently of the other.
     */
    public static void separationForStyle2MakeupItems(APLMakeupAppProvide.APLSplitMakeupItemForStyle sepcb, APLMakeupAppProvide.APLStyleIdentity styleIdentity, MakeupItemDictionary item_dict) {
        if (null != sepcb && null != item_dict) {
            // The cast assumes the entry stored under Eyeshadow is a multi-color item; any other
            // class there throws ClassCastException.
            APLMakeupTemplateMultiColorItem eye_shadow_param = (APLMakeupTemplateMultiColorItem)item_dict.get(APLMakeupItemType.APLMakeupItemType_Eyeshadow );
            // Skips the split when the item is absent or reports invalid parameters.
            if (null != eye_shadow_param && eye_shadow_param.isValidParam()) {
                APLSeparationOfMakeupItem itemSeparation = new APLSeparationOfMakeupItem(eye_shadow_param.itemType(), eye_shadow_param.getTemplateIdentity(), eye_shadow_param.extraTag() );
                itemSeparation.copyColorParams(eye_shadow_param.getColorParamItems());
                ArrayList<APLSeparationOfMakeupItem> listItems = new ArrayList<APLSeparationOfMakeupItem>();
                // The callback fills listItems. Its pieces are imported only when it returns true,
                // so a false result leaves the dictionary unchanged for this item.
                if (sepcb.splitMakeupItem(styleIdentity, itemSeparation, listItems)) {
                    APLMakeupParamFactory fty = APLMakeupParamFactory.sharedInstance();
                    for (APLSeparationOfMakeupItem item:listItems) {
                        // Each piece is rebuilt from its own type, tag, template and color params.
                        APLMakeupTemplateMultiColorItem item_import = fty.createMakeupTemplateMultiColorItem(item.itemType(), true, item.tagString(), item.template(), item.getColorParams());
                        if (null != item_import) {
                            // Pieces for which the factory returned null are skipped silently.
                            item_dict.pushAndAdjustExclusiveItem(item_import, item.itemType());
                        }
                    }
                }

                // Clears the list whether or not the split succeeded.
                listItems.clear();
            }

            APLMakeupTemplateIntensityItem ib_param = (APLMakeupTemplateIntensityItem)item_dict.get(APLMakeupItemType.APLMakeupItemType_Glitter );  // glitter-body is intensity-item
            if (null != ib_param && ib_param.isValidParam()) {
                APLSeparationOfMakeupItem itemSeparation = new APLSeparationOfMakeupItem(ib_param.itemType(), ib_param.getTemplateIdentity(), ib_param.extraTag() );
                ArrayList<APLSeparationOfMakeupItem> listItems = new ArrayList<APLSeparationOfMakeupItem>();
                if (sepcb.splitMakeupItem(styleIdentity, itemSeparation, listItems)) {
                    APLMakeupParamFactory fty = APLMakeupParamFactory.sharedInstance();
                    for (APLSeparationOfMakeupItem item:listItems) {
                        // Glitter pieces carry no intensity of their own here, so each takes the
                        // intensity of the original glitter item.
                        APLMakeupTemplateIntensityItem item_import = fty.createMakeupTemplateIntensityItem(item.itemType(), true, item.tagString(), item.template(), ib_param.intensity());
                        if (null != item_import) {
                            item_dict.pushAndAdjustExclusiveItem(item_import, item.itemType());
                        }
                    }
                }

                listItems.clear();
            }
        }
    }

    @Override
    public String convertHairColorTemplate(String hairColorTemplate, int hairColorGroupIndex) {
        HashMap<String, String> dict_map = getWigColorMap();
        // HashMap.get accepts null, so a null template finds no entry and comes back as null from
        // the fallback below.
        String ret = dict_map.get(hairColorTemplate);
        // Unmapped templates pass through unchanged. hairColorGroupIndex does not affect the
        // result.
        if (null == ret) { ret = hairColorTemplate; }
        return ret;
    }

    @Override
    public APLMakeupAppProvide.APLSplitMakeupItemForStyle getSplitMakeupItemCallback() {
        return this.m_separationCallback;
    }

    public HashMap<String, String> getWigColorMap() {
        // The table is built once. Later calls return the same map instance, so changes a caller
        // makes to it persist.
        if (null == this.m_dictWigColorMap) {
            this.m_dictWigColorMap = new HashMap<String, String>();
            // Keys are listed in a different order from the constant declarations. Each key pairs
            // with the value at the same index in the array below.
            int keys[] =        { AHS_HAIR_COLOR_EFFECT_BLACK,
                                  AHS_HAIR_COLOR_EFFECT_STRAWBERRY_BLONDE,
                                  AHS_HAIR_COLOR_EFFECT_PLATINUM,
                                  AHS_HAIR_COLOR_EFFECT_GOLDEN_BLONDE,
                                  AHS_HAIR_COLOR_EFFECT_ASH_BLONDE,
                                  AHS_HAIR_COLOR_EFFECT_RED,
                                  AHS_HAIR_COLOR_EFFECT_AUBURN,
                                  AHS_HAIR_COLOR_EFFECT_ASH_BROWN,
                                  AHS_HAIR_COLOR_EFFECT_REDDISH_BROWN
                                };

            int values[] =      { 0x000000,
                                  0xAD9072,
                                  0x4599DF,
                                  0xA351A3,
                                  0xA9885F,
                                  0x8F4019,
                                  0x7F3A2A,
                                  0x574016,
                                  0x5B371F
                                };

            // The bound 9 equals the length of both arrays. Adding a pair means updating both
            // arrays and this bound.
            for (int index = 0; index < 9; index++) {
                this.m_dictWigColorMap.put(convertHairColorToHexString(keys[index]), convertHairColorToHexString(values[index]));
            }

            // add more mapping items
            this.m_dictWigColorMap.put("484848", "bcbcbc");
            // These pairs are stored as literal strings, not converted ints. HashMap lookups are
            // case-sensitive, so only templates spelled exactly this way match.
            this.m_dictWigColorMap.put("6e4650", "dfaeb4");
        }

        return this.m_dictWigColorMap;
    }

    @Override
    public void setSplitMakeupItemCallback(APLMakeupAppProvide.APLSplitMakeupItemForStyle cb) {
        // Replaces any previous callback. Passing null clears it.
        this.m_separationCallback = cb;
    }
}
