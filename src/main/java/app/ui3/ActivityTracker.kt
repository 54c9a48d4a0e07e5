/*
 * Tracks the app's activities through lifecycle callbacks, which fire only after the singleton is
 * registered with the Application. Each created activity is added to a shared companion list as a
 * weak reference. Destroyed or garbage-collected entries are pruned from that list. A count of
 * started activities drives the most recently started or resumed reference, which is cleared once
 * no activity is started.
 */
package app.ui3

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks{
    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityTracker() }
        val instance get() = instanceLazy.value
        val activities =  ArrayList<WeakReference<Activity>>(8)
        private var startedCount = 0
        var resumedActivityRef: WeakReference<Activity>? = null
            private set
        /**
         * Walks from newest to oldest and skips cleared references. finish() does not remove
         * entries here; onActivityDestroyed removes them later, so indices stay valid during the
         * loop.
         */
        fun finishActivitiesIf(condition: (Activity) -> Boolean) {
            for (i in activities.lastIndex downTo 0) {
                activities[i].get()?.let {
                    if (condition(it)) it.finish()
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Iterates backwards so removeAt does not shift entries still to be visited; entries whose
        // activity was already collected are dropped in the same pass.
        for (i in activities.lastIndex downTo 0) {
            val tracked = activities[i].get()
            if (tracked == null || tracked == activity)
                activities.removeAt(i)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (resumedActivityRef?.get() != activity)
            resumedActivityRef = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount += 1
        resumedActivityRef = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount -= 1
        // A count of zero means every started activity has stopped, so no activity is kept as
        // resumed.
        if (startedCount == 0) resumedActivityRef = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
