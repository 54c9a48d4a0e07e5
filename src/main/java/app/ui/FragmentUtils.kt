package app.ui

import app.ui3.ActivityTracker
import com.jalsario.soreal.avatar.FragmentContainerActivity

/**
 * Finishes every live FragmentContainerActivity where findFragmentByTag finds nothing under the class name.
 */
fun closeOrphanContainers(fragmentClass: Class<out BaseFragment>) {
    for (r in ActivityTracker.activities) {
        val act = r.get()
        if (act != null && act is FragmentContainerActivity) {
            if (act.supportFragmentManager.findFragmentByTag(fragmentClass.name) == null) {
                act.finish()
            }
        }
    }
}

/**
 * Also finishes containers visited after the first match, keeping only the earliest in
 * creation order.
 */
fun isFragmentOpen(clazz: Class<out BaseFragment>): Boolean {
    var alreadyOpen = false
    for (ref in ActivityTracker.activities) {
        val act = ref.get()
        if (act != null && act is FragmentContainerActivity) {
            val fragment = act.supportFragmentManager.findFragmentByTag(clazz.name)
            // 已找到後，其後的容器 Activity 一律關閉
            if (alreadyOpen) {
                act.finish()
            }
            if (fragment != null) {
                alreadyOpen = true
            }
        }
    }
    return alreadyOpen
}

/**
 * Same lookup as isFragmentOpen, but finishes nothing.
 */
fun hasOpenFragment(clazz: Class<out BaseFragment>): Boolean {
    for (ref in ActivityTracker.activities) {
        val act = ref.get()
        if (act != null && act is FragmentContainerActivity) {
            val fragment = act.supportFragmentManager.findFragmentByTag(clazz.name)
            if (fragment != null) {
                return true
            }
        }
    }
    return false
}
