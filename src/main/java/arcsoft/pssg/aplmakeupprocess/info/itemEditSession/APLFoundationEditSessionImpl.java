/*
 * Edits the foundation colour and, through it, four companion skin intensities: SkinSoften,
 * DeBlemish, SkinGloss and AntiShine. Every change goes through submitFoundationItem. That method
 * derives the four companion items from the selected foundation type (Normal, Matte, Dewy or
 * Cushion) and stores them with the colour item in a single setMakeupItems call. The selected
 * type, a displayed modal intensity and a backend intensity number live in the foundation
 * operation record reached through the data operation. loadSessionData rebuilds these three from
 * the stored items.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLFoundationOperationRecord;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

public class APLFoundationEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLFoundationEditSession
{
    APLFoundationEditSessionImpl()
    {
        super();
    }

    /**
     * Binds the given item type and the Foundation session type before the session is returned.
     */
    public static APLFoundationEditSessionImpl createWith(APLMakeupItemType itemType)
    {
        APLFoundationEditSessionImpl session = new APLFoundationEditSessionImpl();
        APLMakeupItemEditSession.APLMakeupItemEditSessionType sessionType =
            APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Foundation;
        session.baseInitWith(itemType, sessionType);
        return session;
    }

    /**
     * Fractions that scale a foundation or modal intensity before it goes into a companion item.
     * Cushion uses a third of SkinGlossRate.
     */
    public static final float DeblemishRate = 0.2f;
    public static final float AntishineRate = 0.4f;
    public static final float SkinSoftenRate = 0.4f;
    public static final float SkinGlossRate = 0.6f;

    /**
     * Replaces the foundation's share inside one companion item and keeps any part that came from
     * elsewhere. Example for SkinSoften: the stored foundation intensity is 50, so the old share
     * is (int)(50 × 0.4) = 20. The stored soften value is 35, which leaves 35 − 20 = 15. A new
     * intensity of 75 adds (int)(75 × 0.4) = 30, giving 45. It reads the currently stored
     * foundation, so it must run before the new colour item is stored.
     */
    private APLMakeupIntensityItem getCombineIntensityItemWithFoundationItem(APLMakeupItemType itemType, int intensity)
    {
        APLMakeupColorItem foundationItem = getMakeupItem();
        // The shown callers pass only SkinSoften or DeBlemish. Any type other than DeBlemish or
        // AntiShine takes SkinSoftenRate.
        float constRate = (itemType == APLMakeupItemType.APLMakeupItemType_DeBlemish) ? DeblemishRate : ((itemType == APLMakeupItemType.APLMakeupItemType_AntiShine) ? AntishineRate : SkinSoftenRate);
        int oriValue = 0;
        int oriIntensity = 0;
        // The old share is subtracted only when the stored foundation has a normal colour.
        // Otherwise the whole companion value is kept as it is.
        if ((foundationItem != null) && foundationItem.isNormalColor())
        {
            oriIntensity = (int)(foundationItem.getIntensity() * constRate);
        }
        APLMakeupIntensityItem oriItem = getMakeupIntensityItem(itemType);
        if (oriItem != null)
        {
            oriValue = oriItem.getIntensity();
        }
        // Clamping at zero stops a companion value that is smaller than the old share from going
        // negative before the new share is added.
        oriValue = oriValue - oriIntensity;
        if (oriValue < 0)
        {
            oriValue = 0;
        }
        oriValue += (int)(intensity * constRate);
        return getMakeupParamFactory().createMakeupIntensityItem(itemType, oriValue);
    }

    //Intensity
    private APLMakeupIntensityItem getMakeupIntensityItem(APLMakeupItemType itemType)
    {
        APLMakeupIntensityItem object = null;
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOper = dataOperation();
        if (dataOper != null)
        {
            APLMakeupItem item = dataOper.getMakeupItemByItemType(itemType);
            object = (APLMakeupIntensityItem)item;
        }

        return object;
    }

    //Color
    private APLMakeupColorItem getMakeupItem()
    {
        APLMakeupColorItem object = null;
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOper = dataOperation();
        if (dataOper != null)
        {
            APLMakeupItem item = dataOper.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Foundation);
            object = (APLMakeupColorItem)item;
        }

        return object;
    }

    //Operation record
    private APLFoundationOperationRecord getOperationRecord()
    {
        APLFoundationOperationRecord operRecord = null;
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOper = dataOperation();
        if (dataOper != null)
        {
            operRecord = (APLFoundationOperationRecord)dataOper.getMakeupOperationRecordSet()
                    .getOperationRecordByItemType(APLMakeupItemType.APLMakeupItemType_Foundation);
        }

        return operRecord;
    }

    /**
     * foundationType must not be null, because a switch on a null enum throws
     * NullPointerException. colorItem must not be null either. Returns false when there is no data
     * operation.
     */
    private boolean submitFoundationItem(APLMakeupColorItem colorItem, int intensity, APLItemsEditSessionInterface.APLFoundationType foundationType)
    {
        ArrayList<APLMakeupItem> itemList = new ArrayList<APLMakeupItem>();
        ArrayList<APLMakeupItemType> typeList = new ArrayList<APLMakeupItemType>();
        switch (foundationType)
        {
        // Normal: soften and deblemish take the new foundation share of the intensity, while gloss
        // and antishine are set to zero.
        case APLFoundationTypeNormal:
            {
                APLMakeupItemType mutableType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                APLMakeupIntensityItem mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, intensity);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, intensity);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);
                break;
            }
        // Matte: gloss is set to zero, and soften and deblemish lose the foundation share because
        // they are combined with zero.
        case APLFoundationTypeMatte:
            {
                APLMakeupItemType mutableType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                // Matte: AntiShine = intensity × 0.4 + 30, so 50 gives 50. Intensities 0 through 2
                // truncate to 30 and become 0, turning AntiShine off.
                int intensitysAT = (int)(intensity * AntishineRate + 30);
                if (intensitysAT <= 30)
                {
                    intensitysAT = 0;
                }
                APLMakeupIntensityItem mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, intensitysAT);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);
                break;
            }
        // Dewy: gloss = intensity × 0.6 + 20, so 50 gives 50, while 0 or 1 truncate to 20 and turn
        // gloss off. Soften and deblemish lose the foundation share, and antishine is set to zero.
        case APLFoundationTypeDewy:
            {
                APLMakeupItemType mutableType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                int intensitysGloss = (int)(intensity * SkinGlossRate + 20);
                if (intensitysGloss <= 20)
                {
                    intensitysGloss = 0;
                }
                APLMakeupIntensityItem mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, intensitysGloss);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);
                break;
            }
        // Cushion: gloss = intensity × 0.2 + 20, so 50 gives 30, while 0 through 4 truncate to 20
        // and turn gloss off. Soften keeps a foundation share of the intensity, and deblemish
        // loses its share.
        case APLFoundationTypeCushion:
            {
                APLMakeupItemType mutableType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                int intensitysGloss = (int)(intensity * SkinGlossRate / 3 + 20);
                if (intensitysGloss <= 20)
                {
                    intensitysGloss = 0;
                }
                APLMakeupIntensityItem mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, intensitysGloss);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, intensity);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                mutableItem = getCombineIntensityItemWithFoundationItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);

                mutableType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                mutableItem = getMakeupParamFactory().createMakeupIntensityItem(mutableType, 0);
                itemList.add(mutableItem);
                typeList.add(mutableType);
                break;
            }
        }
        // The colour item is added last, after every companion has been computed from the
        // previously stored foundation.
        itemList.add(colorItem);
        typeList.add(colorItem.itemType());
        boolean rs = false;
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOper = dataOperation();
        if (dataOper != null)
        {
            // All five items are stored in this one call.
            rs = dataOper.setMakeupItems(itemList, typeList, this.isDecideEqualItem());
        }

        return rs;
    }

    @Override
    public boolean clearColor()
    {
        // Only a stored normal colour can be cleared, and false is returned otherwise. The cleared
        // clone is submitted with intensity 0 under the current type, which removes the foundation
        // share from the combined companions.
        APLMakeupColorItem item = getMakeupItem();
        if ((item != null) && item.isNormalColor())
        {
            APLMakeupColorItem clearItem = item.cloneWithClearColor();
            return submitFoundationItem(clearItem, 0, getFoundationType());
        }
        return false;
    }

    @Override
    public int getColorValue()
    {
        // Returns 0 when there is no foundation item. getIntensity below follows the same rule.
        APLMakeupColorItem item = getMakeupItem();
        int colorValue = 0;
        if (item != null)
        {
            colorValue = item.getColorValue();
        }
        return colorValue;
    }


    @Override
    public APLItemsEditSessionInterface.APLFoundationType getFoundationType()
    {
        // Returns null when there is no operation record.
        APLFoundationOperationRecord operRecord = getOperationRecord();
        APLItemsEditSessionInterface.APLFoundationType tc = null;
        if (operRecord != null)
        {
            tc = operRecord.getSelectFoundationType();
        }
        return tc;
    }

    @Override
    public int getIntensity()
    {
        APLMakeupColorItem item = getMakeupItem();
        int intensity = 0;
        if (item != null)
        {
            intensity = item.getIntensity();
        }
        return intensity;
    }

    @Override
    public int getModalIntensity()
    {
        // For Normal, or when there is no record, this reports the colour item's intensity. For
        // the other types it reports the record's modal intensity, or 0 when that is unset.
        APLItemsEditSessionInterface.APLFoundationType type = getFoundationType();
        int intensity = 0;
        APLFoundationOperationRecord operRecord = getOperationRecord();
        if (type == APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal || operRecord == null)
        {
            intensity = getIntensity();
        }else
        {
            Integer iIntensity = operRecord.getModalIntensity();
            if (iIntensity != null)
            {
                intensity = iIntensity.intValue();
            }
        }
        return intensity;
    }

    @Override
    public boolean isNormalColor()
    {
        boolean isNormalData = false;
        APLMakeupColorItem item = getMakeupItem();
        // A disabled item does not count as normal even if its colour is normal.
        isNormalData = (item != null) && item.isEnabled() &&
                            item.isNormalColor();
        return isNormalData;
    }

    @Override
    public void loadSessionData()
    {
        int intensity;
        APLItemsEditSessionInterface.APLFoundationType type = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
        intensity = 0;
        APLFoundationOperationRecord operRecord = getOperationRecord();
        if (operRecord == null)
            return;
        if (isNormalColor())
        {
            intensity = getIntensity();
            APLMakeupIntensityItem glossIntItem = getMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinGloss);
            APLMakeupIntensityItem softenIntItem = getMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinSoften);
            APLMakeupIntensityItem  antiIntItem = getMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_AntiShine);
            // A valid AntiShine takes priority and means Matte. Its modal intensity is (AntiShine
            // − 30) / 0.4, clamped to 0..100, so 50 gives 50.
            if ((antiIntItem != null) && antiIntItem.isValidParam())
            {
                type = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeMatte;
                int realInt = (int) Math.max( (antiIntItem.getIntensity() - 30) / AntishineRate, 0.0f);
                operRecord.setModalIntensity(Math.min(realInt, 100));
            }else
             if ((glossIntItem != null) && (glossIntItem.isValidParam()))
             {
                 // With a valid gloss, a valid soften as well means Cushion, and gloss alone means
                 // Dewy.
                 if ((softenIntItem != null) && (softenIntItem.isValidParam()))
                 {
                     type = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeCushion;
                 }else
                 {
                     type = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy;
                 }
                 {
                     // Inverts the Dewy or Cushion formula. Dewy gloss 50 gives (50 − 20) / 0.6 = 50;
                     // Cushion gloss 30 gives (30 − 20) / 0.2 = 50.
                     float glossRate = (type == APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy) ? SkinGlossRate : SkinGlossRate / 3;
                     int realInt = (int) Math.max( (glossIntItem.intensity() - 20) / glossRate, 0.0f);
                     operRecord.setModalIntensity((Math.min(realInt, 100)));
                 }
             }else
             {
                 type = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
             }

             // The backend intensity number is set to the colour item's own intensity for every
             // normal colour, whatever the type.
             operRecord.setIntensityNumber(intensity);
        }else
        {
            // Without a normal colour the type falls back to Normal, and the record's intensities
            // are left unchanged.
            type = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
        }
        operRecord.setSelectFoundationType(type);
    }

    @Override
    public boolean setColorValue(int value)
    {
        // Uses the current type, so the companions are rebuilt for that type.
        return setColorValue(value, getFoundationType());
    }

    @Override
    public boolean setFoundationType(APLItemsEditSessionInterface.APLFoundationType foundationType)
    {
        // operRecord is used unchecked here, so a foundation record must exist. With a normal
        // colour, the current colour value is reapplied under the new type, which resets the
        // record's intensities when the type changes. Without a normal colour, only the selection
        // is stored and true is returned.
        APLFoundationOperationRecord operRecord = getOperationRecord();
        boolean flag = true;
        if (isNormalColor())
        {
            flag = setColorValue(getColorValue(), foundationType);
        }
        operRecord.setSelectFoundationType(foundationType);

        return flag;
    }

    @Override
    public boolean setIntensity(int intensity)
    {
        // For non-Normal types, the given value becomes the backend intensity number and the
        // companions keep following the record's modal intensity. For Normal, both come from the
        // given value. Example for Dewy with modal 40 and a normal colour: setIntensity(70) stores
        // colour intensity 70 and gloss 40 × 0.6 + 20 = 44.
        APLItemsEditSessionInterface.APLFoundationType type = getFoundationType();
        APLFoundationOperationRecord operRecord = getOperationRecord();
        int realInt = intensity;
        if ((type != APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal) && (operRecord != null))
        {
            operRecord.setIntensityNumber(intensity);
            realInt = getModalIntensity();
        }

        return setModalIntensity(realInt, intensity);
    }

    @Override
    public boolean setModalIntensity(int intensity)
    {
        // Keeps the stored colour item unchanged and rebuilds only the companions from the given
        // intensity. For non-Normal types the record's modal intensity is updated first, which
        // needs a record. Returns false when there is no foundation item.
        APLItemsEditSessionInterface.APLFoundationType type = getFoundationType();

        APLMakeupColorItem item = getMakeupItem();
        if (item == null)
            return false;

        APLFoundationOperationRecord operRecord = getOperationRecord();
        if (type != APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal)
        {
            operRecord.setModalIntensity(intensity);
        }
        return submitFoundationItem(item, intensity, type);
    }

    @Override
    public boolean setColorValue(int value, APLItemsEditSessionInterface.APLFoundationType foundationType)
    {
        // When the type changes, the record's intensities are reset and the new type is selected
        // before the colour intensity is chosen.
        APLMakeupColorItem item = getMakeupItem();
        int intensity = 0;
        boolean sameType = (getFoundationType() == foundationType) ? true : false;
        APLFoundationOperationRecord operRecord = getOperationRecord();

        if (!sameType)
        {
            operRecord.resetIntensity();
            operRecord.setSelectFoundationType(foundationType);
        }
        
        if (foundationType == APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal)
        {
            // Normal keeps the current intensity only when it stays Normal on an existing normal
            // colour. Otherwise the intensity starts at 75.
            if (sameType && (item != null) && item.isNormalColor())
            {
                intensity = item.getIntensity();
            }else
        	{
        		intensity = 75;
        	}
        }else
        {
            // Other types take the colour intensity from the record's backend intensity number.
            intensity = operRecord.getIntensityNumber();
        }

        if (intensity == 0)
        {
            operRecord.setIntensityNumber(intensity);
        }
        
        APLMakeupColorItem newItem;
        APLMakeupParamFactory factory = getMakeupParamFactory();
    	// The new colour item is enabled and carries the session's extra tag.
    	newItem = factory.createMakeupColorItem(getItemType(), true, getExtraTag(), value, intensity);
    	
    	boolean bRet = false;
        // For non-Normal types the companions follow the record's modal intensity rather than the
        // colour intensity.
        if (foundationType != APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal)
        {
        	intensity = operRecord.getModalIntensity();
        }
        bRet = submitFoundationItem(newItem, intensity, foundationType);

        return bRet;
    }

    @Override
    public boolean setModalIntensity(int displayIntensity, int backendIntensity)
    {
        APLItemsEditSessionInterface.APLFoundationType type = getFoundationType();
        APLMakeupColorItem item = getMakeupItem();
        APLFoundationOperationRecord operRecord = getOperationRecord();
        if ((item != null) && item.isNormalColor())
        {
        	APLMakeupColorItem newItem;
	        APLMakeupParamFactory factory = getMakeupParamFactory();
	    	newItem = factory.createMakeupColorItem(item.getItemType(), 
	    			true, getExtraTag(), item.getColorValue(), backendIntensity);
	    	
        	boolean bRet = submitFoundationItem(newItem, displayIntensity, type);
        	if (bRet)
        	{
	        	operRecord.setIntensityNumber(backendIntensity);
	            operRecord.setModalIntensity(displayIntensity);
        	}
        	return bRet;
        }
        return false;
    }
}
