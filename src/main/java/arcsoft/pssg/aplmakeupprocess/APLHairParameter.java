/*
 * Carries hair-piece template data and hair-color settings in two small holders built only through
 * static createWith factories, since both constructors are private. The template holder takes its
 * identity string and two images directly. When given a UserData, it passes the UserData handle to
 * the native makeDataFor, and no Java code in this class assigns the point arrays or size. The
 * color holder stores an image and two ints, and its equality ignores the image.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Point;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * 发饰、发色数据的接口参数。发饰模板、发色等数据都是通过该类进行传递。
 * 该类被APLHairPieceEngine的setInputImageModel方法使用。
 *
 */
public class APLHairParameter 
{
	public static class APLHairTemplateParameter
	{
		private int[] m_contourPoints;       //发饰的contour点
		private int[] m_controlPoints;       //发饰的控制点
		private int[] m_hairBoundEndPtIdx;   //发饰的两片刘海的点的索引
		private RawImage m_hairImage;        //发饰图片
		private RawImage m_hairMaskImage;    //发饰的mask图
		private Point m_hairSize;            //发饰的实际宽高
		private String m_templateIdentity;   //代表发饰的字符串，绑定发饰模板。
		
		public int[] controlPoints() {
			return m_controlPoints;
		}
		
		public Point hairSize() {
			return m_hairSize;
		}
		
		public int[] hairBoundEndPtIdx() {
			return m_hairBoundEndPtIdx;
		}
		
		public int[] contourPoints() {
			return m_contourPoints;
		}
		
		public RawImage hairImage() {
			return m_hairImage;
		}
		
		public RawImage hairMaskImage() {
			return m_hairMaskImage;
		}
		
		public String templateIdentity() {
			return m_templateIdentity;
		}
		
		private APLHairTemplateParameter()
		{
			;
		}
		
		/**
		 * With a null userData, the contour, control, index and size fields all stay null.
		 */
		public static APLHairTemplateParameter createWith(String templateName, RawImage hairImage, RawImage hairMaskImage, UserData userData)
		{
			APLHairTemplateParameter param = new APLHairTemplateParameter();
			param.m_templateIdentity = templateName;
			param.m_hairImage = hairImage;
			param.m_hairMaskImage = hairMaskImage;
			
			if(userData != null)
			{
				makeDataFor(param, userData.getHandle());
			}
			return param;
		}
		
		/**
		 * Returns 0 for a null UserData without calling native code; otherwise returns the native
		 * count read from its handle.
		 */
		public static int readControlPointsCount(UserData userData)
		{
			if(userData != null)
			{
				return readCtrlPtCount(userData.getHandle());
			}
			return 0;
		}
	}
	
	public static class APLHairColorParameter
	{
		private RawImage m_hairColorImage;     //颜色图
		private int m_intensity;               //饰品图在人脸脸上的透明度强度
		private int m_lightStrength;           //饰品图对人脸脸上图的光影影响强度
		private String m_templateIdentity;     //代表发色的字符串，绑定发色模板
		
		public RawImage hairColorImage() {
			return m_hairColorImage;
		}
		
		public int intensity() {
			return m_intensity;
		}
		
		public int lightStrength() {
			return m_lightStrength;
		}
		
		public String templateIdentity() {
			return m_templateIdentity;
		}
		
		private APLHairColorParameter()
		{
			;
		}
		
		public static APLHairColorParameter createWith(String templateName, RawImage colorImage, int intensity, int lightStrength)
		{
			APLHairColorParameter param = new APLHairColorParameter();
			param.m_templateIdentity = templateName;
			param.m_hairColorImage = colorImage;
			param.m_intensity = intensity;
			param.m_lightStrength = lightStrength;
			return param;
		}
		
		/**
		 * Two parameters with different images but equal intensity, light strength and identity
		 * strings count as equal.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			// instanceof already yields false for null, so the explicit null test changes nothing.
			if(obj == null || !(obj instanceof APLHairColorParameter))
			{
				return false;
			}
			APLHairColorParameter secondObj = (APLHairColorParameter)obj;

	        if (m_intensity == secondObj.m_intensity
	        		&& m_lightStrength == secondObj.m_lightStrength
					&& APLMakeupItem.whetherSameObject(m_templateIdentity, secondObj.m_templateIdentity)) {
	            return true;
	        }
	        else
	        {
	        	return false;
	        }
		}
	}
	
	private static native int readCtrlPtCount(long userDataHandle);
	
	private static native void makeDataFor(APLHairTemplateParameter hairTemplateParameter, long userDataHandle);
}
