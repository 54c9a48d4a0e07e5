/*
 * Rejects clicks within 1000 ms of the previous one, timing each view through its tag, or through
 * one shared timestamp when no view is given.
 */
package app.ui

import android.view.View
import app.log.EventLogger
import app.res.StringRes

object ClickDebouncer {

    private var lastClickTime = 0L

    /**
     * 檢查距離上次點擊是否已超過 1000ms，避免重複點擊
     * @return 是否允許此次點擊
     */
    fun allowClick(view: View?): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val lastClickTime = view?.tag as? Long ?: this.lastClickTime
        val shouldIgnore = currentTimeMillis - lastClickTime < 1000L
        if (view != null) {
            // Rejected clicks also restart the window, so steady rapid tapping stays blocked.
            view.tag = currentTimeMillis
        } else {
            this.lastClickTime = currentTimeMillis
        }
        if (shouldIgnore) EventLogger.getInstance().log(StringRes.debounceWarning)
        return !shouldIgnore
    }
}
