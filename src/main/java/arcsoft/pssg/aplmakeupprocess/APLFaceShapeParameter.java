/*
 * Holds a face shape template image, its template name, item tag, model name and an intensity,
 * built only through createWith because the constructor is private. There are no setters, and the
 * getters return the stored references.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;

public class APLFaceShapeParameter {

    private APLFaceShapeParameter() {
    }

    public int getIntensity() {
        return m_nIntensity;
    }

    public RawImage getTemplateImg() {
        return m_templateRawImg;
    }

    private RawImage m_templateRawImg;
    private String   m_templateName;
    private String  m_strModelName;
    private int    m_nIntensity;
    private String m_strItemTag;

    static public APLFaceShapeParameter createWith(RawImage        templateRawImg,
                                                   String          templateName,
                                                   String          strItemTag,
                                                   int             nIntensity,
                                                   String          strModelName){
        // No argument is checked; null images or names are stored as they are and come back
        // through the getters.
        APLFaceShapeParameter fsParam = new APLFaceShapeParameter();

        fsParam.m_templateRawImg = templateRawImg;
        fsParam.m_nIntensity = nIntensity;
        fsParam.m_templateName = templateName;
        fsParam.m_strItemTag = strItemTag;
        fsParam.m_strModelName = strModelName;
        return fsParam;
    }

    public String getItemTag() {
        return m_strItemTag;
    }

    public String getTemplateName() {
        return m_templateName;
    }

    public String getModelName() {
        return m_strModelName;
    }

}
