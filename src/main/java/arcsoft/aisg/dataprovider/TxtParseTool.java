/*
 * Turns bracketed-section text into makeup parameter objects keyed by DPParamType, where each
 * section is a tag such as "[Lipstick]" followed by key=value lines. parseTxtStyleContent rewrites
 * ".png" to ".ini" and passes the text to parseString. parseString splits the text into sections
 * and, for each tag, reads values through typed getters for booleans, numbers, hex colors and
 * template names. Every getter goes through matchString, which runs a cached regex built from the
 * key text and returns its first capture group. Most sections fill one shared
 * DataFlawlessFaceParam; FPaint, HairStyle and FaceShape fill their own objects, created only when
 * their section is enabled.
 */
package arcsoft.aisg.dataprovider;

import arcsoft.aisg.dataprovider.DataStyleParser.DPParamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TxtParseTool {
    /**
     * Cache of compiled regexes keyed by their source string, shared by all callers and guarded by
     * the class lock. Nothing here removes entries, so it grows by one entry per distinct key
     * pattern, including each "Color_%d=" index used.
     */
    private static HashMap<String, Pattern> stm_regStr2Pattern = null;
    /**
     * Returns the cached Pattern for a regex string, compiling and storing it on first use. Map
     * reads and writes happen under the class lock, but compilation does not. Two threads asking
     * for the same new string may therefore both compile, and the later put replaces the earlier
     * one with an equivalent Pattern.
     */
    private static Pattern patternByRegStr(String _strReg) {
        // The map is created under the lock, so concurrent first calls end up sharing a single
        // map.
        synchronized (TxtParseTool.class) {
            if (stm_regStr2Pattern == null) {
                stm_regStr2Pattern = new HashMap<>();
            }
        }

        Pattern pt = null;
        if (stm_regStr2Pattern != null) {
            synchronized (TxtParseTool.class) {
                pt = stm_regStr2Pattern.get(_strReg);
            }
        }
        if (pt == null) {
            // An invalid regex throws here; matchString catches the exception and turns it into
            // null.
            pt = Pattern.compile(_strReg);
            synchronized (TxtParseTool.class) {
                stm_regStr2Pattern.put(_strReg, pt);
            }
        }
        return pt;
    }

    /**
     * Finds the first match anywhere in the section text and returns capture group 1, or null when
     * nothing matches. Patterns are not anchored, so a key like "Enable=" is found wherever that
     * text first occurs, including inside a longer key such as "GlossEnable=". The order of keys
     * in a section matters whenever one key name ends with another.
     */
    private static String matchString(String _strContent, String _strRegPattern) {
        String strReVale = null;
        try {
            Pattern pat = patternByRegStr(_strRegPattern);
            Matcher matcher = pat.matcher(_strContent);
            if (matcher.find())
                strReVale = matcher.group(1);
        } catch (Exception e1) {
            // Any exception, for example a null content string or a bad regex, is printed, and the
            // result is null as if the key were absent.
            e1.printStackTrace();
        }
        return strReVale;
    }

    /**
     * Reads a hex color written after the key and a '#', e.g. "Color=#FF336699". Returns null if
     * the key is missing or nothing follows the '#'.
     */
    private static Integer matchedColorInt(String _strContent, String _selectStr) {
        String strRegStr = _selectStr + "#([A-Za-z0-9]*)";
        String strValue = matchString(_strContent, strRegStr);
        if (strValue == null || strValue.length() == 0) {
            return null;
        }
        try {
            // The value is parsed as a long and then narrowed, so 8-digit ARGB values wrap into
            // int. "FF336699" is 4281558681 as a long and -13408615 as an int, while "336699"
            // stays 3368601. Non-hex letters, or values beyond the long range, throw and give
            // null.
            return (int) Long.parseLong(strValue, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer matchedNumber(String _strContent, String _selectStr){
        // The capture is an optional minus sign followed by digits. Because \d* may match nothing,
        // a non-numeric value yields an empty group and the method returns null, the same as for a
        // missing key.
        String strRegStr = _selectStr + "([\\-]?\\d*)";
        String strValue = matchString(_strContent, strRegStr);
        return (strValue != null && strValue.length() > 0) ? Integer.parseInt(strValue) : null;
    }

    /**
     * True only when the key is present with a non-zero number. "Enable=1" and "Enable=-1" give
     * true; "Enable=0", a missing key or a non-numeric value give false.
     */
    private static boolean getBoolean(String _strContent, String _selectStr){
        Integer bTmp = matchedNumber(_strContent, _selectStr);
        return bTmp != null && bTmp != 0;
    }

    /**
     * Captures letters, digits, '_' and '.' after the key, stopping at the first other character.
     * Returns null when the key is missing, but an empty string when the key is present with no
     * such characters; the FlashTemplate branch checks for both cases.
     */
    private static String matchedTemplateStr(String _strContent, String _selectStr) {
        String strRegStr = _selectStr + "([A-Za-z0-9_.]*)";
        return matchString(_strContent, strRegStr) ;
    }

    /**
     * Thin pass-throughs used by parseString; they add no behavior to the matched* methods.
     */
    private static Integer getColorValue(String _strContent, String _selectStr) {
        return matchedColorInt(_strContent, _selectStr);
    }

    private static String getTemplateValue(String _strContent, String _selectStr) {
        return matchedTemplateStr(_strContent, _selectStr);
    }

    private static Integer getNumber(String _strContent, String _selectStr) {
        return matchedNumber(_strContent, _selectStr);
    }

    /**
     * Walks the sections in text order and fills the parameter objects; a section that appears
     * twice overwrites fields set by the earlier one. Unknown tags are skipped without error. The
     * returned map always holds the FlawlessFace entry, even when no section matched. It holds
     * FPaint, Hair or FaceShape only when such a section had a non-zero Enable.
     */
    private static HashMap<DPParamType, DPBaseParam> parseString(String _strContent){
        // Tags are compared exactly and case-sensitively with the text between '[' and ']', so
        // each constant must spell the tag exactly as it appears in the style text.
        final String cstrParamType = "ParamType";
        final String cstrSkinRegion = "SkinRegion";
        final String cstrFPaint = "FPaint";
        final String cstrDePoush = "Depoush";
        final String cstrDeBlemish = "DeBlemish";
        final String cstrSkinWhiten = "SkinWhiten";
        final String cstrFoundation = "Fundation";
        final String cstrSkinSoften = "SkinSoften";
        final String cstrBlusher = "Blush";
        final String cstrMouthRegion = "MouthRegion";
        final String cstrTeethWhiten = "TeethWhiten";
        final String cstrLipstick = "Lipstick";
        final String cstrLipTattoo = "LipTattoo"; // Lip tattoo
        final String cstrLipPlump = "LipPlump"; // lip plump
        final String cstrMouthAjust = "MouthAdjust"; // mouth adjust
        final String cstrSmile = "Smile"; // smile
        final String cstrEyeRegion = "EyeRegion";
        final String cstrEyeBrow = "EyeBrow";
        final String cstrEyeBrighten = "EyeBrighten";
        final String cstrIrisRegion = "Iris";
        final String cstrContactLens = "ContactLens";
        final String cstrEyeLash1 = "EyeLash";
        final String cstrEyeLiner = "EyeLiner";
        final String cstrCEyeLiner = "CEyeLiner";
        final String cstrEyeShadow = "EyeShadow";
        final String cstrCatchLight = "CatchLight";
        final String cstrEyeEnlarger = "EyeEnlarger";
        final String cstrFaceRegion = "FaceRegion";
        final String cstrTZone = "TZone";
        final String cstrSlenderFace = "SlenderFace";
        final String cstrSkinColor = "SkinColor";
        final String cstrAntiShine = "AntiShine";
        final String cstrCheekUp = "CheekUp";
        final String cstrFacePaint = "FacePaint";
        final String cstrHairStyle = "HairStyle";
        final String cstrFaceShape = "FaceShape";

        HashMap<DPParamType, DPBaseParam> reValue = new HashMap<>();

        // Created up front so every recognized flawless-face section writes into this one object.
        // Fields of sections that never appear keep the class defaults.
        DataFlawlessFaceParam flawlessFaceParam = new DataFlawlessFaceParam();
        // These stay null unless their section turns on Enable; a null here means the entry is
        // left out of the result.
        DataFPaintParam fPaintParam = null;
        DataHairParam hairParam = null;
        DataFaceShapeParam faceShapeParam=null;

        // Splitting on '[' gives one piece per section: "[Lipstick]Enable=1\n[Blush]ColorNum=2"
        // becomes "", "Lipstick]Enable=1\n" and "Blush]ColorNum=2". The getters below therefore
        // only see the keys of the current section.
        String strList[] = _strContent.split("\\[");
        for (String strFlawlessPre : strList) {
            // Skips the empty piece before the first '[' and any piece with no closing ']'.
            if (strFlawlessPre.length() < 1 || !strFlawlessPre.contains("]"))
                continue;
            // The tag is the text up to the first ']'. Key lookups search the whole piece, tag
            // included.
            String strSubTag = strFlawlessPre.substring(0, strFlawlessPre.indexOf("]"));
            // The ParamType section carries no values for this parser and is passed over.
            if (strSubTag.equals(cstrParamType))
                continue;
            // Region headers (SkinRegion, MouthRegion, EyeRegion, FaceRegion) set their flag just
            // by being present; no key inside them is read.
            if (strSubTag.equals(cstrSkinRegion)) {
                //..............Skin.............
                flawlessFaceParam.skinRegion_Enable = true;
            } else if (strSubTag.equals(cstrDePoush)) {
                // Each simple feature reads the same pair: Enable= as a boolean and nIntensity= as
                // a number, which is null when the key is missing.
                flawlessFaceParam.dePoush_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.dePoush_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            } else if (strSubTag.equals(cstrDeBlemish)) {
                flawlessFaceParam.deBlemish_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.deBlemish_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            } else if (strSubTag.equals(cstrSkinWhiten)) {
                flawlessFaceParam.skinWhiten_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.skinWhiten_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            } else if (strSubTag.equals(cstrFoundation)) {
                flawlessFaceParam.foundation_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.foundation_Intensity = getNumber(strFlawlessPre, "nIntensity=");
                flawlessFaceParam.foundation_Color = getColorValue(strFlawlessPre, "Color=");
            } else if (strSubTag.equals(cstrSkinSoften)) {
                flawlessFaceParam.skinSoften_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.skinSoften_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            } else if (strSubTag.equals(cstrBlusher)) {
                flawlessFaceParam.blush_Enable = getBoolean(strFlawlessPre, "Enable=");
                // ColorNum sets how many Color_i and nIntensity_i keys are read. A missing key
                // gives 0, and zero or a negative count leaves the color list empty.
                Integer count = matchedNumber(strFlawlessPre, "ColorNum=");
                int colorCount = count != null ? count :0;
                flawlessFaceParam.blush_ColorNum = colorCount;
                ArrayList<Integer> colors = new ArrayList<>();
                ArrayList<Integer> intensities = new ArrayList<>();

                // nIntensity= is the intensity of color 0 and the fallback for later colors. With
                // no nIntensity and at least one color, 0 is used so the two arrays keep the same
                // length.
                Integer nIntensity = matchedNumber(strFlawlessPre, "nIntensity=");
                if (nIntensity != null) {
                    intensities.add(nIntensity);
                } else if (colorCount>0) {
                    intensities.add(0);
                }
                // Color
                for (int i=0; i<colorCount; i++) {
                    Integer color = null;
                    // A missing or unparsable Color_i still adds 0, so index i of the color array
                    // always belongs to color i.
                    color = matchedColorInt(strFlawlessPre, DataStyleParser.ENStrFormat("Color_%d=", i));
                    final Integer cTmp = color;
                    if (cTmp != null) {
                        colors.add(cTmp);
                    } else {
                        colors.add(0);
                    }
                    // Color 0 already got its intensity before the loop. For later colors,
                    // nIntensity_i wins, then nIntensity, then 0; a negative nIntensity_i is kept
                    // here. Example: ColorNum=3, nIntensity=50 and nIntensity_2=20 give
                    // intensities [50, 50, 20].
                    if (i > 0) {
                        Integer intensity = matchedNumber(strFlawlessPre, DataStyleParser.ENStrFormat("nIntensity_%d=", i));
                        if (intensity != null) {
                            intensities.add(intensity);
                        } else if (nIntensity != null) {
                            intensities.add(nIntensity);
                        } else {
                            intensities.add(0);
                        }
                    }
                }
                // Copies the lists into int arrays. With ColorNum=0 and nIntensity=40, the colors
                // array is empty while intensities is [40].
                flawlessFaceParam.blush_Color = new int[colors.size()];
                for (int i=0; i<colors.size(); i++) {
                    flawlessFaceParam.blush_Color[i] = colors.get(i);
                }
                flawlessFaceParam.blush_Intensity = new int[intensities.size()];
                for (int i=0; i<intensities.size(); i++) {
                    flawlessFaceParam.blush_Intensity[i] = intensities.get(i);
                }
                flawlessFaceParam.blush_Template = getTemplateValue(strFlawlessPre, "Template=");
            } else if (strSubTag.equals(cstrMouthRegion)) {
                //..............mouth.............
                flawlessFaceParam.mouthRegion_Enable = true;
            } else if (strSubTag.equals(cstrTeethWhiten)) {
                // teeth whiten
                flawlessFaceParam.teethWhiten_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.teethWhiten_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            } else if (strSubTag.equals(cstrLipstick)) {
                flawlessFaceParam.lipstick_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.lipstick_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                flawlessFaceParam.lipstick_Color = getColorValue(strFlawlessPre,"Color=");
                flawlessFaceParam.lipgloss_Enable = getBoolean(strFlawlessPre,"GlossEnable=");
                // Gloss on forces lipstick on, even when the section's own Enable is 0.
                if(flawlessFaceParam.lipgloss_Enable){
                    flawlessFaceParam.lipstick_Enable=true;
                }
                flawlessFaceParam.lipgloss_Intensity = getNumber(strFlawlessPre,"nGlossIntensity=");
                flawlessFaceParam.lipstick_Template = getTemplateValue(strFlawlessPre, "Template=");
            // lipTatoo
            } else if (strSubTag.equals(cstrLipTattoo)){
                flawlessFaceParam.lipTattoo_enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.lipTattoo_Intensity = getNumber(strFlawlessPre, "nIntensity=");
                flawlessFaceParam.lipTattoo_Template = getTemplateValue(strFlawlessPre, "Template=");
            // lipPlump
            } else if(strSubTag.equals(cstrLipPlump)) {
                flawlessFaceParam.lipPlump_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.lipPlump_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            // mouth adjust
            } else if(strSubTag.equals(cstrMouthAjust)) {
                flawlessFaceParam.mouthLengthen_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.mouthLengthen_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            }else if(strSubTag.equals(cstrSmile)) {
                flawlessFaceParam.faceSmile_Enable = getBoolean(strFlawlessPre, "Enable=");
                flawlessFaceParam.faceSmile_Intensity = getNumber(strFlawlessPre, "nIntensity=");
            //...........Eye.............
            } else if(strSubTag.equals(cstrEyeRegion)) {
                flawlessFaceParam.eyeRegion_Enable = true;
            // eyebrow
            } else if (strSubTag.equals(cstrEyeBrow)) {
                flawlessFaceParam.eyebrow_Enable=getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.eyebrow_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                // eyebrow color
                flawlessFaceParam.eyebrow_Color = getColorValue(strFlawlessPre,"Color=");
                // eyebrow thickness
                flawlessFaceParam.eyebrow_Thick_Enable=getBoolean(strFlawlessPre,"ThicknessEnable=");
                // Thickness on forces the eyebrow on, just as gloss does for lipstick.
                if(flawlessFaceParam.eyebrow_Thick_Enable){
                    flawlessFaceParam.eyebrow_Enable = true;
                }
                flawlessFaceParam.eyebrow_Thick_Intensity = getNumber(strFlawlessPre,"nThicknessIntensity=");
                flawlessFaceParam.eyebrow_Template = getTemplateValue(strFlawlessPre, "Template=");
            // eyebrighten
            } else if(strSubTag.equals(cstrEyeBrighten)) {
                flawlessFaceParam.eyeBrighten_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.eyeBrighten_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            // iris
            } else if (strSubTag.equals(cstrIrisRegion)) {
                flawlessFaceParam.irisColor_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.irisColor_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                flawlessFaceParam.irisColor_Color = getColorValue(strFlawlessPre,"Color=");
                flawlessFaceParam.irisColor_Template = getTemplateValue(strFlawlessPre, "Template=");
            } else if(strSubTag.equals(cstrContactLens)) {
                // ignored
            } else if (strSubTag.equals(cstrEyeLash1)) {
                flawlessFaceParam.eyelash_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.eyelash_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                // bDown= sets the lower-line flag separately, and upper and lower templates come
                // from their own keys.
                flawlessFaceParam.lowerEyelash_Enable = getBoolean(strFlawlessPre,"bDown=");
                flawlessFaceParam.eyelash_Color = getColorValue(strFlawlessPre,"Color=");
                flawlessFaceParam.upperEyelash_Template = getTemplateValue(strFlawlessPre, "Template_Upper=");
                flawlessFaceParam.lowerEyelash_Template = getTemplateValue(strFlawlessPre, "Template_Lower=");
            } else if (strSubTag.equals(cstrEyeLiner)) {
                flawlessFaceParam.eyeline_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.eyeline_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                flawlessFaceParam.lowerEyeline_Enable = getBoolean(strFlawlessPre,"bDown=");
                flawlessFaceParam.eyeline_Color = getColorValue(strFlawlessPre,"Color=");
                flawlessFaceParam.upperEyeline_Template = getTemplateValue(strFlawlessPre, "Template_Upper=");
                flawlessFaceParam.lowerEyeline_Template = getTemplateValue(strFlawlessPre, "Template_Lower=");
                // colorEyeline
            } else if(strSubTag.equals(cstrCEyeLiner)) {
                // Color eyeliner has no plain Enable= or nIntensity=. Each half uses suffixed
                // keys, and the unsuffixed colorEyeline fields hold the upper half.
                flawlessFaceParam.colorEyeline_Enable = getBoolean(strFlawlessPre, "Enable_Upper=");
                flawlessFaceParam.colorEyeline_Intensity = getNumber(strFlawlessPre, "nIntensity_Upper=");
                flawlessFaceParam.upperColorEyeLine_Template = getTemplateValue(strFlawlessPre, "Template_Upper=");
                // bottom colorEyeline
                flawlessFaceParam.lowerColorEyeline_Enable = getBoolean(strFlawlessPre, "Enable_Lower=");
                flawlessFaceParam.lowerColorEyeline_Intensity = getNumber(strFlawlessPre, "nIntensity_Lower=");
                flawlessFaceParam.lowerColorEyeLine_Template = getTemplateValue(strFlawlessPre, "Template_Lower=");
            } else if(strSubTag.equals(cstrEyeShadow)) {
                flawlessFaceParam.eyeshadow_Enable = getBoolean(strFlawlessPre, "Enable=");
                // Same color and intensity layout as Blush, with one difference in the loop below.
                Integer count = matchedNumber(strFlawlessPre, "ColorNum=");
                int colorCount = count != null ? count :0;
                flawlessFaceParam.eyeshadow_ColorNum = colorCount;
                ArrayList<Integer> colors = new ArrayList<>();
                ArrayList<Integer> intensities = new ArrayList<>();

                Integer nIntensity = matchedNumber(strFlawlessPre, "nIntensity=");
                if (nIntensity != null) {
                    intensities.add(nIntensity);
                } else if (colorCount>0) {
                    intensities.add(0);
                }
                // Color
                for (int i=0; i<colorCount; i++) {
                    Integer color = null;
                    color = matchedColorInt(strFlawlessPre, DataStyleParser.ENStrFormat("Color_%d=", i));
                    final Integer cTmp = color;
                    if (cTmp != null) {
                        colors.add(cTmp);
                    } else {
                        colors.add(0);
                    }
                    if (i > 0) {
                        Integer intensity = matchedNumber(strFlawlessPre, DataStyleParser.ENStrFormat("nIntensity_%d=", i));
                        // Unlike Blush, a negative nIntensity_i is replaced by nIntensity, or by 0
                        // if that is missing too.
                        if (intensity != null && intensity >=0) {
                            intensities.add(intensity);
                        } else if (nIntensity != null) {
                            intensities.add(nIntensity);
                        }else {
                            intensities.add(0);
                        }
                    }
                }
                flawlessFaceParam.eyeshadow_Color = new int[colors.size()];
                for (int i=0; i<colors.size(); i++) {
                    flawlessFaceParam.eyeshadow_Color[i] = colors.get(i);
                }
                flawlessFaceParam.eyeshadow_Intensity = new int[intensities.size()];
                for (int i=0; i<intensities.size(); i++) {
                    flawlessFaceParam.eyeshadow_Intensity[i] = intensities.get(i);
                }
                flawlessFaceParam.eyeshadow_Template = getTemplateValue(strFlawlessPre, "Template=");
                // eyeshadow flash
                flawlessFaceParam.glitter_Enable = getBoolean(strFlawlessPre,"FlashEnable=");
                // glitter_Intensity is only assigned when FlashIntensity is present, so a missing
                // key leaves the field's earlier value in place.
                Integer nFlashInt = null;
                nFlashInt = matchedNumber(strFlawlessPre, "FlashIntensity=");
                if (nFlashInt != null) {
                    flawlessFaceParam.glitter_Intensity = nFlashInt;
                }
                String tlptFlash = null;
                tlptFlash = matchedTemplateStr(strFlawlessPre, "FlashTemplate=");
                if(tlptFlash!=null && tlptFlash.length()>0){
                    // Names are compared after the ".png" to ".ini" rewrite, so "glitter_00.png"
                    // in the text also lands here. That name maps to "none.ini" and turns glitter
                    // off, even if FlashEnable was set.
                    if(!tlptFlash.equals("glitter_00.ini")){
                        flawlessFaceParam.glitter_Template = tlptFlash;
                    }else{
                        flawlessFaceParam.glitter_Template = "none.ini";
                        flawlessFaceParam.glitter_Enable = false;
                    }
                }else if (tlptFlash==null || tlptFlash.length()==0) {
                    if (nFlashInt != null && nFlashInt > 0) {
                        flawlessFaceParam.glitter_Template = "glitter_01.ini";
                    }else {
                        flawlessFaceParam.glitter_Template = "none.ini";
                    }
                }
                // Runs after the glitter_00 override, so it sees the final glitter flag; glitter
                // on forces eyeshadow on.
                if(flawlessFaceParam.glitter_Enable){
                    flawlessFaceParam.eyeshadow_Enable = true;
                }
            } else if(strSubTag.equals(cstrCatchLight)) {
                flawlessFaceParam.catchLight_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.catchLight_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                flawlessFaceParam.catchLight_Template = getTemplateValue(strFlawlessPre,"Template=");
            } else if(strSubTag.equals(cstrEyeEnlarger)) {
                flawlessFaceParam.eyeBig_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.eyeBig_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            //........ shape face
            } else if(strSubTag.equals(cstrFaceRegion)) {
                flawlessFaceParam.faceRegion_Enable = true;
            } else if(strSubTag.equals(cstrTZone)) {
                flawlessFaceParam.noseHigh_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.noseHigh_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            } else if(strSubTag.equals(cstrSlenderFace)) {
                flawlessFaceParam.faceSlender_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.faceSlender_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            } else if(strSubTag.equals(cstrSkinColor)) {
                // ignored
            } else if(strSubTag.equals(cstrAntiShine)) {
                flawlessFaceParam.antiShine_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.antiShine_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            } else if(strSubTag.equals(cstrCheekUp)) {
                flawlessFaceParam.cheekUp_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.cheekUp_Intensity = getNumber(strFlawlessPre,"nIntensity=");
            } else if(strSubTag.equals(cstrFacePaint)) {
                flawlessFaceParam.facePaint_Enable = getBoolean(strFlawlessPre,"Enable=");
                flawlessFaceParam.facePaint_Intensity = getNumber(strFlawlessPre,"nIntensity=");
                flawlessFaceParam.facePaint_Template = getTemplateValue(strFlawlessPre, "Template=");
            } else if (strSubTag.equals(cstrFPaint)) {
                // The object is created on the first section with a non-zero Enable. A disabled
                // section changes nothing, so it cannot clear values left by an earlier enabled
                // one.
                if (getBoolean(strFlawlessPre, "Enable=")) {
                    if (fPaintParam == null) {
                        fPaintParam  = new DataFPaintParam();
                    }
                    fPaintParam.fPaint_Enable = true;
                    fPaintParam.fPaint_Intensity = getNumber(strFlawlessPre, "nIntensity=");
                    fPaintParam.fPaint_Template = getTemplateValue(strFlawlessPre, "Template=");
                }
            } else if(strSubTag.equals(cstrHairStyle)) {
                if (getBoolean(strFlawlessPre, "Enable=")) {
                    if (hairParam == null) {
                        hairParam  = new DataHairParam();
                    }
                    hairParam.hair_Enable = true;
                    // Type and color type are set to the same fixed values for every enabled hair
                    // section.
                    hairParam.hair_Type = 2;
                    hairParam.hair_ColorType = 1;
                    Integer color = getColorValue(strFlawlessPre, "Color=");
                    // A color of exactly 0xFFFFFF (text "#FFFFFF") leaves hair_Color_Template
                    // unset. "#FFFFFFFF" parses to -1 and is converted like any other color.
                    if (color != null && color != 0xFFFFFF) {
                        hairParam.hair_Color_Template =  DataStyleParser.convertIntColorToHexString(color);
                    }
                    hairParam.hair_Template = getTemplateValue(strFlawlessPre, "Template=");
                }
            } else if(strSubTag.equals(cstrFaceShape) ) {
                boolean enbl = getBoolean(strFlawlessPre, "Enable=");
                if (enbl) {
                    if (faceShapeParam == null) {
                        faceShapeParam  = new DataFaceShapeParam(DPParamType.DPParamType_FaceShape);
                    }
                    faceShapeParam.faceShape_Enable = true;
                    faceShapeParam.faceShape_Intensity = getNumber(strFlawlessPre, "nIntensity=");

                    faceShapeParam.faceShape_Template = getTemplateValue(strFlawlessPre, "Template=");
                    // Model= is read with the template pattern, so only letters, digits, '_' and
                    // '.' are kept.
                    faceShapeParam.fsModelIdentity = getTemplateValue(strFlawlessPre, "Model=");
                }
            }
        } // for

        // FlawlessFace is always stored; the other entries are stored only when their object was
        // created.
        reValue.put(DPParamType.DPParamType_FlawlessFace, flawlessFaceParam);
        if (fPaintParam != null)
            reValue.put(DPParamType.DPParamType_FPaint, fPaintParam);
        if (hairParam != null)
            reValue.put(DPParamType.DPParamType_Hair, hairParam);
        if (faceShapeParam != null)
            reValue.put(DPParamType.DPParamType_FaceShape, faceShapeParam);
        return reValue;
    }


    /**
     * Returns null for null or empty text; otherwise returns the map built by parseString.
     */
    public static HashMap<DPParamType, DPBaseParam> parseTxtStyleContent(String _strContent) {
        HashMap<DPParamType, DPBaseParam> reValue;
        if (_strContent == null || _strContent.length() <= 0) {
            return  null;
        }
        // Replaces every ".png" in the whole text, not only in template values, so a template
        // written as "x.png" is looked up as "x.ini".
        _strContent = _strContent.replace(".png", ".ini");

        reValue = parseString(_strContent);
        return reValue;
    }
}
