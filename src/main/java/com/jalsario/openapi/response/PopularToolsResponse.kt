/*
 * Describes a JSON reply that Gson maps into a config version string and a list of tool entries,
 * with each JSON key bound through the aliased SerializedName annotation.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class PopularToolsResponse(
    @JsonName("configVersion")
    val configVersion: String,
    @JsonName("result")
    val result: List<PopularToolItem>
) {

    /**
     * One element of the result array, where each property is filled from the JSON key of the same
     * name.
     */
    @Keep
    data class PopularToolItem(
        @JsonName("id")
        val id: Int,
        @JsonName("file")
        val file: String,
        @JsonName("title")
        val title: String,
        @JsonName("link")
        val link: String,
        @JsonName("fileType")
        val fileType: Int,
        @JsonName("fileCover")
        val fileCover: String,
        @JsonName("trackingName")
        val trackingName: String
    )

}
