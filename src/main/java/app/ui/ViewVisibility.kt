package app.ui

import android.view.View

/**
 * 通用视图可见性管理方法
 * @param rootView 根视图，用于查找子视图
 * @param visibility 可见性状态：VISIBLE / GONE / INVISIBLE
 * @param viewIds 要控制的视图ID
 */
fun setViewsVisibility(
    rootView: View,
    visibility: Int,
    vararg viewIds: Int
) {
    // Ids not found under rootView are skipped.
    viewIds.forEach { id ->
        rootView.findViewById<View>(id)?.visibility = visibility
    }
}
