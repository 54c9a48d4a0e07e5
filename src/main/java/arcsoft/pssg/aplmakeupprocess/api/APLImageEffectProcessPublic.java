/*
 * Declares the image adjustment API: result, behavior and item enums with integer codes, a
 * completion callback, and behaviors. The main behavior creates an edit behavior for a given item
 * type, exposes the source and result images, and is ended with destroyBehavior. Each edit
 * behavior subtype reads and writes one kind of value: intensity, crop rect, flip, or rotation
 * angle.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

public class APLImageEffectProcessPublic {

    public enum APLImageEffectProcessResultType {
        APLImageEffectProcessResultTypeSuccess(0),
        APLImageEffectProcessResultTypeFail(1);

        /**
         * Success is 0 and Fail is 1.
         */
        final int naValue;

        private APLImageEffectProcessResultType(int naValue) {
            this.naValue = naValue;
        }
    }

    public enum APLImageEffectProcessEditBehaviorType {
        APLImageEffectProcessEditBehaviorTypeIntensity(0),
        APLImageEffectProcessEditBehaviorTypeCrop(1),
        APLImageEffectProcessEditBehaviorTypeFlip(2),
        APLImageEffectProcessEditBehaviorTypeRotate(3);

        /**
         * Crop, Flip and Rotate have both a behavior type and an item type; the other adjustments
         * appear only as item types.
         */
        final int naValue;

        private APLImageEffectProcessEditBehaviorType(int naValue) {
            this.naValue = naValue;
        }
    }

    public enum APLImageEffectProcessEditItemType {
        APLImageEffectProcessEditItemExposure(0),
        APLImageEffectProcessEditItemContrast(1),
        APLImageEffectProcessEditItemSaturation(2),
        APLImageEffectProcessEditItemVibrance(3),
        APLImageEffectProcessEditItemTemperature(4),//色温
        APLImageEffectProcessEditItemTint(5),//色调
        APLImageEffectProcessEditItemShadow(6),//暗部
        APLImageEffectProcessEditItemHighlight(7),//亮部
        APLImageEffectProcessEditItemSharpen(8),//锐化
        APLImageEffectProcessEditItemGrain(9),//颗粒
        APLImageEffectProcessEditItemStructure(10),//纹理
        APLImageEffectProcessEditItemFade(11),//褪色
        APLImageEffectProcessEditItemNoiseReduction(12),//降噪
        APLImageEffectProcessEditItemAutoAdjustColor(13),
        APLImageEffectProcessEditItemCrop(14),
        APLImageEffectProcessEditItemFlip(15),
        APLImageEffectProcessEditItemRotate(16);

        /**
         * Codes run 0 to 16 in declaration order, matching each constant's ordinal.
         */
        final int naValue;

        private APLImageEffectProcessEditItemType(int naValue) {
            this.naValue = naValue;
        }
    }

    public interface APLImageEffectProcessCallBack {
        void completion(APLImageEffectProcessResultType result, RawImage image);
    }

    public interface APLImageEffectProcessEditBehavior {
        APLImageEffectProcessEditBehaviorType getBehaviorType();
        APLImageEffectProcessEditItemType getEditItemType();
    }

    public interface APLImageEffectProcessBehavior {
        /**
         * The item type chosen here decides which edit behavior subtype is returned.
         */
        APLImageEffectProcessEditBehavior createEditBehaviorWithType(APLImageEffectProcessEditItemType eType);
        void destroyBehavior();

        RawImage getDisplayImageSrc();
        /**
         * Returns without waiting; getDisplayImageResultWithCompletion delivers the result through
         * the callback instead.
         */
        RawImage getDisplayImageResultWithOutWait();
        void getDisplayImageResultWithCompletion(APLImageEffectProcessCallBack cb);
    }

    public interface APLImageEffectProcessIntensityBehavior extends APLImageEffectProcessEditBehavior {
        /**
         * A plain integer value for one adjustment item; the valid range is not stated here.
         */
        int getIntensityValue();
        boolean setIntensityValue(int iValue);
    }

    public interface APLImageEffectProcessCropBehavior extends APLImageEffectProcessEditBehavior {
        /**
         * The crop area is a Rect, set and read whole.
         */
        Rect getRect();
        boolean setRect(Rect rcVal);
    }

    public interface APLImageEffectProcessFlipBehavior extends APLImageEffectProcessEditBehavior {
        int getFlipNumber();
        /**
         * The setter takes a flip value, and getFlipNumber reads the current flip state back.
         */
        boolean  setFlipXCoordinate(int iFlipVal);
    }

    public interface APLImageEffectProcessRotateBehavior extends APLImageEffectProcessEditBehavior {
        float getRotateAngle();
        /**
         * The parameter has an i prefix but is a float angle, matching getRotateAngle.
         */
        boolean setRotateAngle(float iRotateAngle);
    }

}
