/*
 * Holds three integer eyebrow shape adjustments (width, position and lengthening) on top of the
 * common makeup item state. Items are built through a static factory that runs the package-private
 * initWith. Each cloneWith method builds a new item through the same factory, replacing one value
 * and copying the other two. Equality checks the base state first and then all three values.
 * Validity needs the base enabled check plus at least one value inside -100..100.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.Objects;

public class APLMakeupEyebrowShapeItem extends APLMakeupItem {
    private int shapeLengthenIntensity;
    private int shapeLocateIntensity;
    private int shapeWidthIntensity;

    APLMakeupEyebrowShapeItem() {
    }

    /**
     * The arguments run width, locate, lengthen, which is not the field declaration order, and the
     * clone methods pass values in this same order. The extra tag is set to null inside initWith.
     */
    public static APLMakeupEyebrowShapeItem createWith(APLMakeupItemType type, boolean enabled, int shapeWidthIntensity, int shapeLocateIntensity, int shapeLengthenIntensity) {
        APLMakeupEyebrowShapeItem item = new APLMakeupEyebrowShapeItem();
        item.initWith(type, enabled, shapeWidthIntensity, shapeLocateIntensity, shapeLengthenIntensity);
        return item;
    }

    /**
     * The copy is created enabled even if this item is disabled. For example, a disabled item with
     * width 10 and locate 5 gives an enabled item (10, 5, i).
     */
    public APLMakeupEyebrowShapeItem cloneWithShapeLengthenIntensity(int i) {
        return createWith(getItemType(), true, this.shapeWidthIntensity, this.shapeLocateIntensity, i);
    }

    public APLMakeupEyebrowShapeItem cloneWithShapeLocateIntensity(int i) {
        return createWith(getItemType(), true, this.shapeWidthIntensity, i, this.shapeLengthenIntensity);
    }

    public APLMakeupEyebrowShapeItem cloneWithShapeWidthIntensity(int i) {
        return createWith(getItemType(), true, i, this.shapeLocateIntensity, this.shapeLengthenIntensity);
    }

    @Override // arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof APLMakeupEyebrowShapeItem)) {
            return false;
        }
        // The superclass compares item type, enabled flag, runtime special flag and extra tag
        // before the three intensities are checked here.
        if (!super.equals(other)) {
            return false;
        }
        APLMakeupEyebrowShapeItem item = (APLMakeupEyebrowShapeItem) other;
        if (this.shapeWidthIntensity != item.shapeWidthIntensity || this.shapeLocateIntensity != item.shapeLocateIntensity || this.shapeLengthenIntensity != item.shapeLengthenIntensity) {
            return false;
        }
        return true;
    }

    public int getShapeLengthenIntensity() {
        return this.shapeLengthenIntensity;
    }

    public int getShapeLocateIntensity() {
        return this.shapeLocateIntensity;
    }

    public int getShapeWidthIntensity() {
        return this.shapeWidthIntensity;
    }

    @Override
    public int hashCode() {
        // Only the three intensities feed the hash, and equal items share them, so equal items
        // hash alike.
        return Objects.hash(new Object[]{Integer.valueOf(this.shapeWidthIntensity), Integer.valueOf(this.shapeLocateIntensity), Integer.valueOf(this.shapeLengthenIntensity)});
    }

    void initWith(APLMakeupItemType type, boolean enabled, int shapeWidthIntensity, int shapeLocateIntensity, int shapeLengthenIntensity) {
        // This path never gives an eyebrow shape item an extra tag.
        baseInitWith(type, enabled, null);
        this.shapeWidthIntensity = shapeWidthIntensity;
        this.shapeLocateIntensity = shapeLocateIntensity;
        this.shapeLengthenIntensity = shapeLengthenIntensity;
    }

    @Override // arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem
    public boolean isValidParam() {
        // One value in range is enough. For example, width 150, locate 0 and lengthen 200 is valid
        // when enabled, because locate passes.
        return super.isValidParam() && (intensityValid(this.shapeWidthIntensity) || intensityValid(this.shapeLocateIntensity) || intensityValid(this.shapeLengthenIntensity));
    }

    private boolean intensityValid(int intensity) {
        // Both bounds are inclusive, so -100 and 100 pass.
        return intensity >= -100 && intensity <= 100;
    }
}
