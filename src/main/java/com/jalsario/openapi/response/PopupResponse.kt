/*
 * Models a JSON reply that Gson turns into nested data classes: the outer object holds a version
 * string and a list of popup entries, and each entry holds its own list of detail items.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class PopupResponse(
    @JsonName("configVersion")
    val configVersion: String,
    @JsonName("result")
    val result: List<PopupBean>
) {
    /**
     * The two Long fields can hold numbers beyond Int range, while every other number here is read
     * as an Int.
     */
    @Keep
    data class PopupBean(
        @JsonName("id")
        val id: Int,
        @JsonName("dateStartMs")
        val dateStartMs: Long,
        @JsonName("dateEndMs")
        val dateEndMs: Long,
        @JsonName("link")
        val link: String,
        @JsonName("trackingName")
        val trackingName: String,
        @JsonName("clientVer")
        val clientVer: String,
        @JsonName("priority")
        val priority: Int,
        @JsonName("userRange")
        val userRange: Int,
        @JsonName("fileType")
        val fileType: Int,
        @JsonName("title")
        val title: String,
        @JsonName("desc")
        val desc: String,
        @JsonName("buttonText")
        val buttonText: String,
        @JsonName("aipointsCondition")
        val aipointsCondition: Int,
        @JsonName("showCount")
        val showCount: Int,
        @JsonName("icon")
        val icon: String,
        @JsonName("details")
        val details: List<DetailsBean>
    ) {

        /**
         * One element of a popup's details array, read with the same field names as its JSON keys.
         */
        @Keep
        data class DetailsBean(
            @JsonName("fileType")
            val fileType: Int,
            @JsonName("thumb")
            val thumb: String,
            @JsonName("file")
            val file: String
        )
    }
}
