/*
 * Turns a UTF-8 beauty-style byte buffer, in plain text or JSON form, into a map from parameter
 * type to parameter object, and offers typed lookups into that map. parseStyleData picks a parser
 * by format and stores its result in m_resultParams, the only instance state. Every getter reads
 * that map, so each returns null, or zero for the count, until a parse has stored a map.
 */
package arcsoft.aisg.dataprovider;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 *  style tool
 */

public class DataStyleParser
{

    public  static final String  NONE_TEMPLATE_NAME = "none.ini"; ////identify no selected template

    /**
     *  beauty template byte data format
     */
    public enum DPByteDataFormat{
        /**
         * parseStyleData handles only these two constants; a null format falls through to its
         * final else branch and returns false.
         */
        DPByteDataFormat_TxtData,
        DPByteDataFormat_JsonData
    }


    /**
     *  beauty parameters
     */
    public enum DPParamType{
        /**
         * Each constant keys one entry of the result map, and each typed getter below looks up
         * exactly one of them.
         */
        DPParamType_FlawlessFace,
        DPParamType_FPaint,
        DPParamType_Hair,
        DPParamType_FaceShape,
        DPParamType_Contour,
        DPParamType_EyecolorConcealer,
        DPParamType_2dSticker,
        DPParamType_TextureStick,
        DPParamType_Earring,
        DPParamType_HairDecoration,
        DPParamType_Bronzer,
        DPParamType_ImgFreckle,
        DPParamType_Freckle,
    }


    /**
     * Fixing Locale.ENGLISH keeps digits and separators the same whatever the device's default
     * locale is.
     */
    static public String ENStrFormat(String strFormat, Object... args)
    {
        return String.format(Locale.ENGLISH, strFormat, args);
    }

    /**
     * Lower-case hex, zero-padded to six digits: 0xFF8800 gives "ff8800" and 0x00FF gives
     * "0000ff". A negative int prints all 32 bits in two's complement, so -1 gives "ffffffff". A
     * null input returns null.
     */
    static public String convertIntColorToHexString(Integer intColor){
        if(intColor == null){
            return null;
        }

        return ENStrFormat("%06x", intColor.intValue());
    }


    /**
     * This stays null until a parse succeeds, and each later call to parseStyleData replaces it.
     */
    private HashMap<DPParamType, DPBaseParam> m_resultParams = null;



    /**
     * clear() empties the map object itself, so a caller still holding it from getParameters sees
     * it empty as well.
     */
    private void recycleSelf()
    {
        if(m_resultParams != null){
            m_resultParams.clear();
            m_resultParams = null;
        }
    }

    /**
     * Any Throwable from cleanup or from the superclass is printed here and not passed on.
     */
    @Override
    protected void finalize()
    {
        try {
            recycleSelf();
            super.finalize();
        }catch(Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Returns null when no map is stored or the key is absent. The cast throws ClassCastException
     * if the stored value is not this class.
     */
    public Data2dStickerParam get2dStickerParam()
    {
        if(m_resultParams != null) {
            return (Data2dStickerParam)m_resultParams.get(DPParamType.DPParamType_2dSticker);
        }

        return null;
    }

    public DataBronzerParam getBronzerParam()
    {
        if(m_resultParams != null) {
            return (DataBronzerParam)m_resultParams.get(DPParamType.DPParamType_Bronzer);
        }

        return null;
    }

    public DataContourParam getContourParam()
    {
        if(m_resultParams != null) {
            return (DataContourParam)m_resultParams.get(DPParamType.DPParamType_Contour);
        }

        return null;
    }

    public DataEarringParam getEarringParam()
    {
        if(m_resultParams != null) {
            return (DataEarringParam)m_resultParams.get(DPParamType.DPParamType_Earring);
        }

        return null;
    }

    public DataEyecolorConcealerParam getEyecolorConcealerParam()
    {
        if(m_resultParams != null) {
            return (DataEyecolorConcealerParam)m_resultParams.get(DPParamType.DPParamType_EyecolorConcealer);
        }

        return null;
    }

    public DataFPaintParam getFPaintParam()
    {
        if(m_resultParams != null) {
            return (DataFPaintParam)m_resultParams.get(DPParamType.DPParamType_FPaint);
        }

        return null;
    }

    public DataFaceShapeParam getFaceShapeParam()
    {
        if(m_resultParams != null) {
            return (DataFaceShapeParam)m_resultParams.get(DPParamType.DPParamType_FaceShape);
        }

        return null;
    }

    public DataFlawlessFaceParam getFlawlessFaceParam()
    {
        if(m_resultParams != null) {
            return (DataFlawlessFaceParam)m_resultParams.get(DPParamType.DPParamType_FlawlessFace);
        }

        return null;
    }

    public DataFaceShapeParam getFreckleParam()
    {
        if(m_resultParams != null) {
            return (DataFaceShapeParam)m_resultParams.get(DPParamType.DPParamType_Freckle);
        }

        return null;
    }

    public DataHairDecorationParam getHairDecorationParam()
    {
        if(m_resultParams != null) {
            return (DataHairDecorationParam)m_resultParams.get(DPParamType.DPParamType_HairDecoration);
        }

        return null;
    }

    public DataHairParam getHairParam()
    {
        if(m_resultParams != null) {
            return (DataHairParam)m_resultParams.get(DPParamType.DPParamType_Hair);
        }

        return null;
    }

    public DataFPaintParam getImgFreckleParam()
    {
        if(m_resultParams != null) {
            return (DataFPaintParam)m_resultParams.get(DPParamType.DPParamType_ImgFreckle);
        }

        return null;
    }

    public int getParamCount()
    {
        if(m_resultParams != null) {
            return m_resultParams.size();
        }

        return 0;
    }

    /**
     * Returns the stored map itself rather than a copy, so caller changes alter what the getters
     * see. The result may be null.
     */
    public HashMap<DPParamType, DPBaseParam> getParameters()
    {
        return m_resultParams;
    }

    public DataTextureStickParam getTextureStickParam()
    {
        if(m_resultParams != null) {
            return (DataTextureStickParam)m_resultParams.get(DPParamType.DPParamType_TextureStick);
        }

        return null;
    }


    /**
     * Returns true only when the chosen parser yields a non-null map.
     */
    public boolean parseStyleData(byte[] ucBytes, DPByteDataFormat dataFormat){

        if(dataFormat == DPByteDataFormat.DPByteDataFormat_TxtData){ //parsing txt
            try{

                String content = new String(ucBytes, "UTF-8");
                // Empty input returns false before parsing, and the map from an earlier parse
                // stays in place.
                if(content.length() <= 0){
                    return false;
                }

                // The result is assigned directly, so a null result also wipes out earlier results
                // before false is returned.
                m_resultParams = TxtParseTool.parseTxtStyleContent(content);
                if(m_resultParams == null){
                    return false;
                }

            }catch(Exception e){
                e.printStackTrace();
                // Any failure, whether a decoding error or a parser exception, leaves no result at
                // all rather than a partial or stale one.
                m_resultParams = null;

                return false;
            }
        }else if(dataFormat == DPByteDataFormat.DPByteDataFormat_JsonData){ // parsing json
            try {

                String content = new String(ucBytes, "UTF-8");
                if(content.length() <= 0){
                    return false;
                }

                // The JSONObject constructor throws on malformed text, which lands in the catch
                // block below.
                JSONObject jsonObject = new JSONObject(content);
                m_resultParams = JsonParseTool.parseJsonStyleContent(jsonObject);
                if(m_resultParams == null){
                    return false;
                }

            }catch (Exception e){
                e.printStackTrace();
                m_resultParams = null;

                return false;
            }
        }else{
            return false; // unknown format
        }


        return true;
    }

}
