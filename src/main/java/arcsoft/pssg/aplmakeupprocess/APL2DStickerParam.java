/*
 * Holds a sticker template path and an item tag, created through createWith and then reset or
 * overwritten in place by clear and copyFrom. Equality holds only when this object's path is
 * non-null and equal to the other object's path.
 */
package arcsoft.pssg.aplmakeupprocess;

public class APL2DStickerParam {
    private String m_templatePath;
    private String m_strItemTag;


    public static APL2DStickerParam createWith(String templatePath, String strItemTag){
        APL2DStickerParam param = new APL2DStickerParam();
        param.m_templatePath = templatePath;
        param.m_strItemTag = strItemTag;
        return param;
    }

    public void clear(){
        m_templatePath = null;
        m_strItemTag = null;
    }

    public void copyFrom(APL2DStickerParam param){
        m_templatePath = param.m_templatePath;
        m_strItemTag = param.m_strItemTag;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if(!(o instanceof APL2DStickerParam)) return false;
        APL2DStickerParam param = (APL2DStickerParam)o;
        // The item tag is ignored here, so two params with the same non-null path and different
        // tags compare equal.
        return m_templatePath!= null && m_templatePath.equals(param.m_templatePath);
    }

    public String getItemTag() {
        return m_strItemTag;
    }

    public String getTemplatePath() {
        return m_templatePath;
    }

}
