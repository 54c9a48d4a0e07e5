/*
 * Collects the public contract of the makeup process: shared constants, result and notification
 * callbacks, enums, and the session interfaces a client drives. An APLMakeupSession covers one
 * photo and hands out an APLMakeupFaceSession per face by index. A face session in turn creates
 * narrower edit sessions for moles, texture sticks, key points, wigs, hair, earrings and
 * decorations. Those edit sessions share APLMakeupFaceEditSession for the delegate and result
 * images, and mix in APLUndoable for undo/redo and APLDiscardable for commit or rollback. Slow
 * work reports back through callbacks carrying an APLProcessResultType.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLManuContourValidAreaPoints;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.process.APLPaintProGlitterTemplate;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.session.APLPaintType;

import java.util.ArrayList;
import java.util.List;

public class APLMakeupPublic {
	public static final String PublicEmptyString = "";
	/**
	 * This is a single shared instance, and android.graphics.Point exposes x and y as public
	 * fields, so callers must treat it as read-only for it to stay at the origin.
	 */
	public static final Point CGPointZero = new Point(0,0);
	
	/**
	 * Carries only the outcome, no face data; faces are reached through the session's getFaceCount
	 * and getFaceRectAtIndex.
	 */
	public interface DetectFaceCallback {
		void completion(APLProcessResultType retType);
	}
	
	/**
	 * Returns the outcome together with an int face index for the added face.
	 */
	public interface AddFaceCallback {
		void completion(APLProcessResultType retType, int retFaceIndex);
	}
	
	public interface ImageResultCallback {
		void completion(APLProcessResultType retType, RawImage image);
	}
	
	/**
	 * Each constant's value is the same text as its name, so comparing a received string to the
	 * constant or to that literal gives the same answer.
	 */
	public static final String APLMakeupSessionBeginProcessDispResultImageNotification = "APLMakeupSessionBeginProcessDispResultImageNotification";
	public static final String APLMakeupSessionEndProcessDispResultImageNotification = "APLMakeupSessionEndProcessDispResultImageNotification";
	public static final String APLMakeupSessionDidChangeDispResultImageNotification = "APLMakeupSessionDidChangeDispResultImageNotification";

	/**
	 * A session takes one listener through setNotificationListener. informObj is typed Object, so
	 * a receiver must check and cast it.
	 */
	public interface MakeupNotifyListener {
		void notification(final String exName, final Object informObj);
	}

	public interface APLMakeupSession {
		/**人脸照片会话类型*/
		public APLMakeupAppProvide.APLPhotoSource getPhotoSource();
		/**是否需要识别人脸*/
		public boolean needDetectFace();
		/**识别人脸*/
		public void detectFaceWithCompletion(DetectFaceCallback callback);
		/**添加人脸*/
		public void addFaceWith(final Rect rect, AddFaceCallback callback);
		/**人脸数量*/
		public int getFaceCount();
		/**人脸矩形*/
		public Rect getFaceRectAtIndex(int index);
		public void setCurrentFaceIndex(int index);
		public int getCurrentFaceIndex();
		public APLMakeupFaceSession getFaceSessionAtIndex(int index);
		public APLMakeupFaceSession getCurrentFaceSession();
		
		/**destroy Session*/
		public void destroySelf();
		
		public void setNotificationListener(final MakeupNotifyListener listener);
		
		/**SampleId*/
		public String getSampleId();

		public APLPaintProSession getPaintProSession();
	
		/** Retain PaintSession */
		public APLPaintSession retainPaintSession(final APLPaintType type);
		
		public APLBackgroundProcessPublic.APLBackgroundProcessSession getBackgroundSession();
		
		/**
		 * processLargeImage and getDisplayImageResultWithCompletion deliver through
		 * ImageResultCallback, while the rate, NoWait, mask and source getters return a RawImage
		 * directly.
		 */
		public void processLargeImage(final RawImage inputImage,final ImageResultCallback callback);
		public RawImage getDisplayImageResultWithRate(final float outputRate);
		public void getDisplayImageResultWithCompletion(ImageResultCallback callback);
		public RawImage getDisplayImageResultNoWait(boolean isForceUpdate);
		public RawImage getPureResultNoWait(boolean isForceUpdate);
		public RawImage detectSoftskinMask();
		public RawImage getDisplayImageSrc();
		
		public void recycleRawImage(final RawImage image);
	}

	/**
	 * Each hook receives the session it concerns, so one delegate can serve several edit sessions.
	 */
	public interface APLMakeupFaceEditSessionDelegate {
		public void beginProccessOfMakeupFaceEditSession(final APLMakeupFaceEditSession session);
		public void endProccessOfMakeupFaceEditSession(final APLMakeupFaceEditSession session);
		public void didChangedResultImageOfMakeupFaceEditSession(final APLMakeupFaceEditSession session);
	}
	
	/**
	 * This is the base of every edit session below. It has no commit or undo of its own; each
	 * sub-interface adds those through APLUndoable, APLDiscardable or its own methods.
	 */
	public interface APLMakeupFaceEditSession {
		public void setDelegate(final APLMakeupFaceEditSessionDelegate delegate);
		public RawImage getDisplayImageResultNoWait();
		public RawImage getPureImageResultNoWait();
	}
	
	public interface APLMakeupKeyPointsAdjustSession extends APLMakeupFaceEditSession,APLDiscardable {
		public void setDisplayKeyPoints(int[] displayKeyPoints);
		public int[] getDisplayKeyPoints();
	}
	
	/**
	 * Unlike APLDiscardable.commit, commit here finishes through CommitCallback with a success
	 * flag, while rollback returns nothing.
	 */
	public interface APLMakeupRealHairAdjustSession extends APLMakeupFaceEditSession, APLUndoable {
		public void setUndoMaxStep(int undoMaxStep);
		public void addAdjustPoints(int[] touchPoints, APLAdjustPenType penType, float penScale);
		public interface CommitCallback {
			public void completion(boolean success);
		}
		public void commit(CommitCallback callback);
		public void rollback();
	}
	
	/**
	 * The pan and zoom sessions both close with commitWithPanZoomDispRect, which takes a display
	 * rectangle as a RectF.
	 */
	public interface APLMakeupWigPanHairSession extends APLMakeupFaceEditSession {
		public void panHairWithMove(final Point move);
		public void commitWithPanZoomDispRect(final RectF panZoomDispRect);
	}
	
	/**
	 * The session is created from two touch points by createWigZoomHairSessionWithTouchPoint, but
	 * later moves arrive one point at a time.
	 */
	public interface APLMakeupWigZoomHairSession extends APLMakeupFaceEditSession{
		public void zoomMoveWithTouchPoint(final Point touchPoint);
		public void commitWithPanZoomDispRect(final RectF panZoomDispRect);
	}
	
	public interface APLMakeupWigAdjustPointSession extends APLMakeupFaceEditSession{
		public void commit();
		public void moveTouchPoint(final Point touchPoint);
	}

	/**
	 * Used for creation through a callback: createDecorationAdjustSession and
	 * createEarringAdjustSession pass the new session here instead of returning it.
	 */
	public interface AdjustSessionCallback{
		void completion(final APLAdjustSession adjustSession);
	}

	public interface RealHairAdjustSessionCallback{
		void completion(final APLMakeupRealHairAdjustSession realHairAdjustSession);
	}
	//绘画
	public interface PaintSessionCallback{
		void completion(final APLMakeupPaintSession paintSession);
	}
	
	public interface APLMakeupFaceSession {
		/**
		 * Returns a success flag; the applied style is read back with getCurStyleIdentity.
		 */
		public boolean setStyle(final APLMakeupAppProvide.APLStyleIdentity styleIdentity);
		
		//获得人脸框
		public Rect getFaceRect();
		
		/** Save Style */
		public APLMakeupAppProvide.APLStyleIdentity getCurStyleIdentity();
		/**
		 * The result arrives in SaveStyleCallback as a success flag plus a byte array of the
		 * style.
		 */
		public void saveStyleWithCompletion(SaveStyleCallback callback);
		
		public MakeupItemDictionary getCurMakeupItemsDictionary();

		/** Makuped and undo */
		public APLUndoRedo getUndoRedo();
		/** Check makeuped or not */
		public boolean isMakeuped();
		
		/** Mole remove session */
		public APLMakeupMoleRemoveSession createMoleRemoveSession();
		/**
		 * Decoration, real-hair and earring sessions come through callbacks, while mole-remove,
		 * texture-stick, key-point and wig sessions are returned directly.
		 */
		public void createDecorationAdjustSession(final AdjustSessionCallback callback);

		public void createRealHairAdjustSession(final RealHairAdjustSessionCallback callback);
		public void createEarringAdjustSession(final AdjustSessionCallback callback);
		
		/** TextureStick session */
		public APLMakeupTextureStickAdjustSession createTextureStickSession();
		/**
		 * Overload that takes a template file name.
		 */
		public APLMakeupTextureStickAdjustSession createTextureStickSession(final String fileName);
		
		/** KeyPointsAdjust session */
		public APLMakeupKeyPointsAdjustSession createKeyPointsAdjustSession();

		/** WigZoomHair session */
		public APLMakeupWigZoomHairSession createWigZoomHairSessionWithTouchPoint(final Point touchPoint, final Point touchPoint2);
		/** WigPanHair session */
		public APLMakeupWigPanHairSession createWigPanHairSession(final Point touchPoint);
		/** WigAdjuestPoint session */
		public APLMakeupWigAdjustPointSession createWigAdjustPointSessionWithTouchPoint(final Point touchPoint);
		/** NeedReset WigCtrlPts*/
		public boolean canResetWigCtrlPts();
		/**
		 * canResetWigCtrlPts lets a caller check before calling this, which itself reports the
		 * outcome as a boolean.
		 */
		public boolean resetWigCtrlPts();
		
		/** Yaw degree/Pitch degree/Roll degree */
		public float getYawDegree();
		public float getPitchDegree();
		/**
		 * Roll is an int while yaw and pitch are floats, so roll comes back in whole degrees.
		 */
		public int getRollDegree();
		
		public boolean hasFeatured();
		
		/**
		 * Declared without the public keyword, but as an interface member it is still public.
		 */
		APLMakeupItemEditSession createMakeupItemEditSessionByItemType(final APLMakeupItemType itemType);
		
		/**2D key point abstract interface */
		public float[] getAllKeyPoints();
		/**
		 * Key points are offered both as float[] and as int[].
		 */
		public int[] getAllIntKeyPoints();
		
		/** get makeup valid region */
		public ArrayList<Point> getValidAreaPoints(final boolean isBorder);
		public ArrayList<APLManuContourValidAreaPoints> getManuContourValidAreaPoints(final APLMakeupAppProvide.APLManuContourType type);
		public boolean mergeMBA(byte[] body);
		public int[] getWigControlPoints();
	}

	public interface SaveStyleCallback {
		/** SaveStyle completion */
		public void completion(boolean isSuccess, byte[] styleBuffer);
	}
	
	/**
	 * Adds a render type and a glitter template to the edit, undo and commit contracts. Adjust
	 * points arrive as an ArrayList with a pen type and size.
	 */
	public interface APLPaintProSession extends APLMakeupFaceEditSession, APLUndoable, APLDiscardable {
		public void setGlitterTemplate(final APLPaintProGlitterTemplate glitterTemplate);
		public void resetPaintProContext();	//清空画笔图像
		/**
		 * Pairs with resetPaintProContext so a caller can check first.
		 */
		public boolean canResetPaintProContext();
		public void setPaintProRenderType(final APLPaintProRenderType paintProRenderType);
		public APLPaintProRenderType getPaintProRenderType();
		
		public void addAdjustPoints(ArrayList<Point> adjustPoints, APLAdjustPenType penType, float adjustSize);
		public void onChange(int onChangeType, int onChangeZone);
		public RawImage getDisplaySrc();
		public APLAdjustPenType getCurrentPenType();
		public float getCurrentPenScale();
		public int getCurrentAlpha();
		public int getCurrentColor();
	}
	
	/**
	 * Shared base of APLMakeupEarringAdjustSession and APLMakeupHairDecorationAdjustSession. It
	 * adds the display source image, template queries and doAdjust on top of undo and commit.
	 */
	public interface APLAdjustSession extends APLMakeupFaceEditSession, APLUndoable, APLDiscardable {
		public RawImage getDisplaySrcImage();
		public boolean isClosed();
		/** do adjust. */
		public void doAdjust();
		public boolean isNormalTemplate();
		public String getCurrentTemplateIdentity();
	}
	
	public interface APLMakeupTextureStickAdjustSession  extends APLMakeupFaceEditSession, APLUndoable, APLDiscardable {
		/**
		 * Each transform takes isFinished, so one gesture can send many calls and mark the last
		 * one. The can* queries at the end of this interface test a step by its value.
		 */
		public void translate(float trans_x, float trans_y, boolean isFinished);
		public void rotate(float rotateAngle, boolean isFinished);
		public void rotate(float rotateAngle, float rotatePoint, boolean isFinished);
		public void scale(float scale, boolean isFinished);
		/**Get Original rect of stick.*/
		public RectF getOriginalStickRect();
		/**Get Original image of stick.*/
		public Bitmap getOriginalStickImage();
		/**Get current angle of stick.*/
		public float getCurrentAngle();
		/**Get current scale value of stick.*/
		public float getCurrentScale();
		/**Get current exist stick template rect.*/
		public RectF getCurrentStickRect();
		/**Get current stick template file identification.*/
		public String getCurrentStickTemplateIdentity();
		public boolean isClosed();
		public boolean isNormalTemplate();
		/**Get Imge Result With Out Current template.*/
		public void getDisplayImageWithoutCurrentTemplate(ImageResultCallback callback);
		/**Do Adjust*/
		public void doAdjust();
		public boolean canTranslateTemplate(float trans_x, float trans_y);
		public boolean canRotateTemplate(float rotateAngle);
		public boolean canScaleTemplate(float scale);
	}

	/**
	 * Declares commit and rollback itself rather than extending APLDiscardable, so it cannot be
	 * passed where an APLDiscardable is expected. It also has no result-image methods.
	 */
	public interface APLPaintSession {
		/**
		 * Two int constants, 0 and 1, declared on this interface.
		 */
		public static final int FILTER_POINT = 0;
		public static final int FILTER_MASK = 1;
		public void setUndoMaxStep(int undoMaxStep);
		/**
		 * Accepts any List of points, while APLPaintProSession.addAdjustPoints requires an
		 * ArrayList.
		 */
		public void addAdjustPoints(List<Point> adjustPoints, APLAdjustPenType penType, float penScale);
		public void onChange(int onChangeType, int onChangeValue);
		public void commit();
		public void rollback();
	}
	
	/**
	 * Inherits the real-hair contract, including callback-based commit, undo and int[] adjust
	 * points, and adds onChange.
	 */
	public interface APLMakeupPaintSession extends APLMakeupRealHairAdjustSession {
		public void onChange(int onChangeType, int onChangeValue);
	}
	
	public interface APLUndoable {
		public APLUndoRedo getUndoRedo();
	}
	
	/**
	 * Abort is a third outcome apart from Fail, so a caller that tests only for Success treats
	 * both the same way.
	 */
	public enum APLProcessResultType {
		APLProcessResultType_Success,
		APLProcessResultType_Fail,
		APLProcessResultType_Abort
	}
	
	/**
	 * Each val equals its ordinal, 0 to 4. Reordering the constants would change ordinal() but not
	 * val, which is package-private.
	 */
	public enum APLPaintProRenderType {
		APLPaintProRenderTypeMatte(0),	//哑光
		APLPaintProRenderTypeStain(1),	//渍
		APLPaintProRenderTypeGloss(2),	//光泽
		APLPaintProRenderTypeMetallic(3),//金属
		APLPaintProRenderTypeGlitter(4);//闪粉
		
		APLPaintProRenderType(final int val) {
			this.val = val;
		}
		final int val;
	}
	
	/**
	 * Picks the earring area each APLMakeupEarringAdjustSession call acts on.
	 */
	public enum APLEarringAreaType {
		LEFT,
		RIGHT,
		ALL
	}
	
	/**
	 * Every transform returns a boolean and names the area it acts on.
	 */
	public interface APLMakeupEarringAdjustSession  extends APLAdjustSession{
		public boolean translate(final APLEarringAreaType areaType, float trans_x, float trans_y);
		public boolean rotate(final APLEarringAreaType areaType, float rotateAngle);
		public boolean rotate(final APLEarringAreaType areaType, float rotateAngle, float rotatePoint);
		public boolean scale(final APLEarringAreaType areaType, float scale);
		/**Get Current rect By Type.*/
		public RectF getCurrentRect(final APLEarringAreaType areaType);
		/**Get Original rect By Type.*/
		public RectF getOriginalRect(final APLEarringAreaType areaType);
		/**Get Original image of  Earring.*/
		public Bitmap getOriginalEarringImage();
		/**Get Current Scale By Type.*/
		public float getCurrentScale(final APLEarringAreaType areaType);
		/**Get Current angle By Type.*/
		public float getCurrentAngle(final APLEarringAreaType areaType);
		/**
		 * canHide lets the caller check an area before hide, which takes an isHide flag.
		 */
		public boolean canHide(final APLEarringAreaType areaType);
		public boolean hide(final APLEarringAreaType areaType, final boolean isHide);
	}
	
	/**
	 * Same transforms as the earring session but without an area argument.
	 */
	public interface APLMakeupHairDecorationAdjustSession  extends APLAdjustSession{
		public boolean translate(float trans_x, float trans_y);
		
		public boolean rotate(float rotateAngle);
		public boolean rotate(float rotateAngle, float rotatePoint);
		
		public boolean scale(float scale);
		
		/**Get Original rect.*/
		public RectF getOriginalRect();
		
		/**Get Current rect.*/
		public RectF getCurrentRect();
		
		/**Get Original mask image.*/
		public Bitmap getOriginalMaskImage();
		
		/**Get Current Scale.*/
		public float getCurrentScale();
		/**Get Current angle.*/
		public float getCurrentAngle();
	}
	
	/**
	 * moleRemoveType is a plain int, with no enum for it in this file.
	 */
	public interface APLMakeupMoleRemoveSession extends APLMakeupFaceEditSession, APLUndoable, APLDiscardable {
		public void setUndoMaxStep(int number);
		public void addMoleRemovePoint(Point point, int moleRemoveType);
	}

	/**
	 * Implemented by the key-point, paint-pro, adjust, texture-stick and mole-remove sessions.
	 * Both methods return nothing, so success is not reported to the caller.
	 */
	public interface APLDiscardable {
		public void commit();
		public void rollback();
	}
	
	/**
	 * -1 cannot be a zero-based index, so it cannot collide with a real face position.
	 */
	public final static int INVALID_FACE_INDEX = -1;
	/**
	 * Intensity bounds are symmetric, from -100 to 100, with 0 in the middle.
	 */
	public final static int INTENSITY_VALUE_MAX = 100;
	public final static int INTENSITY_VALUE_MIN = -100;

	/**
	 * Has the same three getters as APLMakeupFaceSession, which does not extend it, so a face
	 * session is not an APLFaceSource unless its class also declares this interface.
	 */
	public interface APLFaceSource {
		float[] getAllKeyPoints();
		Rect getFaceRect();
		int getRollDegree();
	}
}
