/*
 * Wraps an image buffer held by native code and keeps Java copies of its width, height and an
 * orientation bitfield. Almost every loader or copier calls a native routine and, on success,
 * re-reads width and height through objImgWidth/objImgHeight so the cached fields match the native
 * data. Image files take one of two routes: JPEG bytes go straight to native decoding, while other
 * files are decoded, scaled and rotated as Android Bitmaps before being handed to native code.
 * Output also goes through Bitmaps. A static initializer loads the native library, and the static
 * readFitMode, whose ordinal is passed to the native readers, is shared by all instances.
 */
package arcsoft.aisg.dataprovider;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.graphics.FileUtils;

public class RawImage {
	
	/**
	 * Forwards to native saveRawDataToImg only for a non-null path, so a null path returns false
	 * without any native call.
	 */
	private boolean saveRawImageWithFile(String path) {
		return path != null && saveRawDataToImg(path);
	}
	
	/**
	 * Format codes passed as the type argument of the native calls. The setData, copyData and
	 * resize wrappers treat type 0 as IMAGE_DATA_FMT_YUYV.
	 */
	public static final int IMAGE_DATA_FMT_DEFAULT = 0;
	public static final int IMAGE_DATA_FMT_NV21 = 3;
	public static final int IMAGE_DATA_FMT_NV12 = 4;
	public static final int IMAGE_DATA_FMT_YUYV = 5;
	public static final int IMAGE_DATA_FMT_YVYU = 6;
	public static final int IMAGE_DATA_FMT_RGB = 7;
	public static final int IMAGE_DATA_FMT_ABGR = 8;
	public static final int IMAGE_DATA_FMT_BGR = 16;
	public static final int IMAGE_DATA_FMT_ARGB = 17;
	public static final int IMAGE_DATA_FMT_RGBA = 18;
	public static final int IMAGE_DATA_FMT_GRAY = 19;

	/**
	 * The rotation lives in the bits selected by RAWDATA_CWROTATE_BIT_MASK. For example,
	 * setOrientation(90, true, false) stores 0x0101 | 0x0200 = 0x0301, and 0x0301 & 0x010F gives
	 * back 0x0101, which getCWDegree reads as 90.
	 */
	public static final int RAWDATA_ORIENTATION_90CW = 0x0101;
	public static final int RAWDATA_ORIENTATION_180CW = 0x0102;
	public static final int RAWDATA_ORIENTATION_270CW = 0x0103;
	public static final int RAWDATA_CWROTATE_BIT_MASK = 0x010F;

	/**
	 * The mirror flags lie outside the rotation mask, so they can be OR-ed with any rotation and
	 * tested on their own.
	 */
	public static final int RAWDATA_HMIRROR_BIT_MASK = 0x0200;
	public static final int RAWDATA_VMIRROR_BIT_MASK = 0x0400;

	/* enum of none original-pixel */
	public static final int IMAGE_DATA_FMT_BGRA = 9;
	/**
	 * Used only for RGB_565 bitmaps in copyDataFrom(Bitmap) and createBy(Bitmap). No setData or
	 * copyData switch lists it, so there it falls to the default branch.
	 */
	private static final int IMAGE_DATA_FMT_565 = 20;
    /**
     * Its ordinal is the fitMode passed to cacuFitSize and the native readers. Ordinal 0 picks the
     * exact shrink-to-fit branch in cacuFitSize, and any other ordinal picks the whole-number
     * reduction branch.
     */
    public enum RawReadFitMode {
    	FIT_MODE_FORPERFECT365,
    	FIT_MODE_FORCOMMON
    };
    
    static {
    	// Load failures are only printed. A failed load therefore shows up later, when the first
    	// native method is called and throws UnsatisfiedLinkError.
    	try {
    		System.loadLibrary("dataprovider");
    		setsysver(Build.VERSION.SDK_INT);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
    }

	/**
	 * Has an empty body. Calling it still triggers class initialization, which runs the static
	 * block that loads the library.
	 */
	public static void loadRelatedSoLib() {
	}

	/**
	 * Shared by every instance and read at each file load. setNewReadFitMode changes it for all
	 * later reads.
	 */
	private static RawReadFitMode readFitMode = RawReadFitMode.FIT_MODE_FORPERFECT365;
	
	private static native void setsysver(int sdkVersion);
	private native void objInit();
	private native void objFree();
	private native boolean assignData(byte[] data, int imgWid, int imgHgt, int type, int paramA, int paramB);
    private native boolean allocData(int imgWid, int imgHgt, int type);
    private native void dataDestroy();
    private native boolean readAsset(AssetManager assetMgr, String imgPath, int dstWid, int dstHgt, int paramA, int paramB);
    private native boolean resample2Raw(RawImage newRaw, Bitmap sample);
    private native boolean resample2bmp(Bitmap bitmap, Rect partialRect);
    private native boolean copyFrom(RawImage newRaw, boolean bFormatOnly);
    private native boolean copyAdaptively(Bitmap src);
    private native boolean copyFromBitmap(Bitmap src, int imgType);
    private native int  objImgWidth(long rawObj);
    private native int  objImgHeight(long rawObj);
    private native boolean saveData(String filePath);
    private native boolean saveRawDataToImg(String filePath);
    private native boolean readGeneral(String imgPath, int dstWid, int dstHgt, int paramA, int paramB);
    private native boolean readGeneralByRawdata(byte[] imgData, int fileSize, int dstWid, int dstHgt, int paramA, int paramB, int fitMode);
    private native boolean readGeneralByBitmap(Bitmap bitmap, int fileSize, int dstWid, int dstHgt, int paramA, int fitMode, boolean autoEnhancement);
    private native boolean readAssertByBuffer(byte[] data, int imgWid, int imgHgt, int type, int mode, int rotation, int index);
    private native boolean resampleByRaw(RawImage src, Rect partialRect);
    private native boolean resizeFromData(byte[] imgData, int width, int height, int typeID, int width_bytes, int extraPadBytes, int width_out, int height_out, int dataTransferType, int maskType);
    private native boolean jpgFile(byte[] imgData, int fileSize);
    private native void  nv21Data(byte[] yuvBuff, int nv21Type);
    private native long dataSize();
    private native boolean mixRawImageByRaw(RawImage aFaceImg, float maxPanning);
    private native boolean readSelf(String objPath, int[] degree);
    private native boolean saveSelf(String objPath, int degree);
    private native void combineImg(RawImage raw);
    private native boolean cloneData(RawImage dst, int bFormatOnly);
    private native void cleanData();
    private native boolean splitRGBAImageToBGRImageGrayImage(RawImage bgrImage, RawImage grayImage);
    private native boolean combine2RGBAImage(RawImage bgrImage, RawImage grayImage);
    
    private native boolean detachDelegateData();
    private native int[] getOriginalMaskRect();
    
    /**
     * Works out the size a decoded image should be reduced to inside a maxW×maxH box. A zero box
     * dimension keeps the source size. For a 90 or 270 angle the box is swapped, because the image
     * is rotated after scaling. Example for 4000x3000 in a 1000x1000 box: with a nonzero fitMode,
     * min(4, 3) = 3 gives 1333x1000, which becomes 1332x1000 after the even rounding. With fitMode
     * 0, max(4, 3) = 4 gives 1000x750.
     */
    private Point cacuFitSize(int srcW, int srcH, int maxW, int maxH, int faceAngle, int fitMode) {
    	if (maxW == 0 || maxH == 0) {
    		return new Point(srcW, srcH);
    	}
    	int width = srcW;
		int height = srcH;
    	int squareW = maxW;
    	int squareH = maxH;
		if (faceAngle == 270 || faceAngle == 90) {
			squareW = maxH;
			squareH = maxW;
		}
    	
		if (fitMode != 0)// fit
		{
			float Zoom = Math.min((float)width / (float)squareW, (float)height / (float)squareH);
			// Only whole-number reduction factors are used here, so a ratio below 2 leaves the
			// size unchanged.
			int intZoom = (int)Zoom;
			if (intZoom > 1)
			{
				width = srcW /intZoom;
				height = srcH /intZoom;
			}
		}
		else
		{
			float Zoom = Math.max((float)width / (float)squareW , (float)height / (float)squareH);
			if (Zoom > 1.0f){
				width = (int)((float)srcW / Zoom);
				height = (int)((float)srcH / Zoom);
			}
		}
		
		// Clearing the low bit rounds each dimension down to an even number, for example 1333 to
		// 1332.
		if (width <= srcW) {
			width &= (~1L);
		}
		if (height <= srcH) {
			height &= (~1L);
		}
		return new Point(width, height);
    }
    
    /**
     * Recycles only a live bitmap and always returns true. Calling it again on a null or already
     * recycled bitmap does nothing, and the readers rely on this when they clean the same bitmap
     * more than once.
     */
    private boolean cleanBitmap(Bitmap bitmap) {
    	if (bitmap != null && !bitmap.isRecycled()) {
    		bitmap.recycle();
    	}
		return true;
    }
    
	/**
	 * Creates the native state before any other native method is used on this object.
	 */
	public RawImage() {
		objInit();
	}

	/**
	 * Frees the native object and resets the cached size, orientation and delegate-data fields.
	 */
	@Override
	protected void finalize() throws Throwable {
		objFree();
		m_jDataObj = null;
		m_nDataUVPitch = 0;
		m_nDataYPitch = 0;
		m_nImgHeight = 0;
		m_nImgWidth = 0;
		m_nOrientation = 0;
		super.finalize();
	}

	/**
	 * A zero native handle is taken to mean that the native image no longer exists.
	 */
	public boolean isDestroyNativeData() {
		return (m_nativeImgObj == 0);
	}
	
	public void destroyData() {
		dataDestroy();
	}
	
	/**
	 * Maps 90, 180 and 270 to EXIF rotation tags; any other degree writes ORIENTATION_NORMAL. IO
	 * failures are printed, not thrown.
	 */
	private static void saveJPEGExifInfo(String fileName, int degree) {
		try {
			ExifInterface exif = new ExifInterface(fileName);
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			switch (degree) {
			case 90:
				orientation = ExifInterface.ORIENTATION_ROTATE_90;
				break;
			case 180:
				orientation = ExifInterface.ORIENTATION_ROTATE_180;
				break;
			case 270:
				orientation = ExifInterface.ORIENTATION_ROTATE_270;
				break;
			}
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
			exif.saveAttributes();
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Interprets rgb as ARGB_8888 pixels at the cached width and height, so the array must hold at
	 * least width*height*4 bytes. len is only checked for zero. The output is JPEG if the name
	 * contains "jpg" or "jpeg" anywhere, and PNG otherwise. The EXIF orientation is then written
	 * from getCWDegree.
	 */
	public boolean saveRawData(String fileName, byte[] rgb, long len) {
		if (rgb == null || len == 0 ) {
			return false;
		}
		
		Bitmap bitmapSave = Bitmap.createBitmap(m_nImgWidth, m_nImgHeight, Bitmap.Config.ARGB_8888);
		ByteBuffer byteBuff = ByteBuffer.wrap(rgb);
		bitmapSave.copyPixelsFromBuffer(byteBuff);
		
		FileOutputStream fos;
		boolean bRet = false;
		try {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			if (fileName.contains("jpg") || fileName.contains("jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			}
			fos = new FileOutputStream(fileName);
			bRet = bitmapSave.compress(format, 100, fos);
			fos.close();
			saveJPEGExifInfo(fileName, getCWDegree());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same as copyDataFrom(src, false). The cached size and orientation are copied from src only
	 * when the native copy succeeds.
	 */
	public boolean copyDataFrom(RawImage src) {
		boolean bOK = copyFrom(src, false);
		if (bOK) {
			m_nImgWidth = src.m_nImgWidth;
			m_nImgHeight = src.m_nImgHeight;
			m_nOrientation = src.m_nOrientation;
		}
		return bOK;
	}

	public boolean copyDataFrom(RawImage src, boolean bFormatOnly) {
		boolean bOK = copyFrom(src, bFormatOnly);
		if (bOK) {
			m_nImgWidth = src.m_nImgWidth;
			m_nImgHeight = src.m_nImgHeight;
			m_nOrientation = src.m_nOrientation;
		}
		return bOK;
	}
	
	/**
	 * A null config means ARGB_8888. The method returns null when there is no native object or the
	 * cached size is empty. Otherwise it returns the bitmap whatever resample2bmp reports.
	 */
	public Bitmap resample2JavaBmp(Bitmap.Config format) {
		final Bitmap.Config bitmapConfig = format != null ? format : Bitmap.Config.ARGB_8888;
		Bitmap newBitmap = null;
		if (m_nativeImgObj != 0 &&
			m_nImgWidth > 0 &&
			m_nImgHeight > 0) {
			
			newBitmap = Bitmap.createBitmap(m_nImgWidth, m_nImgHeight, bitmapConfig);
			resample2bmp(newBitmap, null);
		}
		return newBitmap;
	}
	
	/**
	 * Renders the whole image into an ARGB_8888 bitmap, then optionally crops it. The crop
	 * rectangle is first clipped to the image and then rounded down to even width and height.
	 * Example: rect (10,10,2000,21) on a 1000x800 image clips to (10,10,1000,21), which is 990x11
	 * and becomes 990x10. angleNum and bWithFDPt take no part in the result.
	 */
	public Bitmap resample2JavaBmp(int angleNum, int bWithFDPt, Rect partialRect) {
		Bitmap newBitmap = null;
		if (m_nativeImgObj != 0 &&
			m_nImgWidth > 0 &&
			m_nImgHeight > 0) {
			boolean bResampleOK = false;
			try {
				newBitmap = Bitmap.createBitmap(m_nImgWidth, m_nImgHeight, Bitmap.Config.ARGB_8888);
				// Allocation failures, including OutOfMemoryError, are caught below and produce a
				// null result.
				bResampleOK = resample2bmp(newBitmap, null);
			} catch (Throwable tr) {
				tr.printStackTrace();
				newBitmap = null;
			}
			
			// Copied so that intersect, which changes its receiver, leaves the caller's rectangle
			// untouched.
			Rect realRect = partialRect != null ? new Rect(partialRect) : null;
			if (realRect != null) {
				if (!realRect.intersect(0, 0, m_nImgWidth, m_nImgHeight)) {
					realRect = null;
				}
			}
			
			if (realRect != null && newBitmap != null && bResampleOK) {
				int intWid = realRect.right - realRect.left;
				int intHgt = realRect.bottom - realRect.top;
				intWid = (intWid >> 1) << 1;
				intHgt = (intHgt >> 1) << 1;
				
				Bitmap partBitmap = Bitmap.createBitmap(newBitmap, realRect.left, realRect.top, intWid, intHgt, null, false);
				// The full-size bitmap is recycled once the crop exists, so only the cropped one
				// is returned.
				cleanBitmap(newBitmap);
				newBitmap = partBitmap;
			}
		}
		return newBitmap;
	}
	
	/**
	 * Produces a new RawImage by going through a Bitmap: crop and render with resample2JavaBmp,
	 * then native resample2Raw. The new image takes its size from native code and its orientation
	 * from this one. On any failure its native data is destroyed and null is returned. The
	 * intermediate bitmap is recycled in every branch where one was created.
	 */
	public RawImage resample2RawImg(int angleNum, int bWithFDPt, Rect partialRect) {
		RawImage tmpRaw = null;		
		if (m_nativeImgObj != 0 && m_nImgWidth > 0 &&
				m_nImgHeight > 0) {
			boolean bResample2Raw = false;
			RawImage newRaw = new RawImage();
			Rect realRect = partialRect != null ? new Rect(partialRect) : null;
			if (realRect != null) {
				if (!realRect.intersect(0, 0, m_nImgWidth, m_nImgHeight)) {
					realRect = null;
				}
			}
			
			Bitmap newBitmap = resample2JavaBmp(angleNum, bWithFDPt, realRect);
			if (newBitmap != null) {
				bResample2Raw = newBitmap != null && resample2Raw(newRaw, newBitmap);
				if (bResample2Raw) {
					newRaw.m_nImgWidth = newRaw.objImgWidth(newRaw.m_nativeImgObj);
					newRaw.m_nImgHeight = newRaw.objImgHeight(newRaw.m_nativeImgObj);
					newRaw.m_nOrientation = m_nOrientation;
				}
				cleanBitmap(newBitmap);
				
				if (bResample2Raw) {
					tmpRaw = newRaw;
				}
				else {
					newRaw.destroyData();
				}
			}
			else {
				newRaw.destroyData();
			}
		}
		
		return tmpRaw;
	}
	
	/**
	 * buffLen is forwarded as the second argument of nv21Data, whose parameter is named nv21Type.
	 */
	public void getImageData(byte[] nv21Buffer, int buffLen) {
		nv21Data(nv21Buffer, buffLen);
	}
	
	public long getImageDataSize() {
		return dataSize();
	}
	
	/**
	 * Expects native code to return {left, top, right, bottom}. A null array or any other length
	 * gives an empty rect at the origin.
	 */
	public Rect getRawImageOriginalMaskRect() {
		int[] maskRect = getOriginalMaskRect();
		if (maskRect != null && maskRect.length == 4) {
			return new Rect(maskRect[0], maskRect[1], maskRect[2], maskRect[3]);
		}
		return new Rect(0, 0, 0, 0);
	}
	
	/**
	 * Orientation bitfield built from the RAWDATA_* constants, not a plain degree value.
	 */
	private int m_nOrientation;
	private int m_nImgHeight;
	private int m_nImgWidth;
	/**
	 * Together with the two pitches, this marks delegate data: isDelegateData needs the array set
	 * and both pitches positive.
	 */
	private byte[] m_jDataObj;
	private int m_nDataUVPitch;
	private int m_nDataYPitch;
	/**
	 * Java code here only reads these handles. m_nativeImgObj is passed to
	 * objImgWidth/objImgHeight and checked for zero.
	 */
	@SuppressWarnings("unused")
	private long m_nativeImgObj;
	@SuppressWarnings("unused")
	private long m_nativeMutexPtr;
	
	/**
	 * Caller supplies paramA/paramB explicitly. Type 0 becomes YUYV. On success the cached size is
	 * refreshed from native code, and the orientation is left as it was.
	 */
	public boolean setData(byte[] newData, int imgWid, int imgHgt, int type, int paramA, int paramB) {
		if (newData == null) {
			return false;
		}
		int fmtType = type == 0 ? IMAGE_DATA_FMT_YUYV : type;
		boolean bOK = assignData(newData, imgWid, imgHgt, fmtType, paramA, paramB);
		if (bOK) {
			m_nImgWidth = objImgWidth(m_nativeImgObj);
			m_nImgHeight = objImgHeight(m_nativeImgObj);
			return true;
		}
		else {
			return false;
		}
 	}
	
	/**
	 * paramA is the row width in bytes; resizeFromData names that argument width_bytes. For width
	 * 640 it is 2560 for 4-channel formats, 1920 for RGB/BGR, 640 for gray and 1280 for YUYV/YVYU.
	 * Any other format, such as NV21 or NV12, gets 640 for both paramA and paramB.
	 */
	public boolean setData(byte[] newData, int imgWid, int imgHgt, int type) {
		if (newData == null) {
			return false;
		}
		int fmtType = type == 0 ? IMAGE_DATA_FMT_YUYV : type;
		int paramA = 0;
		int paramB = 0;
		switch (fmtType) {
			case IMAGE_DATA_FMT_ABGR:
			case IMAGE_DATA_FMT_ARGB:
			case IMAGE_DATA_FMT_BGRA:
			case IMAGE_DATA_FMT_RGBA:
				paramA = imgWid << 2;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_BGR:
			case IMAGE_DATA_FMT_RGB:
				paramA = imgWid * 3;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_GRAY:
				paramA = imgWid;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_YUYV:
			case IMAGE_DATA_FMT_YVYU:
				paramA = imgWid << 1;
				paramB = 0;
				break;
			default:
				paramA = imgWid;
				paramB = imgWid;
				break;
		}
		boolean bOK = assignData(newData, imgWid, imgHgt, fmtType, paramA, paramB);
		if (bOK) {
			m_nImgWidth = objImgWidth(m_nativeImgObj);
			m_nImgHeight = objImgHeight(m_nativeImgObj);
			return true;
		}
		else {
			return false;
		}
 	}
	
	/**
	 * Only the native copy runs here, so imageWidth()/imageHeight() keep their previous values
	 * after this call.
	 */
	public boolean copyBitmap(Bitmap srcBitmap) {
		return copyAdaptively(srcBitmap);
	}
	
	public boolean combine2RGBAImageOfBGRImageAndGrayImage(RawImage newBGRImg, RawImage grayImg) {
		return combine2RGBAImage(newBGRImg, grayImg);
	}
	
	/**
	 * Only ARGB_8888, RGB_565 and ALPHA_8 are mapped to a format. Other configs return false
	 * without a native call. The cached size is not refreshed here.
	 */
	public boolean copyDataFrom(Bitmap srcBitmap) {
		int nType = 0;
		
		switch (srcBitmap.getConfig()) {
		case ARGB_8888:
			nType = IMAGE_DATA_FMT_RGBA;
			break;
		case RGB_565:
			nType = IMAGE_DATA_FMT_565;
			break;
		case ALPHA_8:
			nType = IMAGE_DATA_FMT_GRAY;
			break;
		}
		
		return nType != 0 && copyFromBitmap(srcBitmap, nType);
	}
	
	/**
	 * Plain copy with mirror value 0.
	 */
	public boolean copyDataBy(byte[] data, int imgWid, int imgHgt, int type) {
		return copyDataWithMirror(data, imgWid, imgHgt, type, 0);
	}
	
	/**
	 * Works out paramA/paramB as in setData(byte[], int, int, int). A null data array is rejected
	 * only after that step, returning false. mirror is passed unchanged to native copyData.
	 */
	public boolean copyDataWithMirror(byte[] data, int imgWid, int imgHgt, int type, int mirror) {
		int fmtType = type == 0 ? IMAGE_DATA_FMT_YUYV : type;
		int paramA = 0;
		int paramB = 0;
		switch (fmtType){
			case IMAGE_DATA_FMT_ABGR:
			case IMAGE_DATA_FMT_BGRA:
			case IMAGE_DATA_FMT_ARGB:
			case IMAGE_DATA_FMT_RGBA:
				paramA = imgWid << 2;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_BGR:
			case IMAGE_DATA_FMT_RGB:
				paramA = imgWid * 3;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_GRAY:
				paramA = imgWid;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_YUYV:
			case IMAGE_DATA_FMT_YVYU:
				paramA = imgWid << 1;
				paramB = 0;
				break;
			default:
				paramA = imgWid;
				paramB = imgWid;
				break;
		}
		
		if (data == null) {
			return false;
		}
		
		boolean bRes = copyData(data, imgWid, imgHgt, fmtType, paramA, paramB, mirror);
		
		if (bRes) {
			m_nImgWidth = objImgWidth(m_nativeImgObj);
			m_nImgHeight = objImgHeight(m_nativeImgObj);
			return true;
		}
		else {
			return false;
		}
	}

	private native boolean copyData(byte[] data, int imgWid, int imgHgt, int type, int paramA, int paramB, int mirror);
	
	public boolean splitRGBAImage2BGRImageGrayImage(RawImage newBGRImg, RawImage newGrayImg) {
		return splitRGBAImageToBGRImageGrayImage(newBGRImg, newGrayImg);
	}
	
	/**
	 * Resamples the source buffer to trgWid×trgHgt in one native call. mirror1 and mirror2 go into
	 * resizeFromData's dataTransferType and maskType arguments. The cached size is read back from
	 * native code, so it reflects the target size the native side produced.
	 */
	public boolean resizeMirrorData(byte[] data, int imgWid, int imgHgt, int type, int trgWid, int trgHgt, int mirror1, int mirror2) {
		int fmtType = type == 0 ? IMAGE_DATA_FMT_YUYV : type;
		int paramA = 0;
		int paramB = 0;
		switch (fmtType){
			case IMAGE_DATA_FMT_ABGR:
			case IMAGE_DATA_FMT_BGRA:
			case IMAGE_DATA_FMT_ARGB:
			case IMAGE_DATA_FMT_RGBA:
				paramA = imgWid << 2;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_BGR:
			case IMAGE_DATA_FMT_RGB:
				paramA = imgWid * 3;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_GRAY:
				paramA = imgWid;
				paramB = 0;
				break;
			case IMAGE_DATA_FMT_YUYV:
			case IMAGE_DATA_FMT_YVYU:
				paramA = imgWid << 1;
				paramB = 0;
				break;
			default:
				paramA = imgWid;
				paramB = imgWid;
				break;
		}
		
		if (data == null) {
			return false;
		}
		
		boolean bRes = resizeFromData(data, imgWid, imgHgt, fmtType, paramA, paramB, trgWid, trgHgt, mirror1, mirror2);
		
		if (bRes) {
			m_nImgWidth = objImgWidth(m_nativeImgObj);
			m_nImgHeight = objImgHeight(m_nativeImgObj);
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Uses the caller's paramA/paramB instead of deriving them, and always passes mirror 0.
	 */
	public boolean copyDataBy(byte[] data, int imgWid, int imgHgt, int type, int paramA, int paramB) {
		int fmtType = type == 0 ? IMAGE_DATA_FMT_YUYV : type;
		
		if (data == null) {
			return false;
		}
		
		boolean bRes = copyData(data, imgWid, imgHgt, fmtType, paramA, paramB, 0);
		
		if (bRes) {
			m_nImgWidth = objImgWidth(m_nativeImgObj);
			m_nImgHeight = objImgHeight(m_nativeImgObj);
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the delegate array only when isDelegateData holds and native detachDelegateData
	 * succeeds; otherwise it returns null. m_jDataObj itself is not cleared here.
	 */
	public byte[] detachData() {
		byte[] bytes = null;
		if (isDelegateData()) {
			bytes = m_jDataObj;
			
			boolean bDetach = detachDelegateData();
			if (!bDetach) {
				bytes = null;
			}
		}
		
		return bytes;
	}
	
	/**
	 * Full-size ARGB_8888 decode with dithering. A null path yields null.
	 */
	private Bitmap getBitmapByGeneralPath(String imgPath) {
		Bitmap newBitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = false;
		if (imgPath != null) {
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			option.inDither = true;
			newBitmap = BitmapFactory.decodeFile(imgPath, option);
		}
		return newBitmap;
	}
	
	/**
	 * Only the three plain rotation tags are mapped. Mirrored, transposed or missing tags, and IO
	 * errors, all give 0.
	 */
	private int getBitmapRotationByGeneralPath(String imgPath) {
		if (imgPath == null) {
			return 0;
		}
		ExifInterface exif;
		try {
			exif = new ExifInterface(imgPath);
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (rotation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Decodes bounds only, so no pixel memory is allocated. A null path returns null. For an
	 * undecodable file the point holds whatever outWidth/outHeight the decoder left.
	 */
	public static Point getImageSize(String imagePath) {
		Point outPoint = null;
		if (imagePath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			outPoint = new Point();
			outPoint.x = opts.outWidth;
			outPoint.y = opts.outHeight;
		}
		return outPoint;
	}
	
	/**
	 * Decodes the file already reduced. zoom is the larger of the fit-to-source ratios, and
	 * inSampleSize is the whole part of 1/zoom. Example: 4000x3000 fitted to 1000x750 gives zoom
	 * 0.25 and sample size 4. BitmapFactory may round the sample size down to a power of two, so
	 * the result can be larger than the fit size; resizeBitmap then finishes the scaling.
	 */
	private Bitmap getZoomBitmapByGeneralPath(String imgPath, int fitMaxWidth, int fitMaxHeight, int faceAngle, int fitMode) {
		Bitmap newBitmap = null;
		if (imgPath != null) {
			Point imgSize = getImageSize(imgPath);
			int width = imgSize.x;
			int height = imgSize.y;
			Point fitSize = cacuFitSize(width, height, fitMaxWidth, fitMaxHeight, faceAngle, fitMode);
			
			float zoom = Math.max((float)fitSize.x / (float)width, (float)fitSize.y / (float)height);			
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			option.inDither = true;
			int roughZoom = (int) (1.0 / zoom);
			option.inSampleSize = roughZoom;
			
			newBitmap = BitmapFactory.decodeFile(imgPath, option);
		}
		return newBitmap;
	}
	
	/**
	 * Decodes the asset at full size. Any exception, including a missing asset, gives null.
	 */
	private Bitmap getBitmapByAsset(AssetManager assetMgr, String assertName) {
		Bitmap newBitmap = null;
		try {
			InputStream is = assetMgr.open(assertName);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			option.inPurgeable = true;
			option.inInputShareable = true;
	        newBitmap = BitmapFactory.decodeStream(is, null, option);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newBitmap;
	}
	
	/**
	 * The ExifInterface(InputStream) constructor needs API 24, so older systems always report 0
	 * for assets.
	 */
	private int getBitmapRotationByAsset(AssetManager assetMgr, String assertName) {
		int nOut = 0;
		try {
			InputStream is = assetMgr.open(assertName);
			if (Build.VERSION.SDK_INT < 24 ) {
				is.close();
				return 0;
			}
			ExifInterface exifInterface = new ExifInterface(is);
			int res = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			is.close();
			switch (res) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				nOut = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				nOut = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				nOut = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nOut;
	}
	
	/**
	 * Rotates about the origin. createBitmap recomputes the bounds, so 90 or 270 swaps width and
	 * height. With an identity rotation the library may return the source object itself, which is
	 * why callers compare references before recycling.
	 */
	private Bitmap rotateBitmap(Bitmap srcBitmap, float Ang) {
		Bitmap newBitmap = null;
		if (srcBitmap == null) {
			return newBitmap;
		}
		int srcW = srcBitmap.getWidth();
		int srcH = srcBitmap.getHeight();
		Matrix tmpMatrix = new Matrix();
		tmpMatrix.setRotate(Ang);
		newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcW, srcH, tmpMatrix, false);
		if(newBitmap.equals(srcBitmap)) {
			return newBitmap;
		}
		return newBitmap;
	}
	
	/**
	 * Scales to the cacuFitSize result using separate x and y factors, so the rounding to even
	 * values is kept exactly. A null source returns null.
	 */
	private Bitmap resizeBitmap(Bitmap srcBitmap, int Wid, int Hgt, int faceAngle, int fitMode) {
		Bitmap newBitmap = null;
		if (srcBitmap == null) {
			return srcBitmap;
		}
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		Point fitSize = cacuFitSize(width, height, Wid, Hgt, faceAngle, fitMode);
		
		float scaleWid = ((float)fitSize.x) / ((float)width);
		float scaleHgt = ((float)fitSize.y) / ((float)height);
		Matrix tmpMatrix = new Matrix();
		tmpMatrix.postScale(scaleWid, scaleHgt);
		
		newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, tmpMatrix, false);
		return newBitmap;
	}
	
	/**
	 * Same load path with bFaceShape false.
	 */
	public boolean readAssetFile(AssetManager assetMgr, String assetName,
			int modeID,
			int dstWidth, int dstHeight) {
		return readFaceShapeAssetFileWithFaceShape(assetMgr, assetName, modeID, dstWidth, dstHeight, false);
	}
	
	/**
	 * Same load path with bFaceShape true.
	 */
	public boolean readFaceShapeAssetFile(AssetManager assetMgr, String assetName,
			int modeID,
			int dstWidth, int dstHeight) {
		return readFaceShapeAssetFileWithFaceShape(assetMgr, assetName, modeID, dstWidth, dstHeight, true);
	}
	
	/**
	 * Reads the whole file in a single read sized by available(). An empty file, a short read or
	 * any IO error gives null.
	 */
	private byte[] getFileBytes(String imgPath) {
		byte[] bytesRawData = null;
		FileInputStream fInputSteam;
		try {
			File file = new File(imgPath);
			fInputSteam = new FileInputStream(file);
			int nFileSize = fInputSteam.available();
			if(nFileSize > 0) {
				bytesRawData = new byte[nFileSize];
				int nReadCount = fInputSteam.read(bytesRawData, 0, nFileSize);
				if(nReadCount != nFileSize){
					bytesRawData = null;
				}
			}
			fInputSteam.close();
			
			if (bytesRawData == null || nFileSize <= 0) {
				return null;
			}
			return bytesRawData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * First treats filePath as a file system path. If it is a JPEG (per native jpgFile), native
	 * code decodes the bytes with modeID and the EXIF angle, and that result is returned even when
	 * false. A missing file or a non-JPEG file falls through and the same string is opened as an
	 * asset. Asset images are resized with the EXIF angle but not rotated in Java; the angle is
	 * passed to native code instead. The orientation field is not reset on this path.
	 */
	public boolean readFaceShapeAssetFileWithFaceShape(AssetManager assetMgr, String filePath,
			int modeID,
			int dstWidth, int dstHeight, boolean bFaceShape) {
		int faceAngle = 0;
		
		if (FileUtils.fileExists(filePath)) { //load general path
			byte[] bytesRawData = getFileBytes(filePath);
			faceAngle = getBitmapRotationByGeneralPath(filePath);
			if (bytesRawData != null) {
				boolean isJPGFile = jpgFile(bytesRawData, bytesRawData.length);
				if (isJPGFile) {
					boolean bRead = readGeneralByRawdata(bytesRawData, bytesRawData.length, dstWidth, dstHeight, modeID, faceAngle, readFitMode.ordinal());
					if (bRead) {
						m_nImgWidth = objImgWidth(m_nativeImgObj);
						m_nImgHeight = objImgHeight(m_nativeImgObj);
					}
					return bRead;
				}
			}
		}
		
		faceAngle = getBitmapRotationByAsset(assetMgr, filePath);
		Bitmap scaleBitmap = null;
		Bitmap oldBitmap = getBitmapByAsset(assetMgr, filePath);
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			scaleBitmap = resizeBitmap(oldBitmap, dstWidth, dstHeight, faceAngle, readFitMode.ordinal());
			// resizeBitmap can hand back the same object when no scaling is needed, so the
			// original is recycled only if a new bitmap was made.
			if (scaleBitmap != oldBitmap) {
				cleanBitmap(oldBitmap);
			}
			boolean bReadGeneral = false;
			
			if (scaleBitmap != null) {
				bReadGeneral = readGeneralByBitmap(scaleBitmap, modeID, dstWidth, dstHeight, faceAngle, readFitMode.ordinal(), bFaceShape);
				if (bReadGeneral) {
					m_nImgWidth = objImgWidth(m_nativeImgObj);
					m_nImgHeight = objImgHeight(m_nativeImgObj);
				}
			}
			// Both are cleaned whatever the outcome. cleanBitmap ignores a bitmap that was already
			// recycled or is the same object.
			cleanBitmap(scaleBitmap);
			cleanBitmap(oldBitmap);
			if (bReadGeneral) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean readGeneralFile(String imgPath,
			int modeID,
			int dstWidh, int dstHeight) {
		return readGeneralFileWithFaceShape(imgPath, modeID, dstWidh, dstHeight, false);
	}
	
	public boolean readGeneralFileForFaceshape(String imgPath,
			int modeID,
			int dstWidh, int dstHeight) {
		return readGeneralFileWithFaceShape(imgPath, modeID, dstWidh, dstHeight, true);
	}
	
	/**
	 * A file that does not exist returns false. JPEG bytes go straight to native decoding through
	 * readPictureGeneralFile. Other formats are sample-decoded, resized, rotated upright by the
	 * EXIF angle and then given to native code. On success the orientation is reset to 0 because
	 * the pixels are now upright. OutOfMemoryError is caught and yields false.
	 */
	public boolean readGeneralFileWithFaceShape(String imgPath,
			int modeID,
			int dstWidh, int dstHeight, boolean autoEnhancement) {
		if (!FileUtils.fileExists(imgPath)) {
			return false;
		}
		
		byte[] bytesRawData = getFileBytes(imgPath);
		int faceAngle = getBitmapRotationByGeneralPath(imgPath);
		
		if (bytesRawData != null) {
			boolean isJPGFile = jpgFile(bytesRawData, bytesRawData.length);
			if (isJPGFile) {
				return readPictureGeneralFile(bytesRawData, faceAngle, modeID, dstWidh, dstHeight);
			}
		}
		
		boolean bReadGeneral = false;
		try {
			Bitmap sampleBitmap = getZoomBitmapByGeneralPath(imgPath, dstWidh, dstHeight, faceAngle, readFitMode.ordinal());
			if (sampleBitmap == null || sampleBitmap.isRecycled()) {
				return false;
			}
			
			Bitmap tmpBitmap = resizeBitmap(sampleBitmap, dstWidh, dstHeight, faceAngle, readFitMode.ordinal());
			// Each intermediate is recycled only when the next step made a new object. Otherwise
			// the bitmap still in use would be destroyed.
			if (tmpBitmap != sampleBitmap) {
				cleanBitmap(sampleBitmap);
			}
			
			Bitmap rotBitmap = rotateBitmap(tmpBitmap, faceAngle);
			if (rotBitmap != tmpBitmap) {
				cleanBitmap(tmpBitmap);
			}
			
			// If tmpBitmap was sampleBitmap, it was already recycled above, so this call does
			// nothing.
			if (rotBitmap != sampleBitmap) {
				cleanBitmap(sampleBitmap);
			}
			
			if (rotBitmap != null) {
				bReadGeneral = readGeneralByBitmap(rotBitmap, modeID, dstWidh, dstHeight, faceAngle, readFitMode.ordinal(), autoEnhancement);
			}
			if (bReadGeneral) {
				m_nImgWidth = objImgWidth(m_nativeImgObj);
				m_nImgHeight = objImgHeight(m_nativeImgObj);
				m_nOrientation = 0; // reset orientation
			}
			cleanBitmap(rotBitmap);
			cleanBitmap(tmpBitmap);
			
			return bReadGeneral;
		
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return bReadGeneral;
	}
	
	/**
	 * Native decode of encoded bytes, using modeID and the rotation angle. Empty or null input
	 * returns false without a native call. On success the orientation is reset to 0.
	 */
	public boolean readPictureGeneralFile(byte[] bytesRawData, int faceAngle, 
			int modeID,
			int dstWidh, int dstHeight) {
		boolean bReadGeneral = false;
		if (null != bytesRawData && bytesRawData.length > 0) {
			bReadGeneral = readGeneralByRawdata(bytesRawData, bytesRawData.length, dstWidh, dstHeight, modeID, faceAngle, readFitMode.ordinal());
			if (bReadGeneral) {
				m_nImgWidth = objImgWidth(m_nativeImgObj);
				m_nImgHeight = objImgHeight(m_nativeImgObj);
				m_nOrientation = 0; // reset orientation
			}
		}
		
		return bReadGeneral;
	}
	
	/**
	 * Fills this image by resampling newRaw's pixels and takes over newRaw's orientation. The
	 * cached width and height are not refreshed here.
	 */
	public boolean resampleByRawImg(RawImage newRaw) {
		boolean bOK = resampleByRaw(newRaw, null);
		if (bOK) {
			m_nOrientation = newRaw.m_nOrientation;
		}
		return bOK;
	}
	
	public void cleanGrayData() {
		cleanData();
	}
	
	public static native void setRGBInBmp(Bitmap assetBitmap, int faceLeft, int faceTop, int val);
	    	
    /**
     * A full copy: convert2RawImg with bFormatOnly 0.
     */
    public RawImage cloneRawImg() {
    	return convert2RawImg(0);
    }
    
    /**
     * With a 90 or 270 rotation the upright height is the stored width. Example: a 640x480 image
     * with 0x0101 returns 640.
     */
    public int afterOrientImgHeight() {
    	int nCWDeg = m_nOrientation & RAWDATA_CWROTATE_BIT_MASK;
    	if (nCWDeg == RAWDATA_ORIENTATION_90CW || nCWDeg == RAWDATA_ORIENTATION_270CW) {
    		return m_nImgWidth;
    	}
    	else {
    		return m_nImgHeight;
    	} 
    }
    
    public boolean isVMirror() {
    	return (m_nOrientation & RAWDATA_VMIRROR_BIT_MASK) == RAWDATA_VMIRROR_BIT_MASK;
    }
    
    public boolean isHMirror() {
    	return (m_nOrientation & RAWDATA_HMIRROR_BIT_MASK) == RAWDATA_HMIRROR_BIT_MASK;
    }
    
    public int afterOrientImgWidth() {
    	int nCWDeg = m_nOrientation & RAWDATA_CWROTATE_BIT_MASK;
    	if (nCWDeg == RAWDATA_ORIENTATION_90CW || nCWDeg == RAWDATA_ORIENTATION_270CW) {
    		return m_nImgHeight;
    	}
    	else {
    		return m_nImgWidth;
    	} 
    }
    
    public int getOrientation() {
    	return m_nOrientation;
    }
    
    /**
     * Stores the bitfield as given, not degrees. Passing 90 here makes getCWDegree return 0, since
     * 0x5A & 0x010F is 0x0A, which matches no rotation value.
     */
    public void setOrientation(int imgOrient) {
    	m_nOrientation = imgOrient;
    }

    /**
     * Builds the bitfield from degrees and mirror flags. Any degree other than 90, 180 or 270
     * leaves the rotation bits at 0.
     */
    public void setOrientation(int imgOrient, boolean bHMirror, boolean bVMirror) {
    	int rawOrient = 0;
    	if (bHMirror) {
    		rawOrient |= RAWDATA_HMIRROR_BIT_MASK;
    	}
    	if (bVMirror) {
    		rawOrient |= RAWDATA_VMIRROR_BIT_MASK;
    	}
    	
    	switch (imgOrient) {
    	case 90:
    		rawOrient |= RAWDATA_ORIENTATION_90CW;
    		break;
    	case 180:
    		rawOrient |= RAWDATA_ORIENTATION_180CW;
    		break;
    	case 270:
    		rawOrient |= RAWDATA_ORIENTATION_270CW;
    		break;
    	}
    	m_nOrientation = rawOrient;
    }
    
    /**
     * The size is copied before native cloneData runs, and the whole object is discarded if the
     * clone fails. The delegate fields are cleared on the clone, so isDelegateData is false for it
     * and detachData returns null. Only the orientation is carried over from the Java side.
     */
    public RawImage convert2RawImg(int bFormatOnly) {
    	RawImage newRaw = new RawImage();
    	newRaw.m_nImgWidth = m_nImgWidth;
    	newRaw.m_nImgHeight = m_nImgHeight;
    	if (!cloneData(newRaw, bFormatOnly)) {
    		newRaw = null;
    	}
    	else {
    		newRaw.m_jDataObj = null;
    		newRaw.m_nDataYPitch = 0;
    		newRaw.m_nDataUVPitch = 0;
    		
    		newRaw.m_nOrientation = m_nOrientation;
    	}
    	
    	return newRaw;
    }
    
    /**
     * Unknown values in the rotation bits give 0, just as no rotation does.
     */
    public int getCWDegree() {
    	int nDegree = 0;
    	int nCWDeg = m_nOrientation & RAWDATA_CWROTATE_BIT_MASK;
    	switch (nCWDeg) {
    	case RAWDATA_ORIENTATION_90CW:
    		nDegree = 90;
    		break;
    	case RAWDATA_ORIENTATION_180CW:
    		nDegree = 180;
    		break;
    	case RAWDATA_ORIENTATION_270CW:
    		nDegree = 270;
    		break;
    	case 0:
    		nDegree = 0;
    		break;
    	default:
    		nDegree = 0;
    		break;
    	}
    	
    	return nDegree;
    }
    
    public boolean isDelegateData() {
		return m_jDataObj != null && m_nDataYPitch > 0 && m_nDataUVPitch > 0;
	}
    
    /**
     * A null image returns false without a native call.
     */
    public boolean mixRawImageByRawImage(RawImage aFaceImg, float maxPanning) {
    	if (aFaceImg != null) {
    		return mixRawImageByRaw(aFaceImg, maxPanning);
    	}
    	return false;
    }
    
    /**
     * Native readSelf fills degree[0] with the stored orientation, which is assigned directly as
     * the bitfield that saveObject wrote.
     */
    public boolean readObject(String objPath) {
    	if (objPath != null) {
    		int[] degree = new int[2];
    		if (readSelf(objPath, degree)) {
    			m_nImgWidth = objImgWidth(m_nativeImgObj);
    			m_nImgHeight = objImgHeight(m_nativeImgObj);
    			m_nOrientation = degree[0];
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean saveFile(String filePath) {
    	return filePath != null && saveRawImageWithFile(filePath);
    }
    
    /**
     * Saves the native data together with the current orientation bitfield, the counterpart of
     * readObject.
     */
    public boolean saveObject(String objPath) {
    	if (objPath != null) {
    		return saveSelf(objPath, m_nOrientation);
    	}
    	return false;
    }
    
    /**
     * Uses the other image's cached size. A null or empty image is skipped without notice.
     */
    public void combineImage(RawImage rawImage) {
    	if (rawImage != null && rawImage.imageWidth() > 0 && rawImage.imageHeight() > 0) {
    		combineImg(rawImage);
    	}
    }
 
    /**
     * Renders to a bitmap, then scales it uniformly so it fits within dstWidth×dstHeight; the
     * factor can also enlarge. Example: 1000x800 into 500x500 uses min(0.5, 0.625) = 0.5, giving
     * 500x400. The result is built with createBy and does not carry this image's orientation. Both
     * intermediate bitmaps are recycled.
     */
    public RawImage constructRawImage(Bitmap.Config config, int dstWidth, int dstHeight) {
    	
    	Bitmap rescaleBmp = resample2JavaBmp(config);
    	if (rescaleBmp == null) {
    		return null;
    	}
    	
    	float scaleRatio = Math.min((float) dstWidth / rescaleBmp.getWidth(), (float) dstHeight / rescaleBmp.getHeight());
    	Matrix scaleMatrix = new Matrix();
    	scaleMatrix.postScale(scaleRatio, scaleRatio);
        Bitmap finalBitmap = Bitmap.createBitmap(rescaleBmp, 0, 0, rescaleBmp.getWidth(), rescaleBmp.getHeight(), 
        		scaleMatrix, false);
        rescaleBmp.recycle();
        
        RawImage finalRaw = null;
        if (finalBitmap != null) {
        	finalRaw = RawImage.createBy(finalBitmap);
        	finalBitmap.recycle();
        }
        
        return finalRaw;
    }
    
    /**
     * Maps the bitmap config to a format code and copies the pixels natively. An unsupported
     * config returns null. Any exception, such as one from a null bitmap or null config, is caught
     * and also returns null.
     */
    public static RawImage createBy(Bitmap orgBitmap) {
    	RawImage objRawImage = null;
    	try {
    		Bitmap.Config nType = orgBitmap.getConfig();
    		int fmtType = 0;
    		switch (nType) {
    		case ARGB_8888:
    			fmtType = IMAGE_DATA_FMT_RGBA;
    			break;
    		case RGB_565:
    			fmtType = IMAGE_DATA_FMT_565;
				break;
    		case ALPHA_8:
    			fmtType = IMAGE_DATA_FMT_GRAY;
    			break;
    		}
    		if (fmtType != 0) {
    			objRawImage = new RawImage();
    			if (!objRawImage.copyFromBitmap(orgBitmap, fmtType)) {
    				objRawImage = null;
    			} else {
    	        	objRawImage.m_nImgWidth = objRawImage.objImgWidth(objRawImage.m_nativeImgObj);
    	        	objRawImage.m_nImgHeight = objRawImage.objImgHeight(objRawImage.m_nativeImgObj);
    			}
    		}
    	} catch (Exception e) {
    		objRawImage = null;
    	}
    	
    	return objRawImage;
    }
	
	/**
	 * Allocates an empty native image of the given format. On failure the object is dropped and
	 * null is returned.
	 */
	public static RawImage createBy(int imgWidth, int imgHeight, int type) {
		RawImage objRawImage = new RawImage();
		boolean res = objRawImage.allocData(imgWidth, imgHeight, type);
		if (res) {
        	objRawImage.m_nImgWidth = objRawImage.objImgWidth(objRawImage.m_nativeImgObj);
        	objRawImage.m_nImgHeight = objRawImage.objImgHeight(objRawImage.m_nativeImgObj);
		}
		else {
			objRawImage = null;
		}
		return objRawImage;
	}
    
    public int imageHeight() {
    	return m_nImgHeight;
    }
    
    public int imageWidth() {
    	return m_nImgWidth;
    }
    
    /**
     * Changes the fit mode used by every later read in all instances.
     */
    public static synchronized void setNewReadFitMode(RawReadFitMode readMode) {
    	readFitMode = readMode;
    }
    
    /**
     * Decodes a raw resource as ARGB_8888 and closes the stream afterwards. A decode failure
     * returns null.
     */
    public static Bitmap readBitmap(Context ctx, int imgResID) {
    	Bitmap tempBmp = null;
    	BitmapFactory.Options option = new BitmapFactory.Options();
    	option.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	option.inPurgeable = true;
		option.inInputShareable = true;
		
        InputStream is = ctx.getResources().openRawResource(imgResID);
        tempBmp = BitmapFactory.decodeStream(is, null, option);
        try {
        	is.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return tempBmp;
    }
}
