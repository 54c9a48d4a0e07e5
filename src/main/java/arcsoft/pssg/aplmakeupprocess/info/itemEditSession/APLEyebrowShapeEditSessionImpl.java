/*
 * Edits the three eyebrow shape intensities of one makeup item: lengthen, locate and width. Every
 * getter and setter first fetches the current item through the session's data operation. Setters
 * never change that item in place. Each one asks for a clone that carries the single changed
 * intensity, then hands the clone back to the data operation, which reports whether it was stored.
 * Instances can only be made through createWith, because the constructor is private and the item
 * and session types are set by baseInitWith.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLEyebrowShapeEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLEyebrowShapeIntensityItemEditSession 
{
    private APLEyebrowShapeEditSessionImpl()
    {
        super();
    }

    /**
     * Binds the new session to the given item type and the EyebrowShape session type, so the
     * accessors below can look the item up.
     */
    public static APLEyebrowShapeEditSessionImpl createWith(APLMakeupItemType itemType)
    {
        APLEyebrowShapeEditSessionImpl session = new APLEyebrowShapeEditSessionImpl();
        APLMakeupItemEditSession.APLMakeupItemEditSessionType sessionType =
            APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_EyebrowShape;
        session.baseInitWith(itemType, sessionType);
        return session;
    }

    //Get makeup param item
    private APLMakeupEyebrowShapeItem getMakeupItem()
    {
        // Without a data operation, this returns a factory-built item (enabled flag true, three
        // zero arguments) so the getters still answer. With a data operation, it returns the
        // stored item cast to the eyebrow shape type.
        APLMakeupEyebrowShapeItem object = null;
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOper = dataOperation();
        if (dataOper != null)
        {
            APLMakeupItem item = dataOper.getMakeupItemByItemType(getItemType());
            object = (APLMakeupEyebrowShapeItem)item;
        }else
        {
            object = APLMakeupParamFactory.sharedInstance().createEyebrowShapeItem(itemType(),
            		true, 0, 0, 0);
        }

        return object;
    }
	
	@Override
	public int getLengthenShapeIntensity() 
	{
		APLMakeupEyebrowShapeItem item = getMakeupItem();
		return item.getShapeLengthenIntensity();
	}

	@Override
	public int getLocateShapeIntensity() 
	{
		APLMakeupEyebrowShapeItem item = getMakeupItem();
		return item.getShapeLocateIntensity();
	}

	@Override
	public int getWidthShapeIntensity() 
	{
		APLMakeupEyebrowShapeItem item = getMakeupItem();
		return item.getShapeWidthIntensity();
	}

	@Override
	public boolean setLengthenShapeIntensity(int intensity) 
	{
		APLMakeupEyebrowShapeItem item = getMakeupItem();
		// A null clone means the value was refused, and the setter reports false without storing
		// anything. Without a data operation, the clone is built from the factory default but
		// never stored, so the result is also false.
		APLMakeupEyebrowShapeItem newItem = item.cloneWithShapeLengthenIntensity(intensity);
		if (newItem == null) return false;
		
		boolean flag = false;
		APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) flag = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
        return flag;
		
	}

	@Override
	public boolean setLocateShapeIntensity(int intensity) 
	{
		APLMakeupEyebrowShapeItem item = getMakeupItem();
		// Same clone-then-store path as the lengthen setter, applied to the locate intensity.
		APLMakeupEyebrowShapeItem newItem = item.cloneWithShapeLocateIntensity(intensity);
		if (newItem == null) return false;
		
		boolean flag = false;
		APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) flag = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
        return flag;
	}

	@Override
	public boolean setWidthShapeIntensity(int intensity) 
	{
		APLMakeupEyebrowShapeItem item = getMakeupItem();
		// Same clone-then-store path as the lengthen setter, applied to the width intensity.
		APLMakeupEyebrowShapeItem newItem = item.cloneWithShapeWidthIntensity(intensity);
		if (newItem == null) return false;
		
		boolean flag = false;
		APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) flag = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
        return flag;
	}

}
