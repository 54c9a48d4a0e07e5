/*
 * Gson-mapped shape of a categorized content payload: a config version and a list of groups, each
 * with a category code and name holding its items. Data flows one way, from JSON into nested
 * read-only data classes, with no logic.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ContentResponse(
    @SerializedName("configVersion")
    val configVersion: String,
    @SerializedName("result")
    val result: List<ContentGroup>
) {
    /**
     * One category, whose items list keeps the order of the JSON array.
     */
    @Keep
    data class ContentGroup(
        @SerializedName("categoryCode")
        val categoryCode: Int,
        @SerializedName("categoryName")
        val categoryName: String,
        @SerializedName("items")
        val items: List<ContentItem>
    ) {
        /**
         * A single entry with thumbnail and file URLs, a pro flag and integer type and effect
         * values; as elsewhere, absent keys are not rejected.
         */
        @Keep
        data class ContentItem(
            @SerializedName("id")
            val id: Int,
            @SerializedName("trackName")
            val trackName: String,
            @SerializedName("thumbUrl")
            val thumbUrl: String,
            @SerializedName("fileUrl")
            val fileUrl: String,
            @SerializedName("title")
            val title: String,
            @SerializedName("pro")
            val pro: Boolean,
            @SerializedName("type")
            val type: Int,
            @SerializedName("key")
            val key: String,
            @SerializedName("effectValue")
            val effectValue: Int,
        )
    }
}
