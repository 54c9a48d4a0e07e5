/*
 * Edits a template makeup item that carries a list of color param items, one per color layer, each
 * holding a color value and an intensity. The operation record keeps one record item per template
 * identity; each record item stores the current color layer index and the color param items last
 * used with that template. Reads fetch the item stored for this session's item type from the data
 * operation. Writes clone the item with one layer replaced, store it with setMakeupItem, and on
 * success update the record item of the current template. The current layer index is read from
 * that record item and defaults to 0. setTemplateIdentity reuses a template's remembered colors,
 * or else builds new layers from the given color values at the default intensity. Public API
 * methods assert that they run on the main thread.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordTemplateMultiColor;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------------------------------------------
/**
 * Template multi-color item edit session implementation.
 */
public class APLTemplateMultiColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
                                                            implements APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession
{
    //--------------------------------------------------------------------------------------------------------------------------------------
    //construction, destruction and creation.
    
    /**
     * constructor of APLTemplateMultiColorItemEditSessionImpl.
     */
    private APLTemplateMultiColorItemEditSessionImpl()
    {
        
    }
    
    /**
     * create APLTemplateMultiColorItemEditSessionImpl with item type specified.
     * @param itemType - item type specified.
     * @return APLTemplateMultiColorItemEditSessionImpl instance created.
     */
    public static APLTemplateMultiColorItemEditSessionImpl createWith(APLMakeupItemType itemType)
    {
        APLTemplateMultiColorItemEditSessionImpl retObj;
        
        // The constructor is private, so every instance comes from here and is initialized with
        // its item type and the template multi-color session type before use.
        retObj = new APLTemplateMultiColorItemEditSessionImpl();
        retObj.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateMultiColor);
        return retObj;
    }
    
    //--------------------------------------------------------------------------------------------------------------------------------------
    //internal implementation
    
    /**
     * get current record item.
     * @return APLMakeupOperationRecordItemTemplateMultiColor instance.
     */
    private APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor getCurRecordItem()
    {
        APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor retObj = null;
        // A record item exists only while a normal template is applied; it is keyed by the current
        // template identity. Without a normal template the result is null, and callers fall back
        // to layer 0.
        if(this.isNormalTemplate())
        {
            retObj = this.getOperationRecord().getRecordItemByTemplateIdentity(this.getTemplateIdentity());
        }
        
        return retObj;
    }
    
    //--------------------------------------------------------------------------------------------------------------------------------------
    //APLTemplateMultiColorItemEditSession API
    
    /**
     * clear color.
     * @return true for successful.
     */
    @Override
    public boolean clearColor()
    {
       DebugAssert.debug_MainThreadCall_Assert();
       
       APLMakeupTemplateMultiColorItem curMakeupItem = null;
       APLMakeupTemplateMultiColorItem newMakeupItem = null;
       // A normal color implies that a current color param item exists, which in turn implies a
       // normal template, so getMakeupItem below is non-null.
       boolean colorNormal = isNormalColor();
       
       //-------------------------------------------------------------------------------------
       APLMakeupColorParamItemImpl newCurColorParamItem = null;
       APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor curRecordItem = null;
       
       if(colorNormal)
       {
           curMakeupItem = getMakeupItem();
           
           curRecordItem = getCurRecordItem();
           // When no record item exists for this template, layer 0 is edited.
           int curColorLayerIndex = curRecordItem != null ? curRecordItem.getCurColorLayerIndex() : 0;
           
           APLMakeupColorParamItemImpl curColorParamItem = curMakeupItem.getColorParamItemAtIndex(curColorLayerIndex);
           // If the layer has no color param item, a cleared placeholder is used as the base, so a
           // clone can still be made.
           if(curColorParamItem == null)
           {
               curColorParamItem = new APLMakeupColorParamItemImpl();
               curColorParamItem.initWithClearColor();
           }
           newCurColorParamItem = curColorParamItem.cloneWithClearColor();
           // The new makeup item is the current one with only the layer at curColorLayerIndex
           // replaced; every other layer stays as it was.
           newMakeupItem = curMakeupItem.cloneWithColorParamItem(newCurColorParamItem, curColorLayerIndex);
       }

       //-------------------------------------------------------------------------------------
       if(newMakeupItem != null)
       {
           APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
           if(dataOperation != null)
           {
               boolean ret = dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
               // The record item remembers the cleared layer only after the store succeeded, so
               // the record never gets ahead of the stored item.
               if(ret && curRecordItem != null)
               {
                   curRecordItem.setCurColorParamItem(newCurColorParamItem);
               }

               return ret;
           }
       }
       
       return false;
    }
    
    /**
     * clear template.
     * @return  true for successful.
     */
    @Override
    public boolean clearTemplate()
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLMakeupTemplateMultiColorItem curMakeupItem = getMakeupItem();
        APLMakeupTemplateMultiColorItem newMakeupItem = null;
        // Clearing only applies when a normal template is applied; otherwise false is returned and
        // nothing is stored.
        if(curMakeupItem != null && curMakeupItem.isNormalTemplate())
        {
            newMakeupItem = curMakeupItem.cloneWithEmptyTemplate();
        }
        
        if(newMakeupItem != null)
        {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
                return dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
            }
        }
        
        return false;
    }
    
    /**
     * Builds one color param item per value, in input order, each with the same intensity. For
     * example, {c1, c2} with 50 gives two items, both at intensity 50. An empty array gives an
     * empty list, and a null array throws NullPointerException in the loop.
     */
    public ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> createColorParamItemsWithColorValues(int[] colorValues, int intensity)
    {
        ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> retColorParamItems = new ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem>();
        APLMakeupParamFactory makeupParamFactory = getMakeupParamFactory();
        for (int colorValue : colorValues)
        {
            APLItemsEditSessionInterface.APLMakeupColorParamItem  colorParamItem = makeupParamFactory.createColorParamItem(colorValue, intensity);
            retColorParamItems.add(colorParamItem);
        }
        
        return retColorParamItems;
    }
    
    /**
     * get effect color param items.
     * @return color param item array.
     * @see APLMakeupColorParamItem
     */
    @Override
    public ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> getColorParamItems()
    {
        // Null when there is no item or the item has no list. Otherwise the result is a new list
        // that holds the same element objects typed as the interface.
        ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> retColorParamItems = null;
        
        APLMakeupTemplateMultiColorItem makeupItem = getMakeupItem();
        if(makeupItem != null)
        {
            ArrayList<APLMakeupColorParamItemImpl> colorParamItemImpls = makeupItem.getColorParamItems();
            if(colorParamItemImpls != null)
            {
                retColorParamItems = new ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem>();
               
                for (APLMakeupColorParamItemImpl colorParamItemIter : colorParamItemImpls)
                {
                    retColorParamItems.add(colorParamItemIter);
                }
            }
        }
                
        return retColorParamItems;
    }
    
    /**
     * get color value.
     * @return color value of current color param item.
     * @see APLMakeupColorParamItem
     */
    @Override
    public int getColorValue()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        // 0 when there is no current color param item, for example when no normal template is
        // applied.
        int retColorValue = 0;

        APLItemsEditSessionInterface.APLMakeupColorParamItem curColorParamItem = getCurColorParamItem();
        if(curColorParamItem != null)
        {
            retColorValue = curColorParamItem.getColorValue();
        }
        
        return retColorValue;
    }
    
    /**
     * get color layer index.
     * @return current color layer index to edit.
     */
    @Override
    public int getCurColorLayerIndex()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        // 0 when no normal template is applied or the current template has no record item.
        int retColorLayerIndex = 0;
        APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor curRecordItem = getCurRecordItem();
        if(curRecordItem != null)
        {
            retColorLayerIndex = curRecordItem.getCurColorLayerIndex();
        }
        
        return retColorLayerIndex;
            
    }
    
    /**
     * get current color parameter item.
     * @return APLMakeupColorParamItem interface - color param item which is being edited.
     * @see APLMakeupColorParamItem
     */
    public APLItemsEditSessionInterface.APLMakeupColorParamItem getCurColorParamItem()
    {
        APLItemsEditSessionInterface.APLMakeupColorParamItem retObj = null;
        // The current layer is resolved through getCurColorLayerIndex, so it follows the record
        // item of the current template.
        if(this.isNormalTemplate())
        {
            APLMakeupTemplateMultiColorItem makeupItem = this.getMakeupItem();
            int curColorLayerIndex = this.getCurColorLayerIndex();
            retObj = makeupItem.getColorParamItemAtIndex(curColorLayerIndex);
        }
        
        return retObj;
    }
    
    /**
     * get intensity.
     * @return intensity value of current color param item.
     */
    @Override
    public int getIntensity()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        int retIntensity = 0;
        APLItemsEditSessionInterface.APLMakeupColorParamItem curColorParamItem = getCurColorParamItem();
        if(curColorParamItem != null)
        {
            retIntensity = curColorParamItem.getIntensity();
        }
        
        return retIntensity;
    }
     
    /**
     * get makeup item.
     * @return APLMakeupTemplateMultiColorItem instance.
     */
    public APLMakeupTemplateMultiColorItem getMakeupItem()
    {
        APLMakeupTemplateMultiColorItem retObj = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if(dataOperation != null)
        {
            // The cast assumes the item stored for this item type is a template multi-color item;
            // any other stored type throws ClassCastException.
            retObj = (APLMakeupTemplateMultiColorItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        
        return retObj;
    }
    
    /**
     * get makeup operation record.
     * @return APLMakeupOperationRecordTemplateMultiColor instance.
     */
    public APLMakeupOperationRecordTemplateMultiColor getOperationRecord()
    {
        APLMakeupOperationRecordTemplateMultiColor retObj = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if(dataOperation != null)
        {
            retObj = (APLMakeupOperationRecordTemplateMultiColor) dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        
        return retObj;
    }
    
    /**
     * get current effect template identity.
     * @return current effect template identity, or the empty template identity of the item type if there is no makeup item.
     */
    @Override
    public String getTemplateIdentity()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        String retIdentity = null;
        APLMakeupTemplateMultiColorItem makeupItem = getMakeupItem();
        if(makeupItem != null)
        {
            retIdentity = makeupItem.getTemplateIdentity();
        }
        else
        {
            // When no item exists, the result is the empty template identity for the item type
            // rather than null.
            retIdentity =  APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(getItemType());
        }
        
        return retIdentity;
    }
    
    /**
     * whether current color param item holds a normal color.
     * current color param item is identified by current color layer index.
     * @return true if current color param item exists and its color is normal.
     */
    @Override
    public boolean isNormalColor()
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        boolean loaded = false;
        // A non-normal color, or no current layer at all, both give false.
        APLItemsEditSessionInterface.APLMakeupColorParamItem curColorParamItem = getCurColorParamItem();
        if(curColorParamItem != null)
        {
            loaded = curColorParamItem.isNormalColor();
        }
        
        return loaded;
    }
    
    /**
     * whether current makeup item holds a normal template.
     * @return true if makeup item exists and its template is normal.
     */
    @Override
    public boolean isNormalTemplate()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean loaded = false;
        APLMakeupTemplateMultiColorItem makeupItem = this.getMakeupItem();
        if(makeupItem != null)
        {
            loaded = makeupItem.isNormalTemplate();
        }
        
        return loaded;
    }
    
    /**
     * copy color param items of makeup item to current operation record item if that record item has none yet.
     */
    @Override
    public void loadSessionData()
    {
       // Acts only while a normal template has a record item. It copies the item's current color
       // param items into that record item, once, when the record item has none.
       // setTemplateIdentity can then restore those colors when this template is chosen again.
       APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor curRecordItem = this.getCurRecordItem();
       if(curRecordItem != null)
       {
           boolean loaded = curRecordItem.getColorParamItems() != null;
           if(!loaded)
           {
               curRecordItem.updateColorParamItems(getColorParamItems());
           }
       }
    }

    /**
     * set color value to current color param item.
     * @param colorValue - color value to set.
     * @return true for successful.
     */
    @Override
    public boolean setColorValue(int colorValue)
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLMakeupTemplateMultiColorItem newMakeupItem = null;
        //----------------------------------------------------------------------
        APLMakeupColorParamItemImpl newColorParamItem = null;
        APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor curRecordItem = null;
        
        APLMakeupTemplateMultiColorItem curMakeupItem = getMakeupItem();
        // Unlike clearColor and setIntensity, no placeholder is made here. A missing layer or a
        // non-normal template yields false without storing; the non-normal-template case also
        // triggers a debug assert.
        if(curMakeupItem != null && curMakeupItem.isNormalTemplate())
        {
            curRecordItem = getCurRecordItem();
            int curColorLayerIndex = curRecordItem != null ? curRecordItem.getCurColorLayerIndex() : 0;
            APLMakeupColorParamItemImpl curColorParamItem = curMakeupItem.getColorParamItemAtIndex(curColorLayerIndex);
            if(curColorParamItem != null)
            {
                newColorParamItem = curColorParamItem.cloneWithColorValue(colorValue);
                newMakeupItem = curMakeupItem.cloneWithColorParamItem(newColorParamItem, curColorLayerIndex);
            }
        }
        else
        {
            DebugAssert.debug_NSParameterAssert(false);
        }

        if(newMakeupItem != null)
        {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
                boolean ret = dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
                // The record item takes the new color only after the store succeeded.
                if(ret && curRecordItem != null)
                {
                    curRecordItem.setCurColorParamItem(newColorParamItem);
                }

                return ret;
            }
        }
        
        return false;
    }
    
    /**
     * set color layer index.
     * @param colorLayerIndex - color layer index to set.
     */
    @Override
    public void setCurColorLayerIndex(int colorLayerIndex)
    {
        DebugAssert.debug_MainThreadCall_Assert();

        // Without a record item for the current template the index is dropped, and
        // getCurColorLayerIndex keeps returning 0.
        APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor curRecordItem = getCurRecordItem();
        if(curRecordItem != null)
        {
            curRecordItem.setCurColorLayerIndex(colorLayerIndex);
        }
    }
    
    /**
     * set intensity to current color param item with make up color layer index.
     * @param intensity - intensity to set.
     * @return true for successful.
     */
    @Override
    public boolean setIntensity(int intensity)
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLMakeupTemplateMultiColorItem newMakeupItem = null;
        //-------------------------------------------------------------------------------------------------------
        APLMakeupColorParamItemImpl newCurColorParamItem = null;
        APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor curRecordItem = null;
        
        // Intensity can only be changed on a layer that already holds a normal color; otherwise a
        // debug assert fires and false is returned.
        boolean isNormalColor = isNormalColor();
        if(isNormalColor)
        {
            APLMakeupTemplateMultiColorItem curMakeupItem = getMakeupItem();
            curRecordItem = getCurRecordItem();
            
            int curColorLayerIndex = curRecordItem != null ? curRecordItem.getCurColorLayerIndex() : 0;
            APLMakeupColorParamItemImpl curColorParamItem = curMakeupItem.getColorParamItemAtIndex(curColorLayerIndex);
            if(curColorParamItem == null)
            {
                curColorParamItem = new APLMakeupColorParamItemImpl();
                curColorParamItem.initWithClearColor();
            }
            newCurColorParamItem = curColorParamItem.cloneWithIntensity(intensity);
            newMakeupItem = curMakeupItem.cloneWithColorParamItem(newCurColorParamItem, curColorLayerIndex);
        }
        else
        {
            DebugAssert.debug_NSParameterAssert(false);
        }
        
        if(newMakeupItem != null)
        {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
                boolean ret = dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
                // The record item is updated only when the store succeeded and the new layer still
                // holds a normal color.
                if(ret && curRecordItem != null && newCurColorParamItem.isNormalColor())
                {
                    curRecordItem.setCurColorParamItem(newCurColorParamItem);
                }

                return ret;
            }
        }
        
        return false;
    }
    
    /**
     * set template identity to makeup item.
     * @param templateIdentity - new template identity.
     * @param colorValues -- in parameters color values to use if the record item of new template identity holds no color param items yet.
     * @param defaultCurColorLayerIndex -- in parameters default color layer index if the record item of new template identity holds no color param items yet.
     * @return true for successful.
     */
    @Override
    public boolean setTemplateIdentity(String templateIdentity, int[] colorValues, int defaultCurColorLayerIndex)
    {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean ret = false;
        
        DebugAssert.debug_NSParameterAssert(templateIdentity != null);
        APLMakeupTemplateMultiColorItem curMakeupItem = getMakeupItem();
        String curExtraTag = getExtraTag();
       
        //--------------------------------------------------------------------------------------------------------------------------------------
        APLMakeupTemplateMultiColorItem newMakeupItem = null;
        APLMakeupOperationRecordTemplateMultiColor.APLMakeupOperationRecordItemTemplateMultiColor recordItem = null;
        
        ArrayList<APLItemsEditSessionInterface.APLMakeupColorParamItem> colorParamItems = null;
        
        // Choosing the template that is already applied as a normal template changes nothing; ret
        // stays false.
        if(curMakeupItem != null && curMakeupItem.isNormalTemplate() && curMakeupItem.getTemplateIdentity().equals(templateIdentity))
        {
            //----------------------------------------------
            //Do Nothing
        }
        else
        {
            APLMakeupOperationRecordTemplateMultiColor mciRecord = getOperationRecord();
            // A record item is looked up for the target template; the operation record itself is
            // used without a null check.
            recordItem = mciRecord.getRecordItemByTemplateIdentity(templateIdentity);
            if(recordItem != null)
            {
                colorParamItems = recordItem.getColorParamItems();
            }
            
            // A non-empty remembered list is reused as is, and recordItem is cleared so the record
            // is not rewritten. Otherwise layers are built from colorValues at the default
            // intensity. For example, {a, b, c} at 50 gives three layers at 50; after a successful
            // store they are saved to the existing record item together with
            // defaultCurColorLayerIndex.
            if(colorParamItems != null && colorParamItems.size() != 0)
            {
                // the record item already holds color param items, so it needs no update
                recordItem = null;
            }
            else
            {
                int intensity = this.getDefaultIntensity();
                colorParamItems = createColorParamItemsWithColorValues(colorValues, intensity);
            }
               
            //---------------------------------------------------------------------------------------------
            if(colorParamItems != null)
            {
                ArrayList<APLMakeupColorParamItemImpl> colorParamItemImpls = new ArrayList<APLMakeupColorParamItemImpl>();
                for(APLItemsEditSessionInterface.APLMakeupColorParamItem colorParamItemIter : colorParamItems)
                {
                    // Each element must be an APLMakeupColorParamItemImpl, or this cast throws
                    // ClassCastException.
                    colorParamItemImpls.add((APLMakeupColorParamItemImpl)(colorParamItemIter));
                }
                
                newMakeupItem = this.getMakeupParamFactory().createMakeupTemplateMultiColorItem(this.itemType(), true, 
                                                                            curExtraTag, templateIdentity, colorParamItemImpls);
            }
        }

        //-----------------------------------------------------------------------------------------------------------------------
        if(newMakeupItem != null)
        {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
               ret = dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
               // recordItem is null here either when the template had no record item or when its
               // remembered colors were reused. In both cases the record is left unchanged, and
               // the layer index is reset only when freshly built colors are saved.
               if(ret && recordItem != null)
               {
                   recordItem.updateColorParamItems(colorParamItems);
                   recordItem.setCurColorLayerIndex(defaultCurColorLayerIndex);
               }
            }
        }

        return ret;
    }

  
}
