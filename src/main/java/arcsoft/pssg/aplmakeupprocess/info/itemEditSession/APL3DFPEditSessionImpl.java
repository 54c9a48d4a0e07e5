/*
 * Edit session for a face-shape makeup item that combines a model identity, a template identity
 * and an intensity. Getters fetch the current item for this session's item type from
 * dataOperation(). Setters build a new face-shape item from the requested change plus the item's
 * other current values, then store it with setMakeupItem, whose result they return. When there is
 * no data operation, getters return null, false or 0 and nothing is stored. Many methods assert
 * that they run on the main thread.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupFaceShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APL3DFPEditSessionImpl  extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APL3DFacePaintEditSession {
    /**
     * The item type and session type set here are what itemType() and the other inherited
     * accessors rely on; createWith passes the face-shape type.
     */
    public static APL3DFPEditSessionImpl createSessionWith(APLMakeupItemType itemType_) {
        APL3DFPEditSessionImpl session = new APL3DFPEditSessionImpl();
        session.baseInitWith(itemType_, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_3DFacePaint);
        return session;
    }

    public static APL3DFPEditSessionImpl createWith() {
        return createSessionWith(APLMakeupItemType.APLMakeupItemType_FaceShape);
    }

    /**
     * Casts the stored item for this type to a face-shape item and returns null when there is no
     * data operation or no stored item.
     */
    private APLMakeupFaceShapeItem getMakeupItem() {
        APLMakeupFaceShapeItem makeupItem = null;
        APLMakeupItemEditSessionDataOperation	editSessionDataOperation = dataOperation();
        if (editSessionDataOperation != null) {
            makeupItem = (APLMakeupFaceShapeItem)editSessionDataOperation.getMakeupItemByItemType(itemType());
        }

        return makeupItem;
    }

    private APL3DFPEditSessionImpl() {

    }

    /**
     * Stores the result of cloneWithEmptyModelTemplate only when the current item has a normal
     * template or a non-empty model identity; otherwise nothing is written and false is returned.
     */
    @Override
    public  boolean clearModelTemplate() {
        boolean bRet = false;

        APLMakeupFaceShapeItem makeupItem = getMakeupItem();
        APLMakeupFaceShapeItem cloneItem = null;
        if (makeupItem != null) {
            // isNormalModel() fetches the item again instead of reusing makeupItem.
            if (makeupItem.isNormalTemplate() || (isNormalModel())) {
                cloneItem = makeupItem.cloneWithEmptyModelTemplate();
            }
        }

        if (cloneItem != null) {
            APLMakeupItemEditSessionDataOperation	editSessionDataOperation = dataOperation();
            if (editSessionDataOperation != null) {
                bRet = editSessionDataOperation.setMakeupItem(cloneItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }

    /**
     * Unlike clearModelTemplate, a non-empty model identity alone does not trigger the clone; only
     * a normal template does.
     */
    @Override
    public  boolean clearTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLMakeupFaceShapeItem makeupItem = getMakeupItem();
        APLMakeupFaceShapeItem cloneItem = null;
        if (makeupItem != null) {
            if (makeupItem.isNormalTemplate()) {
                cloneItem = makeupItem.cloneWithEmptyTemplate();
            }
        }

        if (cloneItem != null) {
            APLMakeupItemEditSessionDataOperation	editSessionDataOperation = dataOperation();
            if (editSessionDataOperation != null) {
                bRet = editSessionDataOperation.setMakeupItem(cloneItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();

        int  nRet = 0;
        APLMakeupIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            nRet = makeupItem.getIntensity();
        }

        return nRet;
    }

    @Override
    public String getModelIdentity() {
        String strRet = null;

        APLMakeupFaceShapeItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            strRet = makeupItem.modelIdentity();
        }

        return strRet;
    }

    @Override
    public  String getTemplateIdentity() {
        DebugAssert.debug_MainThreadCall_Assert();

        String  strRet = null;

        APLMakeupTemplateIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            strRet = makeupItem.getTemplateIdentity();
        }

        return strRet;
    }

    /**
     * A model counts as normal only when its identity is non-null and has at least one character.
     */
    @Override
    public boolean isNormalModel() {
        boolean bRet = false;
        APLMakeupFaceShapeItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            String modelIdentity = makeupItem.modelIdentity();
            if (modelIdentity != null && (modelIdentity.length() > 0)) {
                bRet = true;
            }
        }

        return bRet;
    }

    @Override
    public  boolean isNormalTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLMakeupTemplateIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            bRet = makeupItem.isNormalTemplate();
        }

        return bRet;
    }

    @Override
    public  boolean setIntensity(int	intensityValue_) {
        boolean bRet = false;

        bRet = isNormalTemplate();

        if (bRet) {
            String extraTag = getExtraTag();

            String modelIdentity = null;
            // The empty-template identity from APLMakeupParamFactory is used only if the item is
            // gone by the time it is read again below.
            String templateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(getItemType());
            APLMakeupFaceShapeItem makeupItem = getMakeupItem();
            if (makeupItem != null) {
                modelIdentity = makeupItem.modelIdentity();
                templateIdentity = makeupItem.getTemplateIdentity();
            }

            APLMakeupFaceShapeItem cloneItem = APLMakeupFaceShapeItem.createItemWith(itemType(), modelIdentity, Boolean.valueOf(true), extraTag, templateIdentity, intensityValue_);
            // Reset so that a failed create, or a missing data operation, reports false even
            // though the template check passed.
            bRet = false;
            if (cloneItem != null) {
                APLMakeupItemEditSessionDataOperation	editSessionDataOperation = dataOperation();
                if (editSessionDataOperation != null) {
                    bRet = editSessionDataOperation.setMakeupItem(cloneItem, itemType(), isDecideEqualItem());
                }
            }
        }

        return bRet;
    }

    @Override
    public boolean setModelIdentity(String modelIdentity_) {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;
        String extraTag = getExtraTag();

        String templateIdentity = null;
        // With no current item, the template identity stays null and the session's default
        // intensity is used, so a model can be set on an empty session.
        int intensity = getDefaultIntensity();
        APLMakeupFaceShapeItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            templateIdentity = makeupItem.getTemplateIdentity();
            intensity = makeupItem.getIntensity();
        }

        // Builds the item through createWith without itemType(), unlike the other setters, which
        // call createItemWith.
        APLMakeupFaceShapeItem newItem = APLMakeupFaceShapeItem.createWith(modelIdentity_, Boolean.valueOf(true), extraTag, templateIdentity, intensity);
        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation	editSessionDataOperation = dataOperation();
            if (editSessionDataOperation != null) {
                bRet = editSessionDataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }

    @Override
    public  boolean setTemplateIdentity(String  templateIdentity_) {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        String extraTag = getExtraTag();
        APLMakeupFaceShapeItem makeupItem = getMakeupItem();

        String modelIdentity = null;
        // With no current item, the model identity stays null and the default intensity is used,
        // so a template can be set before any model.
        int intensity = getDefaultIntensity();
        if (makeupItem != null) {
            modelIdentity = makeupItem.modelIdentity();
            intensity = makeupItem.getIntensity();
        }

        APLMakeupFaceShapeItem cloneItem = APLMakeupFaceShapeItem.createItemWith(itemType(), modelIdentity, Boolean.valueOf(true), extraTag, templateIdentity_, intensity);
        if (cloneItem != null) {
            APLMakeupItemEditSessionDataOperation	editSessionDataOperation = dataOperation();
            if (editSessionDataOperation != null) {
                bRet = editSessionDataOperation.setMakeupItem(cloneItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }

}
