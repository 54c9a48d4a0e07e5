package app.route

import com.alibaba.android.arouter.launcher.ARouter

object Router {

    /**
     * The cast to T is unchecked, so a wrong type fails only where the caller uses the result.
     */
    fun <T> navigateTo(path: String): T {
        return ARouter.getInstance().build(path).navigation() as T
    }
}
