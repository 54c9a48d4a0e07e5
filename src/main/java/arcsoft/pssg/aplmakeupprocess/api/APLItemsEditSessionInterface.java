/*
 * Declares the contracts through which a single makeup item is read and adjusted, as nested
 * interfaces grouped under one holder class, plus the enums their methods take. Most sessions
 * extend APLIntensityItemEditSession, and layers such as color, template, thick intensity and
 * upper/lower selection are added by further interfaces. Some of these add methods to an existing
 * contract, and some redeclare the same methods on a separate branch. Getters return ints,
 * strings, enums or rects, and most setters and clear methods report their outcome as a boolean.
 * No implementation lives here, so the behaviour behind each call belongs to whatever class
 * implements these interfaces.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Has no members of its own and only namespaces the nested types, so callers name them as
 * APLItemsEditSessionInterface.APLColorItemEditSession and so on.
 */
public class APLItemsEditSessionInterface {

    // Item Edit Wrapper
    public static interface APLMakeupColorParamItem {
        public boolean isValidParam();
        public boolean isNormalColor();
        public int getColorValue();
        public int getIntensity();
    }

    /**
     * Root of most session contracts here, adding a single int intensity read and write on top of
     * the inherited APLMakeupItemEditSession.
     */
    public static interface APLIntensityItemEditSession extends APLMakeupItemEditSession {

        public int getIntensity();
        public boolean setIntensity(int intensity);
    }

    /**
     * Adds color state to the inherited intensity methods, so a color session also answers
     * getIntensity and setIntensity.
     */
    public static interface APLColorItemEditSession extends APLIntensityItemEditSession {
        public boolean clearColor();

        public boolean isNormalColor();
        public int getColorValue();
        public boolean setColorValue(int colorValue);
    }

    /**
     * Each constant carries a package-private nativeInt, and for these five it equals the ordinal
     * (0 to 4); code that maps to the int should still read nativeInt, because other enums here
     * break that equality.
     */
    public enum APLFoundationType {
        APLFoundationTypeUnknown(0),
        APLFoundationTypeNormal(1),
        APLFoundationTypeDewy(2),
        APLFoundationTypeCushion(3),
        APLFoundationTypeMatte(4);

        final int nativeInt;
        APLFoundationType(int value) { nativeInt = value; }
    }

    /**
     * A foundation session therefore has two setColorValue methods, the inherited one taking only
     * a color and this one also taking a foundation type, and two setModalIntensity overloads, one
     * of which adds a face index.
     */
    public static interface APLFoundationEditSession extends APLColorItemEditSession {

        public APLFoundationType getFoundationType();
        public boolean setFoundationType(APLFoundationType foundationType);

        public int getModalIntensity();
        public boolean setModalIntensity(int intensity);
        public boolean setModalIntensity(int modalIntensity, int nFaceIdx);

        public boolean setColorValue(int colorValue, APLFoundationType foundationType);
    }

    /**
     * The thick intensity is a second int kept beside the inherited getIntensity, so setting one
     * does not go through the other's methods.
     */
    public static interface APLColorTwiceIntensityEditSession extends APLColorItemEditSession {
        public int getThickIntensity();
        public boolean setThickIntensity(int intensity);
    }

    public static interface APLTemplateIntensityItemEditSession extends APLIntensityItemEditSession {

        public boolean clearTemplate();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);
    }

    /**
     * Extends the intensity session rather than APLColorItemEditSession and redeclares the color
     * methods, so an instance of this type does not pass an instanceof check for
     * APLColorItemEditSession.
     */
    public static interface APLTemplateColorItemEditSession extends APLIntensityItemEditSession {
        public boolean clearTemplate();
        public boolean clearColor();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);

        public boolean isNormalColor();
        public int getColorValue();
        public boolean setColorValue(int colorValue);
    }

    /**
     * Declares getThickIntensity and setThickIntensity with the same signatures as
     * APLColorTwiceIntensityEditSession but shares no subtype with it, so code written against one
     * cannot take the other.
     */
    public static interface APLTemplateColorTwoIntensityItemEditSession extends APLIntensityItemEditSession {
        public boolean clearTemplate();
        public boolean clearColor();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);

        public boolean isNormalColor();
        public int getColorValue();
        public boolean setColorValue(int colorValue);

        public int getThickIntensity();
        public boolean setThickIntensity(int intensity);
    }

    /**
     * The template and its colors are set in one call, with the color count passed apart from the
     * array, and the current color layer index chooses which layer the single-color getters and
     * setters address.
     */
    public static interface APLTemplateMultiColorItemEditSession extends APLIntensityItemEditSession {

        public boolean clearTemplate();
        public boolean clearColor();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        /**
         * colorValueCount is a separate argument from colorValArray, so the array's length is not
         * passed implicitly.
         */
        public boolean setTemplateIdentity(String templateIdentity, int[] colorValArray, int colorValueCount);

        public boolean isNormalColor();
        public int getColorValue();
        public boolean setColorValue(int nColorVal);

        public int getCurColorLayerIndex();
        public void setCurColorLayerIndex(int nLayerIndex);

        public ArrayList<APLMakeupColorParamItem> getColorParamItems();
    }

    /**
     * Adds a boolean choice between upper and lower template on top of the inherited template and
     * color methods, and the setter returns void.
     */
    public static interface APLTwiceTemplateColorItemEditSession extends APLTemplateColorItemEditSession {

        public boolean isSelectUpperTemplate();
        public void selectUpperTemplate(boolean isSelectUpperTemplate);
    }

    /**
     * Mirrors the upper/lower template choice of APLTwiceTemplateColorItemEditSession, but for the
     * multi-color branch.
     */
    public static interface APLTwiceTemplateMultiColorEditSession extends APLTemplateMultiColorItemEditSession {
        public boolean isSelectUpperTemplate();
        public void selectUpperTemplate(boolean isSelectUpperTemplate);
    }

    /**
     * Adds a lip type from APLMakeupLipType to the inherited color and intensity methods.
     */
    public static interface APLMakeupLipEditSession extends APLColorItemEditSession {
        public APLMakeupLipType getLipType();
        public boolean setLipType(APLMakeupLipType lipType);
    }

    /**
     * Alongside the inherited intensity, keeps two more ints, a texture intensity and a texture
     * area intensity, each with its own getter and setter.
     */
    public static interface APLEyeColorSession extends APLIntensityItemEditSession {

        public boolean clearColor();
        public boolean clearTemplate();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);

        public boolean isNormalColor();
        public int getColorValue();
        public boolean setColorValue(int colorValue);

        public int getTextureIntensity();
        public boolean setTextureIntensity(int intensity);

        public int getTextureAreaIntensity();
        public boolean setTextureAreaIntensity(int intensity);
    }

    /**
     * Keeps a model identity next to the inherited template identity, each with its own clear,
     * check, get and set.
     */
    public static interface APL3DFacePaintEditSession extends APLTemplateIntensityItemEditSession {

        public boolean clearModelTemplate();

        public boolean isNormalModel();
        public String getModelIdentity();
        public boolean setModelIdentity(String modelIdentity);
    }

    // Item Edit Wrapper

    // Shape Edit Wrapper
    public static interface APLEyebrowShapeIntensityItemEditSession extends APLMakeupItemEditSession {

        /**
         * Extends APLMakeupItemEditSession directly, so there is no inherited getIntensity, only
         * these three separate shape intensities for width, lengthen and locate.
         */
        public int getWidthShapeIntensity();
        public boolean setWidthShapeIntensity(int intensity);

        public int getLengthenShapeIntensity();
        public boolean setLengthenShapeIntensity(int intensity);

        public int getLocateShapeIntensity();
        public boolean setLocateShapeIntensity(int intensity);
    }
    // Shape Edit Wrapper

    // Multi Accessory Items
    public static interface APLTwiceAccessoryItemEditSession extends APLIntensityItemEditSession {
        /**
         * clearTemplate, canResetTemplate and resetTemplate are distinct calls, and
         * canResetTemplate can be asked before resetTemplate.
         */
        public boolean clearTemplate();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);
        public float getStandardPaintSize();
        public boolean setTemplateIdentityWithStandardPaintSize(String templateIdentity, float fStandardPaintSize);
        /**
         * bParam2 and bParam3 are passed through as given, alongside the identity and standard
         * paint size.
         */
        public boolean setTemplateIdentity(String templateIdentity, float fStandardPaintSize, boolean bParam2, boolean bParam3);
        /**
         * Changes only the paint size, without the template identity that the two setters above
         * require.
         */
        public boolean updateStandardPaintSize(float fStandardPaintSize);

        public boolean canResetTemplate();
        public boolean resetTemplate();
    }

    public static interface APLSingleAccessoryItemEditSession extends APLIntensityItemEditSession {

        public boolean clearTemplate();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);

        public boolean canResetTemplate();
        public boolean resetTemplate();
    }
    // Multi Accessory Items

    public static interface APLMultiTemplateItemEditSession extends APLMakeupItemEditSession {

        /**
         * Layers are addressed either by int index or by template identity, so several operations
         * such as removal and top-layer update come in both forms.
         */
        public int getTemplateLayerCount();

        public String getCurTemplateIdentity();
        public boolean setCurTemplateIdentity(String templateIdentity);
        public ArrayList<String> getTemplateIdentitys();
        public boolean removeTemplateLayerOfLayerIndex(int nDestDivPtLayerIndex);
        /**
         * Takes a source and a destination index, both in the same layer index space used by the
         * other index-based methods.
         */
        public boolean moveTemplateLayer(int nFromLayerIndex, int nToLayerIndex);
        public boolean clearCurTemplateIdentity();

        public boolean canAdjustTemplate();
        public boolean canAdjustTemplateWithTemplateIdentity(String templateIdentity);

        public ArrayList<RectF> getAllTemplateIdentityRects();

        public boolean canResetAutoTemplateResult();
        public boolean resetAutoTemplateResult();

        public boolean resetAutoTemplateResultWithTemplateIdentity(String templateIdentity);
        public boolean canResetAutoTemplateResultWithTemplateIdentity(String templateIdentity);
        public boolean updateTopTemplateIdentityOfLayerIndex(int nDestLayerIndex);
        public boolean setTemplateIdentity(String templateIdentity, int nLayerIndex);
        public boolean insertTemplateIdentityWithLayerIndex(String templateIdentity, int nLayerIndex);
        public boolean insertTemplateIdentity(String templateIdentity);

        public boolean removeTemplateLayer(String templateIdentity);
        public boolean updateTopTemplateLayer(String templateIdentity);
    }

    // Hair Items
    public static interface APLHairItemEditSession extends APLIntensityItemEditSession {

        /**
         * Pairs hair color with a template whose kind is reported by getTemplateHairType as none,
         * real hair or wig.
         */
        public boolean clearColor();
        public boolean clearTemplate();

        public boolean isNormalColor();
        public APLHairColor getHairColor();
        public boolean setHairColor(APLHairColor hairColor);

        public String getTemplateIdentity();
        public APLMakeupHairType getTemplateHairType();
        public boolean setWigTemplateIdentity(String templateIdentity);
        public boolean isNormalTemplate();

        public RectF getWigAdjustPanZoomDispRect();
        /**
         * Receives a caller-supplied Rect and returns only a boolean, unlike
         * getWigAdjustPanZoomDispRect, which returns a RectF.
         */
        public boolean retrieveWigControlPtsBound(Rect rect);

        public boolean isSupportLightIntensity();
        public int getLightIntensity();
        public boolean setLightIntensity(int intensity);

        public boolean selectRealHairTemplate();
    }

    /**
     * The area being edited is chosen either with the enum setter or with an int in the
     * two-argument setTemplateIdentity.
     */
    public static interface APLContourTemplateColorEditSession extends APLColorItemEditSession {

        public boolean clearTemplate();
        public boolean clearCurContextAllTemplate();

        public APLMakeupContourAreaType getCurOperateAreaType();
        public boolean setCurOperateAreaType(APLMakeupContourAreaType typeAreaType);

        public void selectCurOperateContext(boolean bSelect);
        public boolean isSelectLightTemplate();

        public boolean isNormalTemplate();
        public String getTemplateIdentity();
        public boolean setTemplateIdentity(String templateIdentity);
        public boolean setTemplateIdentity(String templateIdentity, int nContourAreaType);
    }

    /**
     * Extends APLMakeupItemEditSession directly, so intensity and color are set per lip type
     * argument instead of through the single-value methods other sessions inherit.
     */
    public static interface APLLipstickUnionEditSession extends APLMakeupItemEditSession {

        public boolean clearColor();

        /**
         * Takes a boolean and returns an APLMakeupLipType.
         */
        public APLMakeupLipType selectWhichLipItem(boolean bWhich);

        public boolean isNormalColor();
        public int getColorValue();
        public boolean setColorValue(APLMakeupLipType lipItemType, int colorVal);

        public int getIntensity(APLMakeupLipType lipItemType);
        public boolean setIntensity(APLMakeupLipType lipItemType, int intensity);
    }

    /**
     * Adds a multi-color toggle on top of the inherited upper/lower template choice, so two
     * independent booleans shape the session.
     */
    public static interface APLGlitterUpLowEditSession extends APLTwiceTemplateMultiColorEditSession {
        public boolean isSelectMultiColor();
        public void selectMultiColor(boolean isSelectMultiColorItem);
    }
    // Item Combination Wrapper

    // Item Type Enum
    public enum APLMakeupLipType {
        /**
         * nativeInt equals the ordinal for each constant here, 0 to 7.
         */
        APLMakeupLipTypeUnknown(0),
        APLMakeupLipTypeStain(1),
        APLMakeupLipTypeGloss(2),
        APLMakeupLipTypeMatte(3),
        APLMakeupLipTypeShimmer(4),
        APLMakeupLipTypeMetallic(5),
        APLMakeupLipTypeCherry(6),
        APLMakeupLipTypeSupperGloss(7);

        final int nativeInt;
        APLMakeupLipType(int value) { nativeInt = value; }
    }

    /**
     * Has no nativeInt field, so any int form of these constants can only come from ordinal().
     */
    public enum APLMakeupContourAreaType {
        APLMakeupContourAreaType_Unknown,
        APLMakeupContourAreaType_Forehead,
        APLMakeupContourAreaType_Cheek,
        APLMakeupContourAreaType_Nose,
        APLMakeupContourAreaType_Chin
    }

    public enum APLMakeupHairType {
        APLMakeupHairType_None,
        APLMakeupHairType_RealHair,
        APLMakeupHairType_Wig
    }
}
