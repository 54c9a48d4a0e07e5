/*
 * Edits a makeup item that pairs an effect template identity with one intensity value, always
 * through the data operation held by the base session. Reads fetch the item stored for this
 * session's item type and fall back to 0 or null when there is no data operation or no item.
 * Writes build a new item (a clone or a factory-made one), store it with setMakeupItem, and only
 * on success copy the intensity into the intensity operation record. The record is what lets a
 * later setTemplateIdentity pick up an intensity after the template has been cleared. Public API
 * methods assert that they run on the main thread.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordIntensity;

//--------------------------------------------------------------------------------------------------------------------------------------
/**
 * Template intensity item edit session implementation.
 */
public class APLTemplateIntensityItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLTemplateIntensityItemEditSession
{
    //--------------------------------------------------------------------------------------------------------------------------------------
    //construction, destruction and creation.
    
    /**
     * constructor of APLTemplateIntensityItemEditSessionImpl.
     */
    private APLTemplateIntensityItemEditSessionImpl()
    {
        
    }
    
    /**
     * create APLTemplateIntensityItemEditSessionImpl instance with item type specified.
     * @param itemType - item type specified.
     * @return APLTemplateIntensityItemEditSessionImpl instance created.
     */
    public static APLTemplateIntensityItemEditSessionImpl createWith(APLMakeupItemType itemType)
    {
        APLTemplateIntensityItemEditSessionImpl retObj;
        
        // The constructor is private, so every instance comes from here and is initialized with
        // its item type and the template-intensity session type before any other call.
        retObj = new APLTemplateIntensityItemEditSessionImpl();
        retObj.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateIntensity);
        return retObj;
    }
    
    //--------------------------------------------------------------------------------------------------------------------------------------
    //APLTemplateIntensityItemEditSession API
    
    /**
     * clear template.
     * @return true for successful.
     */
    @Override
    public boolean clearTemplate()
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLMakeupTemplateIntensityItem curMakeupItem = getMakeupItem();
        APLMakeupTemplateIntensityItem newMakeupItem = null;
        // Clearing only makes sense when a normal template is applied; with no item or a
        // non-normal template nothing is stored and false is returned.
        if(curMakeupItem != null && curMakeupItem.isNormalTemplate())
        {
            newMakeupItem = curMakeupItem.cloneWithEmptyTemplate();
        }
        
        if(newMakeupItem != null)
        {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
                // The result of the store is the result of the call; the operation record is left
                // untouched, so the last intensity stays remembered for the next template.
                return dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
            }
        }
        
        return false;
    }
    
    /**
     * get intensity in makeup item.
     * @return intensity value in makeup item.
     */
    @Override
    public int getIntensity()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        // Stays 0 when there is no data operation or no item for this item type.
        int retIntensity = 0;
        APLMakeupIntensityItem makeupItem = getMakeupItem();
        if(makeupItem != null)
        {
            retIntensity = makeupItem.getIntensity();
        }
        
        return retIntensity;
    }
    
    /**
     * get makeup item.
     * @return APLMakeupTemplateIntensityItem instance.
     */
    public APLMakeupTemplateIntensityItem getMakeupItem()
    {
        APLMakeupTemplateIntensityItem retObj = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if(dataOperation != null)
        {
            // The cast assumes the item stored for this item type is a template intensity item;
            // any other stored type makes it throw ClassCastException.
            retObj = (APLMakeupTemplateIntensityItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        
        return retObj;
    }
    
    /**
     * get makeup operation record.
     * @return APLMakeupOperationRecordIntensity instance.
     */
    public APLMakeupOperationRecordIntensity getOperationRecord()
    {
        APLMakeupOperationRecordIntensity retObj = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if(dataOperation != null)
        {
            // Like the item, the record is looked up by item type and cast, here to the intensity
            // record type.
            retObj = (APLMakeupOperationRecordIntensity) dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        
        return retObj;
    }
    
    /**
     * get current effect template identity.
     * @return current effect template identity.
     */
    @Override
    public String getTemplateIdentity()
    {
        DebugAssert.debug_MainThreadCall_Assert();

        String retIdentity = null;
        APLMakeupTemplateIntensityItem makeupItem = getMakeupItem();
        if(makeupItem != null)
        {
            retIdentity = makeupItem.getTemplateIdentity();
        }
        
        return retIdentity;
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
        APLMakeupTemplateIntensityItem makeupItem = getMakeupItem();
        if(makeupItem != null)
        {
            loaded = makeupItem.isNormalTemplate();
        }
        
        return loaded;
    }
    
    /**
     * set intensity to makeup item.
     * @param intensity - intensity to set.
     * @return true for successful.
     */
    @Override
    public boolean setIntensity(int intensity)
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLMakeupTemplateIntensityItem newMakeupItem = null;
        // Intensity can only be changed on a normal template, and that check also guarantees
        // getMakeupItem is non-null on the next line; otherwise false is returned and nothing is
        // stored.
        boolean loaded = isNormalTemplate();
        if(loaded)
        {
            newMakeupItem = getMakeupItem().cloneWithIntensity(intensity);
        }
        
        boolean ret = false;
        if(newMakeupItem != null)
        {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
                ret = dataOperation.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
                // The record follows the item only after a successful store. For example,
                // setIntensity(60) on a normal template stores a clone with 60, then records 60.
                if(ret && loaded)
                {
                    getOperationRecord().setIntensity(intensity);
                }
            }
        }
        
        return ret;
    }
    
    /**
     * set template identity to makeup item.
     * @param templateIdentity - new template identity.
     * @return true for successful.
     */
    @Override
    public boolean setTemplateIdentity(String templateIdentity)
    {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLMakeupTemplateIntensityItem curItem = getMakeupItem();
        String extraTag = this.getExtraTag();
        APLMakeupOperationRecordIntensity intensityRecord = getOperationRecord();
        // Without an intensity record the call fails before any item is built.
        if(intensityRecord == null)
        {
            return false;
        }
        
        int intensity;
        // Picks the intensity for the new template. If a normal template is applied, its intensity
        // carries over (e.g. 40 stays 40) unless the always-use-default flag forces the default.
        // Otherwise the recorded intensity is used; if none is recorded yet, the default is used
        // and saved into the record at once.
        if(curItem != null && curItem.isNormalTemplate())
        {
            intensity = curItem.getIntensity();
            if(this.isAlwaysUseDefautlIntensity())
            {
                intensity = this.getDefaultIntensity();
            }
        }
        else
        {
            Integer _intensity = intensityRecord.getIntensityNumber();
            if(_intensity == null)
            {
                intensity = this.getDefaultIntensity();
                intensityRecord.setIntensity(intensity);
            }
            else
            {
                intensity = _intensity;
            }
        }
        
        APLMakeupTemplateIntensityItem newItem = this.getMakeupParamFactory().
                                                    createMakeupTemplateIntensityItem(this.itemType(), true, extraTag, templateIdentity, intensity);
        if(newItem != null)
        {
            // The intensity is written back to the record only when the new item holds a normal
            // template and the store succeeded.
            boolean loaded = newItem.isNormalTemplate();
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if(dataOperation != null)
            {
                boolean ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
                if(ret && loaded)
                {
                    intensityRecord.setIntensity(intensity);
                }
                
                return ret;
            }   
        }
        
        // Reached when the factory returns null or there is no data operation.
        return false;
     }
}
