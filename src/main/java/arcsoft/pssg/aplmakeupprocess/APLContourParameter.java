/*
 * Holds contour templates for each face area and parses the text feature files that come with
 * them. Two static helpers read UTF-8 text line by line. One reports whether a newContour line has
 * a nonzero digit after '='. The other collects every (x, y) integer pair from lines containing
 * KeyPoint. An instance keeps up to four ContourTemplateParam entries, keyed 0 to 3 for forehead,
 * cheek, nose and chin; addTemplate fills a slot and getItemParameter reads it back by the same
 * index.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLContourParameter {

  public static boolean isNewContourOf(byte[] data) {
    if (data == null) return false;
    Pattern pattern;
    try {
      String value;
      String s = new String(data, "UTF-8");
      if (s.length() <= 0) return false;
      BufferedReader br = new BufferedReader(new StringReader(s));
      String line;
      boolean find = false;

      pattern = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");

      while ((line = br.readLine()) != null) {
        if (line.contains("newContour")) {
          // Only the first digit after '=' is read, so 'newContour = 1' and 'newContour = 12' both
          // count as set and '= 0' does not; a later line can set the flag but never clear it.
          pattern = Pattern.compile("=\\s*(\\d)");
          Matcher matcher = pattern.matcher(line);
          if (matcher.find()) {
            value = matcher.group(1);
            if (value != null && !value.equals("0")) find = true;
          }
        }
      }
      return find;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public static int[] readKeyPointsFrom(byte[] data) {
    Pattern pattern;
    try {
      String value;
      // Null data throws inside the try and ends in the null return below; an empty string returns
      // null directly.
      String s = new String(data, "UTF-8");
      if (s.length() <= 0) return null;
      BufferedReader br = new BufferedReader(new StringReader(s));
      String line;
      // Room for 100 pairs; more pairs overflow the buffer, and the empty catch then turns this
      // into a null result.
      int[] tmp = new int[200];
      int j = 0;

      // Spaces are allowed around both numbers, so '( 12 , 34 )' gives 12 and 34; negative and
      // decimal values do not match.
      pattern = Pattern.compile("\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

      while ((line = br.readLine()) != null) {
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
        }
      }
      // A file with no pairs gives null rather than an empty array.
      if(j <= 0) return null;
      int[] keypoints = new int[j];
      System.arraycopy(tmp, 0, keypoints, 0, j);
      return keypoints;

    } catch (Exception e) {}

    return null;
  }

  private SparseArray<ContourTemplateParam> m_itemParams;

  /**
   * Template, mask, feature points, color and intensity for one face area, stored by reference
   * exactly as passed to addTemplate.
   */
  static public class ContourTemplateParam {
    public RawImage     m_templateImage;
    public RawImage     m_maskImage;
    public int []         m_features;
    public int m_nColor;
    public int m_intensity;
  };

  public boolean addTemplate(RawImage templateImage, RawImage maskImage, int[] features, int color, int intensity, APLItemsEditSessionInterface.APLMakeupContourAreaType type){
    // The template image may be null; only the mask and the features are required.
    if(maskImage == null || features == null) return false;

    ContourTemplateParam param = new ContourTemplateParam();

    param.m_features = features;
    param.m_maskImage = maskImage;
    param.m_templateImage = templateImage;
    param.m_nColor = color;
    param.m_intensity = intensity;

    if(m_itemParams == null){
      m_itemParams = new SparseArray<>();
    }

    // Area types other than the four listed keep index -1, so nothing is stored and false is
    // returned.
    int  index = -1;
    switch (type){
      case APLMakeupContourAreaType_Forehead: index = 0; break;
      case APLMakeupContourAreaType_Cheek:    index = 1; break;
      case APLMakeupContourAreaType_Nose:     index = 2; break;
      case APLMakeupContourAreaType_Chin:     index = 3; break;
    }
    // Adding the same area again replaces its earlier entry.
    if(index >= 0) m_itemParams.put(index, param);

    return index >= 0;
  }

  public void clearTemplates(){
    if(m_itemParams != null) m_itemParams.clear();
  }

  public ContourTemplateParam getItemParameter(int typeIndex) {
    ContourTemplateParam param = null;
    // Gives null before any template is added, after clearTemplates, or when typeIndex has no
    // entry.
    if (m_itemParams != null && m_itemParams.size() > 0) {
      param = m_itemParams.get(typeIndex);
    }
    return param;
  }

}
