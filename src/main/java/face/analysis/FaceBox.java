/*
 * Holds one face's rotation, scale, confidence, bounding rectangle and landmark points, built
 * through create; FaceAnalyzer reads the rotation, bounds and landmarks.
 */
package face.analysis;

import android.graphics.Rect;

public class FaceBox {
    private float rotation;
    private float scale;
    private float confidence;
    private Rect bounds;
    private float[] landmarks;


    FaceBox() {

    }

    public static FaceBox create(float rotation, float scale, float confidence,
                                 Rect bounds, float[] landmarks) {
        FaceBox box = new FaceBox();
        box.init(rotation, scale, confidence, bounds, landmarks);
        return box;
    }

    private void init(float rotation, float scale, float confidence,
                      Rect bounds, float[] landmarks) {
        this.rotation = rotation;
        this.scale = scale;
        this.confidence = confidence;
        this.bounds = bounds;
        this.landmarks = landmarks;
    }

    /**
     * Builds a fresh array on each call in left, top, right, bottom order, so Rect(10, 20, 110,
     * 140) gives {10, 20, 110, 140}.
     */
    public float[] getBoundsArray() {
        return new float[] {bounds.left, bounds.top, bounds.right, bounds.bottom};
    }

    /**
     * Returns the stored array itself.
     */
    public float[] getLandmarks() {
        return landmarks;
    }

    public float getRotation() {
        return rotation;
    }
}
