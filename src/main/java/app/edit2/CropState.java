/*
 * Holds five mutable crop-edit values: scale, rotation, frame index, photo count and page count.
 * All of them start at zero and are read and written through plain getters and setters.
 */
package app.edit2;

public class CropState {
    private float scale = 0.0f;
    private float rotation = 0.0f;
    private int frameIndex = 0;
    private int photoCount = 0;
    private int pageCount = 0;

    public int getFrameIndex() { return this.frameIndex; }
    public float getScale() { return this.scale; }
    public int getPhotoCount() { return this.photoCount; }
    public int getPageCount() { return this.pageCount; }
    public float getRotation() { return this.rotation; }

    public void setFrameIndex(int value) { this.frameIndex = value; }
    public void setScale(float value) { this.scale = value; }
    public void setPhotoCount(int value) { this.photoCount = value; }
    public void setPageCount(int value) { this.pageCount = value; }

    /**
     * Overwrites all five fields from the given state, so both holders then hold the same
     * snapshot; a null argument throws NullPointerException.
     */
    public void copyFrom(CropState cropState) {
        this.scale = cropState.scale;
        this.rotation = cropState.rotation;
        this.frameIndex = cropState.frameIndex;
        this.photoCount = cropState.photoCount;
        this.pageCount = cropState.pageCount;
    }

    public void setRotation(float value) { this.rotation = value; }

}
