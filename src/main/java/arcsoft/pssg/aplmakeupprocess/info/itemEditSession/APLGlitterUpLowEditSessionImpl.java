/*
 * Exposes one combined upper/lower glitter item by forwarding each call to a concrete glitter edit
 * session chosen at call time. The choice comes from an APLOpeRecordGlitterUpLow held in the data
 * operation's record set under this session's own item type; its two flags (colors on or off,
 * upper or lower template) pick one of four glitter item types. Every public method re-derives
 * that type and asks APLMakeupParamFactory for a new sub-session. It then casts that session to
 * the intensity or the multi-color implementation and delegates. In color glitter mode, color
 * items also borrow the eyeshadow colors of the same eye part, so the eyeshadow sessions must be
 * reachable through the same data operation.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLOpeRecordGlitterUpLow;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no fields of its own; all state lives in the shared operation record and in the
 * sub-sessions the factory builds from the data operation inherited from the base class.
 */
public class APLGlitterUpLowEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLGlitterUpLowEditSession
{
    /**
     * Private so that instances come only from createWith, which runs baseInitWith before any
     * other method can read itemType().
     */
    private APLGlitterUpLowEditSessionImpl() {
    }

    /**
     * Returns the color values of an eyeshadow session in list order, or null for any type other
     * than upper or lower eyeshadow, or when the factory or the session yields nothing. A null
     * item leaves its slot at the Java default of 0, so the array length always equals the list
     * size when non-null.
     */
    private int[] copyEyeShadowColors(APLMakeupItemType eyeshadowItemType)
    {
        int[] eyeshdowColors = null;

        switch (eyeshadowItemType)
        {
        case APLMakeupItemType_EyeshadowUpper:
        case APLMakeupItemType_EyeshadowLower:
            {
                // The cast expects the factory to build a multi-color session for both eyeshadow
                // types; any other class here would throw ClassCastException.
                APLTemplateMultiColorItemEditSessionImpl editSession =
                        (APLTemplateMultiColorItemEditSessionImpl)APLMakeupParamFactory
                        .createMakeupEditSessionBy(eyeshadowItemType, dataOperation());
                if (editSession != null)
                {
                    ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> eyeshdowColorItems = editSession.getColorParamItems();
                    if (eyeshdowColorItems != null)
                    {
                        // Sized from the list before the loop, so the array has one slot per color
                        // item, including null items.
                        eyeshdowColors = new int [eyeshdowColorItems.size()];
                        for (int i=0; i<eyeshdowColorItems.size(); ++i)
                        {
                            APLItemsEditSessionInterface.APLMakeupColorParamItem eyeshdowColorItem =
                                    eyeshdowColorItems.get(i);
                            if (eyeshdowColorItem != null)
                            {
                                eyeshdowColors[i] = eyeshdowColorItem.getColorValue();
                            }
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        return eyeshdowColors;
    }

    /**
     * Builds a sub-session only for the four concrete glitter types; Unknown (no record) or any
     * other type gives null, as does a missing data operation. Each call asks the factory again,
     * so callers get a session built from the data operation's current state rather than a cached
     * one.
     */
    private APLMakeupItemEditSession createEditSessionImplBy(APLMakeupItemType itemType) {
        APLMakeupItemEditSession editSession = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null)
        {
            switch (itemType)
            {
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
                // The factory's return type is the general interface; callers cast it by the item
                // type they see, so this method never casts itself.
                editSession = APLMakeupParamFactory.createMakeupEditSessionBy(itemType, dataOperation);
                break;
            default:
                break;
            }
        }
        return editSession;
    }

    /**
     * Sets the item type to GlitterUpLow; getOperationRecord later uses that same type as the key
     * for the record lookup.
     */
    public static APLGlitterUpLowEditSessionImpl createWith()
    {
        APLGlitterUpLowEditSessionImpl editSession = new APLGlitterUpLowEditSessionImpl();
        editSession.baseInitWith(APLMakeupItemType.APLMakeupItemType_GlitterUpLow,
                APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_GlitterUpLow);
        return editSession;
    }

    /**
     * Maps the record's two flags to one concrete type, for example colors=true with upper=false
     * gives ColorGlitter_Lower, and colors=false with upper=true gives GlitterUpper. With no
     * record the result stays Unknown, which makes every delegating method fall back to its
     * default.
     */
    private APLMakeupItemType getCurrentMakeupItemType()
    {
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Unknown;
        // Read on every call, so a change made through selectMultiColor or selectUpperTemplate
        // takes effect on the next call without further steps.
        APLOpeRecordGlitterUpLow recordUpLow = getOperationRecord();
        if(recordUpLow != null) {
            if (recordUpLow.isColors()) {
                itemType = recordUpLow.isSelUpperTemplate()
                        ? APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper
                        : APLMakeupItemType.APLMakeupItemType_ColorGlitter_Lower;
            } else {
                itemType = recordUpLow.isSelUpperTemplate()
                        ? APLMakeupItemType.APLMakeupItemType_GlitterUpper
                        : APLMakeupItemType.APLMakeupItemType_GlitterLower;
            }
        }
        return itemType;
    }

    /**
     * Returns null only when there is no data operation; the record set itself is dereferenced
     * without a check.
     */
    private APLOpeRecordGlitterUpLow getOperationRecord()
    {
        APLOpeRecordGlitterUpLow operationRecord = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null)
        {
            APLMakeupItemType currentItemType = itemType();
            // The record stored under this session's type must be an APLOpeRecordGlitterUpLow, or
            // the cast throws.
            operationRecord =
                    (APLOpeRecordGlitterUpLow)dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(currentItemType);
        }
        return operationRecord;
    }

    @Override
    public boolean clearColor()
    {
        // Clearing color applies only in the two color glitter modes; plain glitter or Unknown
        // returns false without touching anything.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch (itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            {
                APLTemplateMultiColorItemEditSessionImpl editSession =
                        (APLTemplateMultiColorItemEditSessionImpl)createEditSessionImplBy(itemType);
                if (editSession != null)
                {
                    return editSession.clearColor();
                }
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean clearTemplate()
    {
        // Both plain and color glitter have a template, so all four types are handled. The branch
        // goes by the created session's type, which picks the class to cast to.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
        if (editSession != null) {
            switch (editSession.getItemType()) {
                case APLMakeupItemType_GlitterUpper:
                case APLMakeupItemType_GlitterLower:
                    return ((APLTemplateIntensityItemEditSessionImpl) editSession).clearTemplate();

                case APLMakeupItemType_ColorGlitter_Upper:
                case APLMakeupItemType_ColorGlitter_Lower:
                    return ((APLTemplateMultiColorItemEditSessionImpl) editSession).clearTemplate();

                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> getColorParamItems()
    {
        // Only the color glitter modes have color items; for every other type, and for a null
        // session or list, control reaches the shared return of null.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch(itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            // The case has no break, so when this branch does not return it falls through to
            // default and then to return null.
            APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
            if (editSession != null)
            {
                APLTemplateMultiColorItemEditSessionImpl mutiColorEditSession =
                        (APLTemplateMultiColorItemEditSessionImpl)editSession;
                ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> colorParamItems = mutiColorEditSession.getColorParamItems();
                if (colorParamItems != null)
                {
                    // Upper glitter pairs with upper eyeshadow and lower glitter with lower
                    // eyeshadow.
                    APLMakeupItemType eyeshadowItemType = editSession.getItemType() == APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper ?
                            APLMakeupItemType.APLMakeupItemType_EyeshadowUpper : APLMakeupItemType.APLMakeupItemType_EyeshadowLower;
                    // If the eyeshadow colors cannot be read, the method returns null even though
                    // the glitter items exist.
                    int[] eyeshadowColor = copyEyeShadowColors(eyeshadowItemType);
                    if (eyeshadowColor != null)
                    {
                        ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> glitterColorParamItems = new ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem>();
                        // The result holds min(glitter count, eyeshadow count) entries. For
                        // example, 4 glitter items and 3 eyeshadow colors give 3 entries, and the
                        // fourth glitter item is left out.
                        for (int i=0; i<mutiColorEditSession.getColorParamItems().size(); ++i)
                        {
                            if ((i < eyeshadowColor.length) && (i < mutiColorEditSession.getColorParamItems().size()))
                            {
                                APLMakeupColorParamItemImpl param = (APLMakeupColorParamItemImpl)mutiColorEditSession.getColorParamItems().get(i);
                                // values above the clear color are placeholders that take the matching eyeshadow color
                                if ((param != null) && (param.getColorValue() > APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor))
                                {
                                    // The check is a strict greater-than, so the clear color itself is
                                    // kept as it is. A replaced slot gets the result of
                                    // cloneWithColorValue, and a null item is added as null.
                                    param = param.cloneWithColorValue(eyeshadowColor[i]);
                                }
                                // A new list is built, so the items in the glitter session are not
                                // changed by the replacement above.
                                glitterColorParamItems.add(param);
                            }
                        }
                        // Reached only when both lists were read; the stored glitter colors stay
                        // as they are, and only this returned view shows the eyeshadow values.
                        return glitterColorParamItems;
                    }
                }
            }
        default:
            break;
        }
        return null;
    }

    @Override
    public int getColorValue()
    {
        // The clear color is returned whenever the current mode is not color glitter or no session can
        // be made.
        int colorValue = APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor;
        // Only the color glitter modes delegate; a null session in those modes also ends with the
        // clear color.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch (itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            {
                APLTemplateMultiColorItemEditSessionImpl editSession =
                        (APLTemplateMultiColorItemEditSessionImpl)createEditSessionImplBy(itemType);
                if (editSession != null)
                {
                    return editSession.getColorValue();
                }
            }
            break;
        default:
            break;
        }
        return colorValue;
    }

    @Override
    public int getCurColorLayerIndex()
    {
        // 0 is the fallback outside color glitter mode or when no session can be made.
        int colorLayerIndex = 0;
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch(itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            {
            // The layer index belongs to the multi-color session only, so plain glitter has no
            // layer and reports 0.
            APLTemplateMultiColorItemEditSessionImpl editSession =
                    (APLTemplateMultiColorItemEditSessionImpl)createEditSessionImplBy(itemType);
            if (editSession != null)
            {
                return editSession.getCurColorLayerIndex();
            }
            }
            break;
        default:
            break;
        }

        return colorLayerIndex;
    }

    @Override
    public int getIntensity()
    {
        // 0 is returned when no record exists or the factory gives no session.
        int intensity = 0;
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
        if (editSession != null)
        {
            // Intensity exists in both plain and color glitter, so the switch only decides which
            // class to cast to before delegating.
            switch(editSession.getItemType())
            {
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
                return ((APLTemplateIntensityItemEditSessionImpl)editSession).getIntensity();

            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
                return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getIntensity();
            default:
                break;
            }
        }

        return intensity;
    }

    @Override
    public String getTemplateIdentity()
    {
        // Returns null when no sub-session can be made, for example with no operation record.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
        if (editSession != null)
        {
            switch(editSession.getItemType())
            {
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
                return ((APLTemplateIntensityItemEditSessionImpl)editSession).getTemplateIdentity();

            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
                return ((APLTemplateMultiColorItemEditSessionImpl)editSession).getTemplateIdentity();
            default:
                break;
            }
        }

        return null;
    }


    @Override
    public boolean isNormalColor()
    {
        boolean isNormal =false;
        // Only color glitter has a color to judge; every other mode reports false.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch(itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            // As in getColorParamItems, a null session falls through to default and returns false.
            APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
            if (editSession != null)
            {
                return ((APLTemplateMultiColorItemEditSessionImpl)editSession).isNormalColor();
            }
        default:
            break;
        }
        return isNormal;
    }

    @Override
    public boolean isNormalTemplate()
    {
        // With no session, or a type outside the four glitter types, the template is reported as
        // not normal.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
        if (editSession != null)
        {
            switch(editSession.getItemType())
            {
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
                return ((APLTemplateIntensityItemEditSessionImpl)editSession).isNormalTemplate();

            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
                return ((APLTemplateMultiColorItemEditSessionImpl)editSession).isNormalTemplate();
            default:
                break;
            }
        }

        return false;
    }

    @Override
    public boolean isSelectMultiColor()
    {
        // Defaults to plain glitter (false) when no record exists.
        APLOpeRecordGlitterUpLow record = getOperationRecord();
        return (record != null) ? record.isColors() : false;
    }

    @Override
    public boolean isSelectUpperTemplate()
    {
        // Defaults to the upper template (true) when no record exists, unlike isSelectMultiColor,
        // which defaults to false.
        APLOpeRecordGlitterUpLow record = getOperationRecord();
        if (record != null)
        {
            return record.isSelUpperTemplate();
        }
        return true;
    }

    @Override
    public void selectMultiColor(boolean isColor)
    {
        // Changing this flag switches later calls between the intensity and the multi-color
        // sub-session.
        APLOpeRecordGlitterUpLow record = getOperationRecord();
        if (record != null)
        {
            // The setter is called only when the value actually changes, so setting the current
            // value again does not write to the record.
            if (record.isColors() != isColor)
            {
                record.setColors(isColor);
            }
        }
    }

    @Override
    public void selectUpperTemplate(boolean selectedUpperTemplate)
    {
        // Without a record the call does nothing; unlike selectMultiColor, the value is passed on
        // without first comparing it.
        APLOpeRecordGlitterUpLow record = getOperationRecord();
        if (record != null)
        {
            // Switches which eye part later calls reach, through getCurrentMakeupItemType.
            record.selectUpperTemplate(selectedUpperTemplate);
        }
    }

    @Override
    public boolean setColorValue(int colorValue)
    {
        // Returns false outside the two color glitter modes or when no session can be made, so
        // callers can tell the color was not applied.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch (itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            // Declared in the case body without braces; the variable stays in scope for the rest
            // of the switch block.
            APLTemplateMultiColorItemEditSessionImpl editSession =
                    (APLTemplateMultiColorItemEditSessionImpl)createEditSessionImplBy(itemType);
            if (editSession != null)
            {
                return editSession.setColorValue(colorValue);
            }
            break;
        default:
            break;
        }

        return false;
    }

    @Override
    public void setCurColorLayerIndex(int colorLayerIndex)
    {
        // Outside color glitter mode the index is dropped without any return value or error.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        switch(itemType)
        {
        case APLMakeupItemType_ColorGlitter_Upper:
        case APLMakeupItemType_ColorGlitter_Lower:
            {
                APLTemplateMultiColorItemEditSessionImpl eidtSession =
                        (APLTemplateMultiColorItemEditSessionImpl)createEditSessionImplBy(itemType);
                if (eidtSession != null)
                {
                    eidtSession.setCurColorLayerIndex(colorLayerIndex);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean setIntensity(int intensity)
    {
        // Returns false when there is no session or the type is not one of the four glitter types.
        APLMakeupItemType itemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
        if (editSession != null)
        {
            switch(editSession.getItemType())
            {
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
                return ((APLTemplateIntensityItemEditSessionImpl)editSession).setIntensity(intensity);

            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
                return ((APLTemplateMultiColorItemEditSessionImpl)editSession).setIntensity(intensity);
            default:
                break;
            }
        }

        return false;
    }

    @Override
    public boolean setTemplateIdentity(String templateIdentity, int[] colors, int colorLayerIndex)
    {
        // Stays false when no sub-session exists, so callers get false for the Unknown type.
        boolean isOperationSuccessful = false;

        APLMakeupItemType itemType = getCurrentMakeupItemType();
        APLMakeupItemEditSession editSession = createEditSessionImplBy(itemType);
        if (editSession != null)
        {
            switch(editSession.getItemType())
            {
            // Plain glitter takes only the identity; the colors and colorLayerIndex arguments are
            // ignored here.
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
                isOperationSuccessful =
                        ((APLTemplateIntensityItemEditSessionImpl)editSession).setTemplateIdentity(templateIdentity);
                break;

            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
                {
                // Caller-supplied colors are passed on unchanged; only a null array is replaced.
                APLTemplateMultiColorItemEditSessionImpl mutiColorEditSession =
                        (APLTemplateMultiColorItemEditSessionImpl)editSession;
                // without given colors, start from the eyeshadow colors of the same eye part
                if (colors == null)
                {
                    // Uses the same upper-to-upper and lower-to-lower pairing as
                    // getColorParamItems.
                    APLMakeupItemType eyeshadowItemType = editSession.getItemType() == APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper ?
                            APLMakeupItemType.APLMakeupItemType_EyeshadowUpper :
                            APLMakeupItemType.APLMakeupItemType_EyeshadowLower;
                    int[] eyeshadowColors = copyEyeShadowColors(eyeshadowItemType);
                    // The default array has four slots, each first filled with 0x01000001, and as
                    // many eyeshadow colors as fit are copied over the front. For example, 2
                    // eyeshadow colors a and b give a, b, 0x01000001, 0x01000001. With 6 eyeshadow
                    // colors, only the first four are kept.
                    colors = new int[4];
                    Arrays.fill(colors, 0x01000001);
                    if (eyeshadowColors != null)
                    {
                        System.arraycopy(eyeshadowColors, 0, colors, 0, Math.min(colors.length, eyeshadowColors.length));
                    }
                    // The layer index is reset to 0 only when colors were built here; a caller who
                    // passes colors keeps its own index.
                    colorLayerIndex = 0;
                }
                isOperationSuccessful =
                        mutiColorEditSession.setTemplateIdentity(templateIdentity,
                                colors, colorLayerIndex);
                }
                break;
            default:
                break;
            }
        }

        // Reports only what the delegated setTemplateIdentity returned; no other state is changed
        // here.
        return isOperationSuccessful;
    }
}
