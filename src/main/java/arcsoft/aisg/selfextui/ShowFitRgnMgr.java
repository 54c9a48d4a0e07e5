/*
 * Places an image in a view. makeImg2ViewMatrix maps image pixels to screen space, using the image
 * size, rotation and mirroring, the control size and the delegate's world matrix. The other
 * calculations are built on that matrix: calcCurrentScaleOffset reads the current scale and center
 * offset back out of it, and calcScaleOffset finds a zoom factor and shift that center an image
 * region in the fitting bound. calcOffsetForBestShowBy then closes any gaps that would be left
 * inside that bound. The fitting bound is the stored target region clipped to the control, or else
 * the whole control. The shared state is the weak delegate, the target region, the minimum-show
 * type and a clipped face rectangle.
 */
package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;

import java.lang.ref.WeakReference;

/** 显示区域管理，负责更新"显示自适应"
 * <p> Feature: <br>
 * - (feat_1): 受控显示（控制target_fitting_region == ShowView）,<br>
 * - (feat_2):保证图像能完整填充ShowView(无半点空白), (可选)保证图片能完整显示  <br>
 */
class ShowFitRgnMgr
{
	/**
	 * Every method re-reads this with get(). Once it is cleared (for example by recycle()), they
	 * fall back to null or zero sizes, and the calculations then return false, (0,0) or an
	 * identity matrix.
	 */
	private WeakReference<FitRgnMgrCallback> m_delegate = null;

	interface FitRgnMgrCallback {
		Matrix getWorldMatrix();
		RawImage RawImageObj();
		int getCtrlWidth();
		int getCtrlHeight();
	}
	
	/** 
	 * <p>方法说明 : 构造函数
	 */
	ShowFitRgnMgr( FitRgnMgrCallback delegate_)
	{ 
		m_delegate = new WeakReference<FitRgnMgrCallback>(delegate_);
		// FITIN is the default; only setMinShowType changes it.
		m_enumMinShowType = GLImageView.GLIVMinShowType.FITIN;
	}
	
	/** 
	 * <p>方法说明 : 相对于(0,0,imageWidth,imageHeight)，将bounds调整到合理的范围；不相交时取整张图
	 */
	private Rect fitImageRect( Rect rcImgInOG )
	{
		Rect rcRet = null;
		RawImage image = null;
		
		FitRgnMgrCallback delegate = m_delegate.get();
		if (delegate != null) {
			image = delegate.RawImageObj();
		}
		if (image != null && rcImgInOG != null)
		{
			rcRet = new Rect(rcImgInOG);
			// intersect clips rcRet in place and returns false without changing it when there is
			// no overlap. Example with a 100x80 image: (90,70,150,120) becomes (90,70,100,80),
			// while (200,200,300,300) falls back to the whole image.
			if (!rcRet.intersect( 0,0,image.imageWidth(),image.imageHeight() ))
			{
				rcRet.set(0,0,image.imageWidth(),image.imageHeight());
			}
		}
		
		return rcRet;
	}

	// ***********************************************************
	/*  缩放和偏移  */

	/** 计算当前的缩放和偏移
	 *  <p>[0] = Scale（图原始坐标转换到view中，显示图片的缩放）
	 *  <p>[1] = OffsetX (图中心相对于控件中心)
	 *  <p>[2] = OffsetY (图中心相对于控件中心)
	 */
	boolean calcCurrentScaleOffset ( float[] outScaleOffsetXY )
	{
		FitRgnMgrCallback delegate = m_delegate.get();
		
		RawImage image = null;
		int iCtrlWidth = 0;
		int iCtrlHeight = 0;
		int iImageWidth = 0;
		int iImageHeight = 0;
		if (delegate != null) {
			image = delegate.RawImageObj();
			iCtrlWidth = delegate.getCtrlWidth();
			iCtrlHeight = delegate.getCtrlHeight();
		}
		if (image != null) {
			iImageWidth = image.imageWidth();
			iImageHeight = image.imageHeight();
		}

		// The control size is not checked here; if it is zero, makeImg2ViewMatrix returns
		// identity, giving scale 1 and the raw image center as the offset.
		if( outScaleOffsetXY == null || outScaleOffsetXY.length < 3
				|| iImageWidth <= 0 || iImageHeight <= 0 ) {
			return false;
		}
		Matrix matrix = makeImg2ViewMatrix(null);
		
		float[] ptsSrc = new float[4];    //按 X,Y 顺序存储点
		ptsSrc[0] = 0;	ptsSrc[1] = 0;
		ptsSrc[2] = iImageWidth; ptsSrc[3] = 0;
		matrix.mapPoints(ptsSrc);
		//
		double dX = ptsSrc[2]-ptsSrc[0], dY = ptsSrc[3]-ptsSrc[1];
		// The scale is the length of the mapped top edge divided by the image width, so rotation
		// does not affect it. Example: a 400-wide edge mapped from (0,0) to (0,200) gives 0.5.
		outScaleOffsetXY[0] = (float) Math.sqrt(dX*dX+dY*dY) / (float)iImageWidth;    //from p0 to p1 in Width
		//
		ptsSrc[0] = iImageWidth/2.0f;        ptsSrc[1] = iImageHeight/2.0f;
		// The image center is mapped straight into slots [1] and [2], which are then made relative
		// to the control center.
		matrix.mapPoints(outScaleOffsetXY,1, ptsSrc,0, 1);
		outScaleOffsetXY[1] -= iCtrlWidth/2.0f;                   //convert start point of offset
		outScaleOffsetXY[2] -= iCtrlHeight/2.0f;
		//
		return true;
	}
	
	/** 使被控制区域显示得更好的offset；<br>
	 * 
	 * @param transform_img2view: 当前的Image->View变换；out_ratio不为null时会被追加该缩放
	 * @param out_ratio: 从transform_img2view-->newMatrix时的缩放比率；如果其为null,则只按当前变换计算offset
	 * @return (0,0) when error or target region is empty, else the offset to apply after the transform
	 */
	PointF calcOffsetForBestShowBy( Matrix transform_img2view, Float out_ratio )
	{
		PointF offset_ret = new PointF(0,0);
		
		FitRgnMgrCallback delegate = m_delegate.get();
		
		RawImage image = null;
		if (delegate != null) {
			image = delegate.RawImageObj();
		}
		Rect rcFittingBound = retrieveFittingBound();
		if( image == null || image.imageWidth() <= 0 || image.imageHeight() <= 0 || rcFittingBound.right<=rcFittingBound.left || rcFittingBound.bottom<=rcFittingBound.top )
		{
			return offset_ret;
		}

		RectF bound_in_view = new RectF(0, 0, image.imageWidth(), image.imageHeight());
		GLImageView.NewBoundsAfterTransform( transform_img2view, bound_in_view );
		
		float fWOffsetLeft,fWOffsetRight;
		float fHOffsetTop,fHOffsetBottom;
		// bounds before scaling by out_ratio
		float fOldLeft = 0.0f, fOldRight = 0.0f;
		float fOldTop = 0.0f, fOldBottom = 0.0f;
		if( out_ratio != null )
		{
			fOldLeft = bound_in_view.left;    fOldRight = bound_in_view.right;
			fOldTop  = bound_in_view.top;     fOldBottom = bound_in_view.bottom;
			
			// This mutates the caller's matrix, so the caller sees the extra scale after the call.
			transform_img2view.postScale(out_ratio, out_ratio);
			bound_in_view.set( 0, 0, image.imageWidth(), image.imageHeight() );
			GLImageView.NewBoundsAfterTransform( transform_img2view, bound_in_view );
		}
		// bounds after scaling
		fWOffsetLeft = bound_in_view.left;    fWOffsetRight = bound_in_view.right;
		fHOffsetTop  = bound_in_view.top;     fHOffsetBottom = bound_in_view.bottom;
		//////////////////////////////////////////////
		// X: decide whether the old (pre-scale) or new bounds leave a gap in the fitting region
		boolean bCheckOldX = false;
		boolean bCheckNewX = false;
		// When out_ratio is given and the pre-scale bounds already left a gap, the choice of case
		// uses the old bounds, but the offset itself is always measured from the new bounds.
		if( out_ratio != null && (fOldLeft>rcFittingBound.left || fOldRight<rcFittingBound.right) )
		{
			bCheckOldX = true;
		}
		else if( fWOffsetLeft>rcFittingBound.left || fWOffsetRight<rcFittingBound.right )
		{
			bCheckNewX = true;
		}
		float fWOffset = 0.0f, fHOffset = 0.0f;
		if( bCheckOldX || bCheckNewX )
		{
			float fLeft = bCheckNewX ? fWOffsetLeft : fOldLeft;
			float fRight = bCheckNewX ? fWOffsetRight : fOldRight;
			// Example with a fitting range of 0..1000. New bounds 100..700 are narrower, so they
			// are centered: 500-400=100. Bounds 50..1250 leave a left gap: 0-50=-50. Bounds
			// -300..900 leave a right gap: 1000-900=100.
			if( (fRight-fLeft) < rcFittingBound.width() ) //no 'w' within
			{
				//	offset to centeralize me
				fWOffset = ( rcFittingBound.centerX() - (fWOffsetRight+fWOffsetLeft)/2.0f );
			}
			else if( fLeft > rcFittingBound.left )
			{
				fWOffset = rcFittingBound.left - fWOffsetLeft;
			}
			else
			{
				fWOffset = rcFittingBound.right - fWOffsetRight;
			}
		}
		//////////////////////////////////////////////
		// Y: same as X
		boolean bCheckOldY = false;
		boolean bCheckNewY = false;
		// Same decision as for X, using top and bottom.
		if( out_ratio != null && (fOldTop>rcFittingBound.top || fOldBottom<rcFittingBound.bottom) )
		{
			bCheckOldY = true;
		}
		else if( fHOffsetTop>rcFittingBound.top || fHOffsetBottom<rcFittingBound.bottom )
		{
			bCheckNewY = true;
		}
		if( bCheckOldY || bCheckNewY )
		{
			float fTop = bCheckNewY ? fHOffsetTop : fOldTop;
			float fBottom = bCheckNewY ? fHOffsetBottom : fOldBottom;
			if( (fBottom-fTop) < rcFittingBound.height() ) //no 'h' within
			{
				//	offset to centeralize me
				fHOffset = ( rcFittingBound.centerY() - (fHOffsetTop+fHOffsetBottom)/2.0f );
			}
			else if( fTop > rcFittingBound.top )
			{
				fHOffset = rcFittingBound.top - fHOffsetTop;
			}
			else
			{
				fHOffset = rcFittingBound.bottom - fHOffsetBottom;
			}
		}
		
		offset_ret.set( fWOffset, fHOffset );
		return offset_ret;
	}
	
	/** 计算使bounds_intel_view(图像坐标)最佳显示于适应区域的缩放和偏移. <br>
	 * 
	 * @param bounds_intel_view: 图像中需要显示的区域；为null或空时取整张图
	 * @param outScaleOffsetXY: 返回值: [0]==缩放, [1]==水平偏移, [2]==垂直偏移
	 * @return 成功为true
	 */
	boolean calcScaleOffset( Rect bounds_intel_view, float[] outScaleOffsetXY )
	{
		FitRgnMgrCallback delegate = m_delegate.get();
		
		RawImage image = null;
		if (delegate != null) {
			image = delegate.RawImageObj();
		}
		Rect rcFittingBound = retrieveFittingBound();
		if( outScaleOffsetXY == null || outScaleOffsetXY.length < 3 || image == null || image.imageWidth() <= 0 || image.imageHeight() <= 0
				|| rcFittingBound.right<=rcFittingBound.left || rcFittingBound.bottom<=rcFittingBound.top )
		{
			return false;
		}
		
		// A null or empty region means the whole image.
		if( bounds_intel_view == null || bounds_intel_view.isEmpty() )
		{
			bounds_intel_view = new Rect( 0,0,image.imageWidth(),image.imageHeight() );
		}
		Matrix img2view_matrix = makeImg2ViewMatrix(null);
		RectF bounds_tmp_view = new RectF( bounds_intel_view );
		GLImageView.NewBoundsAfterTransform( img2view_matrix, bounds_tmp_view );//即有视图坐标的bounds_tmp_view
		float fWidth = bounds_tmp_view.width();
		float fHeight = bounds_tmp_view.height();
		// scale that makes the region fit inside the fitting bound
		float r = Math.min( rcFittingBound.width() / fWidth, rcFittingBound.height() / fHeight );
		// In FITOUT mode, the whole image scaled by r must cover the bound. Otherwise r grows by
		// the larger shortfall ratio; for example, a 600x800 result in an 800x600 bound multiplies
		// r by max(800/600, 600/800)≈1.33.
		if( m_enumMinShowType == GLImageView.GLIVMinShowType.FITOUT )
		{
			// the whole image must cover the fitting bound
			Matrix matrix_try = new Matrix( img2view_matrix );
			matrix_try.postScale( r, r );
			bounds_tmp_view.set( 0, 0, image.imageWidth(), image.imageHeight() );
			GLImageView.NewBoundsAfterTransform( matrix_try, bounds_tmp_view );
			if( bounds_tmp_view.width() < rcFittingBound.width() || bounds_tmp_view.height() < rcFittingBound.height() )
			{
				r *= Math.max( rcFittingBound.width() / bounds_tmp_view.width(), rcFittingBound.height() / bounds_tmp_view.height() );
			}
		}
		else if( bounds_intel_view.width() == image.imageWidth() && bounds_intel_view.height() == image.imageHeight() )
		{
			// whole image: shrink so that it stays within the fitting bound
			Matrix matrix_try = new Matrix( img2view_matrix );
			matrix_try.postScale( r, r );
			bounds_tmp_view.set( bounds_intel_view );
			GLImageView.NewBoundsAfterTransform( matrix_try, bounds_tmp_view );
			if( bounds_tmp_view.width() > rcFittingBound.width() )
			{
				r = r * rcFittingBound.width() / bounds_tmp_view.width();
			}
			else if( bounds_tmp_view.height() > rcFittingBound.height() )
			{
				r = r * rcFittingBound.height() / bounds_tmp_view.height();
			}
		}
		// The scale is about the view origin, so the region center moves, and the translation
		// below corrects for that.
		img2view_matrix.postScale( r, r );
		
		// move the region center to the fitting bound center
		outScaleOffsetXY[0] = (bounds_intel_view.left + bounds_intel_view.right) / 2.0f;
		outScaleOffsetXY[1] = (bounds_intel_view.top + bounds_intel_view.bottom) / 2.0f;
		img2view_matrix.mapPoints( outScaleOffsetXY, 0, outScaleOffsetXY, 0, 1 );
		float offsetH = rcFittingBound.centerX() - outScaleOffsetXY[0];
		float offsetV = rcFittingBound.centerY() - outScaleOffsetXY[1];
		img2view_matrix.postTranslate( offsetH, offsetV );
		// With a null ratio, this only inspects the already-translated matrix and returns any
		// extra shift needed to close gaps; that shift is added to the centering offset.
		PointF paresTranConsider = calcOffsetForBestShowBy( img2view_matrix, null);
		
		//set result
		offsetH = offsetH + paresTranConsider.x;
		offsetV = offsetV + paresTranConsider.y;
		// r is a factor relative to the current image-to-view matrix, and the offsets are in view
		// pixels.
		outScaleOffsetXY[0] = r;
		outScaleOffsetXY[1] = offsetH;
		outScaleOffsetXY[2] = offsetV;
		
		return true;
	}

	// ***********************************************************
	/*  其它  */
	Matrix makeImg2ViewMatrix( Matrix outMatrixToStore )
	{
		FitRgnMgrCallback delegate = m_delegate.get();
		
		RawImage image = null;
		int iCtrlWidth = 0;
		int iCtrlHeight = 0;
		int iImageWidth = 0;
		int iImageHeight = 0;
		if (delegate != null) {
			image = delegate.RawImageObj();
			iCtrlWidth = delegate.getCtrlWidth();
			iCtrlHeight = delegate.getCtrlHeight();
		}
		if (image != null) {
			iImageWidth = image.imageWidth();
			iImageHeight = image.imageHeight();
		}
		Matrix matrix = new Matrix();
		
		// On any non-positive size this returns identity and leaves outMatrixToStore untouched.
		if (iImageWidth <= 0 || iImageHeight <= 0 || iCtrlWidth <= 0 || iCtrlHeight <= 0) {
			return matrix;
		}
		
		// maps [-1,1] normalized space (y up) to control space (origin at top-left)
		Matrix matrixInverse = new Matrix();
		{
			// Together with the translation, this maps normalized (-1,1) to (0,0) and (1,-1) to
			// (cw,ch). outMatrixToStore receives the opposite mapping, from control to normalized
			// space.
			matrixInverse.postScale( (float)iCtrlWidth/2.0f, -iCtrlHeight/2.0f, -1.0f, 1.0f );
			matrixInverse.postTranslate( 1.0f, -1.0f );
			// Save the inverse to 'outMatrixToStore' if not null
			if( outMatrixToStore != null )
			{
				matrixInverse.invert(outMatrixToStore);
			}
		}
		//(1) Image坐标系 -> 以中心为原点的归一化坐标系
		{
			// This maps image (0,0) to (-1,1) and (w,h) to (1,-1), with y pointing up.
			matrix.postScale( 2.0f/(float)iImageWidth, -2.0f/(float)iImageHeight );
			matrix.postTranslate( -1.0f, 1.0f );
		}
		//(2) 旋转 && 镜像
		{
			int deg = image.getCWDegree();
			// With y up, a positive Matrix rotation turns counterclockwise, so 270 gives the 90°
			// clockwise turn. Quarter turns swap the displayed width and height, and other degrees
			// leave the matrix unrotated.
			switch( deg )
			{
			case 90:
				matrix.postRotate( 270.0f );
				//	交换宽高
				int wh = iImageWidth;
				iImageWidth = iImageHeight;
				iImageHeight = wh;
				break;
			case 180:
				matrix.postRotate( 180.0f );
				break;
			case 270:
				matrix.postRotate( 90.0f );
				//	交换宽高
				wh = iImageWidth;
				iImageWidth = iImageHeight;
				iImageHeight = wh;
				break;
			default:
				break;
			}
			//
			if( image.isHMirror() )
			{
				matrix.postScale( -1.0f, 1.0f );
			}
			if( image.isVMirror() )
			{
				matrix.postScale( 1.0f, -1.0f );
			}
		}
		//(3) 按图与控件的宽高比缩放
		{
			// This sets the image span to its pixel size in the control. Example: a 400x200 image
			// in an 800x400 control spans 1 normalized unit, which becomes 400x200 control pixels,
			// centered.
			matrix.postScale( (float)iImageWidth/(float)iCtrlWidth, (float)iImageHeight/(float)iCtrlHeight );
		}
		//(4) 归一化坐标系 -> 窗口控件显示空间
		{
			matrix.postConcat(matrixInverse);
		}
		//(5) 窗口控件显示空间 -> 世界屏幕显示空间
		{
			// The delegate and image are non-null here, because positive sizes could only come
			// from them.
			matrix.postConcat( delegate.getWorldMatrix() );
		}
		
		return matrix;
	}

	/**
	 * Clears the delegate reference and the target region; the face rectangle and min-show type
	 * remain.
	 */
	void recycle()
	{
		if( m_delegate != null )
			m_delegate.clear();
		m_rcFittingRegion = null;
	}

	/**
	 * Returns a copy. With no region and no delegate it is (0,0,0,0), which the calculations
	 * reject as empty.
	 */
	public Rect retrieveFittingBound()
	{
		if( m_rcFittingRegion != null )//is valid
			return new Rect(m_rcFittingRegion);
		else
		{
			int iCtrlWidth = 0;
			int iCtrlHeight = 0;
			
			FitRgnMgrCallback delegate = m_delegate.get();
			
			if (delegate != null) {
				iCtrlWidth = delegate.getCtrlWidth();
				iCtrlHeight = delegate.getCtrlHeight();
			}
			
			return new Rect(0, 0, iCtrlWidth, iCtrlHeight);
		}
	}
	
	Rect getActiveFaceRect()
	{
		// Returns the stored instance itself, so changes made by callers change this manager's
		// state.
		return m_activeFaceRect;
	}
	
	void setActiveFaceRect( Rect rcImgInOG_ )
	{
		if( rcImgInOG_ == null )
			m_activeFaceRect = null;
		else
		{
			// When no image is available, fitImageRect returns null and the face rectangle is
			// cleared.
			m_activeFaceRect = fitImageRect( rcImgInOG_ );
		}
	}
	
    private GLImageView.GLIVMinShowType m_enumMinShowType;
    /** 设置最小显示类型。<br>
     * 
     * @param _enumMST
     * @return 存在变化，true；否则，false
     */
    boolean setMinShowType( GLImageView.GLIVMinShowType _enumMST )
    {
    	// Enum values are compared by reference.
    	if( m_enumMinShowType != _enumMST )
    	{
    		m_enumMinShowType = _enumMST;
			return true;
    	}
		return false;
    }
    //
    private Rect m_rcFittingRegion;
	// 将指定区域(限制在控件范围内)作为目标显示大图的适应区域，保存副本；与控件不相交或为null时清空；有变化时返回true
	boolean setTargetRegion( Rect rc_t )
	{
		Rect rcOld = m_rcFittingRegion;
		if( rc_t == null )
			m_rcFittingRegion = null;
		else
		{
			int iCtrlWidth = 0;
			int iCtrlHeight = 0;
			
			FitRgnMgrCallback delegate = m_delegate.get();
			
			if (delegate != null) {
				iCtrlWidth = delegate.getCtrlWidth();
				iCtrlHeight = delegate.getCtrlHeight();
			}
			
			m_rcFittingRegion = new Rect(rc_t);
			// If the delegate is gone, the control is 0x0, the intersection fails, and the region
			// is cleared.
			if( !m_rcFittingRegion.intersect( 0,0,iCtrlWidth,iCtrlHeight ) )
				m_rcFittingRegion = null;
		}
		
		// Reports a change only when the reference differs and the new value is null or unequal.
		// Example: old (0,0,100,100) and a new copy with the same coordinates give false, while a
		// non-null old region and a null new one give true.
		return( rcOld!=m_rcFittingRegion && (null == m_rcFittingRegion || !m_rcFittingRegion.equals(rcOld)) );
	}

	/**
	 * Image coordinates, clipped to the image by fitImageRect.
	 */
	private Rect m_activeFaceRect;
}
