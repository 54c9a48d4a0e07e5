/*
 * Collects route parameters, extras, flags, a request code, a result callback and an intent
 * through chainable setters, then hands itself to navigate(). navigate() fetches an IRouter
 * service registered under a fixed path and asks it to resolve this builder into the builder that
 * performs navigation. It then copies this builder's settings onto that builder through mergeFrom
 * and calls navigate on it. All state lives in private fields, so other builders read it only
 * through mergeFrom and the getters.
 */
package app.route

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.collection.ArrayMap

import com.arcsoft.perfect.beans.ActivityResultCallback

import router.IRouter
import router.RouteResult

/**
 *    @desciption : 路由参数封装
 */
open class RouteBuilder(private var url: String, private val type: Int) {
    /**
     * Keyed by parameter name with an initial capacity of 4; putting the same name twice keeps
     * only the last value.
     */
    private val params: ArrayMap<String, Any> = ArrayMap(4)
    private var extras: Bundle? = null
    private var flags: Int = 0
    private var clearTop = false
    private var requestCode: Int = 0
    private var callback: ActivityResultCallback? = null
    private var intent: Intent? = null

    private var animationEnabled = true

    /**
     * 跳转路由
     */
    open fun navigate(): RouteResult {
        // Router.navigateTo casts whatever is registered under the path, so a missing registration
        // gives null and the exception below.
        val iRouter = Router.navigateTo<IRouter?>("/selneTixTools/route")
            ?: throw IllegalArgumentException("IRouter not implement!")
        // The returned builder may be a different object from this one, which is why the settings
        // are copied onto it next.
        val builder: RouteBuilder = iRouter.resolve(this)
        // This builder's settings overwrite the resolved builder's only where they are set; see
        // mergeFrom for each rule.
        builder.mergeFrom(this)
        return builder.navigate()
    }

    /**
     * 将 builder 的参数与设置合并到当前对象
     */
    private fun mergeFrom(builder: RouteBuilder) {
        // Values are re-added through the typed put methods; a Bundle matches before the general
        // Parcelable case but ends in the same putParcelable call.
        for ((key, value) in builder.params) {
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Byte -> putByte(key, value)
                is Int -> putInt(key, value)
                is Bundle -> putParcelable(key, value)
                is Parcelable -> putParcelable(key, value)
                is FloatArray -> putFloatArray(key, value)
            }
        }
        // Zero means unset, so the target keeps its own code: a target with 5 and a source with 0
        // stays at 5, while a source with 7 turns it into 7.
        if (builder.getRequestCode() != 0) {
            withRequestCode(builder.getRequestCode())
        }
        // Animation and clearTop can only be switched off or on here, never reverted to the
        // target's previous value.
        if (!builder.animationEnabled) {
            disableAnimation()
        }
        builder.extras?.let { setExtras(it) }
        // Flags replace the target's flags wholesale instead of being OR-ed into them.
        if (builder.flags != 0) {
            flags = builder.flags
        }
        if (builder.clearTop) {
            enableClearTop()
        }
        // Callback and intent are copied unconditionally, so a null in the source clears the
        // target's value.
        callback = builder.callback
        setIntent(builder.getIntent())
    }

    open fun enableClearTop(): RouteBuilder {
        clearTop = true
        return this
    }

    open fun getRequestCode(): Int {
        return requestCode
    }

    open fun getIntent(): Intent? {
        return intent
    }

    open fun disableAnimation(): RouteBuilder {
        animationEnabled = false
        return this
    }

    open fun setUrl(url: String): RouteBuilder {
        this.url = url
        return this
    }

    /**
     * 参数传递
     * @param name 参数名
     * @param value 参数
     */
    open fun putByte(name: String, value: Byte): RouteBuilder {
        params[name] = value
        return this
    }

    /**
     * 参数传递
     * @param name 参数名
     * @param value 参数
     */
    open fun putInt(name: String, value: Int): RouteBuilder {
        params[name] = value
        return this
    }

    /**
     * 参数传递
     * @param name 参数名
     * @param value 参数
     */
    open fun putParcelable(name: String, value: Parcelable): RouteBuilder {
        params[name] = value
        return this
    }

    /**
     * 参数传递
     * @param name 参数名
     * @param value 参数
     */
    open fun putString(name: String, value: String): RouteBuilder {
        params[name] = value
        return this
    }

    /**
     * 参数传递
     * @param name 参数名
     * @param value 参数
     */
    open fun putBoolean(name: String, value: Boolean): RouteBuilder {
        params[name] = value
        return this
    }

    /**
     * 参数传递
     * @param name 参数名
     * @param value 参数
     */
    open fun putFloatArray(name: String, value: FloatArray): RouteBuilder {
        params[name] = value
        return this
    }

    /**
     * 设置附加参数
     * @param extras 附加参数
     */
    open fun setExtras(extras: Bundle): RouteBuilder {
        this.extras = extras
        return this
    }

    /**
     * 设置请求码
     * @param flag 请求码
     */
    open fun setRequestCode(flag: Int) {
        requestCode = flag
    }

    /**
     * 设置Intent
     */
    open fun withIntent(intent: Intent): RouteBuilder {
        setIntent(intent)
        return this
    }

    /**
     * 设置请求码
     * @param flag 请求码
     */
    open fun withRequestCode(flag: Int): RouteBuilder {
        setRequestCode(flag)
        return this
    }

    /**
     * 设置Intent
     */
    open fun setIntent(intent: Intent?) {
        this.intent = intent
    }

}
