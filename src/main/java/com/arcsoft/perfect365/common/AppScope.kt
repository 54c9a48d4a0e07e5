/*
 * Provides an application-wide coroutine scope whose context is built on first access: a
 * SupervisorJob, so one failed child does not cancel its siblings, running on the main thread.
 */
package com.arcsoft.perfect365.common

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScope: CoroutineScope {
    private var context: CoroutineContext? = null

    override val coroutineContext: CoroutineContext
        get() {
            val ctx = context
            if (ctx != null) {
                return ctx
            }
            // Main.immediate runs work at once when the caller is already on the main thread,
            // instead of posting it.
            val mainContext = SupervisorJob() + Dispatchers.Main.immediate
            context = mainContext
            return mainContext
        }
}
