/*
 * Tracks the app's activities through the platform lifecycle callbacks and offers one shared
 * instance, once registered with the Application. The create and destroy callbacks keep a list of
 * weak references and four flags for particular screen types. The start and stop callbacks keep a
 * count of visible activities and remember the latest started or resumed one. Callers read this
 * state to learn whether the app is in the foreground, which activity is current, or whether a
 * given screen is open. They can also finish every tracked activity or end the process. The fields
 * other than the instance have no locking, so they depend on the callbacks arriving on the main
 * thread.
 */
package ai.apicalls;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.activity.splash.visual.SplashActivity;
import com.jalsario.ai.photo.feature.edit.visual.EditActivity;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Double-checked locking: volatile makes sure a thread that skips the lock still sees a fully
     * built instance.
     */
    private volatile static ActivityTracker mInstance;
    /**
     * Each flag is set when an activity of its type is created and cleared when one of that type
     * is destroyed.
     */
    private boolean editOpen = false;
    private boolean videosEditOpen = false;
    private boolean homeOpen = false;
    private boolean avatarOpen = false;
    /**
     * Weak references keep this list from holding a destroyed activity in memory; the starting
     * capacity is 8.
     */
    public ArrayList<WeakReference<Activity>> activities = new ArrayList(8);
    /**
     * Counts activities between onStart and onStop; any value above zero means at least one
     * activity is visible.
     */
    private int startedCount;
    private Activity currentActivity;

    public static ActivityTracker getInstance() {
        if (null == mInstance) {
            synchronized (ActivityTracker.class) {
                if (null == mInstance) {
                    mInstance = new ActivityTracker();
                }
            }
        }
        return mInstance;
    }

    private ActivityTracker() {
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The list is a public field and can be reassigned from outside, so it is rebuilt here if
        // it was set to null.
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(new WeakReference(activity));

        // The else-if chain is tested in order, so an activity that matches several types sets
        // only the first matching flag.
        if (activity instanceof EditActivity) {
            editOpen = true;
        } else if (activity instanceof VideosEditActivity) {
            videosEditOpen = true;
        } else if (activity instanceof HomeActivity) {
            homeOpen = true;
        } else if (activity instanceof FragmentContainerActivity) {
            avatarOpen = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Walks from the end so that removing index i does not shift entries that have not been
        // visited yet.
        for (int i = activities.size() - 1; i >= 0; i--) {
            WeakReference<Activity> reference = activities.get(i);
            if (reference == null || reference.get() == activity) {
                activities.remove(i);
            }
        }

        if (activity instanceof EditActivity) {
            editOpen = false;
        } else if (activity instanceof VideosEditActivity) {
            videosEditOpen = false;
        } else if (activity instanceof HomeActivity) {
            homeOpen = false;
        } else if (activity instanceof FragmentContainerActivity) {
            avatarOpen = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set on start as well as on resume, so the reference points at a visible activity even
        // before it resumes.
        currentActivity = activity;
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: A starts (1), B starts (2), A stops (1), so B stays current; only at 0 is the
        // reference dropped, so no stopped activity is kept.
        startedCount--;
        if (startedCount == 0) {
            currentActivity = null;
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    public void finishAllActivities() {
        if (activities != null && !activities.isEmpty()) {
            // Cleared first so nothing treats an activity that is being finished as the current
            // one.
            currentActivity = null;
            // The size is read once; finish() only asks for closing, and the destroy callback that
            // removes entries runs later, so the list keeps its size during this loop.
            for (int i = 0, size = activities.size(); i < size; i++) {
                WeakReference<Activity> reference = activities.get(i);
                Activity activity = reference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            // Emptied here so that the later destroy callbacks have nothing left to remove.
            activities.clear();
        }
    }


    /**
     * With killProcess true, the process is killed right after the finish requests, so activities
     * may never reach their destroy callbacks. Any exception is printed and swallowed.
     */
    public void exitApp(boolean killProcess) {
        try {
            finishAllActivities();
            if (killProcess) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public boolean isHomeOpen() {
        return homeOpen;
    }

    public boolean isEditOpen() {
        return editOpen;
    }

    public boolean isVideosEditOpen() {
        return videosEditOpen;
    }

    public boolean isAvatarOpen() {
        return avatarOpen;
    }

    /** True while an activity other than the launch screen is alive. */
    public boolean hasRunningActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // An activity that has called finish() but is not yet destroyed is still in the list;
            // isFinishing is what leaves it out.
            if (activity != null && !activity.isFinishing() && !(activity instanceof SplashActivity)) {
                return true;
            }
        }
        return false;
    }
}
