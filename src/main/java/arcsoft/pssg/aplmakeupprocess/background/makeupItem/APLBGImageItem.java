/*
 * Pairs a background layer, which carries the image, transparency flag and placement, with an
 * optional filter mask bitmap for one background edit. Each itemWith method returns a new item
 * that copies the type, the enable flag and the field not being replaced, so the old and new items
 * share the same layer or mask objects.
 */
package arcsoft.pssg.aplmakeupprocess.background.makeupItem;

import android.graphics.Bitmap;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;

import java.util.Objects;

public class APLBGImageItem extends APLBGMakeupItem {
    private APLBGLayerParam bgLayerParam;
    private Bitmap filterMask;

    APLBGImageItem() {
    }

    public static APLBGImageItem createWith(APLBackgroundProcessEditItemType type, boolean enable, APLBGLayerParam bgLayerParam, Bitmap filterMask) {
        APLBGImageItem imageItem = new APLBGImageItem();
        imageItem.initWithType(type, enable, bgLayerParam, filterMask);
        return imageItem;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof APLBGImageItem))
            return false;

        if (!super.equals(obj))
            return false;

        APLBGImageItem other = (APLBGImageItem) obj;
        return Objects.equals(this.bgLayerParam, other.bgLayerParam) &&
                Objects.equals(this.filterMask, other.filterMask);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    @Override
    public int hashCode() {
        // Mixes the enable flag in a second time on top of the base hash of type and flag; equal
        // items still hash alike because equals checks both fields.
        return Objects.hash(super.hashCode(), getEditItemEnable());
    }

    public APLBGLayerParam getBackgroundLayerParam() {
        return bgLayerParam;
    }

    public Bitmap getBackgroundTemplateFilter() {
        return filterMask;
    }

    @Override
    public boolean isValid() {
        // Needs an enabled item and a layer whose image, image key and bitmap are all present.
        return super.isValid() && bgLayerParam != null && bgLayerParam.isValidParam();
    }

    public APLBGImageItem itemWithBackgroundLayerParam(APLBGLayerParam bgLayerParam) {
        return createWith(getEidtItemType(), getEditItemEnable(), bgLayerParam, getBackgroundTemplateFilter());
    }

    public APLBGImageItem itemWithFilterMask(Bitmap filterMask) {
        return createWith(getEidtItemType(), getEditItemEnable(), getBackgroundLayerParam(), filterMask);
    }

    void initWithType(APLBackgroundProcessEditItemType type, boolean enable, APLBGLayerParam bgLayerParam, Bitmap filterMask) {
        super.initWithType(type, enable);
        this.bgLayerParam = bgLayerParam;
        this.filterMask = filterMask;
    }

    public void releaseMakeupItem() {
        // Nulling the field makes a second call a no-op, but an item made by itemWithFilterMask
        // holds the same layer object, so its image data is released too.
        if (bgLayerParam != null) {
            bgLayerParam.releaseLayerParam();
            bgLayerParam = null;
        }
    }
}
