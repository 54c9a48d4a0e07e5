/*
 * Creates the app's main-thread dispatcher from an asynchronous main-looper Handler, and provides
 * the Handler factory behind it. On API 28 and up, createHandler gets an async Handler from
 * createAsync. Between API 16 and 27 it uses the hidden (Looper, Callback, boolean) constructor.
 * In every other case it uses a plain Handler.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainThreadHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any failure while building the handler or dispatcher, including reflection errors from
     * createAsync, leaves this null instead of failing object initialisation.
     */
    val mainDispatcher: HandlerDispatcher? =
        runCatching {
            HandlerContext(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async
            || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
        ) {
            // 非同期指定なし、またはSDK16未満
            return Handler(looper)
        }
        // createAsync is called by reflection, and nothing here catches its errors; the caller's
        // runCatching does.
        if (28/*Build.VERSION_CODES.P*/ <= Build.VERSION.SDK_INT) {
            // SDK28以上
            return Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        // Stays null when the constructor is absent, and the plain Handler below is used.
        var preP_constructor: Constructor<Handler>? = null
        try {
            preP_constructor = Handler::class.java
                .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
        } catch (throwable: NoSuchMethodException) {
            // コンストラクタがなければ通常の Handler を使う
        }
        return if (preP_constructor == null) {
            Handler(looper)
        } else {
            // The null callback and the true async flag give an async Handler with no callback.
            preP_constructor.newInstance(looper, null, true)
        }
    }
}
