/*
 * Parses a UTF-8 text of "(x, y)" pairs into face key points and left and right eye color
 * concealer points, which callers read through the public fields. Lines mentioning KeyPoint,
 * LeftEyeColorConcealer or RightEyeColorConcealer each append their pairs to a separate buffer.
 * After reading, the key points are reduced to the 22-point stick layout by convertStickKeyPoint,
 * which APLManuContourParameter also uses.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLManuPaintParameter {

	public int[] m_features;
	public int[] m_leftPoints;
	public int[] m_rightPoints;
	
	// Indices of the key points kept when converting to the 22-point stick layout
	static int[] stickKeyPointIdx = new int[] { 
								 30,33,36,
								 0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13,
								 17,15,18,
								 20,22,26,28 };
	
	private APLManuPaintParameter() {}
	
	/**
	 * Builds a 44-int array of 22 x,y pairs, taking input point stickKeyPointIdx[ii] for output
	 * point ii; for example, output point 0 is input point 30, read from keyPoints[60] and
	 * keyPoints[61]. Arrays shorter than 46 ints are returned as they are, not copied.
	 */
	public static int[] convertStickKeyPoint(int[] keyPoints) {
        int nPoint = 22, nIndex = 0;
        if (keyPoints.length < 46)
            return keyPoints;

        int[] points = new int[nPoint * 2];
        for (int ii = 0; ii < nPoint; ++ii) {
            nIndex = 2 * ii;
            points[nIndex] = keyPoints[stickKeyPointIdx[ii] * 2];
            points[nIndex + 1] = keyPoints[stickKeyPointIdx[ii] * 2 + 1];
        }

        return points;
	}
	
	/**
	 * Returns null for null input; for empty text, or for a marker that no line supplies pairs
	 * for, the matching field stays null. On an exception the stack trace is printed, m_features
	 * is cleared and the object is still returned.
	 */
	public static APLManuPaintParameter createWith(byte[] byteData) {
		if (byteData == null)
			return null;
		
		APLManuPaintParameter result = new APLManuPaintParameter();
		try {
			String content = new String(byteData, "UTF-8");
			if (content.length() > 0) {
				int[] keyPoints = new int[200];
				int nKeyPointCount = 0;
				int[] leftEyeColorConcealer = new int[200];
				int nLeftCount = 0;
				int[] rightEyeColorConcealer = new int[200];
				int nRightCount = 0;
				
				BufferedReader reader = new BufferedReader(new StringReader(content));
				String line = null;
				Pattern pattern = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");  
				
				while ((line = reader.readLine()) != null) {
					// Key-point lines are tested first, so a line naming both a key point and a
					// concealer marker is read only as key points.
					if (line.contains("KeyPoint")) {
						Matcher matcher = pattern.matcher(line);  
						
						while (matcher.find()) {  
							String x = matcher.group(1);  
							String y = matcher.group(2);  
							if (x != null && y != null) {
								keyPoints[nKeyPointCount++] = Integer.parseInt(x);
								keyPoints[nKeyPointCount++] = Integer.parseInt(y);
							}
						}  
					} 
					else if (line.contains("LeftEyeColorConcealer")) {
					    Matcher matcher = pattern.matcher(line); 
	                    while (matcher.find()) {  
	                        String x = matcher.group(1);  
	                        String y = matcher.group(2);  
	                        if (x != null && y != null) {
	                            leftEyeColorConcealer[nLeftCount++] = Integer.parseInt(x);
	                            leftEyeColorConcealer[nLeftCount++] = Integer.parseInt(y);
	                        }
	                    }  
                    }
					else if (line.contains("RightEyeColorConcealer")) {
					    Matcher matcher = pattern.matcher(line); 
                        while (matcher.find()) {  
                            String x = matcher.group(1);  
                            String y = matcher.group(2);  
                            if (x != null && y != null) {
                                rightEyeColorConcealer[nRightCount++] = Integer.parseInt(x);
                                rightEyeColorConcealer[nRightCount++] = Integer.parseInt(y);
                            }
                        }  
                    }
				}
				
				if (nKeyPointCount > 0) {
				    int[] stickKeyPt = convertStickKeyPoint(keyPoints);
				    result.m_features = new int[stickKeyPt.length];
		             System.arraycopy(stickKeyPt, 0, result.m_features, 0, stickKeyPt.length);
				}
                // Each side is copied at its exact length, twice its point count.
                if (nLeftCount > 0) {
                    result.m_leftPoints = new int[nLeftCount];
                    System.arraycopy(leftEyeColorConcealer, 0, result.m_leftPoints, 0, nLeftCount);
                }
                if (nRightCount > 0) {
                    result.m_rightPoints = new int[nRightCount];
                    System.arraycopy(rightEyeColorConcealer, 0, result.m_rightPoints, 0, nRightCount);
                }
			}
			
		} catch ( Exception e ) {
			e.printStackTrace();
			result.m_features = null;
		}
		
		return result;
	}
	
}
