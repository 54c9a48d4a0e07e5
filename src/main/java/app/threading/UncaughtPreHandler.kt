/*
 * Forwards coroutine exceptions to the platform's uncaught-exception pre-handler, on API 26 and 27
 * only. The hidden static Thread.getUncaughtExceptionPreHandler is found by reflection on first
 * use and kept in _preHandler. There, this marks the lookup as not yet run. After the lookup the
 * field holds either the Method or null, so the lookup does not repeat.
 */
package app.threading

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class UncaughtPreHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    // 未解決の間は this を保持する
    @Volatile
    private var _preHandler: Any? = this
    private val preHandler: Method?
        get() = when (val value = this._preHandler) {
            // Two threads reading at once may both run the lookup, each storing the same result.
            this -> {
                val method: Method? = try {
                    Thread::class.java
                        .getDeclaredMethod("getUncaughtExceptionPreHandler")
                        .takeIf {
                            // Public and static are required because the method is later invoked
                            // with a null receiver.
                            Modifier.isPublic(it.modifiers)
                                    && Modifier.isStatic(it.modifiers)
                        }
                } catch (e: Throwable) {
                    null
                }

                // A null result is stored too, so a failed lookup is not tried again.
                this._preHandler = method

                method
            }

            else -> {
                value as Method?
            }
        }

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // O inclusive to P exclusive covers API 26 and 27. Outside that range, or when the
        // pre-handler is missing or not an UncaughtExceptionHandler, the method returns without
        // acting.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        ) {
            (preHandler?.invoke(null) as? Thread.UncaughtExceptionHandler)?.uncaughtException(
                Thread.currentThread(),
                exception
            )
        }
    }
}
