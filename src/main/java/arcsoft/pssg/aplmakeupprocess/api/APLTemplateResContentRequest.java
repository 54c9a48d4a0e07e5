/*
 * Describes a request for the content of a makeup resource template: a template type, a template
 * identity string and an optional item tag. Static factories fix the template type for each kind
 * and forward to createWith, which builds an instance and fills it through baseInit. Contour,
 * bronzer and concealer requests, and 3D-material requests, are delegated to the createWith
 * methods of APLContourContentRequest and APLFp3dMtlContentRequest, which return those types
 * instead.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import java.util.ArrayList;

public class APLTemplateResContentRequest implements APLMakeupAppProvide.APLResContentRequest {
    private String m_itemTag;
    private APLMakeupAppProvide.APLResTemplateType m_resTemplateType;
    private String m_templateIdentity;

    /**
     * Package-private, so code outside this package obtains instances only through the static
     * factories.
     */
    APLTemplateResContentRequest() {
    }

    /**
     * General factory that the other plain-request factories forward to; any of the three
     * arguments may be null and is stored as given.
     */
    public static APLTemplateResContentRequest createWith(APLMakeupAppProvide.APLResTemplateType resTemplateType, String strTplIdentity, String itemTagString) {
        APLTemplateResContentRequest request = new APLTemplateResContentRequest();
        request.baseInit(resTemplateType, strTplIdentity, itemTagString);
        return request;
    }

    /**
     * Background requests carry no item tag, so itemTag() returns null for them.
     */
    public static APLTemplateResContentRequest requestWithBackgroundTemplateIdentity(APLMakeupAppProvide.APLResTemplateType resTemplateType, String strTplIdentity) {
        return createWith(resTemplateType, strTplIdentity, null);
    }

    /**
     * Bronzer, contour light, contour shadow and the two eye-colour concealer factories differ
     * only in the fixed template type they pass ahead of the area type, file type and identity.
     */
    public static APLContourContentRequest requestWithBronzerTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String strFileType, String strTplIdentity) {
        return APLContourContentRequest.createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Bronzer, areaType, strFileType, strTplIdentity);
    }

    public static APLContourContentRequest requestWithContourLightTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String strFileType, String strTplIdentity) {
        return APLContourContentRequest.createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight, areaType, strFileType, strTplIdentity);
    }

    public static APLContourContentRequest requestWithContourShadowTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String strFileType, String strTplIdentity) {
        return APLContourContentRequest.createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow, areaType, strFileType, strTplIdentity);
    }

    public static APLContourContentRequest requestWithEyecolorConcealerLightTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String strFileType, String strTplIdentity) {
        return APLContourContentRequest.createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerLight, areaType, strFileType, strTplIdentity);
    }

    public static APLContourContentRequest requestWithEyecolorConcealerShadowTemplateIdentity(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String strFileType, String strTplIdentity) {
        return APLContourContentRequest.createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow, areaType, strFileType, strTplIdentity);
    }

    /**
     * Forwards to the 3D-material request factory with no template type argument, so the template
     * type is chosen there.
     */
    public static APLFp3dMtlContentRequest requestWithFp3dTemplateMaterial(String strFp3dIdentity, String mtlName, ArrayList<String> materialList) {
        return APLFp3dMtlContentRequest.createWith(strFp3dIdentity, mtlName, materialList);
    }

    /**
     * Unlike the other tagged factories, this one takes the template type from the caller instead
     * of fixing it.
     */
    public static APLTemplateResContentRequest templateResContentRequestWithAccessoryIdentity(APLMakeupAppProvide.APLResTemplateType resTemplateType, String strTplIdentity, String itemTagString) {
        return createWith(resTemplateType, strTplIdentity, itemTagString);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithFacePaint2TemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint2, strTplIdentity, itemTagString);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithFaceShapeTemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape, strTplIdentity, itemTagString);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithFreckleTemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Freckle, strTplIdentity, itemTagString);
    }

    /**
     * The name's "2" is not carried into the type: this maps to APLResTemplateType_HairDecoration,
     * just as the TextureStick2 factory below maps to APLResTemplateType_TextureStick.
     */
    public static APLTemplateResContentRequest templateResContentRequestWithHairDecoration2TemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairDecoration, strTplIdentity, itemTagString);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithImgFreckleTemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ImgFreckle, strTplIdentity, itemTagString);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithTextureStick2TemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_TextureStick, strTplIdentity, itemTagString);
    }

    public static APLTemplateResContentRequest templateResContentRequestWithWigTemplateIdentity(String strTplIdentity, String itemTagString) {
        return createWith(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Wig, strTplIdentity, itemTagString);
    }

    /**
     * Final and package-private, so its three assignments cannot be overridden and can be called
     * only from code in this package. The factories call it once, right after construction.
     */
    final void baseInit(APLMakeupAppProvide.APLResTemplateType resTemplateType, String strTplIdentity, String itemTagString) {
        this.m_resTemplateType = resTemplateType;
        this.m_templateIdentity = strTplIdentity;
        this.m_itemTag = itemTagString;
    }

    public String itemTag() {
        return this.m_itemTag;
    }

    public APLMakeupAppProvide.APLResTemplateType resTemplateType() {
        return this.m_resTemplateType;
    }

    public String templateIdentity() {
        return this.m_templateIdentity;
    }
}
