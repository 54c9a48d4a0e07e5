/*
 * Builds ExoPlayer sources from a path or URL through one shared instance: getInstance creates it
 * on the first call, and each getMediaSource call makes a fresh data-source chain, so one call's
 * headers never reach another source.
 */
package app.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Map;

/** Makes the player's media source for a path or URL, sending the given headers over http. */
public class MediaSourceProvider {
    private static MediaSourceProvider instance;

    private final Context context;

    private MediaSourceProvider(Context context) {
        // Keeps the application context, so the shared instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaSourceProvider getInstance(Context context) {
        if (instance == null) {
            instance = new MediaSourceProvider(context);
        }
        return instance;
    }

    public MediaSource getMediaSource(String path, Map<String, String> headers) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        if (headers != null && !headers.isEmpty()) {
            http.setDefaultRequestProperties(headers);
        }
        // Local paths and content URIs are read directly; http(s) goes through the factory above,
        // which follows redirects across protocols.
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(context, http);
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(path)));
    }
}
