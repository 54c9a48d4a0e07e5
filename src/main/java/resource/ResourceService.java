package resource;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * What the app module lends the other modules through the "/base/resource" route: its
 * Application, the current Activity and a few flags.
 */
public interface ResourceService {

    Activity getActivity();

    Application getApplication();

    boolean isEnabled();

    boolean isDebug();

    void logEvent(boolean active, String code);

    default Context getContext() {
        return getApplication();
    }

    /** The app's provider keeps no state of its own, so there is nothing to load or refresh. */
    default void load() {
    }

    default void refresh() {
    }
}
