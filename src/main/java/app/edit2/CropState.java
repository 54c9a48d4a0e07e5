package app.edit2;

/**
 * Holds five numeric values; no setter checks ranges, so zero or negative values are stored as
 * given.
 */
public class CropState {
    private float frameIndex = 0.0f;
    private float scale = 0.0f;
    private int photoCount = 0;
    private int pageCount = 0;
    private int rotation = 0;

    public int getFrameIndex() { return this.photoCount; }
    public float getScale() { return this.frameIndex; }
    public int getPhotoCount() { return this.pageCount; }
    public int getPageCount() { return this.rotation; }
    public float getRotation() { return this.scale; }

    public void setFrameIndex(int value) { this.photoCount = value; }
    public void setScale(float value) { this.frameIndex = value; }
    public void setPhotoCount(int value) { this.pageCount = value; }
    public void setPageCount(int value) { this.rotation = value; }

    /**
     * Copies the backing fields directly, so afterwards every getter here returns what the same
     * getter returns on the source.
     */
    public void copyFrom(CropState cropState) {
        this.frameIndex = cropState.frameIndex;
        this.scale = cropState.scale;
        this.photoCount = cropState.photoCount;
        this.pageCount = cropState.pageCount;
        this.rotation = cropState.rotation;
    }

    public void setRotation(float value) { this.scale = value; }

}
