/*
 * Edits a two-sided accessory makeup item by copy-and-replace. Each setter reads the current item
 * through getMakeupItem, builds a modified clone, and passes it to the data operation's
 * setMakeupItem. It returns that call's result, or false when no data operation is attached.
 * getMakeupItem falls back to a freshly built default item when nothing is stored, so the getters
 * always have an item to read. Sessions are built through createWith, which runs baseInitWith to
 * set the item type and session type before any other call.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

// 双侧部件编辑类
public class APLTwiceAccessoryItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLTwiceAccessoryItemEditSession{
    /**
     * Package-private so that outside code goes through createWith; an instance made here directly
     * has no item type or session type set.
     */
    APLTwiceAccessoryItemEditSessionImpl(){}

    public static APLTwiceAccessoryItemEditSessionImpl createWith(APLMakeupItemType itemType){
        APLTwiceAccessoryItemEditSessionImpl session = new APLTwiceAccessoryItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceAccessory);
        return session;
    }

    /**
     * The stored item is cast to the two-sided accessory class, so a different item class stored
     * under this type fails here with a ClassCastException.
     */
    private APLMakeupTwiceAccessoryItem getMakeupItem(){
        APLMakeupTwiceAccessoryItem item = null;
        APLMakeupItemEditSessionDataOperation localMaken = this.dataOperation();
        if(localMaken != null){
            item = (APLMakeupTwiceAccessoryItem) localMaken.getMakeupItemByItemType(this.itemType());
        }

        // Reached when there is no data operation or nothing is stored for this type. The default
        // item is not saved here; it exists only for this call, though setters may then store a
        // clone of it.
        if(item == null){
            String emptyIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.itemType());
            APLMakeupTwiceAccessoryParamInfo paramInfo = APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam();
            // The empty identity is passed both as the template identity and as the empty template
            // identity, so the default item starts on the empty template.
            item = APLMakeupParamFactory.sharedInstance().createAccessoryItem(this.itemType(), true, emptyIdentity, paramInfo, emptyIdentity, getDefaultIntensity());
        }

        return item;
    }

    @Override
    public boolean canResetTemplate() {
        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        // Only reports whether the current param info is valid; resetTemplate does not check this
        // itself.
        return item.getParamInfo().isValidParam();
    }


    @Override
    public boolean clearTemplate() {
        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        String emptyTemplateIdentity = item.getEmptyTemplateIdentity();

        // Uses the empty identity carried by the item itself rather than asking the factory again.
        APLMakeupTwiceAccessoryItem newItem = item.cloneWithTemplateIdentity(emptyTemplateIdentity);

        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        // The clone is built before this check, so without a data operation it is discarded and
        // false is returned.
        if(makeupLocal == null){
            return false;
        }

        return makeupLocal.setMakeupItem(newItem, item.getItemType(), isDecideEqualItem());
    }

    
    @Override
    public  int  getIntensity(){
        // Items whose template is not a normal template report intensity 0, whatever value they
        // store.
        if(isNormalTemplate()){
            return getMakeupItem().getIntensity();
        }
        else{
            return 0;
        }
    }


    @Override
    public  float  getStandardPaintSize(){
        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        return item.getStandardPaintSize();
    }

    @Override
    public String getTemplateIdentity() {
        return getMakeupItem().getTemplateIdentity();
    }


    @Override
    public boolean isNormalTemplate() {
        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        return item.isNormalTemplate();
    }

    @Override
    public boolean resetTemplate() {

        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        APLMakeupTwiceAccessoryParamInfo paramInfo = item.getParamInfo();

        // Only the param info is replaced, with a copy that has its standard size removed.
        APLMakeupTwiceAccessoryItem anotherItem = item.cloneWithParamInfo(paramInfo.cloneWithoutStandardSize());

        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        if(makeupLocal != null){
            return makeupLocal.setMakeupItem(anotherItem, item.getItemType(), isDecideEqualItem());
        }
        return false;
    }

    @Override
    public boolean setIntensity(int intensity) {

        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        // The intensity is passed on unchecked; any range limit is left to cloneWithIntensity or
        // to the store.
        APLMakeupTwiceAccessoryItem anotherItem = item.cloneWithIntensity(intensity);

        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        if(makeupLocal != null){
            return makeupLocal.setMakeupItem(anotherItem, item.getItemType(), isDecideEqualItem());
        }
        return false;
    }

    @Override
    public boolean setTemplateIdentity(String identity) {

        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        APLMakeupTwiceAccessoryItem anotherItem = item.cloneWithTemplateIdentity(identity);

        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        if(makeupLocal != null){
            return makeupLocal.setMakeupItem(anotherItem, item.getItemType(), isDecideEqualItem());
        }

        return false;
    }

    @Override
    public boolean setTemplateIdentityWithStandardPaintSize(String identity, float standardSize) {

        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        // Identity and standard size change in one clone, so the store receives a single
        // replacement item.
        APLMakeupTwiceAccessoryItem anotherItem = item.cloneWithTemplateIdentity(identity, standardSize);
        
        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        if(makeupLocal != null){
            return makeupLocal.setMakeupItem(anotherItem, item.getItemType(), isDecideEqualItem());
        }
        return false;
    }

    @Override
    public boolean updateStandardPaintSize(float standardSize) {

        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        // Changes only the standard paint size and keeps the current template identity.
        APLMakeupTwiceAccessoryItem anotherItem = item.cloneWithStandardPaintSize(standardSize);
        
        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        if(makeupLocal != null){
            return makeupLocal.setMakeupItem(anotherItem, item.getItemType(), isDecideEqualItem());
        }

        return false;
    }

    @Override
    public boolean setTemplateIdentity(String identity, float standardSize, boolean leftVisible, boolean rightVisible) {
        APLMakeupTwiceAccessoryItem item = getMakeupItem();
        APLMakeupTwiceAccessoryItem anotherItem = item.cloneWithTemplateIdentity(identity, standardSize);
        // The left and right visibility flags are applied to the param info of the already
        // re-templated clone. Everything is stored in one setMakeupItem call, so no partial state
        // is written.
        anotherItem = anotherItem.cloneWithParamInfo(anotherItem.getParamInfo().cloneWithLeftVisible(leftVisible).cloneWithRightVisible(rightVisible));

        APLMakeupItemEditSessionDataOperation makeupLocal = this.dataOperation();
        if(makeupLocal != null){
            return makeupLocal.setMakeupItem(anotherItem, item.getItemType(), isDecideEqualItem());
        }

        return false;
    }


}
