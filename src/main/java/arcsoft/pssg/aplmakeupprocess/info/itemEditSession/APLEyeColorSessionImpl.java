/*
 * Edit session for an eye color item that pairs a template identity with a color-param item
 * holding three intensities. Setters derive a new item through the item's itemWith methods and
 * store it with setMakeupItem. Unlike the two color sessions, these methods neither assert the
 * main thread nor update an operation record. Most edits need a normal template, and the intensity
 * edits and clearColor also need a normal color. setTemplateIdentity is the one path that can
 * build an item from nothing, seeding it from the original-style item or from default values.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamThreeIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLEyeColorSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLEyeColorSession {
    /**
     * Private, so instances come only from createWith with the eye color session type.
     */
    private APLEyeColorSessionImpl() {
    }

    public static APLEyeColorSessionImpl createWith(APLMakeupItemType itemType) {
        APLEyeColorSessionImpl eyeColorSession = new APLEyeColorSessionImpl();
        eyeColorSession.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_EyeColor);

        return eyeColorSession;
    }

    @Override
    public boolean clearColor() {
        APLEyeColorItem makeupItem = getMakeupItem();
        APLEyeColorItem newItem = null;
        if (makeupItem != null) {
            // Clearing needs both a normal template and a normal color; otherwise nothing is
            // stored and false is returned.
            if (makeupItem.isNormalTemplate() && makeupItem.isNormalColor()) {
                newItem = makeupItem.itemWithColorParamItem(makeupItem.getColorParam().itemWithClearColor());
            }
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

    @Override
    public boolean clearTemplate() {
        APLEyeColorItem makeupItem = getMakeupItem();
        APLEyeColorItem newItem = null;
        if (makeupItem != null) {
            // The template is emptied only when one is set. The method returns false when there is
            // no item or no normal template.
            if (makeupItem.isNormalTemplate()) {
                newItem = makeupItem.itemWithEmptyTemplate();
            }
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

    @Override
    public int getColorValue() {
        APLEyeColorItem makeupItem = getMakeupItem();
        // Missing items read as 0, as do the other numeric getters below.
        return makeupItem != null ? makeupItem.getColorValue() : 0;
    }

    @Override
    public int getIntensity() {
        APLEyeColorItem makeupItem = getMakeupItem();
        return makeupItem != null ? makeupItem.getIntensity() : 0;
    }

    /**
     * Returns null when there is no data operation or item, and throws ClassCastException if the
     * stored item is not an eye color item.
     */
    public APLEyeColorItem getMakeupItem() {
        APLEyeColorItem eyeColorItem = null;

        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) {
            eyeColorItem = (APLEyeColorItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        return eyeColorItem;
    }

    @Override
    public String getTemplateIdentity() {
        APLEyeColorItem makeupItem = getMakeupItem();
        // Returns null, not an empty identity, when no item exists.
        return makeupItem != null ? makeupItem.getTemplateIdentity() : null;
    }

    @Override
    public int getTextureAreaIntensity() {
        APLEyeColorItem makeupItem = getMakeupItem();
        return makeupItem != null ? makeupItem.getAreaIntensity() : 0;
    }

    @Override
    public int getTextureIntensity() {
        APLEyeColorItem makeupItem = getMakeupItem();

        return makeupItem != null ? makeupItem.getTextureIntensity() : 0;
    }

    @Override
    public boolean isNormalColor() {
        APLEyeColorItem makeupItem = getMakeupItem();
        return makeupItem != null ? makeupItem.isNormalColor() : false;
    }

    @Override
    public boolean isNormalTemplate() {
        APLEyeColorItem makeupItem = getMakeupItem();
        return makeupItem != null ? makeupItem.isNormalTemplate() : false;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLEyeColorItem makeupItem = getMakeupItem();

        APLEyeColorItem newItem = null;
        if (makeupItem != null) {
            // Setting a color needs only a normal template, not an existing normal color, so a
            // template without color can gain one here.
            if (makeupItem.isNormalTemplate()) {
                newItem = makeupItem.itemWithColorParamItem(makeupItem.getColorParam().itemWithColorValue(colorValue));
            }
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLEyeColorItem makeupItem = getMakeupItem();

        APLEyeColorItem newItem = null;
        if (makeupItem != null) {
            // Intensity edits apply only when the item has both a normal template and a normal
            // color.
            if (makeupItem.isNormalTemplate() && makeupItem.isNormalColor()) {
                newItem = makeupItem.itemWithColorParamItem(makeupItem.getColorParam().itemWithIntensity(intensity));
            }
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLEyeColorItem makeupItem = getMakeupItem();
        APLEyeColorItem newItem = null;

        // With a normal template only the identity is swapped and the color parameters stay.
        // Otherwise, when there is no item or no normal template, a new item is built from
        // defaults.
        if (makeupItem != null && makeupItem.isNormalTemplate()) {
            newItem = makeupItem.itemWithTemplateIdentity(templateIdentity);
        }
        else {
            // The cast throws ClassCastException if the original-style item is not an eye color
            // item. A null result sends the code to the clear-color branch.
            APLEyeColorItem oldStyleItem = (APLEyeColorItem) getMakeupItemOfOriginalStyle();
            APLMakeupColorParamThreeIntensityItemImpl paramItem;
            int intensity = getDefaultIntensity();
            int rimIntensity = getDefaultIntensityAtIndex(1);
            // The texture intensity starts at 0 for an item built here, while the other two come
            // from the defaults at index 0 and index 1.
            int textureIntensity = 0;

            // The color value is taken from the original-style item when it has color parameters.
            // Otherwise the clear color is passed as the color value.
            if (oldStyleItem != null && oldStyleItem.getColorParam() != null) {
                paramItem = oldStyleItem.getColorParam().itemWithIntensity(intensity, rimIntensity, textureIntensity);
            } else {
                paramItem = new APLMakeupColorParamThreeIntensityItemImpl();
                paramItem.initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor, intensity, rimIntensity, textureIntensity);
            }

            String tag = getExtraTag();

            // This path uses the shared factory instance and getItemType(), whereas the other
            // sessions call getMakeupParamFactory() and itemType(). The new item is created with
            // true and the session's extra tag.
            APLMakeupParamFactory paramFactory = APLMakeupParamFactory.sharedInstance();
            newItem = paramFactory.createMakeupEyeColorItem(getItemType(), true, tag, templateIdentity, paramItem);
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

    @Override
    public boolean setTextureAreaIntensity(int areaIntensity) {
        APLEyeColorItem makeupItem = getMakeupItem();
        APLEyeColorItem newItem = null;

        if (makeupItem != null) {
            if (makeupItem.isNormalTemplate() && makeupItem.isNormalColor()) {
                // Only the area intensity changes; color, the other intensities and the template
                // are carried over.
                newItem = makeupItem.itemWithColorParamItem(makeupItem.getColorParam().itemWithAreaIntensity(areaIntensity));
            }
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

    @Override
    public boolean setTextureIntensity(int textureIntensity) {
        APLEyeColorItem makeupItem = getMakeupItem();
        APLEyeColorItem newItem = null;

        if (makeupItem != null) {
            if (makeupItem.isNormalTemplate() && makeupItem.isNormalColor()) {
                // Same preconditions as the other intensity edits: without a normal template and a
                // normal color, false is returned and nothing is stored.
                newItem = makeupItem.itemWithColorParamItem(makeupItem.getColorParam().itemWithTextureIntensity(textureIntensity));
            }
        }
        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }
        return false;
    }

}
