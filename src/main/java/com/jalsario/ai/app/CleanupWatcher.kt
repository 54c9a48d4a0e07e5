/*
 * Lifecycle observer that runs the supplied callback when its owner is destroyed, after the
 * default handling.
 */
package com.jalsario.ai.app

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class CleanupWatcher(private val onDestroyAction: () -> Unit) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        onDestroyAction()
    }
}
