/*
 * Wraps a native hair-piece engine whose handle lives in m_hpEngineNativePtr. createWith makes the
 * native object, and setInputImageModel sends it the base image, face rectangle, roll angle,
 * outline points, a hair template and an optional color. The gesture methods then move, pan or
 * zoom control points and read the updated list back from native code, and makeResultImage renders
 * into a caller-supplied image. Most native calls return an int code that the Java side treats as
 * success only when 0. The last template and color accepted are cached so repeated setups resend
 * them only on change, and cleanMemory destroys the native object and drops these caches.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

public class APLHairPieceEngine extends APLBaseEngine
{
	public enum APLHairPieceEngineFingerState
	{
		APLHairPieceEngineFingerState_Down, //手指按下屏幕
		APLHairPieceEngineFingerState_Move, //手指在屏幕上滑动
		APLHairPieceEngineFingerState_UP, //手指离开屏幕
	}
	
	private RawImage m_inputImageModel;
	private APLHairParameter.APLHairTemplateParameter m_templateParam;
	private APLHairParameter.APLHairColorParameter m_colorParam;
	
	/**
	 * Zeroing the pointer after destroying keeps a second call from running hpEngineDestroy again.
	 */
	@Override
	protected void cleanMemory() {
		if(m_hpEngineNativePtr != 0)
		{
			hpEngineDestroy();
			m_hpEngineNativePtr = 0;
		}
		
		m_inputImageModel = null;
		m_templateParam = null;
		m_colorParam = null;
	}
	
	/**
	 * Returns null when native creation fails; otherwise sets the inherited reference count to 1.
	 */
	public static APLHairPieceEngine createWith()
	{
		APLHairPieceEngine engine = new APLHairPieceEngine();
		if(!engine.hpEngineCreate())
		{
			engine = null;
		}
		else
		{
			engine.m_refCount = 1;
		}
		return engine;
	}
	
	/**
	 * Null-safe comparison: two nulls are equal, a single null is not, and otherwise String.equals
	 * decides.
	 */
	private static boolean isEqualToString(String string1, String string2)
	{
		if(string1 == string2)
		{
			return true;
		}
		else if(string1 == null || string2 == null)
		{
			return false;
		}
		else
		{
			return string1.equals(string2);
		}
	}
	
	/**
	 * Sends null as the control point array; the result is true only when the native code returns
	 * 0.
	 */
	public boolean resetHairControlPoints()
	{
		return setControlPoints(null) == 0;
	}
	
	public boolean setHairControlPoints(int[] points)
	{
		return setControlPoints(points) == 0;
	}
	
	public boolean makeResultImage(RawImage resultImage)
	{
		int errorCode = makeResultImg(resultImage);
		return errorCode == 0;
	}
	
	/**
	 * 设置底图及底图信息和发饰模板信息、发色信息等相关数据
	 * @param contentImage 底图数据
	 * @param faceModel  底图的面部特征点、方向等信息
	 * @param outline   人脸底图中的五官轮廓点信息
	 * @param total     发饰模板在本引擎的对象
	 * @param colorItem 当前选择的发色
	 * @return   操作成功返回true，操作失败返回false
	 */
	public boolean setInputImageModel(RawImage contentImage, APLFaceModel faceModel
			, APLFaceOutline outline, APLHairParameter.APLHairTemplateParameter total, APLHairParameter.APLHairColorParameter colorItem)
	{
		// Starts at -1 so an early break on a null argument reports failure.
		int errorCode = -1;
		// The do/while(false) lets any failed step break straight to the single return at the end.
		do {
			// contentImage and colorItem are not checked here; a null colorItem clears the color
			// further down.
			if (faceModel == null || outline == null
					|| total == null)
			{
				DebugAssert.debug_NSParameterAssert(false);
				break;
			}
			
			errorCode = setInputImage(contentImage);
			if(errorCode != 0)
			{
				break;
			}
			// Stored only after the native side accepts the image, but a later failing step does
			// not undo it.
			m_inputImageModel = contentImage;
			
			Rect rect = faceModel.getFaceRect();
			int direction = faceModel.getRollDegree();
			int[] outlinePoints = outline.getAllIntKeyPoints();
			errorCode = setFaceInfo(rect.left, rect.top, rect.right, rect.bottom, direction, outlinePoints);
			if(errorCode != 0)
			{
				break;
			}
			
			boolean needProcess = false;
			
			// The template is resent only when none is cached or its identity string differs. A
			// new object with the same identity counts as unchanged, so its images and points are
			// not sent.
			if(m_templateParam == null
					|| !isEqualToString(total.templateIdentity(), m_templateParam.templateIdentity()))
			{
				Point hairSize = null;
				// A missing size fails the call and leaves the cached template as it was.
				if((hairSize = total.hairSize()) == null)  //缺失hairSize数据时操作失败
				{
					errorCode = -1;
					break;
				}
				
				
				/*
				 *    设置发饰模板信息
				 * 1, hairImage:  发饰图片
				 * 2, maskImage:  发饰的遮罩图片
				 * 3, controlPoints: 发饰的控制点数组，正值代表控制点在人脸图上位置的x坐标，负值代表控制点在人脸图上位置的y坐标
				 * 4, contourPoints:  发饰图片的contour点
				 * 5, hairBoundEndPtIdx:   刘海用的索引，由于发饰的刘海有两片，所以两个元素
				 * 6, width: 发饰图像的实际宽度
				 * 7, height:  发饰图像的实际高度
				 */
				errorCode = setHairTemplate(total.hairImage(), total.hairMaskImage(), total.controlPoints(),
						total.contourPoints(), total.hairBoundEndPtIdx(), hairSize.x, hairSize.y);
				if(errorCode != 0)
				{
					break;
				}
				m_templateParam = total;
				// A newly sent template forces the color to be sent again below, even when the
				// color item has not changed.
				needProcess = true;
			}
			
			if(needProcess || !APLMakeupItem.whetherSameObject(colorItem, m_colorParam))
			{
				if(colorItem != null)
				{
				    /*
					 *   设置发饰颜色信息
					 * 1, hairImage:  发色图片
					 * 2, intensityPercent:  发色培植，[0-100]，100代表原始强度
					 * 3, lightPercent: 发饰的光影影响，如果不希望添加后对脸上的皮肤图有光影影响 传0
					 */
					errorCode = setHairColor(colorItem.hairColorImage(), colorItem.intensity(), colorItem.lightStrength());
				}
				else
				{
					// A null color item sends a null image with zero intensity and zero light
					// strength.
					errorCode = setHairColor(null, 0, 0);
				}
				 
				if(errorCode != 0)
				{
					break;
				}
				// Cached only after the native call succeeds, including when colorItem is null.
				m_colorParam = colorItem;
			}
			
		}while(false);
		
		return errorCode == 0;
	}
	
	/**
	 * 
	 * 移动发饰的一个控制点
	 * @param modelCoordPt 手机屏幕坐标系中的手指坐标
	 * @param state  用来表示当前手势的状态(手指按下，手指滑动，手指离开)
	 * @return 联动后的控制点列表
	 */
	public int[] adjustHairWithPoint(Point modelCoordPt, APLHairPieceEngineFingerState state)
	{
		// Down becomes 1, Move becomes 2, and UP (or any other value) becomes 3; these are the
		// integers the native adjustHair receives.
		int stateValue;
		switch(state)
		{
		case APLHairPieceEngineFingerState_Down:
			stateValue = 1;
			break;
		case APLHairPieceEngineFingerState_Move:
			stateValue = 2;
			break;
		default:
			stateValue = 3;
		}
		
		// On failure the caller gets null; on success the list is read fresh from native code.
		int errorCode = adjustHair(modelCoordPt.x, modelCoordPt.y, stateValue);
		
		if(errorCode == 0)
		{
			return getHairControlPoints();
		}
		
		return null;
	}
	
	public int[] getHairControlPoints()
	{
		return getControlPoints();
	}
	
	/**
	 * Returns the updated control points after a successful pan, or null if the native call fails.
	 */
	public int[] panHairWithOffset(Point offset)
	{
		int errorCode = panHair(offset.x, offset.y);
		if(errorCode == 0)
		{
			return getHairControlPoints();
		}
		
		return null;
	}
	
	/**
	 * Overloads the private native zoomHairMove(int, int); this Point version returns the updated
	 * control points, or null on error.
	 */
	public int[] zoomHairMove(Point midPoint)
	{
		int errorCode = zoomHairMove(midPoint.x, midPoint.y);
		if(errorCode == 0)
		{
			return getHairControlPoints();
		}
		
		return null;
	}
	
	/**
	 * Unlike the move variant, it returns only success and no points; middlePoint fills the native
	 * translation arguments and bottomPoint the rotation ones.
	 */
	public boolean zoomHairTouch(Point middlePoint, Point bottomPoint)
	{
		int errorCode = zoomHairTouch(middlePoint.x, middlePoint.y, bottomPoint.x, bottomPoint.y);
		return errorCode == 0;
	}
	
	
	private APLHairPieceEngine()
	{
		;
	}
	/**
	 * No Java code here sets it to a non-zero value; cleanMemory resets it to 0 after destroying
	 * the engine.
	 */
	private long m_hpEngineNativePtr;  //代表底层对象的地址
	private native boolean hpEngineCreate();
	private native void hpEngineDestroy();
	
	private native int setFaceInfo(int from_x, int from_y, int to_x, int to_y, int angleOfAxisY, int[] outlinePoints);
	
	private native int setInputImage(RawImage contentImage);
	
	/**
	 * 
	 * @param hairImage  发饰图片
	 * @param maskImage   发饰的遮罩图片
	 * @param controlPoints  发饰的控制点数组，正值代表控制点在人脸图上位置的x坐标，负值代表控制点在人脸图上位置的y坐标
	 * @param contourPoints  发饰图片的contour点
	 * @param hairBoundEndPtIdx   刘海用的索引，由于发饰的刘海有两片，所以两个元素
	 * @param imageWidth    发饰图像的实际宽度
	 * @param imageHeight   发饰图像的实际高度
	 * @return 错误码
	 */
	private native int setHairTemplate(RawImage hairImage, RawImage maskImage, int[] controlPoints, int[] contourPoints, int[] hairBoundEndPtIdx, int imageWidth, int imageHeight);
				
	/**
	 * 
	 * @param hairColorImg  发色图片
	 * @param intensityPercent  发色培植，[0-100]，100代表原始强度
	 * @param lightPercent  发饰的光影影响，如果不希望添加后对脸上的皮肤图有光影影响 传0
	 * @return  错误码
	 */
	private native int setHairColor(RawImage hairColorImg, int intensityPercent, int lightPercent);
	
	//返回控制点列表，一维数组，每两个元素代表一个控制点，正值代表控制点在人脸图上位置的x坐标，负值代表控制点在人脸图上位置的y坐标
	private native int[] getControlPoints();
	
	//return 错误码
	private native int setControlPoints(int[] controls);
	
	/*移动发饰的一个控制点
	 . return: 错误码
	 x, y: 手机屏幕坐标系中的手指坐标
	 stateValue： 用来表示当前手势的状态(手指按下，手指滑动，手指离开)
	 */
	private native int adjustHair(int x, int y, int stateValue);
	
	private native int panHair(int x, int y);
	
	//meddlePoint: 中间点的坐标 。这个是相对于实际图片坐标系的。
	private native int zoomHairTouch(int tranlation_x, int tranlation_y, int rotation_x, int rotation_y);
	
	//meddlePoint: 中间点的坐标 。这个是相对于实际图片坐标系
	private native int zoomHairMove(int middlePoint_x, int middlePoint_y);
	
	private native int makeResultImg(RawImage resultImg);
}
