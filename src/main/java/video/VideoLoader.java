/*
 * Holds the state that subclasses share: the activity, a LoaderManager obtained for it at
 * construction, loader callbacks that a subclass creates lazily, and an optional callback that
 * subclasses check for null before calling.
 */
package video;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

import app.base.BaseActivity;
import media.Album;

/**
 * Base for the video album loaders.
 */
public class VideoLoader {
    BaseActivity activity;
    int mode;
    LoaderManager.LoaderCallbacks loaderCallbacks;
    final LoaderManager loaderManager;
    Callback callback;

    public VideoLoader(BaseActivity activity) {
        this.activity = activity;
        loaderManager = LoaderManager.getInstance(activity);
    }

    public void setCallback(Callback camoViderLoadedCallback) {callback = camoViderLoadedCallback;}

    public interface Callback {
        void onVideosLoaded(ArrayList<Album> albums);
    }
}
