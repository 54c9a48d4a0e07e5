/*
 * Runs one attempt at showing a queued dialog. A subclass supplies the gate, the item source, the
 * validity check and the sink factory, and showNextAvailableDialog calls them in that order. The
 * checks and the fetch run on the Default dispatcher, and only sink creation and registration move
 * to Main.
 */
package com.arcsoft.perfect365.dialog

import android.app.Activity
import androidx.annotation.Keep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.CountryProvider
import app.log.Sink2
import resource.ResourceService
import app.route.Router

open class QueuedDialogTask<T> @Keep constructor(
    private val callBack: QueueDialogModel
) : CountryProvider {

    /**
     * 弹框执行的前提条件
     */
    open fun canShow(): Boolean = true

    /**
     * 获取元数据
     */
    open fun currentItem(): T? = null

    /**
     * 获取待显示的元数据
     */
    open suspend fun fetchItem(): T? = null

    /**
     * 判断元数据是否合法
     */
    open fun isValid(item: T): Boolean = true

    /**
     * 创建对应弹框
     */
    open fun createSink(activity: Activity?, item: T): Sink2? {
        // Subclasses must override this, because the base task has no way to build a sink.
        throw IllegalStateException("此方法必须重写")
    }

    /**
     * 1. 检查：当前是否允许弹框
     * 2. 获取：下一个待显示元数据
     * 3. 验证：待显示元数据是否合法
     * 4. 展示：显示弹框
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun showNextAvailableDialog(): Boolean = withContext(Dispatchers.Default) {
        if (!canShow()) return@withContext false

        var item = currentItem()
        // A cached item from currentItem wins, and the suspending fetchItem runs only when there
        // is none.
        if (item == null) item = fetchItem()
        if (item == null) return@withContext false
        if (!isValid(item as T)) return@withContext false

        withContext(Dispatchers.Main) {
            val activity = (Router.getInstance().navigation("/base/resource") as ResourceService?)?.activity
            val sink = createSink(activity, item as T)
            sink?.register(this@QueuedDialogTask)
            // The result is false when no sink was created, and otherwise the sink's own
            // isEnabled.
            return@withContext sink?.isEnabled ?: false
        }
    }

}
