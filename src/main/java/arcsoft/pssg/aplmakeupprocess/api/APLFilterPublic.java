/*
 * Defines the filter API: enums with integer codes, result callbacks, and behaviors. A still-image
 * behavior creates edit behaviors by item type and exposes display images, while a live behavior
 * processes pixel buffers. Both share the create and destroy contract of APLFilterBaseBehavior.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.aisg.dataprovider.RawImage;

public class APLFilterPublic {
    public enum APLFilterType {
        APLFilterTypeUnknown(0),
        APLFilterTypeGray001(1),
        APLFilterTypeGray004(2),
        APLFilterTypeGray005(3),
        APLFilterTypeGray006(4),
        APLFilterTypeNaturalM002(5),
        APLFilterTypeNaturalM003(6),
        APLFilterTypeNaturalM008(7),
        APLFilterTypeNaturalMH001(8),
        APLFilterTypeNaturalMO001(9),
        APLFilterTypeNaturalMR001(10);

        /**
         * Package-private code per filter, running 0 to 10 in declaration order, with 0 for
         * Unknown.
         */
        final int nativeVal;

        private APLFilterType(int iNativeVal) {
            nativeVal = iNativeVal;
        }
    }

    /**
     * Success is 0 and Fail is 1, the same numbering as the image effect result enum.
     */
    public enum APLFilterResultType {
        APLFilterResultTypeSuccess(0),
        APLFilterResultTypeFail(1);

        final int nativeVal;

        private APLFilterResultType(int iVal) {
            nativeVal = iVal;
        }
    }

    public enum APLFilterEditBehaviorType {
        APLFilterEditBehaviorIntensity(0);
        final int nativeVal;

        private APLFilterEditBehaviorType(int iVal) {
            nativeVal = iVal;
        }
    }

    public enum APLFilterEditItemType {
        APLFilterEditItemIntensity(0);

        final int nativeVal;

        private APLFilterEditItemType(int iVal) {
            nativeVal = iVal;
        }
    }

    public interface APLFilterLiveProcessResultCallback {
        void completion(APLFilterResultType result);
    }

    /**
     * For still images the callback also returns the result image; the live callback below returns
     * only a status.
     */
    public interface APLFilterProcessResultCallback {
        void completion(APLFilterResultType result, RawImage imageRst);
    }

    public interface APLFilterEditBehavior {
        APLFilterEditBehaviorType getBehaviorType();
        APLFilterEditItemType getEditItemType();
    }

    /**
     * Edit behaviors are made per item type; destroyBehavior ends the behavior.
     */
    public interface APLFilterBaseBehavior {
        APLFilterEditBehavior createEditBehaviorWithType(APLFilterEditItemType editItemType);
        void destroyBehavior();
    }

    public interface APLFilterBehavior extends APLFilterBaseBehavior {
        RawImage getDisplayImageSrc();
        void getDisplayImageResultWithCompletion(APLFilterProcessResultCallback cb);
        RawImage getDisplayImageResultWithOutWait();
    }

    public interface APLFilterIntensityBehavior extends APLFilterEditBehavior {
        boolean setFilterType(APLFilterType eType);
        APLFilterType getFilterType();//空的路径返回unknown值，非法的返回原filtr value
        boolean setIntensityValue(int iValue);
        /**
         * Second overload takes a filter type with the intensity, next to the one set by
         * setFilterType.
         */
        boolean setIntensityValue(int iValue,APLFilterType tempFilterType);
        int getIntensityValue();
    }

    public interface APLLiveFilterBehavior extends APLFilterBaseBehavior {
        /**
         * waitDoProcess and the callback together let the caller choose whether to wait for
         * processing of each buffer.
         */
        void processLivePixelBuffer(RawImage rawImage, boolean waitDoProcess, APLFilterLiveProcessResultCallback cb);
    }
}
