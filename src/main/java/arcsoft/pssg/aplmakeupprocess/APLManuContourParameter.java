/*
 * Parses a UTF-8 text description of a manual contour into face key points and a list of contour
 * areas. The text is read line by line. Every "(x, y)" pair on a line mentioning KeyPoint goes
 * into one shared key-point buffer. Each line mentioning ContourPoint becomes one
 * APLManuContourArea, with its pairs split into positive and negative points. After all lines are
 * read, the key points are reduced to the 22-point stick layout by
 * APLManuPaintParameter.convertStickKeyPoint.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLManuContourParameter {
        
    /**
     * Holds the points of one ContourPoint line as flat x,y arrays; either array is null when that
     * line had no points of its kind.
     */
    public static class APLManuContourArea {
        private int[] m_negtivetPoints;
        private int[] m_positivePoints;
        
        private APLManuContourArea() {}
        
        public static APLManuContourArea createWith(int[] positivePoints, int[] negtivetPoints) {
            APLManuContourArea result = new APLManuContourArea();
            result.m_negtivetPoints = negtivetPoints;
            result.m_positivePoints = positivePoints;
            return result;
        }

        public int[] getNegtivetPoints() {
            return m_negtivetPoints;
        }

        public int[] getPositivePoints() {
            return m_positivePoints;
        }
    }

	private int[] m_features;
    private ArrayList<APLManuContourArea> m_areaPts;

	private APLManuContourParameter() {}
	
	public ArrayList<APLManuContourArea> getAreaPts() {
	    return m_areaPts;
	}
	
	public int[] getFeatures() {
		return m_features;
	}
	
	/**
	 * Returns null for null input, and an object with both fields null when the text is empty. If
	 * an exception is thrown, such as a NumberFormatException from a number too large for int, the
	 * stack trace is printed and an object is still returned with features and areas null.
	 */
	public static APLManuContourParameter createWith(byte[] byteData) {
		if (byteData == null)
			return null;
		
		APLManuContourParameter result = new APLManuContourParameter();
		try {
			String content = new String(byteData, "UTF-8");
			if (content.length() > 0) {
				int[] keyPoints = new int[200];
				int nKeyPointCount = 0;
				ArrayList<APLManuContourArea> areaParas = new ArrayList<APLManuContourArea>();
				BufferedReader reader = new BufferedReader(new StringReader(content));
				String line = null;
				// Matches a parenthesized pair of unsigned decimal integers with optional spaces
				// after the comma, so "(12, 34)" yields 12 and 34; a sign inside the parentheses
				// stops the pair from matching.
				Pattern pattern = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");  
				
				while ((line = reader.readLine()) != null) {
					// A line holding both markers is read only as a key-point line, and key-point
					// lines anywhere in the text append to the same buffer in order.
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
					else if (line.contains("ContourPoint")) {
					    Matcher matcher = pattern.matcher(line);  
					    int nStartPos = 0;
						int[] tmpDraw = new int[800];
                        int[] tmpEraser = new int[800];
                        int nEraserPtCount = 0;
                        int nDrawPtCount = 0;
                        
                        // Once a '-' appears between points, the remaining points of the line are eraser points
                        boolean positive = true;
                        while (matcher.find()) {  
                            String x = matcher.group(1);  
                            String y = matcher.group(2);  
                            int nPos = matcher.start();
                            
                            // Checks the text between the previous match and this one; for the
                            // first match that is the label before it. For "ContourPoint (1,2)
                            // (3,4) - (5,6)" the area gets positive [1,2,3,4] and negative [5,6].
                            if (nPos > nStartPos) {
                                String symbol = line.substring(nStartPos, nPos);
                                if (symbol.contains("-"))
                                    positive = false;
                            }
                            if (x != null && y != null) {
                                if (positive) {
                                    tmpDraw[nDrawPtCount++] = Integer.parseInt(x);
                                    tmpDraw[nDrawPtCount++] = Integer.parseInt(y);
                                } 
                                else {
                                    tmpEraser[nEraserPtCount++] = Integer.parseInt(x);
                                    tmpEraser[nEraserPtCount++] = Integer.parseInt(y);
                                } 
                            }
                            
                            nStartPos = matcher.end();
                        } 
                        
                        // Each array is trimmed to the exact count, twice the number of points; a
                        // ContourPoint line with no matches still adds an area with both arrays
                        // null.
                        int[] positivePoints = null;
                        if (nDrawPtCount > 0) {
                            positivePoints = new int[nDrawPtCount];
                            System.arraycopy(tmpDraw, 0, positivePoints, 0, nDrawPtCount);
                        }
                        int[] negtivetPoints = null;
                        if (nEraserPtCount > 0) {
                            negtivetPoints = new int[nEraserPtCount];
                            System.arraycopy(tmpEraser, 0, negtivetPoints, 0, nEraserPtCount);
                        }
					    
                        APLManuContourArea areaPoints = APLManuContourArea.createWith(positivePoints, negtivetPoints);
                        areaParas.add(areaPoints);
					}
				}
				
				if (nKeyPointCount > 0) {
				    // The whole 200-entry buffer is passed, not just its filled part, and the
				    // stick layout picks points from it by index.
				    int[] tmpPoints = APLManuPaintParameter.convertStickKeyPoint(keyPoints);
				    result.m_features = new int[tmpPoints.length];
		             System.arraycopy(tmpPoints, 0, result.m_features, 0, tmpPoints.length);
				}

                result.m_areaPts = areaParas;
			}
			
		} catch ( Exception e ) {
			e.printStackTrace();
			result.m_features = null;
		}
		
		return result;
	}
	
}
