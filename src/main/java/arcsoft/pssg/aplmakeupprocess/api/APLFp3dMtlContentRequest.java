/*
 * Request for a 3D material resource. It fixes the resource type to FP3DMaterialRes and keeps its
 * own copy of the material names.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import java.util.ArrayList;

public class APLFp3dMtlContentRequest extends APLTemplateResContentRequest {
	
	private APLFp3dMtlContentRequest(){
        this.m_mtlNames = null;
    }

    static APLFp3dMtlContentRequest createWith( String templateIdentity, String resIdentity, ArrayList<String> mtlNames)
    {
        APLFp3dMtlContentRequest result = new APLFp3dMtlContentRequest();
        result.baseInit(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FP3DMaterialRes, templateIdentity,resIdentity);
        if( mtlNames != null ) {
            // Copying means later changes to the caller's list do not reach the request. A null
            // argument leaves m_mtlNames null.
            result.m_mtlNames = new ArrayList<String>(mtlNames);
        }
        return result;
    }
    
    public ArrayList<String> getMtlNames(){
        // Returns the internal list, so a change to it alters this request.
        return this.m_mtlNames;
    }

    private ArrayList<String> m_mtlNames;
}
