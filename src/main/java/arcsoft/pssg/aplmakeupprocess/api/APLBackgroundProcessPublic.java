/*
 * Collects the public contract for background processing: enums for sessions, edit items, results,
 * resources and pens, callbacks for asynchronous results, and session interfaces. An
 * APLBackgroundProcessSession creates one item edit session per APLBackgroundProcessEditItemType
 * and a separate texture adjust session. Display results come either through a callback or through
 * a getter that does not wait. Through the shared APLBackgroundUndoRedo contract, the adjust
 * session offers undo, redo and reset alongside commit and rollback.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;

import java.util.ArrayList;

public class APLBackgroundProcessPublic {

    public enum APLBackgroundProcessEditSessionType {
        APLBackgroundProcessEditSessionTypeNormal(0),
        APLBackgroundProcessEditSessionTypeColor(1),
        APLBackgroundProcessEditSessionTypeIntensity(2),
        APLBackgroundProcessEditSessionTypeTexture(3);
        /**
         * Integer code for each constant; package-private, so only this package reads it. The
         * codes run 0 to 3 in declaration order.
         */
        final int nativeVal;

        private APLBackgroundProcessEditSessionType(int nativeValue) {
            nativeVal = nativeValue;
        }
    }

    public enum APLBackgroundProcessEditItemType {
        APLBackgroundProcessEditItemTypeMatting(0),
        APLBackgroundProcessEditItemTypeColor(1),
        APLBackgroundProcessEditItemTypeTexture(2),
        APLBackgroundProcessEditItemTypeBlur(3),
        APLBackgroundProcessEditItemTypeFeather(4),
        APLBackgroundProcessEditItemTypeBackdrop(5),
        APLBackgroundProcessEditItemTypeBackdropBlur(6);
        /**
         * Codes run 0 to 6 in declaration order, matching each constant's ordinal.
         */
        final int nativeVal;

        private APLBackgroundProcessEditItemType(int nativeValue) {
            nativeVal = nativeValue;
        }
    }

    /**
     * Unlike the other enums here, this one carries no integer code.
     */
    public enum APLBackgroundProcessResultType {
        APLBackgroundProcessResultTypeSucess,
        APLBackgroundProcessResultTypeFail
    }

    public enum APLBackgroundProcessResType {
        APLBackgroundProcessResTypeTemporaryTexture(0);
        final int nativeVal;

        private APLBackgroundProcessResType(int nativeValue) {
            nativeVal = nativeValue;
        }
    }

    public enum APLBGPenType {
        APLBGPenTypeUnknow(0),
        APLBGPenTypeBrush(1),
        APLBGPenTypeEraser(2);
        /**
         * The field is named naValue here, where the other enums in this file use nativeVal.
         */
        final int naValue;

        private APLBGPenType(int naValue) {
            this.naValue = naValue;
        }
    }

    public interface APLBackgroundProcessItemEditSession {
        APLBackgroundProcessEditSessionType getSessionType();
        APLBackgroundProcessEditItemType getEditItemType();
    }

    /**
     * Each can query reports whether the action of the same name is currently available.
     */
    public interface APLBackgroundUndoRedo {
        boolean canUndo();
        boolean canRedo();
        boolean canReset();

        void undo();
        void redo();
        void reset();
    }

    /**
     * Delivers a result type together with an image, for operations that produce pixels.
     */
    public interface BackgroundProcessResultCallback {
        void completion(APLBackgroundProcessResultType result, RawImage image);
    }

    /**
     * Used where an operation reports only success or failure, with no image.
     */
    public interface BackgroundProcessCommitCallback {
        void completion(APLBackgroundProcessResultType result);
    }
    //交给ui,单纯 background IR
    public interface APLBGBackgroundImage {
        //处理后的，非原始像素buffer
        Bitmap getBackgroundImage();
        /**
         * In APLBGBackgroundImageImpl this key is also the template identity used to load the
         * bitmap when none is held.
         */
        String getBackgroundImageKey();
    }

    public interface APLBackgroundProcessNormalItemEditSession extends APLBackgroundProcessItemEditSession {
        boolean setBackgroundProcess(boolean bEffect);
        /**
         * Adds a bImmediate flag to the one-argument form.
         */
        boolean setBackgroundProcess(boolean bEffect, boolean bImmediate);
        boolean hasDoProcess();

        /**
         * Switches temporary background mode; getTemporaryBackgroundResult then delivers that
         * result asynchronously.
         */
        boolean setTemporaryBackground(boolean bTemporary);
        void getTemporaryBackgroundResult(BackgroundProcessResultCallback cb);
    }

    public interface APLBackgroundProcessColorItemEditSession extends APLBackgroundProcessItemEditSession {
        boolean setBackgroundColor(int color);

        int getBackgroundColor();
        /**
         * isNormalColor and clearColor mirror a set or cleared color state, as APLHairColor does
         * for hair.
         */
        boolean isNormalColor();

        boolean clearColor();
    }

    public interface APLBackgroundProcessIntensityItemEditSession extends APLBackgroundProcessItemEditSession {
        boolean setIntensityValue(int iValue);
        int getIntensityValue();
    }

    public interface APLBackgroundProcessTextureItemEditSession extends APLBackgroundProcessItemEditSession {
        /**
         * Takes the same APLBGBackgroundImage type that the UI receives, so a key-backed image can
         * be passed straight in.
         */
        boolean setTextureImage(APLBGBackgroundImage aplBackgroundImage);
        APLBGBackgroundImage getTextureImage();

        boolean setTextureScale(float fScale);
        float getTextureScale(); //缩放系数可逆

        boolean setTextureTranslate(int x, int y); //只支持orientation up, 所以(x,y)均大于等于0
        Point getTextureTranslate();

        boolean setImageTransparency(boolean bTransparency);
        boolean getImageTransparency(); //true：透明纹理, false: 非透明

        /**
         * Angle, scale and translate together place the texture. The two rect getters report its
         * original and current bounds.
         */
        boolean setTextureAngle(float fAngle);
        float getTextureAngle();

        boolean clearImage();
        boolean isValidTexture();

        RectF getOriTextureRect();//获取mask中原texture rect，原texture的坐标系，以左下角为原点
        RectF getDstTextureRect();//获取mask中当前texture rect，原texture的坐标系，以左下角为原点
    }

    public interface APLBackgroundTextureAdjustSession extends APLBackgroundUndoRedo {
        public boolean setPenType(APLBGPenType penType);
        public APLBGPenType getCurrentPenType();
        public boolean setPenScaleValue(int scaleValue);//0~100
        public int getPenScaleValue();

        /**
         * Each call carries its own pen type and scale, apart from the session-wide settings made
         * by setPenType and setPenScaleValue.
         */
        public boolean setAdjustPoints(ArrayList<Point> points, APLBGPenType adjustType, int adjustScaleValue );

        /**
         * commit reports through a callback; rollback takes none and returns nothing.
         */
        public void commit(BackgroundProcessCommitCallback cb);
        public void rollback();

        public void getDisplayImageResultWithCallback(BackgroundProcessResultCallback cb);
        public RawImage getDisplaySrcImage();

    }

    /**
     * Entry point that creates item edit sessions and the adjust session, runs matting, commits,
     * and exposes display images.
     */
    public interface APLBackgroundProcessSession {
        public APLBackgroundProcessItemEditSession createBackgroundProcessEditSession(APLBackgroundProcessEditItemType editType);
        public APLBackgroundTextureAdjustSession createBackgroundAdjustSession();

        /**
         * Synchronous: takes an image and returns the processed background directly, with no
         * callback.
         */
        public RawImage getProcessBackgroundWith(RawImage rawImage);

        public boolean hasMatting();
        public void processMattingImage(BackgroundProcessResultCallback callback);

        public void commit(BackgroundProcessResultCallback callback);
        public void update(boolean down);//ui update display image

        public void resetBackgroundProcessEffect(BackgroundProcessResultCallback callback);
        public void resetFeatherBlurEffect();

        public void getDisplayImageResultWithCallback(BackgroundProcessResultCallback cb);

        /**
         * The source image and the non-waiting result pair with the callback form above;
         * getDisplayImageResultWithoutWait returns at once.
         */
        public RawImage getDisplayImageSrc();
        public RawImage getDisplayImageResultWithoutWait();

        public void resetParams();
    }

}
