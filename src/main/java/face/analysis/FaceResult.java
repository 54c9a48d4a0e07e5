/*
 * Wraps one FaceAttribute for a detected face; create accepts a face box too, but only the
 * attribute is stored and returned by getAttribute.
 */
package face.analysis;

public class FaceResult {
    private FaceAttribute attribute;

    FaceResult() {

    }

    public static FaceResult create(FaceBox face, FaceAttribute attribute) {
        FaceResult result = new FaceResult();
        result.init(face, attribute);
        return result;
    }

    private void init(FaceBox face, FaceAttribute attribute) {
        this.attribute = attribute;
    }

    public FaceAttribute getAttribute() {
        return attribute;
    }
}
