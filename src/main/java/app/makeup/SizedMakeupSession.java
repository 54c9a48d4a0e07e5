/*
 * Adds to the base session the input image size, read once at construction, and an x/y pair set by
 * setOffset. The width and height getters return the stored size even if the input image changes
 * later. Both the offset getters and the original-size getters return the setOffset values, which
 * are 0 until it is called.
 */
package app.makeup;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

public class SizedMakeupSession extends MakeupSessionBase {
    private final int imageWidth;
    private final int imageHeight;
    private int offsetX;
    private int offsetY;

    public SizedMakeupSession(String key, RawImage inputImage) {
        // The base constructor runs first; inputImage must not be null, since its size is read
        // right after.
        super(key, inputImage);
        this.imageWidth = inputImage.imageWidth();
        this.imageHeight = inputImage.imageHeight();
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getWidth() {
        return imageWidth;
    }

    public int getHeight() {
        return imageHeight;
    }

    /** The size of the photo file before it was scaled down, as set by setOffset. */
    public int getOriginalWidth() {
        return offsetX;
    }

    public int getOriginalHeight() {
        return offsetY;
    }

    /**
     * These values feed getOffsetX/getOriginalWidth and getOffsetY/getOriginalHeight.
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** The resource provider the engine was configured with. */
    public APLMakeupAppProvide.APLResContentProvider getResContentProvider() {
        // Reads the provider from the shared config instance, not from this session.
        return APLMakeupConfig.sharedInstance().resContentProvider;
    }
}
