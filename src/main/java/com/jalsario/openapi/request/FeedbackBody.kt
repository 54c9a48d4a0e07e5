/*
 * Request body for submitting feedback; email and phone number may be null.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class FeedbackBody(
    val category: Int,
    val content: String,
    val email: String?,
    val phoneNumber: String?
)
