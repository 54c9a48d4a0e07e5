package com.arcsoft.perfect365.common

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import vn.q2_2

object AppScope: CoroutineScope {
    private var context: CoroutineContext? = null

    override val coroutineContext: CoroutineContext
        get() {
            val ctx = context
            if (ctx != null) {
                return ctx
            }
            // Built on first access, then reused; Main.immediate runs at once when already on the
            // main thread.
            val mainContext = q2_2.b(null, 1, null) + Dispatchers.Main.immediate
            context = mainContext
            return mainContext
        }
}
