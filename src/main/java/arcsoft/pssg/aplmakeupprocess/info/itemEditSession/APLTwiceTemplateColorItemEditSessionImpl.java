/*
 * Edits a makeup item that has two templates, upper and lower, each with its own color parameter.
 * It reads the current item and its operation record through the session's data operation. The
 * record's upper-template flag picks which side every getter and setter acts on. Each change
 * clones or rebuilds the item and hands it to the data operation's setMakeupItem, and only after
 * that succeeds writes the matching value into the record, so item and record move together.
 * Without a data operation the getters return defaults and the setters return false.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordTwiceTemplateColor;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

/**
 * Instances can only be made inside this class, and createWith is the only creator shown, so
 * baseInitWith always runs before use.
 */
public class APLTwiceTemplateColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession
{
    private APLTwiceTemplateColorItemEditSessionImpl() {}
    
    /**
     * Binds the new session to the given item type and marks it as the twice-template color
     * session kind.
     */
    static public APLTwiceTemplateColorItemEditSessionImpl createWith(APLMakeupItemType type) {
        APLTwiceTemplateColorItemEditSessionImpl result = new APLTwiceTemplateColorItemEditSessionImpl();
        result.baseInitWith(type, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceTemplateColor);
        return result;
    }
    
    /**
     * Returns null when there is no data operation. The cast assumes the item stored for this type
     * is a twice-template color item.
     */
    private APLMakeupTwiceTemplateColorItem getMakeupItem() {
        APLMakeupTwiceTemplateColorItem result = null;
        
        APLMakeupItemEditSessionDataOperation operation = dataOperation();
        if(operation != null) {
            result = (APLMakeupTwiceTemplateColorItem)operation.getMakeupItemByItemType(itemType());
        }
        
        return result;
    }
    
    /**
     * Same lookup as getMakeupItem but in the operation record set, which holds the upper/lower
     * selection and the color param last stored through this session.
     */
    private APLMakeupOperationRecordTwiceTemplateColor getOperationRecord() {
        APLMakeupOperationRecordTwiceTemplateColor result = null;
        
        APLMakeupItemEditSessionDataOperation operation = dataOperation();
        if(operation != null) {
            result = (APLMakeupOperationRecordTwiceTemplateColor)operation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        
        return result;
    }
    
    @Override
    public boolean clearColor() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        APLMakeupOperationRecordTwiceTemplateColor opeRecord = null;
        APLMakeupColorParamItemImpl colorParam = null;
        APLMakeupTwiceTemplateColorItem newClearItem = null;
        
       // isNormalColor returns false when there is no item, so item is non-null inside this
       // branch.
       if(isNormalColor()) {
           opeRecord = getOperationRecord();
           
           // Only the selected side's color param is cloned with the color cleared and put back
           // into a clone of the item for that same side.
           colorParam = item.colorParamItem(isSelectUpperTemplate());
           colorParam = colorParam.cloneWithClearColor();
           
           newClearItem = item.cloneWithColorParamItem(colorParam, isSelectUpperTemplate());
       }
       
       if(newClearItem != null) {
           APLMakeupItemEditSessionDataOperation operation = dataOperation();
           if(operation != null) {
               // The record is updated only after the data operation accepts the new item, so a
               // rejected change never reaches the record.
               if( operation.setMakeupItem(newClearItem, this.itemType(), this.isDecideEqualItem()) ) {
                   if(opeRecord != null) {
                       opeRecord.setColorParamItem(colorParam);
                   }
                   return true;
               }
           }
       }
       // Reached when the color is not normal, when there is no data operation, or when
       // setMakeupItem rejects the item.
       return false;
   }
    
    @Override
    public boolean clearTemplate() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        APLMakeupTwiceTemplateColorItem newItem = null;
        
        // With no item there is no template to clear.
        if(item == null)
        {
            return false;
        }
        
        // The side is read once, so the item clone and the record update both use the same side.
        boolean isUpper = isSelectUpperTemplate();
        
        APLMakeupOperationRecordTwiceTemplateColor opeRecord = getOperationRecord();
        
        // Only a normal template on the selected side is cleared; otherwise newItem stays null and
        // the method returns false without touching the data.
        if(item.isNormalTemplate(isUpper)) {
            newItem = item.cloneWithClearTemplate(isUpper);
        }
        
        if(newItem != null) {
            APLMakeupItemEditSessionDataOperation operation = dataOperation();
            if(operation != null) {
                if(operation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem())) {
                    opeRecord.clearTemplateByUpperFlag(isUpper);
                    return true;
                }
            }
        }
        
        return false;
    }

    @Override
    public int getColorValue() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        // Reads the selected side's color param; with no item the result is 0.
        if(item != null) {
            return item.colorParamItem(isSelectUpperTemplate()).getColorValue();
        }
        return 0;
    }

    @Override
    public int getIntensity() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        // Same selected-side lookup and 0 fallback as getColorValue.
        if(item != null) {
            return item.colorParamItem(isSelectUpperTemplate()).getIntensity();
        }
        return 0;
    }
    
    @Override
    public String getTemplateIdentity() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        if(item != null) {
            return item.getTemplateIdentity(isSelectUpperTemplate());
        }
        // Without an item, returns the factory's empty identity for this type, tagged "1" for the
        // upper side and "0" for the lower. setTemplateIdentity uses the same tags for its
        // defaults.
        return APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.getItemType() ,isSelectUpperTemplate() ? "1" : "0");
    }
    
    @Override
    public boolean isNormalColor() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        // Asks the item as a whole, not the selected side, whether its color is normal; false
        // without an item.
        if(item != null) {
            return item.isNormalColor();
        }
        return false;
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        if(item != null) {
            // Unlike isNormalColor, this checks only the selected side's template.
            return item.isNormalTemplate(isSelectUpperTemplate());
        }
        return false;
    }

    @Override
    public boolean isSelectUpperTemplate() {
        APLMakeupOperationRecordTwiceTemplateColor opeRecord = getOperationRecord();
        // Without an operation record the lower side is assumed, so every side-specific call then
        // acts on the lower template.
        if(opeRecord != null) {
            return opeRecord.isSelectUpperTemplate();
        }
        return false;
    }

    @Override
    public void selectUpperTemplate(boolean selectUpper) {
        APLMakeupOperationRecordTwiceTemplateColor opeRecord = getOperationRecord();
        // The choice lives only in the record; with no record the call does nothing and the
        // selection stays on the lower side.
        if(opeRecord != null) {
            opeRecord.selectUpperTemplate(selectUpper);
        }
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        APLMakeupTwiceTemplateColorItem newItem = null;
        APLMakeupOperationRecordTwiceTemplateColor opeRecord = null;
        APLMakeupColorParamItemImpl colorParam = null;
        // isNormalTemplate is false without an item, so item is non-null in this branch. A side
        // whose template is not normal hits the debug assertion, and the method returns false.
        if(isNormalTemplate())
        {
            colorParam= item.colorParamItem(isSelectUpperTemplate());
            colorParam = colorParam.cloneWithColorValue(colorValue);
            
            // With the always-default-intensity mode, the intensity is replaced by the default one.
            // The new color is stored in both the item and the record's color param.
            opeRecord = getOperationRecord();
            if( this.isAlwaysUseDefautlIntensity() ) {
                colorParam = colorParam.cloneWithIntensity(this.getDefaultIntensity());
            }
            
            newItem = item.cloneWithColorParamItem(colorParam, isSelectUpperTemplate());
        }
        else
        {
            DebugAssert.debug_NSParameterAssert(false);
        }
        
        if(newItem != null) {
            APLMakeupItemEditSessionDataOperation operation = dataOperation();
            if(operation != null) {
                // As in clearColor, the record gets the color param only after setMakeupItem
                // succeeds.
                if(operation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem())) {
                    if(opeRecord != null) {
                        opeRecord.setColorParamItem(colorParam);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        APLMakeupTwiceTemplateColorItem newItem = null;
        APLMakeupOperationRecordTwiceTemplateColor opeRecord = null;
        APLMakeupColorParamItemImpl colorParam = null;
        // The gate is the item-wide color check, not the selected template. The given intensity is
        // used as is, without the default-intensity override that setColorValue applies.
        if(item != null && item.isNormalColor()) {
            opeRecord = getOperationRecord();
            
            colorParam = item.colorParamItem(isSelectUpperTemplate());
            colorParam = colorParam.cloneWithIntensity(intensity);
            
            newItem = item.cloneWithColorParamItem(colorParam, isSelectUpperTemplate());
        }
        
        if(newItem != null) {
            APLMakeupItemEditSessionDataOperation operation = dataOperation();
            if(operation != null) {
                if(operation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem())) {
                    if(opeRecord != null) {
                        opeRecord.setColorParamItem(colorParam);
                    }
                    return true;
                } 
            }
            
        }
        return false;
    }

    /**
     * Builds a whole new item through the factory instead of cloning. It gathers both identities,
     * both enable flags, the extra tag and a color param, replaces the selected side's identity,
     * and sets the result through the data operation.
     */
    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
            String extTag = this.getExtraTag();
            boolean isUpper = this.isSelectUpperTemplate();
            APLMakeupOperationRecordTwiceTemplateColor opeRecord = getOperationRecord();
            
            // Defaults for when there is no current item: empty identities for both sides, both
            // sides disabled, and color and intensity 0.
            String initUpperTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.itemType(), "1");
            String initLowerTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.itemType(), "0");
            boolean initIsEnableUpperTemplate = false;
            boolean initIsEnableLowerTemplate = false;
            int initIntensity = 0;
            int initColorValue = 0;
            
            APLMakeupTwiceTemplateColorItem item = getMakeupItem();
            if(item != null) {
                // An existing item supplies both identities and enable flags, so the side not
                // being changed keeps its current state.
                initUpperTemplateIdentity = item.getUpperTemplateIdentity();
                initLowerTemplateIdentity = item.getLowerTemplateIdentity();
                initIsEnableUpperTemplate  = item.isEnabled(true);
                initIsEnableLowerTemplate  = item.isEnabled(false);
                
                // Color and intensity are seeded from the record's lower color param. Without one
                // they fall back to the default intensity and the clear color.
                if(opeRecord!=null && opeRecord.getColorParamItem(false)!=null){
                    initIntensity = opeRecord.getColorParamItem(false).getIntensity();
                    initColorValue = opeRecord.getColorParamItem(false).getColorValue();
                }else{
                        initIntensity = this.getDefaultIntensity();
                        initColorValue = APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor;
                }
            }
            
            // The selected side always ends up enabled with the new identity, even if it was
            // disabled before.
            if(isUpper){
                initUpperTemplateIdentity = templateIdentity;
                initIsEnableUpperTemplate = true;
            }else{
                initLowerTemplateIdentity = templateIdentity;
                initIsEnableLowerTemplate = true;
            }
            
            //在没有更改颜色的情况下，将自动使用原创建模板的颜色参数
            APLMakeupColorParamItemImpl curColorParam = null;
            // curColorParam stays null here when there is no item or the upper template is not
            // normal; later steps may still fill it.
            if(item != null && item.isNormalTemplate(true)){
                curColorParam = item.colorParamItem();
            }
            
            //在改变完模板后才设置过颜色。
            if(opeRecord == null) {
                // Nothing is written when there is no operation record, and the item is left as it
                // was.
                return false;
            }
            APLMakeupColorParamItemImpl colorParam = opeRecord.getColorParamItem();
            // The derived param is stored in the record before the item is set, so it stays in the
            // record even if setMakeupItem later fails.
            if(colorParam == null){
                //原创建作品
                APLMakeupTwiceTemplateColorItem orignStyleItem = (APLMakeupTwiceTemplateColorItem)this.getMakeupItemOfOriginalStyle();
                int defaultIntensity = this.getDefaultIntensity();
                
                // Example: lower side selected, no current item, and an original-style item with a
                // lower color param. The record gets that param with the default intensity. If the
                // record also has no low color param, init color and intensity take its values.
                // curColorParam stays null because lower is selected and there is no item, so it
                // is later built from those init values.
                if (orignStyleItem != null && orignStyleItem.colorParamItem(this.isSelectUpperTemplate()) != null){
                    colorParam = orignStyleItem.colorParamItem(this.isSelectUpperTemplate()).cloneWithIntensity(defaultIntensity);
                    if(opeRecord.getLowColorParamItem() == null) {
                        initColorValue = colorParam.getColorValue();
                        initIntensity = colorParam.getIntensity();
                    }
                }
                else
                {
                    // With no original-style param, the clear color with the default intensity is
                    // used.
                    colorParam = new APLMakeupColorParamItemImpl();
                    colorParam.initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor,defaultIntensity);
                }
                
                opeRecord.setColorParamItem(colorParam);
                // Only the upper side takes the record's param as curColorParam. For the lower
                // side it stays as set above, or null.
                if(isSelectUpperTemplate()) {
                    curColorParam = colorParam;
                }
            }
            else
            {
                if(isSelectUpperTemplate()) {
                    curColorParam = colorParam;
                }
            }
            
            // Same default-intensity override as setColorValue, applied only when a param was
            // found.
            if(this.isAlwaysUseDefautlIntensity() && curColorParam != null)
            {
                curColorParam = curColorParam.cloneWithIntensity(this.getDefaultIntensity());
            }
            
            // Used when neither the item nor the record supplied a param, for example with the
            // lower side selected and no current item.
            if(curColorParam == null){
                curColorParam = new APLMakeupColorParamItemImpl();
                curColorParam.initWithColorValue(initColorValue, initIntensity);
            }
            
            // The factory gets the init color and intensity as separate arguments as well as
            // curColorParam.
            APLMakeupTwiceTemplateColorItem newItem = this.getMakeupParamFactory().createMakeupTwiceTemplateColorItem(
                                                                this.itemType(),
                                                                initIsEnableUpperTemplate,
                                                                initIsEnableLowerTemplate,
                                                                extTag,
                                                                initUpperTemplateIdentity,
                                                                initLowerTemplateIdentity,
                                                                curColorParam,
                                                                initColorValue,
                                                                initIntensity);

            if(newItem != null) {
                APLMakeupItemEditSessionDataOperation operation = dataOperation();
                if(operation != null) {
                    // The record stores the new identity only when the data operation accepts the
                    // item.
                    if(operation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem())) {
                        
                        opeRecord.setTemplateIdentity(templateIdentity, isUpper);//该处用原值isUpper参数给予赋值
                       
                        return true;
                    }
                }
            }
            
            // Reached when the factory returns null, there is no data operation, or setMakeupItem
            // rejects the item.
            return false;
    }
}
