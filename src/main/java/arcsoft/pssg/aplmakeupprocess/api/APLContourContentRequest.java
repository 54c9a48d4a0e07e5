/*
 * Template resource request that also carries a contour area type. Instances come only from the
 * package-private factory, which runs the base init and then sets the area.
 */
package arcsoft.pssg.aplmakeupprocess.api;

public class APLContourContentRequest extends APLTemplateResContentRequest {
	
    private APLContourContentRequest(){
        // Unknown is only a default; createWith overwrites it with whatever areaType it is given.
        m_areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Unknown;
    }

    static APLContourContentRequest createWith( APLMakeupAppProvide.APLResTemplateType resType, APLItemsEditSessionInterface.APLMakeupContourAreaType areaType, String templateIdentity, String resIdentity)
    {
        APLContourContentRequest result = new APLContourContentRequest();
        result.baseInit( resType, templateIdentity,resIdentity);
        result.m_areaType = areaType;
        return result;
    }
    
    public APLItemsEditSessionInterface.APLMakeupContourAreaType getAreaType(){
        return this.m_areaType;
    }

    private APLItemsEditSessionInterface.APLMakeupContourAreaType  m_areaType;
}
