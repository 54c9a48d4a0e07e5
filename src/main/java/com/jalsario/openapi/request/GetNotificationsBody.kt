/*
 * Paging request body for notifications, with page size and current page number.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class GetNotificationsBody(
        val pageSize: Int,
        val currentPage: Int
)
