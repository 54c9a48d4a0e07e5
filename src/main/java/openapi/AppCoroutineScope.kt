/*
 * Provides one process-wide coroutine scope whose context is built on first access and then reused
 * by every later caller.
 */
package openapi

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppCoroutineScope : CoroutineScope{

    private var cachedContext : CoroutineContext? = null

    override val coroutineContext: CoroutineContext
        get() = cachedContext?: run {
            // SupervisorJob keeps one failing child from cancelling its siblings.
            SupervisorJob().plus(Dispatchers.IO).also { cachedContext = it }
        }
}
