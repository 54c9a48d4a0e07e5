package options;

/** Outcome of an image load: whether it succeeded and the image's size (0x0 when unknown). */
public interface LoadCallback {
    void onResult(boolean success, int width, int height);
}
