package coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope effect parsing and rendering run in, off the main thread; a failed job leaves it usable. */
object EffectScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
