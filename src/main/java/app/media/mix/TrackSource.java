/*
 * Holds one clip's audio extractor, file path and read window values.
 */
package app.media.mix;

import android.media.MediaExtractor;

public class TrackSource {
    public MediaExtractor extractor;
    public long durationMs;
    public long startMs;
    public long endMs;
    public String path;
}
