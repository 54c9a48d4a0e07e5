package app.route

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter

object Router {

    /**
     * The cast to T is unchecked, so a wrong type fails only where the caller uses the result.
     */
    fun <T> navigateTo(path: String): T {
        return ARouter.getInstance().build(path).navigation() as T
    }

    @JvmStatic
    fun getInstance(): Router = this

    /** The service or page object registered under the path. */
    fun navigation(path: String): Any? = ARouter.getInstance().build(path).navigation()

    /** Opens the page registered under the path, for a result when a request code is set. */
    class Builder(path: String) {
        private val postcard = ARouter.getInstance().build(path)
        private var requestCode = -1

        fun withInt(key: String, value: Int): Builder = apply { postcard.withInt(key, value) }

        fun setRequestCode(code: Int): Builder = apply { requestCode = code }

        fun build(): Builder = this

        fun navigate(activity: Activity) {
            postcard.navigation(activity, requestCode)
        }
    }
}
