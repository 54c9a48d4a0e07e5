package options;

/**
 * Told once an image load ends: whether it succeeded, and the loaded image's size (0 x 0 when it
 * failed or the size is unknown).
 */
public interface LoadCallback {
    void onResult(boolean success, int width, int height);
}
