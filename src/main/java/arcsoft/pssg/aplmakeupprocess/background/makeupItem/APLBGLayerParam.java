/*
 * Bundles a background image, a transparency flag and a placement parameter into one layer
 * description held by image items. The layerWith methods return new layers that change one field
 * and share the rest by reference. The same image and placement objects can therefore belong to
 * several layers at once, and releasing or recycling the image through one layer affects all of
 * them.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import android.graphics.Bitmap;

import arcsoft.pssg.aplmakeupprocess.api.APLBGBackgroundImageImpl;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBGBackgroundImage;

import java.util.Objects;

public class APLBGLayerParam {
    private APLBGBackgroundImage tImage;
    private boolean bTransparency;
    private APLBGParam opParam;

    APLBGLayerParam() {

    }

    public static APLBGLayerParam createWith(APLBGBackgroundImage tImage, boolean bTransparency, APLBGParam opParam) {
        APLBGLayerParam layerParam = new APLBGLayerParam();
        layerParam.init(tImage, bTransparency, opParam);
        return layerParam;
    }

    void init(APLBGBackgroundImage tImage, boolean bTransparency, APLBGParam opParam) {
        this.tImage = tImage;
        this.bTransparency = bTransparency;
        this.opParam = opParam;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof APLBGLayerParam))
            return false;

        APLBGLayerParam other = (APLBGLayerParam) obj;
        return bTransparency == other.bTransparency &&
                Objects.equals(this.tImage, other.tImage) &&
                Objects.equals(this.opParam, other.opParam);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tImage, bTransparency, opParam);
    }

    public APLBGBackgroundImage getBackgroundImage() {
        return tImage;
    }

    public boolean getUseTransparency() {
        return bTransparency;
    }

    public APLBGParam getOpParam() {
        return opParam;
    }

    public boolean isValidParam() {
        // Valid only when the image object, its key and its bitmap are all non-null; the placement
        // parameter and transparency flag are not checked.
        if (tImage != null && tImage.getBackgroundImageKey() != null && tImage.getBackgroundImage() != null) {
            return true;
        }

        return false;
    }

    public APLBGLayerParam layerWithImage(APLBGBackgroundImage tImage) {
        // Recycles the bitmap of the image being replaced before the new layer is built, so this
        // layer must not be drawn afterwards.
        if (this.tImage != null && this.tImage.getBackgroundImage() != null) {
            relaseBitmap(this.tImage.getBackgroundImage());
        }

        return createWith(tImage, bTransparency, opParam);
    }

    public APLBGLayerParam layerWithTransparency(boolean transparency) {
        return createWith(tImage, transparency, opParam);
    }

    public APLBGLayerParam layerWithParam(APLBGParam opParam) {
        return createWith(tImage, bTransparency, opParam);
    }

    protected void relaseBitmap(Bitmap sourceBmp) {
        if (sourceBmp != null && !sourceBmp.isRecycled()) {
            sourceBmp.recycle();
        }
    }

    /**
     * The image must be an APLBGBackgroundImageImpl, or the cast throws ClassCastException;
     * nothing happens when the image or its bitmap is null.
     */
    public void releaseLayerParam() {
        if (tImage != null && tImage.getBackgroundImage() != null) {
            ((APLBGBackgroundImageImpl) tImage).releaseImageData();
        }
    }
}
