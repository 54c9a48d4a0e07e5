/*
 * Parses a sticker description text, such as one for blush, into key points, an adjust flag and a
 * mask rectangle, and bundles them with the template and mask images. createWith is the only way
 * to build one. It decodes the bytes as UTF-8, reads them line by line, and acts on lines
 * containing "KeyPoint", "SupportAdjust" or "maskLocation". Key points from all lines are
 * collected into m_features and then remapped by convertStickKeyPoint into the array that
 * getTextureStickFeatures returns. The fields are set only during creation and are read through
 * the getters.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 做贴纸效果(如腮红)的参数信息
 */
public class
APLTextureStickParameter {
    
    private boolean m_canAdjust; // 是否支持调整
    private RawImage m_templateImage;
    private int[] m_features; // 贴纸关键点
    private RawImage m_maskImage;
    private Rect m_maskRect; // maskImage 在template中的相对位置信息
    private int[] m_tsFeatures;//转换后的贴纸关键点坐标
    /**
     * stickKeyPointIdx has exactly SKNumber (22) entries, one per output point, and each entry is
     * a source point index, not an int offset.
     */
    private static int SKNumber = 22;
    private static int[]stickKeyPointIdx ={30,33,36,0,2,3,5,6,7,8,9,10,11,12,13,17,15,18,20,22,26,28};//key point index mapping to 22 key points
    private APLTextureStickParameter() {
        super();
        // Starts as an empty rect, so getMaskRect returns a non-null rect even when no
        // maskLocation line is found.
        m_maskRect = new Rect(0,0,0,0);
    }

    //按 stickKeyPointIdx 将关键点映射为 SKNumber 个点
    private int[] convertStickKeyPoint( int[] src){
        // Arrays of fewer than 74 ints are returned as the same array, not remapped. Longer ones are
        // reduced to SKNumber points. The largest index used is 36, so remapping reads up to
        // src[73].
        if(src.length < 74) {
            return src;
        }
        int[] desc = new int[SKNumber * 2];
        for( int index = 0; index < SKNumber; ++index){
            int iTmp = index * 2;
            // Point p sits at src[2p] and src[2p+1]; for example, output point 0 takes source
            // point 30, which is src[60] and src[61].
            desc[iTmp] = src[stickKeyPointIdx[index] * 2];
            desc[iTmp+1] = src[stickKeyPointIdx[index] * 2 + 1];
        }
        return desc;
    }

    //由关键点文本, 模板图和mask图创建
    public static APLTextureStickParameter createWith(byte[] keypoint, RawImage template, RawImage maskImage) {
        // Any null input gives null rather than a partly built object.
        if(null == keypoint || null == template || null == maskImage) {
            return null;
        }

        APLTextureStickParameter obj = new APLTextureStickParameter();
        
        String content = null;
        try {
            content = new String( keypoint, "UTF-8");
            if(content.length() > 0) {
                // The fixed buffer of 200 ints holds at most 100 points; a 101st match overruns
                // it, and the exception ends parsing in the catch below.
                int[] ptArray = new int[200];
                int ptArrayCount = 0;
                BufferedReader reader = null;
                reader = new BufferedReader(new StringReader(content));
                String pTemp = null;
                // Matches "(x, y)" with non-negative integers; a line may hold several pairs, and
                // each match is appended in order.
                Pattern pattenPT = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
                while((pTemp = reader.readLine()) != null) {
                    if(pTemp.contains("KeyPoint")) {
                        Matcher matcher = pattenPT.matcher(pTemp);
                        while(matcher.find()) {
                            String xS = matcher.group(1);
                            String yS = matcher.group(2);
                            if(xS != null && yS != null) {
                                ptArray[ptArrayCount++] = Integer.parseInt(xS);
                                ptArray[ptArrayCount++] = Integer.parseInt(yS);
                            }
                        }
                    } else if(pTemp.contains("SupportAdjust")) {
                        // Only the first single digit after '=' counts; any digit other than 0
                        // turns adjusting on, and without such a line the flag stays false.
                        Pattern pattenInt = Pattern.compile("=\\s*(\\d)");
                        Matcher matcher = pattenInt.matcher(pTemp);
                        if(matcher.find()) {
                            String value = matcher.group(1);
                            if(value != null && !value.equals("0")) {
                                obj.m_canAdjust = true;
                            }
                        }
                    } else if(pTemp.contains("maskLocation")) {
                        Pattern pattenR = Pattern.compile("\\((\\d+),\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)\\)");
                        Matcher matcher = pattenR.matcher(pTemp);
                        // When a line holds several 4-tuples, the last one parsed becomes the mask
                        // rect.
                        while(matcher.find()) {
                            String left = matcher.group(1);
                            String top = matcher.group(2);
                            String right = matcher.group(3);
                            String bottom = matcher.group(4);
                            if(left != null && top != null && right != null && bottom != null) {
                                obj.m_maskRect = new Rect(Integer.parseInt(left), Integer.parseInt(top), Integer.parseInt(right), Integer.parseInt(bottom));
                            }
                        }
                    }
                }
                // With no points, m_features and m_tsFeatures both stay null.
                if(ptArrayCount > 0) {
                    obj.m_features = new int[ptArrayCount];
                    System.arraycopy(ptArray, 0, obj.m_features, 0, ptArrayCount);
                    obj.m_tsFeatures =  obj.convertStickKeyPoint( obj.m_features );
                }
            }
        } catch (Exception e) {
            // Any failure (such as a number too large for int, or buffer overrun) clears
            // m_features, yet the object is still returned with both images attached, so
            // getTextureStickFeatures may return null.
            e.printStackTrace();
            obj.m_features = null;
        }
        
        obj.m_templateImage = template;
        obj.m_maskImage = maskImage;
        
        return obj;
    }
    
    public RawImage getMaskImage() {
        return m_maskImage;
    }
    
    public Rect getMaskRect() {
        return m_maskRect;
    }
    
    public RawImage getTemplateImage() {
        return m_templateImage;
    }
    
    /**
     * Returns 22 remapped points when the source had at least 74 ints, otherwise the raw parsed
     * list, or null if none were parsed.
     */
    public int[] getTextureStickFeatures() {
        return m_tsFeatures;
    }
    
    public boolean isCanAdjust() {
        return m_canAdjust;
    }
}
