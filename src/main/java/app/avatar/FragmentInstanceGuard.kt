package app.avatar

import app.ui.BaseFragment
import app.ui3.ActivityTracker
import com.jalsario.soreal.avatar.FragmentContainerActivity

/**
 * Passes a predicate to [ActivityTracker.finishActivitiesIf] that matches a [FragmentContainerActivity]
 * whose first [BaseFragment] not tagged with the name of [clazz] does not intercept back.
 */
fun ensureSingleFragment(clazz: Class<out BaseFragment>) {
	ActivityTracker.finishActivitiesIf { activity ->
		if (activity is FragmentContainerActivity) {
			// This picks the first BaseFragment whose tag is not the name of clazz.
			val fragment = activity.supportFragmentManager.fragments.find {
				BaseFragment::class.java.isAssignableFrom(it.javaClass) && it.tag != clazz.name
			}
			// If no such fragment exists, this is false and the activity is kept.
			fragment is BaseFragment && !fragment.shouldInterceptBack()
		} else {
			false
		}
	}
}
