/*
 * Posts each dispatched coroutine block to an Android Handler, and resumes delayed coroutines
 * through postDelayed on the same handler. The immediate form is built lazily and reused.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Runs coroutines on the thread of [handler]. The immediate form runs them in place when the
 * caller is already on that thread.
 */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
internal class HandlerContext(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false
) : HandlerDispatcher() {

    /**
     * An immediate context returns itself, so repeated access never builds a chain of new
     * instances.
     */
    override val immediate: HandlerContext by lazy {
        if (invokeImmediately) this else HandlerContext(handler, true)
    }

    /**
     * A non-immediate context always posts; the immediate one posts only when called from a thread
     * whose looper differs from the handler's.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val resume = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        handler.postDelayed(resume, timeMillis)
        // Removing the posted runnable on cancellation keeps a cancelled delay from resuming the
        // coroutine later.
        continuation.invokeOnCancellation { handler.removeCallbacks(resume) }
    }
}
