package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * 通知列表响应数据
 */
@Keep
data class NotificationsResponse(
    @c_2("hasNext") val hasNext: Boolean,           // 是否有更多数据
    @c_2("items") val items: List<NotificationItem> // 通知列表
) {
    /**
     * 单个通知项
     * @param id 通知唯一标识
     * @param image 通知图片URL
     * @param title 通知标题
     * @param desc 通知描述
     * @param link 通知链接
     * @param createTime 创建时间
     */
    @Keep
    data class NotificationItem(
        @c_2("id") val id: Int,           // 唯一标识
        @c_2("image") val image: String,  // 图片链接
        @c_2("title") val title: String,  // 标题
        @c_2("desc") val desc: String,    // 描述
        @c_2("link") val link: String,    // 链接
        @c_2("createTime") val createTime: Long // 创建时间
    )
}
