/*
 * Bundles the template and mask images for a face paint effect with feature points read from a
 * UTF-8 text file that comes with them. createWith reads that text line by line. It collects (x,
 * y) integer pairs from KeyPoint lines and sets the open-mouth flag when an OpenMouth line has a
 * nonzero digit after '='. A parsing failure leaves the features null but still returns a
 * parameter that holds both images.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLFacePaintParameter {
    private RawImage m_templateImage;
    private RawImage m_maskImage;
    private int[] m_features;
    private boolean m_openMouth;
    /**
     * createWith does not set this field or the next one; callers assign these public fields
     * directly.
     */
    public int   m_intensity;
    public RawImage m_hairMaskImage;

    private APLFacePaintParameter() {
    }

    public RawImage getMaskImage() {
        return m_maskImage;
    }

    public RawImage getTemplateImage() {
        return m_templateImage;
    }

    public static APLFacePaintParameter createWith(byte[] featurePoints, RawImage templateImage, RawImage maskImage){
        // All three inputs are required; any null returns null before parsing.
        if(featurePoints == null || templateImage == null || maskImage == null) return null;

        APLFacePaintParameter param = new APLFacePaintParameter();

        try {
            String value;
            String s = new String(featurePoints, "UTF-8");
            if (s.length() <= 0){
                param.m_features = null;
            }else {
                BufferedReader br = new BufferedReader(new StringReader(s));
                String line;
                // Room for 100 pairs; a file with more overflows the buffer, and the catch below
                // then drops all features but keeps the images and any open-mouth flag already
                // read.
                int[] tmp = new int[200];
                int j = 0;

                // No spaces are allowed inside the parentheses or before the comma, so '(12, 34)'
                // matches and '( 12 , 34 )' does not.
                Pattern pattern = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
                while ((line = br.readLine()) != null) {
                    // A line that contains both words is read only for its key points.
                    if (line.contains("KeyPoint")) {
                        Matcher matcher = pattern.matcher(line);
                        while (matcher.find()) {
                            value = matcher.group(1);
                            String value2 = matcher.group(2);
                            if (value != null && value2 != null) {
                                tmp[j++] = Integer.parseInt(value);
                                tmp[j++] = Integer.parseInt(value2);
                            }
                        }
                    }else if(line.contains("OpenMouth")){
                        // Only one digit is read, so '= 0' leaves the flag false and any other
                        // first digit sets it.
                        Pattern mouthPattern = Pattern.compile("=\\s*(\\d)");
                        Matcher matcher = mouthPattern.matcher(line);
                        if (matcher.find()) {
                            value = matcher.group(1);
                            if (value != null && !value.equals("0")) param.m_openMouth = true;
                        }
                    }
                }
                // With no pairs found, m_features stays null rather than becoming an empty array.
                if(j > 0) {
                    int[] keypoints = new int[j];
                    System.arraycopy(tmp, 0, keypoints, 0, j);
                    param.m_features = keypoints;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            param.m_features = null;
        }

        // The images are attached after parsing, so they are present even when parsing threw.
        param.m_templateImage = templateImage;
        param.m_maskImage = maskImage;

        return param;
    }

}
