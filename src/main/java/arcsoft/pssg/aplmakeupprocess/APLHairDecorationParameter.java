/*
 * Bundles a decoration's template image, mask image, anchor points and mask rectangle, with no
 * setters. createWith fills it by reading text line by line, pulling point pairs and one rectangle
 * out with regular expressions, then attaching the two images. The getters return the stored
 * references as they are.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 饰品(发饰，贴纸等)饰品的数据包含图片，锚点，遮罩等数据。该类封装了底层接口需要使用的相关数据。
 *
 */
public class APLHairDecorationParameter 
{
	private RawImage m_templateImage;		//饰品的正常合成效果图
	private RawImage m_maskImage;			//饰品的mask图
	private Rect m_maskRect;               //mask在图像中的位置
	private int[] m_features;              //饰品的锚点列表
	
	public RawImage getTemplateImage() {
		return m_templateImage;
	}
	
	public RawImage getMaskImage() {
		return m_maskImage;
	}
	
	public int[] getFeaturePoints() {
		return m_features;
	}
	
	public Rect getMaskRect() {
		return m_maskRect;
	}

	APLHairDecorationParameter()
	{
		;
	}
	
	/**
	 * Returns null if any argument is null; otherwise it always returns an object with both images
	 * set, even when parsing fails.
	 */
	public static APLHairDecorationParameter createWith(byte[] featurePinfo, RawImage templateImage, RawImage maskImage)
	{
		if(featurePinfo == null || templateImage == null || maskImage == null){
			return null;
		}
		
		APLHairDecorationParameter param = new APLHairDecorationParameter();
		
		try {
			String xmlStr = new String(featurePinfo, "UTF-8");
			int length = xmlStr.length();
			if(length > 0)
			{
				// Holds up to 100 (x, y) pairs; a 101st pair throws
				// ArrayIndexOutOfBoundsException, and the catch below turns that into m_features =
				// null.
				int[] temp = new int[200];
				BufferedReader reader = new BufferedReader(new StringReader(xmlStr));
				// Only unsigned digits match, so a pair such as '(-5, 7)' is skipped entirely,
				// while 'HairKeyPoint (12, 34) (56,78)' yields 12, 34, 56, 78.
				Pattern pointPattern = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
				Pattern rectPattern = Pattern.compile("\\((\\d+),\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)\\)");
				String line = "";
				int num = 0;
				while((line = reader.readLine()) != null)
				{
					if(line.contains("HairKeyPoint")){
						Matcher matcher = pointPattern.matcher(line);
						while(matcher.find()) {
							String x = matcher.group(1);
							String y = matcher.group(2);
							if(x != null && y != null){
								temp[num++] = Integer.parseInt(x);
								temp[num++] = Integer.parseInt(y);
							}
						}
					}
                    else if(line.contains("maskLocation")){
						Matcher matcher = rectPattern.matcher(line);
						while(matcher.find()) {
							String left = matcher.group(1);
							String top = matcher.group(2);
							String right = matcher.group(3);
							String bottom = matcher.group(4);
							if(left != null && top != null && right != null && bottom != null){
								// A later match overwrites the rectangle, and with no maskLocation
								// line m_maskRect stays null.
								param.m_maskRect = new Rect(Integer.parseInt(left),Integer.parseInt(top),Integer.parseInt(right),Integer.parseInt(bottom));
							}
						}
            		}
				}
				
				// With no key points, m_features stays null rather than becoming an empty array.
				if(num > 0){
					 param.m_features = new int[num];
					 System.arraycopy(temp, 0, param.m_features, 0, num);
				}
			}
        }
		catch (Exception e)
		{
			e.printStackTrace();
            param.m_features = null;
        }

        param.m_templateImage = templateImage;
        param.m_maskImage = maskImage;
        
        return param;
	}
}
