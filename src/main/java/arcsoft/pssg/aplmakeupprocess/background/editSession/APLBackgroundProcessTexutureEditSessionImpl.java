/*
 * Edits an image-backed background item, whose layer param holds the background image, a
 * transparency flag and an operation param of angle, scale and offset. Getters read the current
 * item's layer param through the delegate and fall back to 0, false or null when it is missing.
 * setTextureImage and clearImage can create an item from an empty slot. The transparency and
 * transform setters need both an item and a layer param, and return false otherwise. Transforms
 * are relative to the stored values: angle adds, scale multiplies and translate adds offsets. Both
 * rectangles come from the delegate.
 */
package arcsoft.pssg.aplmakeupprocess.background.editSession;

import android.graphics.Point;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBGBackgroundImage;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditSessionType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessTextureItemEditSession;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGImageItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGLayerParam;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;

public class APLBackgroundProcessTexutureEditSessionImpl extends APLBackgroundProcessEditSessionImpl implements APLBackgroundProcessTextureItemEditSession {
    APLBackgroundProcessTexutureEditSessionImpl() {
    }

    public static APLBackgroundProcessTexutureEditSessionImpl createWithType(APLBackgroundProcessEditItemType itemType) {
        APLBackgroundProcessTexutureEditSessionImpl session = new APLBackgroundProcessTexutureEditSessionImpl();
        session.initWithType(itemType);
        return session;
    }

    /**
     * The delegate must hold an APLBGImageItem for this type, or the cast throws
     * ClassCastException.
     */
    private APLBGImageItem getMakeupImageItem() {
        APLBGMakeupItem item = getMakeupItem();
        return item != null ? (APLBGImageItem) item : null;
    }

    /**
     * Shared source for every getter and transform setter; null when there is no item or the item
     * has no layer param.
     */
    private APLBGLayerParam getOperationLayerParam() {
        APLBGImageItem itemImage = getMakeupImageItem();
        return itemImage != null ? itemImage.getBackgroundLayerParam() : null;
    }

    /**
     * Re-reads the current layer param itself rather than using itemImage. When one exists, only
     * the image is swapped and the transparency and operation values are kept. Otherwise a new
     * layer is built with transparency false and default operation values.
     */
    private APLBGLayerParam layerParamWith(APLBGImageItem itemImage, APLBGBackgroundImage bgImage) {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.layerWithImage(bgImage);
        }
        return APLBGLayerParam.createWith(bgImage, false, APLBGParam.createWithDefualtParam());
    }

    /**
     * Keeps the existing transform and transparency but sets the image to null. From an empty slot
     * it still creates an item, holding a default layer with no image.
     */
    public boolean clearImage() {
        APLBGImageItem newItem;
        APLBGImageItem itemImage = getMakeupImageItem();
        APLBGLayerParam layerParam = layerParamWith(itemImage, null);
        if (itemImage != null) {
            newItem = itemImage.itemWithBackgroundLayerParam(layerParam);
        } else {
            newItem = APLBGImageItem.createWith(getEditItemType(), true, layerParam, null);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Taken from the delegate for this item type; the session does not compute it.
     */
    public RectF getDstTextureRect() {
        return getEditSessonDelegate().getBackgroundDestinationImageRect(getEditItemType());
    }

    /**
     * With no layer param this returns false, the same as an explicit false flag.
     */
    public boolean getImageTransparency() {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.getUseTransparency();
        }
        return false;
    }

    /**
     * Anchored at the origin and sized to the delegate's original image size; for example,
     * 1920x1080 gives RectF(0, 0, 1920, 1080).
     */
    public RectF getOriTextureRect() {
        Point size = getEditSessonDelegate().getBackgroundProcessOriginalImageSize();
        return new RectF(0.0f, 0.0f, size.x, size.y);
    }

    /**
     * With no layer param this returns 0, the same value as an unrotated texture.
     */
    public float getTextureAngle() {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.getOpParam().getAngle();
        }
        return 0.0f;
    }

    public APLBGBackgroundImage getTextureImage() {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.getBackgroundImage();
        }
        return null;
    }

    /**
     * The fallback is 0.0, not 1.0, so a missing layer reads as zero scale rather than identity.
     */
    public float getTextureScale() {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.getOpParam().getScale();
        }
        return 0.0f;
    }

    /**
     * Returns null with no layer param, so callers must check before reading x or y.
     */
    public Point getTextureTranslate() {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.getOpParam().getOffset();
        }
        return null;
    }

    void initWithType(APLBackgroundProcessEditItemType itemType) {
        super.initWithType(itemType, APLBackgroundProcessEditSessionType.APLBackgroundProcessEditSessionTypeTexture);
    }

    /**
     * Delegates to the layer's own validity check; false when there is no layer param.
     */
    public boolean isValidTexture() {
        APLBGLayerParam param = getOperationLayerParam();
        if (param != null) {
            return param.isValidParam();
        }
        return false;
    }

    /**
     * Unlike setTextureImage, this never creates an item: with no item or layer param it returns
     * false.
     */
    public boolean setImageTransparency(boolean transparency) {
        APLBGImageItem itemImage = getMakeupImageItem();
        APLBGLayerParam layerParam = getOperationLayerParam();
        APLBGImageItem newItem = null;
        if (!(itemImage == null || layerParam == null)) {
            newItem = itemImage.itemWithBackgroundLayerParam(layerParam.layerWithTransparency(transparency));
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Adds the argument to the stored angle; for example, a stored 30 and setTextureAngle(15) give
     * 45.
     */
    public boolean setTextureAngle(float angle) {
        APLBGImageItem newItem = null;
        APLBGImageItem itemImage = getMakeupImageItem();
        APLBGLayerParam layerParam = getOperationLayerParam();
        if (!(itemImage == null || layerParam == null)) {
            newItem = itemImage.itemWithBackgroundLayerParam(layerParam.layerWithParam(layerParam.getOpParam().cloneWithAngle(layerParam.getOpParam().getAngle() + angle)));
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Existing items get a layer with the new image and their other settings kept. An empty slot
     * gets a new item, created with the flag argument true, whose default layer holds the image
     * with transparency false.
     */
    public boolean setTextureImage(APLBGBackgroundImage image) {
        APLBGImageItem newItem;
        APLBGImageItem itemImage = getMakeupImageItem();
        APLBGLayerParam layerParam = layerParamWith(itemImage, image);
        if (itemImage != null) {
            newItem = itemImage.itemWithBackgroundLayerParam(layerParam);
        } else {
            newItem = APLBGImageItem.createWith(getEditItemType(), true, layerParam, null);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Multiplies the stored scale; for example, a stored 2.0 and setTextureScale(0.5) give 1.0.
     * From a 0 scale, no factor can change the result.
     */
    public boolean setTextureScale(float scale) {
        APLBGImageItem newItem = null;
        APLBGImageItem itemImage = getMakeupImageItem();
        APLBGLayerParam layerParam = getOperationLayerParam();
        if (!(itemImage == null || layerParam == null)) {
            newItem = itemImage.itemWithBackgroundLayerParam(layerParam.layerWithParam(layerParam.getOpParam().cloneWithScale(layerParam.getOpParam().getScale() * scale)));
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Adds the deltas to the stored offset; for example, an offset of (10, 20) and a call with (5,
     * -3) give (15, 17).
     */
    public boolean setTextureTranslate(int x, int y) {
        APLBGImageItem newItem = null;
        APLBGImageItem itemImage = getMakeupImageItem();
        APLBGLayerParam layerParam = getOperationLayerParam();
        if (!(itemImage == null || layerParam == null)) {
            Point offset = layerParam.getOpParam().getOffset();
            newItem = itemImage.itemWithBackgroundLayerParam(layerParam.layerWithParam(layerParam.getOpParam().cloneWithOffset(new Point(offset.x + x, offset.y + y))));
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }
}
